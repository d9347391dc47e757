/*
 * Holds the WSP well-known value tables and translates names to codes and back. A static block
 * copies each encoding version's prefix of HEADER_NAMES into HEADER_NAME_ASSIGNMENTS and builds
 * the charset and language maps in both directions; the array-based lookups scan the tables
 * directly. Versions are indexes 0 to 4 and are clamped by version(), so an out-of-range version
 * acts as 1.1 or 1.5. Header and content type codes are table indexes.
 */
package com.caltarex.wspcodec;

import java.util.HashMap;

/**
 * The WSP well-known values (WAP-230 appendix A): header field names by encoding version, content
 * types, character sets, languages, push application ids and status codes. Codes are given without
 * their 0x80 bit.
 */
public class WSPUtils
{
  public static final String BASIC = "Basic";
  /**
   * Kept with its 0x80 bit set, unlike the codes the lookups below return.
   */
  public static final byte BASIC_CODE = (byte) 0x80;

  /**
   * The index is the code, and each version appends to the list, so a name can have several codes:
   * Cache-Control is 0x08 in 1.1, 0x3D from 1.3 and 0x47 from 1.4.
   */
  private static final String[] HEADER_NAMES = {
    "Accept", "Accept-Charset", "Accept-Encoding", "Accept-Language", "Accept-Ranges", "Age",
    "Allow", "Authorization", "Cache-Control", "Connection", "Content-Base", "Content-Encoding",
    "Content-Language", "Content-Length", "Content-Location", "Content-MD5", "Content-Range",
    "Content-Type", "Date", "Etag", "Expires", "From", "Host", "If-Modified-Since", "If-Match",
    "If-None-Match", "If-Range", "If-Unmodified-Since", "Location", "Last-Modified", "Max-Forwards",
    "Pragma", "Proxy-Authenticate", "Proxy-Authorization", "Public", "Range", "Referer",
    "Retry-After", "Server", "Transfer-Encoding", "Upgrade", "User-Agent", "Vary", "Via", "Warning",
    "WWW-Authenticate", "Content-Disposition",
    // 1.2
    "X-Wap-Application-Id", "X-Wap-Content-URI", "X-Wap-Initiator-URI", "Accept-Application",
    "Bearer-Indication", "Push-Flag", "Profile", "Profile-Diff", "Profile-Warning",
    // 1.3
    "Expect", "TE", "Trailer", "Accept-Charset", "Accept-Encoding", "Cache-Control",
    "Content-Range", "X-Wap-Tod", "Content-ID", "Set-Cookie", "Cookie", "Encoding-Version",
    // 1.4
    "Profile-Warning", "Content-Disposition", "X-Wap-Security", "Cache-Control",
    // 1.5
    "Expect", "X-Wap-Loc-Invocation", "X-Wap-Loc-Delivery" };

  /** Number of header codes assigned in each encoding version, 1.1 to 1.5. */
  private static final int[] HEADER_COUNTS = { 0x2F, 0x38, 0x44, 0x48, 0x4B };

  /** [encoding version 0..4 (1.1..1.5)][code] = header name, null when not assigned. */
  public static final String[][] HEADER_NAME_ASSIGNMENTS = new String[HEADER_COUNTS.length][];

  /**
   * The index is the code; entries are appended version by version, and CONTENT_TYPE_COUNTS limits
   * each version to a prefix.
   */
  private static final String[] CONTENT_TYPES = {
    "*/*", "text/*", "text/html", "text/plain", "text/x-hdml", "text/x-ttml", "text/x-vCalendar",
    "text/x-vCard", "text/vnd.wap.wml", "text/vnd.wap.wmlscript", "text/vnd.wap.wta-event",
    "multipart/*", "multipart/mixed", "multipart/form-data", "multipart/byterantes",
    "multipart/alternative", "application/*", "application/java-vm",
    "application/x-www-form-urlencoded", "application/x-hdmlc", "application/vnd.wap.wmlc",
    "application/vnd.wap.wmlscriptc", "application/vnd.wap.wta-eventc", "application/vnd.wap.uaprof",
    "application/vnd.wap.wtls-ca-certificate", "application/vnd.wap.wtls-user-certificate",
    "application/x-x509-ca-cert", "application/x-x509-user-cert", "image/*", "image/gif",
    "image/jpeg", "image/tiff", "image/png", "image/vnd.wap.wbmp", "application/vnd.wap.multipart.*",
    "application/vnd.wap.multipart.mixed", "application/vnd.wap.multipart.form-data",
    "application/vnd.wap.multipart.byteranges", "application/vnd.wap.multipart.alternative",
    "application/xml", "text/xml", "application/vnd.wap.wbxml", "application/x-x968-cross-cert",
    "application/x-x968-ca-cert", "application/x-x968-user-cert", "text/vnd.wap.si",
    "application/vnd.wap.sic",
    // 1.2
    "text/vnd.wap.sl", "application/vnd.wap.slc", "text/vnd.wap.co", "application/vnd.wap.coc",
    "application/vnd.wap.multipart.related",
    // 1.3
    "application/vnd.wap.sia", "text/vnd.wap.connectivity-xml",
    "application/vnd.wap.connectivity-wbxml",
    // 1.4
    "application/pkcs7-mime", "application/vnd.wap.hashed-certificate",
    "application/vnd.wap.signed-certificate", "application/vnd.wap.cert-response",
    "application/xhtml+xml", "application/wml+xml", "text/css", "application/vnd.wap.mms-message",
    "application/vnd.wap.rollover-certificate", "application/vnd.wap.locc+wbxml",
    "application/vnd.wap.loc+xml", "application/vnd.syncml.dm+wbxml", "application/vnd.syncml.dm+xml",
    "application/vnd.syncml.notification", "application/vnd.wap.xhtml+xml",
    "application/vnd.wv.csp.cir", "application/vnd.oma.dd+xml", "application/vnd.oma.drm.message",
    "application/vnd.oma.drm.content", "application/vnd.oma.drm.rights+xml",
    "application/vnd.oma.drm.rights+wbxml" };

  /** Number of content type codes assigned in each encoding version, 1.1 to 1.5. */
  private static final int[] CONTENT_TYPE_COUNTS = { 0x2F, 0x34, 0x37, 0x4C, 0x4C };

  /**
   * Flattened pairs of IANA MIBenum and lower-case name. The static block casts even entries to
   * Integer and odd ones to String, so the pairs must stay in that order.
   */
  private static final Object[] CHARSETS = {
    3, "us-ascii", 4, "iso-8859-1", 5, "iso-8859-2", 6, "iso-8859-3", 7, "iso-8859-4",
    8, "iso-8859-5", 9, "iso-8859-6", 10, "iso-8859-7", 11, "iso-8859-8", 12, "iso-8859-9",
    13, "iso-8859-10", 17, "shift_jis", 18, "euc-jp", 38, "euc-kr", 39, "iso-2022-jp",
    106, "utf-8", 109, "iso-8859-13", 111, "iso-8859-15", 113, "gbk", 114, "gb18030",
    1000, "iso-10646-ucs-2", 1013, "utf-16be", 1014, "utf-16le", 1015, "utf-16",
    2025, "gb2312", 2026, "big5", 2084, "koi8-r", 2252, "windows-1252" };

  /**
   * Space-separated entries, each a two-letter language followed by its hex code, so "en19" maps
   * en to 0x19; the codes are as listed and skip 0x80.
   */
  private static final String LANGUAGES =
    "aa01 ab02 af03 am04 ar05 as06 ay07 az08 ba09 be0a bg0b bh0c bi0d bn0e bo0f br10 ca11 co12 cs13 "
    + "cy14 da15 de16 dz17 el18 en19 eo1a es1b et1c eu1d fa1e fi1f fj20 ur21 fr22 uz23 ga24 gd25 gl26 "
    + "gn27 gu28 ha29 he2a hi2b hr2c hu2d hy2e vi2f id30 wo31 xh32 is33 it34 yo35 ja36 jw37 ka38 kk39 "
    + "za3a km3b kn3c ko3d ks3e ku3f ky40 zh41 ln42 lo43 lt44 lv45 mg46 mi47 mk48 ml49 mn4a mo4b mr4c "
    + "ms4d mt4e my4f uk50 ne51 nl52 no53 oc54 om55 or56 pa57 pl58 ps59 pt5a qu5b zu5c rn5d ro5e ru5f "
    + "rw60 sa61 sd62 sg63 sh64 si65 sk66 sl67 sm68 sn69 so6a sq6b sr6c ss6d st6e su6f sv70 sw71 ta72 "
    + "te73 tg74 th75 ti76 tk77 tl78 tn79 to7a tr7b ts7c tt7d tw7e ug7f na81 fo82 fy83 ia84 vo85 ie86 "
    + "ik87 yi88 iu89 kl8a la8b rm8c";

  /**
   * The index is the push application id code, such as 2 for wml.ua.
   */
  private static final String[] APP_IDS = {
    "x-wap-application:*", "x-wap-application:push.sia", "x-wap-application:wml.ua",
    "x-wap-application:wta.ua", "x-wap-application:mms.ua", "x-wap-application:push.syncml",
    "x-wap-application:loc.ua" };

  /**
   * Returned as 0x8000 plus the index, which keeps them apart from the codes of APP_IDS.
   */
  private static final String[] VENDOR_APP_IDS = {
    "x-wap-microsoft:localcontent.ua", "x-wap-microsoft:imclient.ua", "x-wap-docomo:imode.mail.ua",
    "x-wap-docomo:imode.mar.ua", "x-wap-docomo:imode.mf.ua" };

  private static final HashMap<String, Integer> charsetCodes = new HashMap<>();
  private static final HashMap<Integer, String> charsetNames = new HashMap<>();
  private static final HashMap<String, Integer> languageCodes = new HashMap<>();
  private static final HashMap<Integer, String> languageNames = new HashMap<>();

  static {
    for (int v = 0; v < HEADER_COUNTS.length; v++) {
      // Each version gets an array of exactly its count, copied from the start of HEADER_NAMES; a
      // count above the table length would make arraycopy throw during class initialization.
      HEADER_NAME_ASSIGNMENTS[v] = new String[HEADER_COUNTS[v]];
      System.arraycopy(HEADER_NAMES, 0, HEADER_NAME_ASSIGNMENTS[v], 0, HEADER_COUNTS[v]);
    }
    // Steps by two through the pairs: the name-to-code map feeds getCharSet(String), and the
    // reverse map feeds getCharSet(Integer).
    for (int i = 0; i < CHARSETS.length; i += 2) {
      charsetCodes.put((String) CHARSETS[i + 1], (Integer) CHARSETS[i]);
      charsetNames.put((Integer) CHARSETS[i], (String) CHARSETS[i + 1]);
    }
    for (String l : LANGUAGES.split(" ")) {
      // The two hex digits after the language become its code; splitting on single spaces means
      // the string must hold no double spaces.
      Integer code = Integer.valueOf(l.substring(2), 16);
      languageCodes.put(l.substring(0, 2), code);
      languageNames.put(code, l.substring(0, 2));
    }
  }

  /**
   * Clamps to 0..4: 7 gives 4 (1.5), and -1 gives 0 (1.1).
   */
  private static int version(int ver) {
    return Math.max(0, Math.min(ver, HEADER_COUNTS.length - 1));
  }

  /**
   * @return the newest code of the header in the encoding version (0..4 for 1.1..1.5), or -1
   */
  public static int getHeaderCode(int ver, String name) {
    // Scanning backward returns the newest code: Accept-Charset gives 0x3B for versions 1.3 to 1.5
    // and 0x01 for 1.1 or 1.2. Matching ignores case, and a null name matches nothing and gives
    // -1.
    String[] names = HEADER_NAME_ASSIGNMENTS[version(ver)];
    for (int i = names.length - 1; i >= 0; i--)
      if (names[i].equalsIgnoreCase(name))
        return i;
    return -1;
  }

  /**
   * @return the oldest code of the header, valid whatever the peer's version, or -1
   */
  public static int getHeaderCode(String name) {
    // The forward scan finds the 1.1 code first whenever the name exists there.
    for (int i = 0; i < HEADER_NAMES.length; i++)
      if (HEADER_NAMES[i].equalsIgnoreCase(name))
        return i;
    return -1;
  }

  public static String getHeaderName(int code) {
    // Ignores the version, so any code up to the last 1.5 code gets a name.
    return code >= 0 && code < HEADER_NAMES.length ? HEADER_NAMES[code] : null;
  }

  public static String getContentType(int code) {
    return code >= 0 && code < CONTENT_TYPES.length ? CONTENT_TYPES[code] : null;
  }

  /**
   * @return the code of the content type in the encoding version, or -1
   */
  public static int getContentTypeCode(int ver, String type) {
    if (type == null)
      return -1;
    // Only the version's prefix is searched: text/css is code 0x3D from 1.4 on and -1 for 1.3 or
    // earlier.
    int count = CONTENT_TYPE_COUNTS[version(ver)];
    for (int i = 0; i < count; i++)
      if (CONTENT_TYPES[i].equalsIgnoreCase(type))
        return i;
    return -1;
  }

  public static int getContentTypeCode(String type) {
    // Searches the newest version, index 4.
    return getContentTypeCode(HEADER_COUNTS.length - 1, type);
  }

  /**
   * @return the lower-case name of the IANA MIBenum, or null
   */
  public static String getCharSet(Integer mib) {
    return charsetNames.get(mib);
  }

  /**
   * @return the IANA MIBenum of the charset, or -1
   */
  public static int getCharSet(String name) {
    // The name is trimmed and lower-cased first, so " UTF-8" gives 106.
    Integer code = name == null ? null : charsetCodes.get(name.trim().toLowerCase());
    return code == null ? -1 : code.intValue();
  }

  public static String getLanguage(Integer code) {
    return languageNames.get(code);
  }

  public static int getLanguageCode(String lang) {
    // Uses an exact, case-sensitive match on the map keys, so "en" gives 0x19 but "EN" gives -1.
    Integer code = lang == null ? null : languageCodes.get(lang);
    return code == null ? -1 : code.intValue();
  }

  /**
   * @param app the lower-case application id
   * @return its push application id code, or null
   */
  public static Integer getAppId(String app) {
    // Uses an exact match, so the caller must lower-case the id first; x-wap-docomo:imode.mail.ua
    // gives 0x8002.
    for (int i = 0; i < APP_IDS.length; i++)
      if (APP_IDS[i].equals(app))
        return Integer.valueOf(i);
    for (int i = 0; i < VENDOR_APP_IDS.length; i++)
      if (VENDOR_APP_IDS[i].equals(app))
        return Integer.valueOf(0x8000 + i);
    return null;
  }

  /**
   * @return the WSP status code of the HTTP status, or -1 when it has none
   */
  public static int getStatusCode(int http) {
    // d is the code within its class, and max holds the highest d allowed per class; index 0 is
    // never read because class 0 returns early, and 306 is excluded.
    int d = http % 100;
    int[] max = { -1, 1, 6, 7, 17, 5 };
    int cls = http / 100;
    if (cls < 1 || cls > 5 || d > max[cls] || http == 306)
      return -1;
    // Classes 1 to 4 map to 0x10 to 0x40 plus d, and class 5 maps to 0x60 plus d: 404 gives 0x44,
    // 503 gives 0x63, and 418 gives -1 because 18 exceeds 17.
    return cls == 5 ? 0x60 + d : cls * 0x10 + d;
  }

  public static long getGMTLong() {
    // Milliseconds since the epoch, independent of the local time zone.
    return System.currentTimeMillis();
  }

  private static boolean isToken(String s) {
    for (int i = 0; i < s.length(); i++)
      if (!Token.isTokenChar(s.charAt(i)))
        return false;
    // An empty string is not a token.
    return s.length() > 0;
  }

  private static String unquote(String s) {
    // Needs a quote at both ends and at least two characters, so a lone quote stays as it is; null
    // passes through.
    return s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  /**
   * Drops the double quotes around the value when what they hold is a token.
   */
  public static String unquoteWhenNoSpecialChar(String s) {
    String u = unquote(s);
    // A quoted abc becomes abc, while a quoted a b keeps its quotes because a b is not a token.
    return u != null && isToken(u) ? u : s;
  }

  /**
   * Puts the value between double quotes when it is not a token.
   */
  public static String quoteOnSpecialChars(String s) {
    // Token values and values already quoted at both ends are returned as they are; an empty
    // string becomes a pair of quotes.
    if (s == null || isToken(s) || (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")))
      return s;
    return '"' + s + '"';
  }

  /**
   * Drops the double quotes around the value (the encoder quotes it again as its syntax needs).
   */
  public static String unquoteOnSpecialChar(String s) {
    // Drops the outer quotes whatever they hold, unlike unquoteWhenNoSpecialChar.
    return unquote(s);
  }
}
