// Stand-in for the Caltarex proxylet API of the gateway platform: told of the changes of a proxylet's settings.
package com.caltarex.proxylet.event;

import com.caltarex.proxylet.ProxyletException;

public interface ProxyletConfigListener {
  public void configEvent(ProxyletConfigEvent event) throws ProxyletException;
}
