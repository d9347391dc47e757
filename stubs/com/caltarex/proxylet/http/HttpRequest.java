// Stand-in for the Caltarex proxylet API of the gateway platform: an HTTP request; its response is made with it.
package com.caltarex.proxylet.http;

public abstract class HttpRequest extends HttpMessage {
  protected final HttpRequestProlog prolog = new HttpRequestProlog(this);
  protected HttpResponse response;
  protected int id;

  public HttpRequestProlog getProlog() {
    return prolog;
  }

  public HttpResponse getResponse() {
    return response;
  }

  public int getId() {
    return id;
  }
}
