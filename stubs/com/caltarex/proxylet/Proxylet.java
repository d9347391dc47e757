// Stand-in for the Caltarex proxylet API of the gateway platform: what every proxylet offers the engine.
package com.caltarex.proxylet;

public interface Proxylet {
  public void init(ProxyletConfig config) throws ProxyletException;

  public void destroy();

  public String getProxyletInfo();
}
