// Stand-in for the Caltarex proxylet API of the gateway platform: an HTTP response, tied to its request.
package com.caltarex.proxylet.http;

public abstract class HttpResponse extends HttpMessage {
  protected final HttpResponseProlog prolog = new HttpResponseProlog(this);
  protected HttpRequest request;

  public HttpResponseProlog getProlog() {
    return prolog;
  }

  public HttpRequest getRequest() {
    return request;
  }

  public HttpSession getSession() {
    return request != null ? request.getSession() : session;
  }

  /** Sets Content-Length to the body's size. */
  public void setContentLength() {
    headers.setHeader("Content-Length", String.valueOf(body.getSize()));
  }
}
