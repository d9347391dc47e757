// Stand-in for the Caltarex management platform: the servlet of the management web application.
// It loads its plug-in (init parameter "plugin", a class name) with the other init parameters as the
// plug-in's parameters, hands it each request, and forwards to the page of the bean it answers, with the
// bean as the request attribute "bean".
package com.caltarex.mgmt.servlet;

import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.mgmt.bos.Plugin;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MgmtServlet extends HttpServlet {
  private PluginInterface plugin;

  /** An error, with the URL to go back to. */
  public static class ErrorBean implements ResponseBean {
    private final String backUrl, message;

    ErrorBean(String backUrl, String message) {
      this.backUrl = backUrl;
      this.message = message;
    }

    public String getPageFile() { return "/jsp/mgmt/error.jsp"; }
    public String getBackUrl() { return backUrl; }
    public String getMessage() { return message; }
  }

  public void init() throws ServletException {
    HashMap<String, String> params = new HashMap<>();
    for (Enumeration<String> e = getInitParameterNames(); e.hasMoreElements();) {
      String n = e.nextElement();
      params.put(n, getInitParameter(n));
    }
    try {
      plugin = (PluginInterface) Class.forName(params.get("plugin")).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new ServletException("cannot load the plug-in " + params.get("plugin"), e);
    }
    plugin.initPlugin(new Plugin(params));
  }

  public void destroy() {
    plugin.destroyPlugin();
  }

  protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    plugin.acceptClientRequest(getServletConfig(), req.getSession(), req);
    ResponseBean bean = plugin.processClientRequest(getServletConfig(), req.getSession(), req);
    req.setAttribute("bean", bean);
    getServletContext().getRequestDispatcher(bean.getPageFile()).forward(req, resp);
  }

  public static void logEvent(String event) {
    Traces.def.logNotice("mgmt: " + event);
  }

  public static ResponseBean getErrorBean(String backUrl, String message) {
    return new ErrorBean(backUrl, message);
  }
}
