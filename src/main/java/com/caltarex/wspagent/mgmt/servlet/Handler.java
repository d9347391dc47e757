/*
 * Plugs the WTLS certificate section into the management servlet: it supplies the tab label,
 * images and entry URL, resolves the certificate store directory at plugin start, and routes each
 * request to one of four wizard beans. processClientRequest and acceptClientRequest both read the
 * parsed request from the csrRequest attribute and derive the operation the same way, letting
 * image-button parameters override the coded operation. getStoreDir returns null until initPlugin
 * has succeeded.
 */
package com.caltarex.wspagent.mgmt.servlet;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mgmt.bos.Plugin;
import com.caltarex.mgmt.bos.RightsOperation;
import com.caltarex.mgmt.servlet.MgmtServlet;
import com.caltarex.mgmt.servlet.PluginInterface;
import com.caltarex.mgmt.servlet.ResponseBean;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class Handler
  implements PluginInterface, ResponseBean
{
  private static final String ENVIRONMENT_FILE = "environment.properties";
  private static final String INSTALLATION_PATH_PROPERTY = "environment.INSTALL_DIR";
  private static String installDir;
  private static String storeDir;

  public String getLabel()
  {
    return "WTLS Certificates";
  }

  public String getOnTab() {
    return "/webadmin/jsp/csr/csrtabon.gif";
  }

  public String getOffTab() {
    return "/webadmin/jsp/csr/csrtaboff.gif";
  }

  public String getUrl() {
    return "/webadmin/jsp/csr/input.jsp";
  }

  /**
   * CsrStoreDir is required. A relative value is resolved against INSTALL_DIR from
   * environment.properties, so 'certs' with '/opt/gw' gives '/opt/gw/certs/'. A trailing slash is
   * added when missing, so the result always ends in '/'.
   */
  public void initPlugin(Plugin plugin) throws ServletException {
    storeDir = plugin.getParameter("CsrStoreDir");
    if (storeDir == null) {
      MgmtServlet.logEvent("CSR Plugin: unable to retrieve work directory name");
      throw new ServletException("CSR Plugin: unable to retrieve work directory name");
    }if (!(storeDir.startsWith("/"))) {
      try {
        installDir = new Config(ENVIRONMENT_FILE).getString(INSTALLATION_PATH_PROPERTY);

        if (!(installDir.endsWith("/"))) installDir = installDir + "/";
        storeDir = installDir + storeDir;
      } catch (Exception ex) {
        MgmtServlet.logEvent("CSR Plugin: could not get installation path");
        throw new ServletException("CSR Plugin: could not get installation path");
      }
    }
    if (!(storeDir.endsWith("/"))) storeDir = storeDir + "/";
    MgmtServlet.logEvent("CSR Plugin: Store directory is '" + storeDir + "'");
  }

  public void destroyPlugin() {
  }

  public String getPageFile() {
    return "/jsp/csr/main.jsp";
  }

  /**
   * Static and package-private; it stays null until initPlugin has succeeded.
   */
  static String getStoreDir() {
    return storeDir;
  }

  public ResponseBean processClientRequest(ServletConfig conf, HttpSession session, HttpServletRequest req)
  {
    Request request = (Request)req.getAttribute("csrRequest");
    if (request == null) {
      return null;
    }
    int ope = request.getCode();
    // Image submit buttons send name.x and name.y coordinates, so the presence of prev.x, next.x
    // or cancel.x means that button was clicked. They are checked in that order, and the first one
    // found replaces the code carried by the request.
    if (req.getParameter("prev.x") != null)
      ope = 2;
    else if (req.getParameter("next.x") != null)
      ope = 1;
    else if (req.getParameter("cancel.x") != null)
      ope = 3;
    ResponseBean bean = null;
    // Module 0, unknown modules and a null bean all fall back to this handler, which renders
    // main.jsp.
    switch (request.getModule())
    {
    case 0:
      MgmtServlet.logEvent("CSR handler: Displaying main page");
      break;
    case 1:
      bean = CsrSelf.getBean(ope, request.getState(), request.getInfo());
      break;
    case 2:
      bean = CsrRequest.getBean(ope, request.getState(), request.getInfo());
      break;
    case 3:
      bean = CsrGenerate.getBean(ope, request.getState(), request.getInfo());
      break;
    case 4:
      bean = CsrRemove.getBean(ope, request.getState(), request.getInfo());
      break;
    default:
      MgmtServlet.logEvent("CSR handler: unknown module identifier: " + request.getModule());

      break;
    }
    if (bean == null) return this;
    return bean;
  }

  public RightsOperation acceptClientRequest(ServletConfig conf, HttpSession session, HttpServletRequest req) {
    System.out.println("before get user operation: ");
    Request request = (Request)req.getAttribute("csrRequest");
    if (request == null) {
      return null;
    }
    int ope = request.getCode();
    if (req.getParameter("prev.x") != null)
      ope = 2;
    else if (req.getParameter("next.x") != null)
      ope = 1;
    else if (req.getParameter("cancel.x") != null)
      ope = 3;
    RightsOperation operation = new RightsOperation();
    // Every operation, including -1 turned into 0, maps to the same right, csr.list.
    if (ope == -1) ope = 0;
    switch (ope) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
      operation.setName("csr.list");
      break;
    default:
      operation.setName("csr.list");
    }
    System.out.println("after get user operation: " + operation.getName());
    return operation;
  }

  /**
   * Returns csr.list whatever name is given.
   */
  public String getOperationList(String name) {
    return "csr.list";
  }

  public boolean getHidden()
  {
    return false;
  }
}
