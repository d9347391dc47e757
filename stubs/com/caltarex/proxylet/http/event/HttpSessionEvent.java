// Stand-in for the Caltarex proxylet API of the gateway platform: a session's creation or end.
package com.caltarex.proxylet.http.event;

import com.caltarex.proxylet.http.HttpSession;

public class HttpSessionEvent {
  private final HttpSession session;

  public HttpSessionEvent(HttpSession session) {
    this.session = session;
  }

  public HttpSession getSession() {
    return session;
  }
}
