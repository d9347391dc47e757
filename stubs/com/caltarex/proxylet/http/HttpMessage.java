// Stand-in for the Caltarex proxylet API of the gateway platform: what a request and a response share.
package com.caltarex.proxylet.http;

import java.util.HashMap;

public abstract class HttpMessage {
  protected final HttpHeaders headers = new HttpHeaders(this);
  protected final HttpBody body = new HttpBody(this);
  protected final HashMap attributes = new HashMap();
  protected HttpSession session;

  public HttpHeaders getHeaders() {
    return headers;
  }

  public HttpBody getBody() {
    return body;
  }

  public HttpSession getSession() {
    return session;
  }

  /** The context of the proxylets that handle the message. */
  public com.caltarex.proxylet.ProxyletContext getProxyletContext() {
    alcatel.tess.hometop.gateways.proxylet.engine.http.HttpProxyletContainer c =
      alcatel.tess.hometop.gateways.GWUtils.getHttpProxyletContainer();
    return c != null ? c.getProxyletConfig().getProxyletContext() : new com.caltarex.proxylet.ProxyletContext(0, "proxylets");
  }

  public Object getAttribute(Object name) {
    return attributes.get(name);
  }

  public void setAttribute(Object name, Object value) {
    attributes.put(name, value);
  }

  public Object removeAttribute(Object name) {
    return attributes.remove(name);
  }
}
