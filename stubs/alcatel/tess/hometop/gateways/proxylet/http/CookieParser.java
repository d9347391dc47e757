// Stand-in for the Alcatel hometop gateway platform class of the same name: reads and writes cookie header values.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpCookie;

import java.util.ArrayList;
import java.util.Date;

public class CookieParser {
  /**
   * The cookies of a header value: a Set-Cookie value holds one cookie and its attributes, a Cookie
   * value holds "name=value" pairs (the $Path and $Domain of version 1 apply to the cookie before).
   */
  public static ArrayList<HttpCookie> parse(String value, boolean setCookie) {
    ArrayList<HttpCookie> list = new ArrayList<>();
    HttpCookie last = null;
    for (String item : value.split(setCookie ? ";" : "[;,]")) {
      item = item.trim();
      if (item.length() == 0)
        continue;
      int eq = item.indexOf('=');
      String n = (eq < 0 ? item : item.substring(0, eq)).trim();
      String v = eq < 0 ? "" : item.substring(eq + 1).trim();
      if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
        v = v.substring(1, v.length() - 1);
      String attr = n.startsWith("$") ? n.substring(1) : n;
      if (last != null && (setCookie || n.startsWith("$")) && isAttribute(attr)) {
        if (attr.equalsIgnoreCase("path"))
          last.setPath(v);
        else if (attr.equalsIgnoreCase("domain"))
          last.setDomain(v);
        else if (attr.equalsIgnoreCase("max-age"))
          last.setMaxAge(Integer.parseInt(v));
        else if (attr.equalsIgnoreCase("secure"))
          last.setSecure(true);
        else if (attr.equalsIgnoreCase("version"))
          last.setVersion(Integer.parseInt(v));
        else if (attr.equalsIgnoreCase("comment"))
          last.setComment(v);
        else if (attr.equalsIgnoreCase("expires")) {
          Date d = new RfcDateParser().parse(v);
          if (d != null)
            last.setMaxAge((int) Math.max(0, (d.getTime() - System.currentTimeMillis()) / 1000));
        }
      } else if (!n.startsWith("$")) {
        last = new HttpCookie(n, v);
        list.add(last);
      }
    }
    return list;
  }

  private static boolean isAttribute(String n) {
    return "path domain max-age secure version comment expires httponly".indexOf(n.toLowerCase()) >= 0;
  }

  /** The cookie as a Set-Cookie value of the given version (0: Netscape's, 1: RFC 2109). */
  public static String toString(HttpCookie c, int version) {
    StringBuilder sb = new StringBuilder(c.getName()).append('=').append(c.getValue());
    if (c.getPath() != null)
      sb.append("; Path=").append(c.getPath());
    if (c.getDomain() != null)
      sb.append("; Domain=").append(c.getDomain());
    if (c.getMaxAge() >= 0) {
      if (version > 0)
        sb.append("; Max-Age=").append(c.getMaxAge());
      else
        sb.append("; Expires=").append(RfcDateParser.format(new Date(System.currentTimeMillis() + c.getMaxAge() * 1000L)));
    }
    if (c.getSecure())
      sb.append("; Secure");
    if (version > 0)
      sb.append("; Version=").append(version);
    return sb.toString();
  }
}
