// Stand-in for the Caltarex proxylet API of the gateway platform: an HTTP cookie.
package com.caltarex.proxylet.http;

public class HttpCookie {
  private String name, value, path, domain, comment;
  private int maxAge = -1;
  private int version;
  private boolean secure;

  public HttpCookie(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() { return name; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
  public String getPath() { return path; }
  public void setPath(String path) { this.path = path; }
  public String getDomain() { return domain; }
  public void setDomain(String domain) { this.domain = domain; }
  public String getComment() { return comment; }
  public void setComment(String comment) { this.comment = comment; }
  /** Seconds to live; -1 until the end of the session. */
  public int getMaxAge() { return maxAge; }
  public void setMaxAge(int maxAge) { this.maxAge = maxAge; }
  public int getVersion() { return version; }
  public void setVersion(int version) { this.version = version; }
  public boolean getSecure() { return secure; }
  public void setSecure(boolean secure) { this.secure = secure; }

  public String toString() {
    return alcatel.tess.hometop.gateways.proxylet.http.CookieParser.toString(this, 1);
  }
}
