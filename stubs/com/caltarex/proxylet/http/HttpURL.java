// Stand-in for the Caltarex proxylet API of the gateway platform: a parsed absolute URL, scheme://[user@]host[:port]/path[?query].
package com.caltarex.proxylet.http;

import java.net.MalformedURLException;

public class HttpURL {
  private final String protocol, host, path;
  private final int port;

  public HttpURL(String url) throws MalformedURLException {
    int colon = url.indexOf("://");
    if (colon <= 0)
      throw new MalformedURLException("no protocol: " + url);
    protocol = url.substring(0, colon).toLowerCase();
    int start = colon + 3;
    int slash = start;
    while (slash < url.length() && "/?#".indexOf(url.charAt(slash)) < 0)
      slash++;
    String authority = url.substring(start, slash);
    int at = authority.lastIndexOf('@');
    String hostPort = authority.substring(at + 1);
    int pc = hostPort.lastIndexOf(':');
    if (pc > hostPort.lastIndexOf(']')) {
      try {
        port = Integer.parseInt(hostPort.substring(pc + 1));
      } catch (NumberFormatException e) {
        throw new MalformedURLException("bad port in " + url);
      }
      host = hostPort.substring(0, pc);
    } else {
      port = -1;
      host = hostPort;
    }
    if (host.length() == 0)
      throw new MalformedURLException("no host: " + url);
    String p = url.substring(slash);
    path = p.length() == 0 || p.charAt(0) != '/' ? "/" + p : p;
  }

  public String getProtocol() { return protocol; }
  public String getHost() { return host; }
  /** The port given in the URL, or -1. */
  public int getPort() { return port; }

  public int getDefaultPort() {
    return "https".equals(protocol) ? 443 : 80;
  }

  /** host[:port] */
  public String getAuthority() {
    return port < 0 ? host : host + ":" + port;
  }

  /** The path with its query. */
  public String getPath() { return path; }

  public String toString() {
    return protocol + "://" + getAuthority() + path;
  }
}
