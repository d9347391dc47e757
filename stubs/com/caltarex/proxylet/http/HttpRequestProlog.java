// Stand-in for the Caltarex proxylet API of the gateway platform: the request line.
package com.caltarex.proxylet.http;

public class HttpRequestProlog {
  private final HttpRequest request;
  private String method = "GET";
  private HttpURL url;
  private String protocol = "HTTP/1.1";

  public HttpRequestProlog(HttpRequest request) {
    this.request = request;
  }

  public HttpRequest getRequest() { return request; }
  public HttpResponse getResponse() { return request.getResponse(); }
  public HttpSession getSession() { return request.getSession(); }
  public String getMethod() { return method; }
  public void setMethod(String method) { this.method = method; }
  public HttpURL getURL() { return url; }
  public void setURL(HttpURL url) { this.url = url; }
  public String getProtocol() { return protocol; }
  public void setProtocol(String protocol) { this.protocol = protocol; }
}
