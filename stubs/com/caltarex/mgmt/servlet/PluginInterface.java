// Stand-in for the Caltarex management platform: a plug-in of the management web application: a tab.
package com.caltarex.mgmt.servlet;

import com.caltarex.mgmt.bos.Plugin;
import com.caltarex.mgmt.bos.RightsOperation;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public interface PluginInterface {
  public String getLabel();

  public String getOnTab();

  public String getOffTab();

  public String getUrl();

  public void initPlugin(Plugin plugin) throws ServletException;

  public void destroyPlugin();

  public ResponseBean processClientRequest(ServletConfig conf, HttpSession session, HttpServletRequest req);

  public RightsOperation acceptClientRequest(ServletConfig conf, HttpSession session, HttpServletRequest req);

  public String getOperationList(String name);

  public boolean getHidden();
}
