// Stand-in for the Caltarex proxylet API of the gateway platform: a proxylet told of the sessions' creation and end.
package com.caltarex.proxylet.http.event;

public interface HttpSessionListener {
  public void sessionCreated(HttpSessionEvent event);

  public void sessionDestroyed(HttpSessionEvent event);
}
