// Stand-in for the Caltarex management platform: the management web application, in Jetty: the
// pages of resource/webadmin under /webadmin, the certificates plug-in's servlet under /webadmin/mgmt.
// Arguments: PORT CSR-STORE-DIR; it listens on 127.0.0.1.
package com.caltarex.mgmt.servlet;

import java.io.File;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class WebAdmin {
  public static Server start(int port, String storeDir) throws Exception {
    Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", port));
    WebAppContext app = new WebAppContext(new File("resource/webadmin").getAbsolutePath(), "/webadmin");
    app.setParentLoaderPriority(true);
    ServletHolder holder = new ServletHolder(MgmtServlet.class);
    holder.setInitParameter("plugin", "com.caltarex.wspagent.mgmt.servlet.Handler");
    holder.setInitParameter("CsrStoreDir", new File(storeDir).getAbsolutePath());
    app.addServlet(holder, "/mgmt");
    server.setHandler(app);
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: WebAdmin PORT CSR-STORE-DIR");
      System.exit(2);
    }
    start(Integer.parseInt(args[0]), args[1]).join();
  }
}
