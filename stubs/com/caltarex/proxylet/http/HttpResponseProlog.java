// Stand-in for the Caltarex proxylet API of the gateway platform: the status line.
package com.caltarex.proxylet.http;

public class HttpResponseProlog {
  private final HttpResponse response;
  private int status; // 0 until a status is given
  private String reason = "";
  private String protocol = "HTTP/1.1";

  public HttpResponseProlog(HttpResponse response) {
    this.response = response;
  }

  public HttpRequest getRequest() { return response.getRequest(); }
  public HttpResponse getResponse() { return response; }
  public HttpSession getSession() { return response.getSession(); }
  /** The URL of the request answered. */
  public HttpURL getURL() { return response.getRequest().getProlog().getURL(); }
  public int getStatus() { return status; }
  public void setStatus(int status) { this.status = status; }
  public String getReason() { return reason; }
  public void setReason(String reason) { this.reason = reason; }
  public String getProtocol() { return protocol; }
  public void setProtocol(String protocol) { this.protocol = protocol; }
}
