// Stand-in for the Caltarex proxylet API of the gateway platform: a change of a proxylet's settings.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletConfig;

public class ProxyletConfigEvent {
  private final ProxyletConfig config;
  private final String[] changed;

  public ProxyletConfigEvent(ProxyletConfig config, String[] changed) {
    this.config = config;
    this.changed = changed;
  }

  public ProxyletConfig getProxyletConfig() { return config; }
  public String[] getChangedParameters() { return changed; }
}
