// Stand-in for the Caltarex proxylet API of the gateway platform: the context the proxylets of one chain share; its log goes to the pxlet tracer.
package com.caltarex.proxylet;

import alcatel.tess.hometop.gateways.utils.Traces;

public class ProxyletContext {
  private final int id;
  private final String name;
  private final com.caltarex.proxylet.mgmt.ProxyletMonitor monitor = new com.caltarex.proxylet.mgmt.ProxyletMonitor();

  public ProxyletContext(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public int getId() { return id; }
  public String getName() { return name; }
  public com.caltarex.proxylet.mgmt.ProxyletMonitor getMonitor() { return monitor; }
  public boolean isDebugEnabled() { return Traces.pxlet.isEnabled(7); }
  public boolean isLogEnabled() { return Traces.pxlet.isEnabled(6); }
  public void debug(String msg) { Traces.pxlet.logDebug(name + ": " + msg); }
  public void debug(String msg, Throwable t) { Traces.pxlet.logDebug(name + ": " + msg, t); }
  public void log(String msg) { Traces.pxlet.logInfo(name + ": " + msg); }
  public void log(String msg, Throwable t) { Traces.pxlet.logInfo(name + ": " + msg, t); }
  public void warn(String msg) { Traces.pxlet.logWarn(name + ": " + msg); }
  public void warn(String msg, Throwable t) { Traces.pxlet.logWarn(name + ": " + msg, t); }
}
