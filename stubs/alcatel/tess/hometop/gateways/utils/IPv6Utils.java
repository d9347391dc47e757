// Stand-in for the Alcatel hometop gateway platform class of the same name: IPv6 helpers.
package alcatel.tess.hometop.gateways.utils;

import java.net.InetAddress;

public class IPv6Utils {
  /**
   * The URL with its IPv6 literal host, if it has one, written in one form ("[0:0:0:0:0:0:0:1]" for
   * "[::1]"), so that two URLs of the same host compare equal.
   */
  public static String formartIPv6Url(String url) {
    int open = url.indexOf('[');
    int close = url.indexOf(']', open + 1);
    if (open < 0 || close < 0)
      return url;
    try {
      String host = InetAddress.getByName(url.substring(open + 1, close)).getHostAddress();
      int zone = host.indexOf('%');
      return url.substring(0, open + 1) + (zone < 0 ? host : host.substring(0, zone)) + url.substring(close);
    } catch (Exception e) {
      return url;
    }
  }
}
