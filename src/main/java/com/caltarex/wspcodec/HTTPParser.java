/*
 * Converts an HTTP response (status line, headers, cookies and body) into a sequence of calls on a
 * WSPBuilder. parse writes the status and encoding version first, then sends each header through
 * dispatch, which looks up a Dispatcher by header name in a static table filled by the static
 * initializer and calls the matching protected method on this parser. Headers with no entry are
 * written as literals, and a header whose conversion throws is logged and skipped after
 * restoreState is called on the builder. Multipart bodies are split into parts, and each part's
 * headers go through the same dispatch path before its data is written. The date parser and the
 * dispatcher table are static and shared by every instance, while the splitter belongs to each
 * instance.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.proxylet.http.RfcDateParser;
import alcatel.tess.hometop.gateways.utils.GWException;
import alcatel.tess.hometop.gateways.utils.Multipart;
import alcatel.tess.hometop.gateways.utils.Splitter;
import alcatel.tess.hometop.gateways.utils.StringCaseHashtable;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpURL;

import java.util.Date;
import java.util.Enumeration;

@SuppressWarnings("unchecked")
public class HTTPParser {

  /**
   * Shared by all instances. Its parse method returns null for text it cannot read, which
   * parseRfcDate turns into an exception and retryAfter uses to choose its numeric branch.
   */
  private static RfcDateParser dtParser = new RfcDateParser ();

  /**
   * Maps a header name to the Dispatcher that converts it. It is filled once in the static block,
   * and addDispatcher lets subclasses add entries that every instance then sees.
   */
  private static StringCaseHashtable dispatchers = new StringCaseHashtable ();

  /*
   * splitter
   */

  private Splitter splitter = new Splitter ();

  /*
   * globals
   */

  protected static final String COMMA = ",";
  protected static final String EQUAL = "=";
  protected static final String MINUS = "-";
  protected static final String SEMICOLUMN = ";";
  protected static final char C_TAB = '\t';
  protected static final char SLASH = '/';
  /**
   * Matched without regard to case at the start of each authenticate parameter, then cut off so
   * that only the realm value remains.
   */
  protected static String REALM = "realm=";
  /**
   * An Expires value equal to this string is passed on as text rather than parsed as a date, and
   * it is also the fallback when the date cannot be read.
   */
  protected static final String ZERO = "0";
  protected static final String SPACE = " ";
  /**
   * These three prefixes are compared without regard to case at the start of a Location value to
   * decide that it is already absolute.
   */
  protected static final String HTTP = "http://";
  protected static final String HTTPS = "https://";
  protected static final String UPLINK = "uplink";

  public HTTPParser () {
  }

  /**
   * Builder calls follow a fixed order: status, encoding version, converted headers, cookies, then
   * the body or its parts. Only a GWException from the calls here leaves this method, because
   * header failures are absorbed inside dispatch.
   */
  public void parse (WSPBuilder wb, HttpResponse resp) throws GWException {
    HttpRequest req = resp.getRequest ();
    HttpURL url = null;
    // When there is no request, url stays null, so relative Location values are passed on
    // unchanged and dispatch error messages omit the URL.
    if (req != null)
      /*
       * the request may be null
       */
      url = (req.getProlog ()).getURL ();
    wb.status (resp.getProlog ().getStatus (), resp.getProlog ().getProtocol (), resp.getProlog ().getReason ());
    wb.encodingVersion ();
    HttpHeaders hdrs = resp.getHeaders ();

    // Both headers are removed before the loop, so their dispatchers are never reached from the
    // top-level response headers; they can still be reached from multipart part headers.
    hdrs.removeHeader ("Connection");
    hdrs.removeHeader ("Transfer-Encoding");

    String contentType = hdrs.getHeader ("Content-Type");
    // The raw header value is kept in this local and later passed to Multipart, so the original
    // boundary parameters are still used for splitting after the header is rewritten.
    boolean multipart = contentType != null && contentType.startsWith ("multipart/");

    if (multipart) {
      // change the multipart content-type into its WAP equivalent
      // and drop the Content-Length
      String contentTypeValue = hdrs.getContentType ();
      // For example, a content type of multipart/mixed becomes
      // application/vnd.wap.multipart.mixed. Content-Length is dropped in the next step because
      // the body is re-encoded part by part.
      resp.getHeaders ().setContentType ("application/vnd.wap.multipart." + contentTypeValue.substring (("multipart/").length ()));
      resp.getHeaders ().removeHeader ("Content-Length");
    }

    for (Enumeration e = hdrs.getHeaderNames (); e.hasMoreElements();) {
      String name = (String)e.nextElement ();
      // dropInvalid is true, so headers without a dispatcher are still written as literals. The
      // boolean result is not used here.
      dispatch (wb, name, hdrs.getHeader (name), url, true);
    }
    // Cookies come from their own enumeration and go straight to setCookie without passing through
    // dispatch.
    for (Enumeration e = hdrs.getCookies (); e.hasMoreElements();) {
      HttpCookie cookie = (HttpCookie)e.nextElement ();
      wb.setCookie (cookie);
    }
    // A multipart response with an empty body takes this branch and writes nothing, like any
    // response whose size is zero. Only a multipart response with content is split into parts.
    if (!multipart || resp.getBody ().getSize () <= 0) {
      int size = resp.getBody ().getSize ();
      if (size > 0)
        wb.body (resp.getBody ().getInternalContent (), size);
    }
    else {
      parseMultipart (wb, contentType, resp.getBody ().getContent (), url);
    }
  }

  /**
   * Each part is opened with addPart before its headers and data are written, so those calls apply
   * to that part. If the body holds no parts, the loop writes nothing. Part headers are not
   * filtered, so Connection or Transfer-Encoding inside a part is dispatched normally.
   */
  public void parseMultipart (WSPBuilder wb, String contentType, byte[] data, HttpURL url) {
    Multipart multiPart = new Multipart (contentType, data);
    int size = multiPart.getPartsSize ();
    for (int i = 0; i < size; i++) {
      Multipart.Part part = multiPart.getPart (i);
      wb.addPart ();
      for (Enumeration e = part.getHeaderNames (); e.hasMoreElements();) {
        String name = (String)e.nextElement ();
        dispatch (wb, name, part.getHeader (name), url, true);
      }
      wb.body (part.getData (), part.getDataSize ());
    }
  }

  /**
   * Turns the parser's null result into an IllegalArgumentException. Callers can then catch it
   * themselves, as the Date, Last-Modified and Expires methods do, or let dispatch log it and drop
   * the header.
   */
  protected final Date parseRfcDate (String sdate) {
    Date result = dtParser.parse (sdate);
    if (result == null)
      throw new IllegalArgumentException ("cannot parse date: " + sdate);
    return result;
  }

  /*
   * http header dispatchers
   */

  protected void cacheControl (WSPBuilder wb, String value, HttpURL url) {
    // Example: "no-cache, max-age=60" splits into two tokens. "no-cache" has no '=' and is sent as
    // a one-element array. "max-age=60" splits into ["max-age", "60"], and the value goes to the
    // three-argument splitrim along with the directive name.
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++) {
      String[] subtokens = splitter.splitrim (tokens[i], EQUAL);
      if (subtokens.length == 1) {
        String[] command = new String[1];
        command[0] = subtokens[0];
        wb.cacheControl (command);
      }
      else {
        // remove the leading and trailing quotes
        if (subtokens[1].length () > 0
          && subtokens[1].charAt (0) == '"')
          subtokens[1] = subtokens[1].substring (1, subtokens[1].length () - 1);
        wb.cacheControl (splitter.splitrim (subtokens[1],
          COMMA, subtokens[0]));
      }
    }
  }

  protected void httpDate (WSPBuilder wb, String value, HttpURL url) {
    try {
      // parseRfcDate throws before wb.date is called, so an invalid date writes nothing. The error
      // is logged at level 6, and dispatch still reports success because nothing reaches it.
      wb.date (parseRfcDate (value));
    }
    catch (Exception e) {
      if (Logger.isEnabled (6))
        Logger.log (this, 6,
          "invalid date found in Date header (invalid date="
            + value);
    }
  }

  protected void lastModified (WSPBuilder wb, String value, HttpURL url) {
    try {
      // Same handling as the Date header: an unreadable value is logged and the header is left
      // out.
      wb.lastModified (parseRfcDate (value));
    }
    catch (Exception e) {
      if (Logger.isEnabled (6))
        Logger.log (this, 6,
          "invalid date found in LastModified header (invalid date="
            + value);
    }
  }

  protected void wwwAuthenticate (WSPBuilder wb, String value, HttpURL url) {
    // WWW-Authenticate and Proxy-Authenticate share parseAuthenticateHeader and differ only in the
    // builder method they call.
    wb.wwwAuthenticate (parseAuthenticateHeader (value));
  }

  protected void proxyAuthenticate (WSPBuilder wb, String value, HttpURL url) {
    wb.proxyAuthenticate (parseAuthenticateHeader (value));
  }

  /**
   * Example: "Digest nonce=abc, realm=r" gives the scheme "Digest" and parameters that the loop
   * treats as [scheme, "nonce=abc", "realm=r"]. At i=2 the realm prefix is stripped to "r" and
   * swapped into slot 1, giving [Digest, r, nonce=abc]. Quotes around the realm are kept.
   */
  private String[] parseAuthenticateHeader (String value) {
    int spaceIndex = value.indexOf (SPACE);
    if (spaceIndex == -1)
      spaceIndex = value.indexOf (C_TAB);
    // A value with neither a space nor a tab, such as a bare scheme, throws. dispatch then
    // restores the builder and drops the header.
    if (spaceIndex == -1)
      throw new IllegalArgumentException (
          "cannot parse http header www-authenticate: " + value);
    if (Logger.isEnabled (3))
      Logger.log (this, 3, "HTTPParser: Parsing authenticate header:" + value);
    String auth = value.substring (0, spaceIndex);
    String[] parms = splitter.splitrim (value.substring (spaceIndex + 1), COMMA, auth);
    // strip the realm prefix and move the realm value to position 1.
    // 0 is the authentication scheme
    for (int i = 1; i < parms.length; i++) {
      if (parms[i].regionMatches(true, 0, REALM, 0, REALM.length ())) {
        parms[i] = parms[i].substring (REALM.length ());
        if (i != 1) {
          // move it
          String realm = parms[i];
          parms[i] = parms[1];
          parms[1] = realm;
        }
      }
    }
    return parms;
  }

  protected void age (WSPBuilder wb, String value, HttpURL url) {
    wb.age (value);
  }

  protected void retryAfter (WSPBuilder wb, String value, HttpURL url) {
    // This calls dtParser directly instead of parseRfcDate, so a value that is not a date gives
    // null rather than an exception. For example, "120" fails as a date and is then sent as a
    // delta of 120.
    Date date = dtParser.parse (value);
    if (date != null)
      wb.retryAfter (date);
    else {
      try {
        long delta = Long.valueOf (value).longValue ();
        wb.retryAfter (delta);
      }
      catch (NumberFormatException e) {
        // A value that is neither a date nor a number ends up here, and dispatch catches the
        // exception and drops the header.
        throw new IllegalArgumentException (
          "cannot decode retry-after field: " + value);
      }
    }
  }

  protected void expires (WSPBuilder wb, String value, HttpURL url) {
    if (value.equals (ZERO))
      wb.expires (value);
    else {
      Date date = null;
      try {
        date = parseRfcDate (value);
      }
      catch (Exception e) {
        if (Logger.isEnabled (6))
          Logger
            .log (
              this,
              6,
              "invalid date found in Expires header (setting the Expires headers to the Date header value). invalid date="
                + value);
        // An unreadable date is replaced by "0" rather than dropped. The return is needed so that
        // wb.expires is not called again with a null date.
        wb.expires (ZERO);
        return;
      }
      wb.expires (date);
    }
  }

  protected void contentRange (WSPBuilder wb, String value, HttpURL url) {
    String[] tab = new String[3];
    int space = value.indexOf (SPACE);
    if (space == -1)
      throw new IllegalArgumentException ("bad content-range header: "
        + value);
    String head = value.substring (0, space).trim ();
    if (!head.equalsIgnoreCase ("bytes"))
      throw new IllegalArgumentException ("bad content-range header: "
        + value);

    int tiret = value.indexOf (MINUS);
    if (tiret == -1)
      throw new IllegalArgumentException ("bad content-range header: "
        + value);

    int slash = value.indexOf (SLASH);
    if (slash == -1)
      throw new IllegalArgumentException ("bad content-range header: "
        + value);

    tab[0] = value.substring (space + 1, tiret).trim ();
    tab[1] = value.substring (tiret + 1, slash).trim ();
    tab[2] = value.substring (slash + 1).trim ();
    wb.contentRange (tab);
  }

  protected void warning (WSPBuilder wb, String value, HttpURL url) {
    // Each comma-separated warning is split on spaces, so 199 proxy "text" becomes ["199",
    // "proxy", "\"text\""] for one builder call.
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.warning (splitter.splitrim (tokens[i], SPACE));
  }

  protected void contentLocation (WSPBuilder wb, String value, HttpURL url) {
    wb.contentLocation (value);
  }

  /**
   * If a request URL is available, a relative location is rebuilt on the request's protocol and
   * authority. Otherwise the value is passed on unchanged.
   */
  protected void location (WSPBuilder wb, String relocation, HttpURL url) {
    String loc = relocation;
    String location = relocation;
    if (location != null) {

      // remove any spaces from the location
      location = Utils.removeSpaces (location);

      int i = 0;
      StringBuffer buffer = new StringBuffer ();

      if (location.regionMatches (true, i, HTTP, 0, HTTP.length ())
          || location.regionMatches (true, i, HTTPS, 0, HTTPS.length ()) 
          || location.regionMatches (true, i, UPLINK, 0, UPLINK.length ())) { 
        // this is an absolute url
      } else if (url != null) {
        // make an absolute URL from the protocol and authority of the
        // request url, followed by the location
        buffer.append (url.getProtocol ()).append ("://").append (url.getAuthority ());
        // An empty value after spaces are removed makes charAt throw, which dispatch catches.
        if (location.charAt (i) == '/') { // absolute
          buffer.append (location);
        } else { // relative
          // append /path/ from original url
          String path = url.getPath ();
          // Keeps the request path up to and including its last '/'. For example, "/a/b/page.html"
          // with "next.html" gives "/a/b/next.html". A path with no '/' gives an empty prefix,
          // because lastIndexOf returns -1 and adding 1 makes 0.
          buffer.append (path.substring (0, path.lastIndexOf ('/')+1));
          buffer.append (location);
        }
        loc = buffer.toString ();
      }
    }

    if (Logger.isEnabled (3))
      Logger.log (this, 3, "location=" + loc);

    wb.location (loc);

  }

  protected void server (WSPBuilder wb, String value, HttpURL url) {
    wb.server (value);
  }

  protected void allow (WSPBuilder wb, String value, HttpURL url) {
    // Allow, Upgrade, Vary, Via, Accept-Ranges, Connection, Content-Language and Transfer-Encoding
    // all follow this pattern: each trimmed comma-separated token becomes one builder call.
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.allow (tokens[i]);
  }

  protected void upgrade (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.upgrade (tokens[i]);
  }

  protected void vary (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.vary (tokens[i]);
  }

  protected void via (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);

    for (int i = 0; i < tokens.length; i++)
      wb.via (tokens[i]);
  }

  protected void etag (WSPBuilder wb, String value, HttpURL url) {
    wb.etag (value);
  }

  protected void acceptRange (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.acceptRange (tokens[i]);
  }

  protected void contentLength (WSPBuilder wb, String value, HttpURL url) {
    try {
      // A value that is not a number is logged at level 1 with no enabled check, and the header is
      // dropped. dispatch still returns true because the exception is caught here.
      wb.contentLength (Integer.parseInt (value));
    }
    catch (NumberFormatException e) {
      // can not do anything ...
      Logger.log (this, 1, "failed to parse content-length: "
        + value);
    }
  }

  protected void contentMD5 (WSPBuilder wb, String value, HttpURL url) {
    wb.contentMD5 (value);
  }

  protected void contentType (WSPBuilder wb, String value, HttpURL url) {
    // Example: "text/html; charset=utf-8" becomes one call with ["text/html", "charset=utf-8"].
    // Each comma-separated type gets its own call.
    String[] types = splitter.splitrim (value, COMMA);
    for (int i = 0; i < types.length; i++) {
      String[] arg = splitter.splitrim (types[i], SEMICOLUMN);
      wb.contentType (arg);
    }
  }

  protected void connection (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.connection (tokens[i]);
  }

  protected void contentLanguage (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.contentLanguage (tokens[i]);
  }

  protected void pragma (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++) {
      // Like Content-Type, each comma token is split on ';' into a directive and its parameters.
      String[] p = splitter.splitrim (tokens[i], SEMICOLUMN);
      wb.pragma (p);
    }
  }

  protected void transferEncoding (WSPBuilder wb, String value, HttpURL url) {
    String[] tokens = splitter.splitrim (value, COMMA);
    for (int i = 0; i < tokens.length; i++)
      wb.transferEncoding (tokens[i]);
  }

  protected void xWapApplicationId (WSPBuilder wb, String value, HttpURL url) {
    wb.xWapApplicationId (value);
  }

  protected void xWapContentURI (WSPBuilder wb, String value, HttpURL url) {
    wb.xWapContentURI (value);
  }

  protected void xWapInitiatorURI (WSPBuilder wb, String value, HttpURL url) {
    wb.xWapInitiatorURI (value);
  }

  protected void profileWarning (WSPBuilder wb, String value, HttpURL url) {
      wb.profileWarning (value);
  }

  protected void pushFlag (WSPBuilder wb, String value, HttpURL url) {
      wb.pushFlag (value);
  }

  protected void contentDisposition (WSPBuilder wb, String value, HttpURL url) {
      // Example: "attachment; filename=a.txt" is sent as ["attachment", "filename=a.txt"].
      wb.contentDisposition (splitter.splitrim (value, SEMICOLUMN));
  }

  /*
   * dispatcher
   */

  public static abstract class Dispatcher {
    /**
     * The parser is passed in explicitly because the anonymous subclasses are created in a static
     * block and have no enclosing instance. Calling through self means that overrides of the
     * protected header methods in a subclass take effect.
     */
    public abstract void dispatch (HTTPParser self, WSPBuilder wb, String value, HttpURL url);
  }

  /**
   * Returns true when the header was converted or written as a literal. It returns false when the
   * header is unknown and dropInvalid is false, or when anything was thrown. The builder state is
   * saved before every header, including ones that end up unhandled.
   */
  protected final boolean dispatch (WSPBuilder wb, String name, String value, HttpURL url,
      boolean dropInvalid) {
    Dispatcher dsp = (Dispatcher) dispatchers.getObject (name);
    wb.saveState ();
    try {
      if (dsp != null)
        dsp.dispatch (this, wb, value, url);
      else if (dropInvalid) {
        wb.literal (name, value);
      }
      else
        return false;
    }
    catch (Throwable t) {
      // This runs for any Throwable, Errors included. restoreState is called on the builder before
      // logging, and processing of the remaining headers continues.
      wb.restoreState ();
      String msg = "Can not convert http header \"" + name + ':' + value + '"';
      if (url != null)
        msg += " for url " + url;
      Traces.def.logNotice (msg, t);
      return false;
    }
    return true;
  }

  /**
   * The table is static, so an entry added here applies to every HTTPParser instance, not just the
   * caller.
   */
  protected static void addDispatcher (String name, Dispatcher dsp) {
    dispatchers.putObject (name, dsp);
  }

  static {

    // Each entry forwards the value to the parser method for that header, so changing a header's
    // conversion usually means overriding that method.
    addDispatcher ("Cache-Control", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.cacheControl (wb, value, url);
      }
    });

    addDispatcher ("Date", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.httpDate (wb, value, url);
      }
    });

    addDispatcher ("Last-Modified", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.lastModified (wb, value, url);
      }
    });

    addDispatcher ("Www-Authenticate", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.wwwAuthenticate (wb, value, url);
      }
    });

    addDispatcher ("Proxy-Authenticate", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.proxyAuthenticate (wb, value, url);
      }
    });

    addDispatcher ("Age", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.age (wb, value, url);
      }
    });

    addDispatcher ("Retry-After", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.retryAfter (wb, value, url);
      }
    });

    addDispatcher ("Expires", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.expires (wb, value, url);
      }
    });

    addDispatcher ("Content-Range", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentRange (wb, value, url);
      }
    });

    addDispatcher ("Warning", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.warning (wb, value, url);
      }
    });

    addDispatcher ("Content-Location", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentLocation (wb, value, url);
      }
    });

    addDispatcher ("Location", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.location (wb, value, url);
      }
    });

    addDispatcher ("Server", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.server (wb, value, url);
      }
    });

    addDispatcher ("Allow", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.allow (wb, value, url);
      }
    });

    addDispatcher ("Upgrade", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.upgrade (wb, value, url);
      }
    });

    addDispatcher ("Vary", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.vary (wb, value, url);
      }
    });

    addDispatcher ("Via", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.via (wb, value, url);
      }
    });

    addDispatcher ("Etag", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.etag (wb, value, url);
      }
    });

    addDispatcher ("Accept-Ranges", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.acceptRange (wb, value, url);
      }
    });

    addDispatcher ("Content-Length", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentLength (wb, value, url);
      }
    });

    addDispatcher ("Content-Md5", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentMD5 (wb, value, url);
      }
    });

    addDispatcher ("Content-Type", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentType (wb, value, url);
      }
    });

    addDispatcher ("Connection", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.connection (wb, value, url);
      }
    });

    addDispatcher ("Content-Language", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentLanguage (wb, value, url);
      }
    });

    addDispatcher ("Pragma", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.pragma (wb, value, url);
      }
    });

    addDispatcher ("Transfer-Encoding", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.transferEncoding (wb, value, url);
      }
    });

    addDispatcher ("X-Wap-Application-Id", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.xWapApplicationId (wb, value, url);
      }
    });

    addDispatcher ("X-Wap-Content-Uri", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.xWapContentURI (wb, value, url);
      }
    });

    addDispatcher ("X-Wap-Initiator-Uri", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.xWapInitiatorURI (wb, value, url);
      }
    });

    addDispatcher ("Profile-Warning", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.profileWarning (wb, value, url);
      }
    });

    addDispatcher ("Push-Flag", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.pushFlag (wb, value, url);
      }
    });

    addDispatcher ("Content-Disposition", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        self.contentDisposition (wb, value, url);
      }
    });

    addDispatcher ("X-WAP.TOD", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        // The two TOD entries ignore the header value; the presence of the header alone triggers
        // the builder call.
        wb.xWapTod11 ();
      }
    });

    addDispatcher ("X-Wap-Tod", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        wb.xWapTod13 ();
      }
    });

    addDispatcher ("X-Up-Proxy-Push-Seq", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,
          String value, HttpURL url) {
        // A value that is not a number is logged and the sequence is still sent as 0. Here, `this`
        // in the log call is the anonymous Dispatcher, not the parser.
        int seq = 0;
        try {
          seq = Integer.parseInt (value);
        } 
        catch (NumberFormatException e) {
          Logger.log (this, 1, "failed to parse X-Up-Proxy-Push-Seq: "+ value, e);
        }
        wb.setUpProxyPushSeq (seq);
      }
    });

    addDispatcher ("X-Up-Proxy-Request-Uri", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,  String value, HttpURL url) {
        // This entry and Content-Id call the builder directly with no parser method in between, so
        // a subclass can change them only by registering a new Dispatcher.
        wb.setUpProxyRequestURI (value);
      }
    });

    addDispatcher ("Content-Id", new Dispatcher() {
      public void dispatch (HTTPParser self, WSPBuilder wb,  String value, HttpURL url) {
        wb.contentID (value);
      }
    });

  }

}
