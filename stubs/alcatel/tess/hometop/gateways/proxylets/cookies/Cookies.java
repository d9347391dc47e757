// Stand-in for the Alcatel hometop gateway platform class of the same name: the cookie jar the proxy
// keeps for one client (by its id): cookies recorded from responses with their domain, path, expiry and
// secure flag, and given back on the requests they match (RFC 2109/2965 rules).
package alcatel.tess.hometop.gateways.proxylets.cookies;

import alcatel.tess.hometop.gateways.utils.Serializer;

import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpURL;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class Cookies {
  /** Saves the persistent cookies, or null. */
  public static Serializer serializer;
  /** Longest life of a persistent cookie, in seconds (0: no limit). */
  public static int maxPersCookieLife;
  /** Give secure cookies over plain HTTP too. */
  public static boolean ignoreSecure;
  /** Refuse a domain that the request's host is not in. */
  public static boolean strongDomainChecking;

  private static final HashMap<String, Cookies> jars = new HashMap<>();

  private final String owner;
  private final ArrayList<Object[]> cookies = new ArrayList<>(); // {HttpCookie, Long expiry}
  private int users;

  private Cookies(String owner) {
    this.owner = owner;
  }

  /** The jar of the client. */
  public static Cookies acquire(String remoteId) {
    synchronized (jars) {
      Cookies c = jars.computeIfAbsent(String.valueOf(remoteId), Cookies::new);
      c.users++;
      return c;
    }
  }

  /** Gives the jar back: the last user empties it. */
  public static void release(Cookies c) {
    synchronized (jars) {
      if (--c.users <= 0) {
        jars.remove(c.owner);
        synchronized (c) {
          c.cookies.clear();
        }
      }
    }
  }

  static boolean domainMatches(String host, String domain) {
    host = host.toLowerCase();
    domain = domain.toLowerCase();
    if (domain.startsWith("."))
      return host.endsWith(domain) || host.equals(domain.substring(1));
    return host.equals(domain) || host.endsWith("." + domain);
  }

  static boolean pathMatches(String path, String cookiePath) {
    int q = path.indexOf('?');
    if (q >= 0)
      path = path.substring(0, q);
    return path.startsWith(cookiePath);
  }

  /**
   * Adds the cookies that match the request's URL to its headers.
   *
   * @param stateful whether the phone keeps the cookies itself (then none is added)
   * @return whether a cookie was added
   */
  public synchronized boolean applyRelevantCookies(HttpRequestProlog prolog, HttpHeaders headers, boolean stateful,
      boolean unused) {
    if (stateful)
      return false;
    HttpURL url = prolog.getURL();
    long now = System.currentTimeMillis();
    boolean added = false;
    for (Iterator<Object[]> it = cookies.iterator(); it.hasNext();) {
      Object[] e = it.next();
      HttpCookie c = (HttpCookie) e[0];
      if ((Long) e[1] < now) {
        it.remove();
        continue;
      }
      if (domainMatches(url.getHost(), c.getDomain()) && pathMatches(url.getPath(), c.getPath())
          && (!c.getSecure() || ignoreSecure || "https".equals(url.getProtocol()))) {
        headers.addCookie(new HttpCookie(c.getName(), c.getValue()));
        added = true;
      }
    }
    return added;
  }

  /**
   * Records the cookies the response sets: their domain and path default to the request's host and
   * folder; a cookie with a max-age of 0 is removed.
   *
   * @return whether a cookie was recorded or removed
   */
  public synchronized boolean recordAnyCookies(HttpResponseProlog prolog, HttpHeaders headers) {
    HttpURL url = prolog.getRequest().getProlog().getURL();
    boolean recorded = false;
    for (Enumeration en = headers.getCookies(); en.hasMoreElements();) {
      HttpCookie c = (HttpCookie) en.nextElement();
      if (c.getDomain() == null)
        c.setDomain(url.getHost());
      else if (strongDomainChecking && !domainMatches(url.getHost(), c.getDomain()))
        continue;
      if (c.getPath() == null) {
        String p = url.getPath();
        int q = p.indexOf('?');
        p = q >= 0 ? p.substring(0, q) : p;
        c.setPath(p.substring(0, p.lastIndexOf('/') + 1));
      }
      for (Iterator<Object[]> it = cookies.iterator(); it.hasNext();) {
        HttpCookie old = (HttpCookie) it.next()[0];
        if (old.getName().equals(c.getName()) && old.getDomain().equalsIgnoreCase(c.getDomain())
            && old.getPath().equals(c.getPath()))
          it.remove();
      }
      int age = c.getMaxAge();
      if (age > 0 && maxPersCookieLife > 0)
        age = Math.min(age, maxPersCookieLife);
      if (age != 0)
        cookies.add(new Object[] { c, age < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + age * 1000L });
      recorded = true;
    }
    return recorded;
  }
}
