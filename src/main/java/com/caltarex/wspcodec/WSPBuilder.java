/*
 * Encodes an HTTP response's status, headers and body into WSP binary form and returns them as a
 * WSPMessage from getResult. Most header methods append a field code byte with its high bit set
 * (code | 0x80) and then an encoded value to the current header buffer. The content type goes to
 * its own buffer, and body bytes go to a third. After addPart, the getCurrent* accessors return
 * the newest part's buffers, so later header, content-type and body calls fill that part, and
 * getResult then writes every part into the body. reset sets the encoding version, which chooses
 * header code tables and literal or binary forms; the scratch buffer tmp is reset by each method
 * that uses it and copied out before that method returns.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.proxylet.http.CookieParser;
import alcatel.tess.hometop.gateways.proxylet.http.RfcDateParser;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.wspagent.utils.Base64;
import com.caltarex.wspagent.utils.Constants;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is responsible for building a WSP packet from an HTTP Response.
 * 
 */
public class WSPBuilder implements Constants {

  /**
   * Reusable encoders for the value types; each call appends its encoding to the Bytes it is
   * given.
   */
  protected QValue qval = new QValue();
  protected LongInt lint = new LongInt();
  protected UintVar uint = new UintVar();
  protected ValueLength vlength = new ValueLength();
  protected Text txt = new Text(0);
  protected Text txtstr = new Text(1);
  protected Text qtxt = new Text(2);
  protected ShortInt shint = new ShortInt();
  protected Token token = new Token();
  protected Int integer = new Int();
  protected FieldName fname = new FieldName();
  /**
   * Scratch buffer for values that need a value-length prefix; the value is built here first so
   * its length is known before it is copied into the header buffer.
   */
  protected Bytes tmp = new Bytes();
  protected Parameter paramParser = new Parameter();
  protected VersionValue vrsValue = new VersionValue();
  /**
   * Set by the first addPart and not cleared by reset; reset only empties the lists, so
   * getCurrent* fall back to the top-level buffers until addPart is called again.
   */
  protected boolean isMultipartReady = false;
  /**
   * Parallel per-part lists: index i in headersHolder, contentTypeHolder and bodyHolder belongs to
   * the same part.
   */
  protected ArrayList headersHolder = null;
  protected ArrayList contentTypeHolder = null;
  protected ArrayList bodyHolder = null;

  /**
   * Top-level header, body and content-type buffers, used when no part has been added and handed
   * to the WSPMessage by getResult.
   */
  protected Bytes whdr = new Bytes();
  protected Bytes wbdy = new Bytes();
  protected Bytes wctype = new Bytes();
  /**
   * Set to 200 and "OK" by reset and overwritten by status; expires reads httpStatus, so status
   * must be called before expires.
   */
  protected int httpStatus;
  protected String httpReason;

  /**
   * Passed to the header code lookups and to paramParser; values below 2 make xWapTod13, contentID
   * and encodingVersion use literal text headers instead of binary codes.
   */
  protected int encodingVersion;

  /**
   * Buffer lengths recorded by saveState; they start at zero, so restoreState without a prior
   * saveState empties the current buffers.
   */
  private int currHeaderLength;
  private int currContentTypeLength;
  private int currBodyLength;

  private static final String OK = "OK";

  // DEBUG tags
  private static final String DEBUG_CACHECONTROL = "cacheControl:";
  private static final String DEBUG_DATE = "date:";
  private static final String DEBUG_LASTMODIFIED = "lastModified:";
  private static final String DEBUG_WWWAUTHENTICATE = "wwwAuthenticate:";
  private static final String DEBUG_PROXYAUTHENTICATE = "proxyAuthenticate:";
  private static final String DEBUG_AGE = "age:";
  private static final String DEBUG_RETRYAFTER = "retryAfter:";
  private static final String DEBUG_EXPIRES = "expires:";
  private static final String DEBUG_CONTENTRANGE = "contentRange:";
  private static final String DEBUG_WARNING = "warning:";
  private static final String DEBUG_CONTENTLOCATION = "contentLocation:";
  private static final String DEBUG_LOCATION = "location:";
  private static final String DEBUG_SERVER = "server:";
  private static final String DEBUG_ALLOW = "allow:";
  private static final String DEBUG_UPGRADE = "upgrade:";
  private static final String DEBUG_VARY = "vary:";
  private static final String DEBUG_VIA = "via:";
  private static final String DEBUG_ETAG = "etag:";
  private static final String DEBUG_ACCEPTRANGE = "acceptRange:";
  private static final String DEBUG_CONTENTLENGTH = "contentLength:";
  private static final String DEBUG_CONTENTMD5 = "contentMD5:";
  private static final String DEBUG_CONTENTTYPE = "contentType:";
  private static final String DEBUG_CONNECTION = "connection:";
  private static final String DEBUG_CONTENTLANGUAGE = "contentLanguage:";
  private static final String DEBUG_PRAGMA = "pragma:";
  private static final String DEBUG_TRANSFERENCODING = "transferEncoding:";
  private static final String DEBUG_BODY = "body:";
  private static final String DEBUG_XWAP_APPID = "xWapApplicationId:";
  private static final String DEBUG_XWAP_CONTENT = "xWapContentURI:";
  private static final String DEBUG_XWAP_INITIATOR = "xWapInitiatorURI:";
  private static final String DEBUG_PROFILE_WARNING = "profileWarning:";
  private static final String DEBUG_CONTENTID = "contentID:";
  private static final String DEBUG_PUSHFLAG = "pushFlag:";
  private static final String DEBUG_CONTENTDISPOSITION = "contentDisposition:";

  /**
   * Default Constructor
   */
  public WSPBuilder() {
    // Starts with a null status for paramParser and encoding version 1.
    this.reset(null);
  }

  /**
   * Saves the content of the own buffers. The state of the buffers can be restored later by invoking
   * the <code>restoreState()</code> method.
   */
  public void saveState() {
    // Only lengths are kept, so restoring works by truncating; bytes written after the save are
    // dropped, but bytes already present are never changed by encoders that only append.
    currHeaderLength = getCurrentHeaders().getLength();
    currContentTypeLength = getCurrentContentType().getLength();
    currBodyLength = getCurrentBody().getLength();
  }

  /**
   * Restores the last known consistent state of the buffers. The last state of the buffers is the one
   * returned by the latest use of the <code>saveState()</code> method. If the <code>saveState()</code>
   * method has never been used, then the buffers are cleared.
   */
  public void restoreState() {
    // The lengths are applied to whichever buffers are current now, which are not the ones
    // measured if addPart ran between saveState and restoreState.
    getCurrentHeaders().setLength(currHeaderLength);
    getCurrentContentType().setLength(currContentTypeLength);
    getCurrentBody().setLength(currBodyLength);
  }

  /**
   * Add a WSP new part to the body of the packet to initialize.
   */
  public void addPart() {

    if (Logger.isEnabled(3))
      Logger.log(this, 3, "Adding a new part");

    // The three lists are created once, on the first call, and reused after reset clears them.
    if (!isMultipartReady) {
      bodyHolder = new ArrayList(5);
      headersHolder = new ArrayList(5);
      contentTypeHolder = new ArrayList(5);
      isMultipartReady = true;
    }

    // Appending empty buffers makes this new part the target of getCurrentHeaders,
    // getCurrentContentType and getCurrentBody.
    bodyHolder.add(new Bytes());
    headersHolder.add(new Bytes());
    contentTypeHolder.add(new Bytes());

  }

  /**
   * Reset the object with the status of the response
   * 
   * @param status the status code of the response
   */
  public void reset(String status) {
    reset(status, 1);
  }

  /**
   * Reset the object with the status of the response
   * 
   * @param status the status code of the response
   * @param wspVer the WSP encoding version that has to be used to encode the response
   */
  public void reset(String status, int wspVer) {
    // The status argument is not parsed into httpStatus; it only goes to paramParser, and the
    // response status is set later through status().
    whdr.reset();
    wbdy.reset();
    wctype.reset();
    this.httpStatus = 200;
    this.httpReason = OK;
    this.encodingVersion = wspVer;
    paramParser.reset(status);
    paramParser.setEncodingVersion(this.encodingVersion);
    // The part lists are emptied but kept, so the object can be reused for another response.
    if (isMultipartReady) {
      bodyHolder.clear();
      headersHolder.clear();
      contentTypeHolder.clear();
    }
  }

  /**
   * Records the status of the http response.
   * 
   * @param httpStatus the http status code.
   * @param version the http version.
   * @param reason the http reason phrase.
   */
  public void status(int httpStatus, String version, String reason) {
    if (Logger.isEnabled(3))
      Logger.log(this, 3, "status=" + httpStatus + ", version=" + version + ", reason=" + reason);
    // The version argument is only logged.
    this.httpStatus = httpStatus;
    this.httpReason = reason;
  }

  public int getHttpStatus() {
    return httpStatus;
  }

  public void acceptRange(Object obj) {
    debug(DEBUG_ACCEPTRANGE, obj);

    if (!(obj instanceof String)) {
      throw new IllegalArgumentException("bad parameters");
    }

    // Accept-ranges-value = any-general-value or none or bytes or any-token
    Bytes bytes = getCurrentHeaders();
    // Field code 4 becomes the byte 0x84; then "none" is 0x80, "bytes" is 0x81 and anything else
    // is written as a token.
    bytes.addByte((byte) (4 | 0x80));
    String value = (String) obj;

    if (value.equalsIgnoreCase("none"))
      bytes.addByte((byte) 0x80);
    else
      if (value.equalsIgnoreCase("bytes"))
        bytes.addByte((byte) 0x81);
      else
        token.build(bytes, value);
  }

  public void age(Object obj) {
    debug(DEBUG_AGE, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    // Age = delta-seconds-value

    Bytes bytes = getCurrentHeaders();
    // Field code 5 gives 0x85, followed by the delta seconds parsed by the integer encoder from
    // the string.
    bytes.addByte((byte) (5 | 0x80));
    String value = (String) obj;
    integer.build(bytes, value);
  }

  public void allow(Object obj) {
    debug(DEBUG_ALLOW, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    Bytes bytes = getCurrentHeaders();
    String value = (String) obj;
    int code = 0;
    // The method name is matched case-insensitively; the field code byte is written only after a
    // match, so an unknown method leaves the buffer untouched.
    if (value.equalsIgnoreCase("GET"))
      code = Allow.GET;
    else
      if (value.equalsIgnoreCase("HEAD"))
        code = Allow.HEAD;
      else
        if (value.equalsIgnoreCase("POST"))
          code = Allow.POST;
        else
          if (value.equalsIgnoreCase("PUT"))
            code = Allow.PUT;
          else
            if (value.equalsIgnoreCase("DELETE"))
              code = Allow.DELETE;
            else
              if (value.equalsIgnoreCase("TRACE"))
                code = Allow.TRACE;
              else
                if (value.equalsIgnoreCase("OPTIONS"))
                  code = Allow.OPTIONS;
                else {
                  Logger.log(this, 1, "Ignoring unknown Allow parameter: " + value);
                  return;
                }

    bytes.addByte((byte) (6 | 0x80));
    // Written as a short integer after the 0x86 field byte.
    shint.build(bytes, code);
  }

  public void cacheControl(Object obj) {
    debug(DEBUG_CACHECONTROL, obj);

    if (!(obj instanceof String[]))
      throw new IllegalArgumentException("bad parameters");

    // Cache-Control = ("public" | "private" | "no-cache" token [1*field_name] | "no-store" |
    // "no-transform" | "must-revalidate" | "proxy-revalidate" | max-age token |
    // token token)

    tmp.reset();
    String[] values = (String[]) obj;
    // Known directives map to single bytes; for example "public" alone yields field byte and 0x86
    // with no length prefix.
    if (values[0].equalsIgnoreCase("public"))
      tmp.addByte((byte) 0x86);
    else
      if (values[0].equalsIgnoreCase("private")) {
        tmp.addByte((byte) 0x87);
        for (int i = 1; i < values.length; i++) {
          if (Traces.def.isEnabled(7))
            Traces.def.logDebug("encoding field " + values[i]);
          // Any field names after "private" follow the 0x87 byte inside the same value.
          fname.build(tmp, values[i]);
        }
      }
      else
        if (values[0].equalsIgnoreCase("no-cache")) {
          tmp.addByte((byte) 0x80);
          for (int i = 1; i < values.length; i++) {
            fname.build(tmp, values[i]);
          }
        }
        else
          if (values[0].equalsIgnoreCase("no-store"))
            tmp.addByte((byte) 0x81);
          else
            if (values[0].equalsIgnoreCase("no-transform"))
              tmp.addByte((byte) 0x88);
            else
              if (values[0].equalsIgnoreCase("must-revalidate"))
                tmp.addByte((byte) 0x89);
              else
                if (values[0].equalsIgnoreCase("proxy-revalidate"))
                  tmp.addByte((byte) 0x8A);
                else
                  if (values[0].equalsIgnoreCase("max-age")) {
                    tmp.addByte((byte) 0x82);
                    // max-age needs its seconds in values[1]; without it the header is dropped,
                    // and since only tmp was touched, nothing reaches the header buffer.
                    if (values.length > 1) {
                      integer.build(tmp, values[1]);
                    }
                    else {
                      Traces.def.logNotice("WSPBuilder: igoring invalid Cache-Control header");
                      return;
                    }
                  }
                  else
                    if (values.length >= 2) {
                      token.build(tmp, values[0]);
                      token.build(tmp, values[1]);
                    }
                    else
                      throw new IllegalArgumentException("Invalid cache-control header");

    Bytes bytes = getCurrentHeaders();
    // Cache-Control's code is looked up by encoding version, not hard-coded.
    int fieldCode = WSPUtils.getHeaderCode(this.encodingVersion, "Cache-Control");
    bytes.addByte((byte) (fieldCode | 0x80));
    // A one-byte value is written in short form without a length; for example {"max-age","60"}
    // gives 0x82 plus the integer bytes, which is more than one byte, so a value-length precedes
    // it.
    if (tmp.getLength() > 1)
      vlength.build(bytes, tmp.getLength());
    bytes.addByte(tmp);
  }

  public void connection(Object obj) {
    debug(DEBUG_CONNECTION, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    Bytes bytes = getCurrentHeaders();
    // Field byte 0x89; "close" becomes 0x80, any other value is written as its characters, each
    // cast to a byte, plus a 0 terminator.
    bytes.addByte((byte) (9 | 0x80));
    String value = (String) obj;
    if (value.equalsIgnoreCase("close"))
      bytes.addByte((byte) 0x80);
    else {
      for (int i = 0; i < value.length(); i++)
        bytes.addByte((byte) value.charAt(i));
      bytes.addByte((byte) 0);
    }
  }

  public void contentLanguage(Object obj) {
    debug(DEBUG_CONTENTLANGUAGE, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    // Content-language = any-term-value

    Bytes bytes = getCurrentHeaders();
    bytes.addByte((byte) (0xc | 0x80));
    String input = (String) obj;
    // The language is looked up in lower case; for example "EN" and "en" give the same code.
    int value = WSPUtils.getLanguageCode(Utils.toASCIILowerCase(input));

    // Only a code below 128 fits the one-byte form value | 0x80; a missing code (-1) or one with
    // the high bit set falls back to a token.
    if ((value == -1) || ((value & 0x80) != 0))
      token.build(bytes, input);
    else
      bytes.addByte((byte) (value | 0x80));
  }

  public void contentLength(int length) {
    debug(DEBUG_CONTENTLENGTH, length);

    // Content-length = integer-value

    Bytes bytes = getCurrentHeaders();
    // Field byte 0x8D followed by the length as an integer value.
    bytes.addByte((byte) (0xd | 0x80));
    integer.build(bytes, length);
  }

  public void contentLocation(Object obj) {
    debug(DEBUG_CONTENTLOCATION, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    // Content-Location = any-term-value

    Bytes bytes = getCurrentHeaders();
    // Field byte 0x8E; each character is cast to a byte and a 0 byte ends the string.
    bytes.addByte((byte) (0xe | 0x80));
    String value = (String) obj;
    for (int i = 0; i < value.length(); i++)
      bytes.addByte((byte) value.charAt(i));
    bytes.addByte((byte) 0);
  }

  public void contentMD5(Object obj) {
    debug(DEBUG_CONTENTMD5, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    // Content-MD5 = value-length digest
    // the digest is given as a base64 string and is decoded into raw bytes.

    Bytes bytes = getCurrentHeaders();
    // Field byte 0x8F.
    bytes.addByte((byte) (0xf | 0x80));
    String value = (String) obj;
    // The digest arrives as base64 text and is written as the decoded raw bytes after a
    // value-length of their count.
    byte[] digest = Base64.decodeBytes(value);
    vlength.build(bytes, digest.length);
    bytes.addByte(digest);
  }

  public void contentRange(Object obj) {
    debug(DEBUG_CONTENTRANGE, obj);

    // Exactly three strings are required: first position, a middle element that is not read, and
    // last position.
    if ((!(obj instanceof String[])) || (((String[]) obj).length != 3))
      throw new IllegalArgumentException("bad content-range parameters");

    // Content-range = uintvar uintvar

    Bytes bytes = getCurrentHeaders();
    int fieldCode = WSPUtils.getHeaderCode(this.encodingVersion, "Content-Range");
    // The field code byte is appended before the positions are parsed, so a parse failure leaves
    // it in the buffer with no value; saveState and restoreState can undo that.
    bytes.addByte((byte) (fieldCode | 0x80));
    String[] values = (String[]) obj;
    long firstPos = 0, lastPos = 0;
    try {
      firstPos = Long.parseLong(values[0]);
      lastPos = Long.parseLong(values[2]);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("bad byte pos http values: " + Utils.parse(e));
    }
    tmp.reset();
    // Both positions are encoded as uintvars in tmp so one value-length can cover them.
    uint.build(tmp, firstPos);
    uint.build(tmp, lastPos);
    vlength.build(bytes, tmp.getLength());
    bytes.addByte(tmp);
  }

  public void contentType(Object value) {
    debug(DEBUG_CONTENTTYPE, value);
    // Do not write headers to the output stream:
    // WE MUST STORE THE CONTENT-TYPE AND SEND IT BEFORE THE OTHER HEADERS !!
    buildContentType(getCurrentContentType(), value, 17);
  }

  public void date(Object obj) {
    debug(DEBUG_DATE, obj);
    // Date contains a 32-bit time value in seconds.
    buildDate(obj, 18);
  }

  public void etag(Object obj) {
    debug(DEBUG_ETAG, obj);
    buildText(getCurrentHeaders(), obj, 19);
  }

  public void expires(Object obj) {
    debug(DEBUG_EXPIRES, obj);
    // if redirection, remove the header
    int code = httpStatus;
    // For statuses 300 to 305 other than 304 the header is dropped; for example 302 drops it and
    // 304 keeps it.
    if ((code >= 300) && (code <= 305) && (code != 304))
      return;

    // Expires = http-date

    if (obj instanceof Date)
      buildDate(obj, 20);
  }

  public void location(Object obj) {
    debug(DEBUG_LOCATION, obj);
    // String must not be null !
    buildText(getCurrentHeaders(), obj, 28);
  }

  public void lastModified(Object obj) {
    debug(DEBUG_LASTMODIFIED, obj);
    buildDate(obj, 29);
  }

  public void pragma(Object obj) {
    debug(DEBUG_PRAGMA, obj);

    if (!(obj instanceof String[]))
      throw new IllegalArgumentException("bad parameters");

    // Pragma = value-length (parameter|pragma-value)

    Bytes bytes = getCurrentHeaders();
    String[] values = (String[]) obj;
    if (values[0].equalsIgnoreCase("no-cache")) {
      // "no-cache" is written as field byte 0x9F followed by the one byte 0x80.
      bytes.addByte((byte) (31 | 0x80));
      bytes.addByte((byte) 0x80);
    }
    else {
      bytes.addByte((byte) (31 | 0x80));
      tmp.reset();
      paramParser.build(tmp, values, 0);
      vlength.build(bytes, tmp.getLength());
      bytes.addByte(tmp);
    }
  }

  public void proxyAuthenticate(Object obj) {
    debug(DEBUG_PROXYAUTHENTICATE, obj);
    buildAuthent(obj, 32);
  }

  public void retryAfter(Object obj) {
    debug(DEBUG_RETRYAFTER, obj);

    // Retry-After = value-length (absolute-time-value | delta-seconds-value)

    Bytes bytes = getCurrentHeaders();
    // Field byte 0xA5; the value inside the length is 0x80 plus absolute seconds for a Date, or
    // 0x81 plus delta seconds for a Long.
    bytes.addByte((byte) (0x25 | 0x80));
    tmp.reset();
    if (obj instanceof Date) {
      Date date = (Date) obj;
      tmp.addByte((byte) 0x80);
      integer.build(tmp, date.getTime() / 1000);
    }
    else
      if (obj instanceof Long) {
        Long value = (Long) obj;
        tmp.addByte((byte) 0x81);
        integer.build(tmp, value.longValue());
      }
    // For any other argument type tmp stays empty, so a value-length of zero is written.
    vlength.build(bytes, tmp.getLength());
    bytes.addByte(tmp);
  }

  public void server(Object obj) {
    debug(DEBUG_SERVER, obj);
    buildText(getCurrentHeaders(), obj, 38);
  }

  public void transferEncoding(Object obj) {
    debug(DEBUG_TRANSFERENCODING, obj);

    // Transfer-Encoding= "chunked" | any-term-value | any-token-value

    if (((String) obj).equalsIgnoreCase("chunked"))
      return;

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");
    Bytes bytes = getCurrentHeaders();
    bytes.addByte((byte) (0x27 | 0x80));
    String value = (String) obj;
    // "chunk" maps to 0x80; other values are written as a token after field byte 0xA7.
    if (value.equalsIgnoreCase("chunk"))
      bytes.addByte((byte) 0x80);
    else
      token.build(bytes, value);
  }

  public void upgrade(Object obj) {
    debug(DEBUG_UPGRADE, obj);

    buildText(getCurrentHeaders(), obj, 40);
  }

  public void vary(Object obj) {
    debug(DEBUG_VARY, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    // Vary = header-field-name | value-length header-field-name

    Bytes bytes = getCurrentHeaders();
    // Field byte 0xAA followed by the header name encoded by the field-name encoder.
    bytes.addByte((byte) (0x2a | 0x80));
    String value = (String) obj;
    fname.build(bytes, value);
  }

  public void via(Object obj) {
    debug(DEBUG_VIA, obj);
    buildText(getCurrentHeaders(), obj, 43);
  }

  public void warning(Object obj) {
    debug(DEBUG_WARNING, obj);

    // Bad input is logged and skipped instead of thrown; a non-array value is logged as null.
    boolean valid = true;
    String[] values = null;
    if (!(obj instanceof String[]))
      valid = false;
    else {
      values = (String[]) obj;
      if (values.length < 1)
        valid = false;
    }
    if (!valid) {
      logBadHeader("Warning", values);
      return;
    }

    int code;
    try {
      // The HTTP warn code is translated to a WSP code; -1 means no translation, and a non-numeric
      // code also skips the header.
      code = Warning.getWspWarnCode(Integer.parseInt(values[0]));
      if (code == -1) {
        logBadHeader("Warning", values);
        return;
      }
    }
    catch (NumberFormatException e) {
      logBadHeader("Warning", values);
      return;
    }

    // Warning = warn-code [value-length wsp-warn-text wsp-warn-spec] (one entry
    // only)

    Bytes bytes = getCurrentHeaders();
    bytes.addByte((byte) (0x2c | 0x80));

    // Only exactly three values (code, agent, text) produce the long form; for example
    // {"110","proxy","stale"} gives a value-length then code and two strings, while one, two or
    // four values give just the short code.
    if (values.length == 3) {
      tmp.reset();
      shint.build(tmp, code);
      txtstr.build(tmp, values[1]);
      txtstr.build(tmp, values[2]);
      vlength.build(bytes, tmp.getLength());
      bytes.addByte(tmp);
    }
    else
      shint.build(bytes, code);
  }

  public void wwwAuthenticate(Object obj) {
    debug(DEBUG_WWWAUTHENTICATE, obj);
    buildAuthent(obj, 45);
  }

  public void contentDisposition(Object obj) {
    debug(DEBUG_CONTENTDISPOSITION, obj);
    if (!(obj instanceof String[]))
      throw new IllegalArgumentException("bad parameters");
    Bytes bytes = getCurrentHeaders();
    // tmp is reset before the empty check, so an empty array returns without writing anything to
    // the header buffer.
    tmp.reset();

    String[] values = (String[]) obj;
    if (values.length == 0)
      return;

    int fieldCode = WSPUtils.getHeaderCode(this.encodingVersion, "Content-Disposition");
    bytes.addByte((byte) (fieldCode | 0x80));

    int next = -1;
    if (values[0].equalsIgnoreCase("Form-data"))
      next = ContentDisposition.FORM_DATA;
    else
      if (values[0].equalsIgnoreCase("Attachment"))
        next = ContentDisposition.ATTACHMENT;
      else
        if (values[0].equalsIgnoreCase("Inline"))
          next = ContentDisposition.INLINE;

    // A known disposition constant is written as its byte as is; an unknown type is written as a
    // token.
    if (next != -1) {
      tmp.addByte((byte) next);
    }
    else {
      token.build(tmp, values[0]);
    }
    // Parameters start at values[1], after the disposition type, and the whole value is
    // length-prefixed.
    paramParser.build(tmp, values, 1);
    vlength.build(bytes, tmp.getLength());
    bytes.addByte(tmp);
  }

  public void xWapTod11() {
    debug("X-WAP.TOD", "");
    Bytes bytes = getCurrentHeaders();
    // No field code here: the header name is written as a token, then the current GMT time in
    // seconds as a long integer.
    token.build(bytes, "X-WAP.TOD");
    long todValue = WSPUtils.getGMTLong();
    lint.build(bytes, todValue / 1000);
  }

  public void xWapApplicationId(Object obj) {
    debug(DEBUG_XWAP_APPID, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    Bytes bytes = getCurrentHeaders();
    bytes.addByte((byte) (0x2f | 0x80));
    // The id is lowercased before lookup, and the lowercased text is also what is written when no
    // id is found.
    String value = ((String) obj).toLowerCase();
    Integer appIdValue = WSPUtils.getAppId(value);
    if (appIdValue == null)
      txtstr.build(bytes, value);
    else {
      int appId = ((appIdValue).intValue());
      // Ids below 128 take the one-byte form appId | 0x80; larger ids use the integer encoder.
      if (appId < 128) {
        int code = appId | 0x80;
        bytes.addByte((byte) code);
      }
      else
        integer.build(bytes, appId);
    }
  }

  public void xWapContentURI(Object obj) {
    debug(DEBUG_XWAP_CONTENT, obj);

    // X-Wap-Content-URI = any-term-value any-token-value

    buildText(getCurrentHeaders(), obj, 48);
  }

  public void xWapInitiatorURI(Object obj) {
    debug(DEBUG_XWAP_INITIATOR, obj);

    // X-Wap-Initiator-URI = any-term-value

    buildText(getCurrentHeaders(), obj, 49);
  }

  public void profileWarning(Object obj) {
    debug(DEBUG_PROFILE_WARNING, obj);
    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    Bytes bytes = getCurrentHeaders();
    String value = ((String) obj).trim();
    Logger.log(this, 3, "received Profile-warning header value: " + value);
    // When the table for this encoding version has no Profile-Warning code, 55 is used.
    int fieldCode = WSPUtils.getHeaderCode(this.encodingVersion, "Profile-Warning");
    if (fieldCode == -1) {
      fieldCode = 55;
    }
    bytes.addByte((byte) (fieldCode | 0x80));
    int code;
    try {
      // The warn code is the text before the first space; for example "201 some text" parses as
      // 201. The field byte is already written if parsing fails.
      int space = value.indexOf(' ');
      String codeStr = value;
      if (space != -1)
        codeStr = value.substring(0, space);
      code = Integer.parseInt(codeStr);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("bad Profile-warning value: " + value);
    }
    // Each known code maps to one byte: 100 to 102 become 0x90 to 0x92, and 200 to 203 become 0xA0
    // to 0xA3; others throw.
    switch (code) {
    case 100:
      bytes.addByte((byte) 0x90);
      break;
    case 101:
      bytes.addByte((byte) 0x91);
      break;
    case 102:
      bytes.addByte((byte) 0x92);
      break;

    case 200:
      bytes.addByte((byte) 0xA0);
      break;
    case 201:
      bytes.addByte((byte) 0xA1);
      break;
    case 202:
      bytes.addByte((byte) 0xA2);
      break;
    case 203:
      bytes.addByte((byte) 0xA3);
      break;
    default:
      throw new IllegalArgumentException("bad Profile-warning value (bad warn-code): " + value);
    }
  }

  public void pushFlag(String obj) {
    debug(DEBUG_PUSHFLAG, obj);
    Bytes bytes = getCurrentHeaders();
    // The field byte is written before the value is parsed, so a non-numeric flag leaves it in the
    // buffer when the exception is thrown.
    bytes.addByte((byte) 0xB4);
    int code = 0;
    try {
      code = Integer.parseInt(obj);
      shint.build(bytes, code);
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("could not encode push-flag header into wsp: " + obj);
    }
  }

  public void xWapTod13() {
    debug("X-Wap-Tod", "");
    long todValue = WSPUtils.getGMTLong();

    // Versions below 2 send the time as a literal header with an RFC date string; later versions
    // use byte 0xBF and the time in seconds.
    if (this.encodingVersion < 2) {
      String todHdr = RfcDateParser.format(new Date(todValue));
      literal("X-Wap-Tod", todHdr);
    }
    else {
      Bytes bytes = getCurrentHeaders();
      bytes.addByte((byte) 0xBF);
      lint.build(bytes, todValue / 1000);

    }
  }

  public void contentID(Object obj) {
    debug(DEBUG_CONTENTID, obj);

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    // The same split by version as xWapTod13: literal text below 2, else field byte 0xC0 and a
    // quoted string.
    if (this.encodingVersion < 2) {
      String contentId = (String) obj;
      literal("Content-Id", contentId);
    }
    else {
      Bytes bytes = getCurrentHeaders();
      bytes.addByte((byte) (0x40 | 0x80));
      qtxt.build(bytes, (String) obj, true);
    }
  }

  public void setCookie(HttpCookie cookie) {
    debug("setCookie:", CookieParser.toString(cookie, 1));

    try {
      // The cookie is sent as a literal Set-Cookie header; any failure while encoding is logged
      // and the header is skipped.
      literal("Set-Cookie", CookieParser.toString(cookie, 1));
    }
    catch (Throwable e) {
      logBadHeader("Set-Cookie", cookie, e);
    }
  }

  public void encodingVersion() {
    // Version 1 responses carry no Encoding-Version header.
    if (this.encodingVersion < 2) {
      return; // No Encoding-Version header for older encoding versions
    }
    String str = EncodingVersion.getEncodingVersionAsString(this.encodingVersion);
    literal("Encoding-Version", str);
  }

  public void setUpProxyPushSeq(int pushSeq) {
    Bytes bytes = getCurrentHeaders();
    bytes.addByte((byte) 0x10);
    bytes.addByte((byte) 0x82);
    integer.build(bytes, pushSeq);
    bytes.addByte((byte) 0x01);
  }

  public void setUpProxyRequestURI(String uri) {
    Bytes bytes = getCurrentHeaders();
    bytes.addByte((byte) 0x10);
    bytes.addByte((byte) 0x94); // X-Wap-Request-URI
    token.build(bytes, uri);
    bytes.addByte((byte) 0x01);
  }

  public void literal(String name, String value) {
    Bytes bytes = getCurrentHeaders();
    // Literal headers have no field code byte: the name is a token and the value a text string.
    token.build(bytes, name);
    txtstr.build(bytes, value);
  }

  public void body(byte[] data, int len) {
    debug(DEBUG_BODY, null);
    // A len of zero or less adds nothing; otherwise the first len bytes of data are appended to
    // the current body.
    if (len > 0)
      getCurrentBody().addByte(data, 0, len);
  }

  /**
   * @return the WSP Message.
   */
  public WSPMessage getResult() {
    // The multipart form is used only when at least one part was added since the last reset.
    if (isMultipartReady && bodyHolder.size() > 0) {

      if (Logger.isEnabled(3))
        Logger.log(this, 3, "building multipart body");

      long nbParts = bodyHolder.size();

      if (nbParts > 0) {
        // The part count goes first into wbdy, after any bytes already written to the top-level
        // body; each call appends the whole encoding again, so call this once per reset.
        uint.build(wbdy, nbParts);

        for (int i = 0; i < nbParts; i++) {
          Bytes headers = (Bytes) headersHolder.get(i);
          Bytes contentType = (Bytes) contentTypeHolder.get(i);
          Bytes body = (Bytes) bodyHolder.get(i);

          // the leading header code byte of the content type is not part of the multipart entry
          uint.build(wbdy, (long) (headers.getLength() + contentType.getLength() - 1));
          uint.build(wbdy, (long) body.getLength());
          // Skipping index 0 drops the content-type field code; the part's headers then follow
          // right after the content-type value.
          wbdy.addByte(contentType.getBytes(), 1, contentType.getLength() - 1);
          wbdy.addByte(headers.getBytes(), 0, headers.getLength());
          wbdy.addByte(body.getBytes(), 0, body.getLength());

        }
      }
    }

    // The top-level headers and content type are passed along; in multipart mode they hold only
    // what was written before the first addPart.
    WSPMessage result = new WSPMessage(httpStatus, whdr, wctype, wbdy);

    if (Logger.isEnabled(3)) {
      Logger.log(this, 3, "wsp packet built:" + LINE_SEPARATOR + result);
    }

    return result;
  }

  /**
   * Get the current Header Bytes. add to the Multipart Headers if required
   */
  protected Bytes getCurrentHeaders() {
    // Returns the newest part's buffer once parts exist, else the top-level one; getCurrentBody
    // and getCurrentContentType follow the same rule.
    if (isMultipartReady && headersHolder.size() > 0)
      return (Bytes) headersHolder.get(headersHolder.size() - 1);

    return whdr;
  }

  /**
   * Get the current Body Bytes. add to the Multipart Body if required
   */
  protected Bytes getCurrentBody() {
    if (isMultipartReady && bodyHolder.size() > 0)
      return (Bytes) bodyHolder.get(bodyHolder.size() - 1);

    return wbdy;
  }

  /**
   * Get the current Content-Type Bytes. add to the Multipart Body if required
   */
  protected Bytes getCurrentContentType() {
    if (isMultipartReady && contentTypeHolder.size() > 0)
      return (Bytes) contentTypeHolder.get(contentTypeHolder.size() - 1);

    return wctype;
  }

  /***
   * 
   * DEBUG methods
   * 
   */

  final protected void debug(String tag, int value) {
    // Converts the int to text only when level 3 logging is on.
    if (Logger.isEnabled(3))
      debug(tag, String.valueOf(value));
  }

  /**
   * Arrays are joined with ";"; other values are logged through toString.
   */
  final protected void debug(String tag, Object obj) {
    if (Logger.isEnabled(3)) {
      StringBuffer mesg = new StringBuffer();
      mesg.append(tag);
      if (obj == null) {
        mesg.append(LINE_SEPARATOR);
        return;
      }
      else
        if (obj instanceof String[]) {
          String[] values = (String[]) obj;
          for (int i = 0; i < values.length; i++) {
            mesg.append(values[i]);
            if (i < values.length - 1)
              mesg.append(";");
          }
          mesg.append(LINE_SEPARATOR);
        }
        else {
          mesg.append(obj.toString());
        }
      Logger.log(this, 3, mesg.toString());
    }
  }

  /**
   * put the date in SECONDS in the buffer
   */
  protected void buildDate(Object obj, int code) {
    if (!(obj instanceof Date))
      throw new IllegalArgumentException("bad parameters");

    // Date, Last-Modified : contains a 32-bit time value in seconds (java gives it in ms).
    Bytes bytes = getCurrentHeaders();
    Date date = (Date) obj;
    // For example code 18 becomes field byte 0x92.
    int value = code;
    bytes.addByte((byte) (value | 0x80));
    // Java gives milliseconds; dividing by 1000 truncates, so 1,500 ms becomes 1 second.
    long time = date.getTime() / 1000;
    lint.build(bytes, time);
  }

  protected void buildAuthent(Object obj, int code) {
    if (!(obj instanceof String[]))
      throw new IllegalArgumentException("bad parameters");

    // www-authenticate / proxy authenticate:
    // parse the values :
    // (challenges)+
    // challenges = value-length auth-scheme auth-param*
    // auth-scheme = token | basic-cookie
    // auth-param = token (LT-token) auth-value (any-term-value | empty)

    Bytes bytes = getCurrentHeaders();
    String[] values = (String[]) obj;
    // Codes 45 and 32 give field bytes 0xAD and 0xB0.
    int wwwcode = code;
    bytes.addByte((byte) (wwwcode | 0x80));
    tmp.reset();

    // Basic uses its fixed code and then the realm in values[1]; other schemes are a token, the
    // realm, then parameters from values[2]. values[1] is needed in both cases.
    if (values[0].equalsIgnoreCase(WSPUtils.BASIC)) {
      tmp.addByte(WSPUtils.BASIC_CODE);
      // here we encode the auth-data for basic (field).
      txtstr.build(tmp, values[1], true);
    }
    else {
      token.build(tmp, values[0]);
      txtstr.build(tmp, values[1], true);
      paramParser.build(tmp, values, 2);
    }
    // The whole challenge is built in tmp so it can be preceded by its value-length.
    vlength.build(bytes, tmp.getLength());
    bytes.addByte(tmp);
  }

  /**
   * put the String from obj in the buffer. The classes that use that method cannot handle exceptions.
   */
  protected void buildText(Bytes bytes, Object obj, int code) {

    if (!(obj instanceof String))
      throw new IllegalArgumentException("bad parameters");

    int byteCode = code;
    // For example code 28 gives 0x9C, then the value as a text string.
    bytes.addByte((byte) (byteCode | 0x80));
    String value = (String) obj;
    txtstr.build(bytes, value);
  }

  /**
   * Put the content-type into the given buffer
   */
  protected void buildContentType(Bytes bytes, Object obj, int code) {

    if (!(obj instanceof String[]))
      throw new IllegalArgumentException("bad parameters");

    // content-Type = value-length (Media-type | Constrained-Media) parameter*
    // media-Type = (web-Media-Type | constrained-Media) value-length Parameter*

    bytes.addByte((byte) (code | 0x80));
    String[] values = (String[]) obj;

    tmp.reset();

    // encoded media type if known, text otherwise
    int headVal = WSPUtils.getContentTypeCode(this.encodingVersion, values[0]);
    if (headVal != -1)
      integer.build(tmp, headVal);
    else
      txt.build(tmp, values[0]);

    // parse the rest of the parameters
    paramParser.build(tmp, values, 1);

    // A known type with no parameters is one byte and is written without a length prefix; anything
    // longer gets a value-length.
    if (tmp.getLength() > 1)
      vlength.build(bytes, tmp.getLength());

    bytes.addByte(tmp);

  }

  private void logBadHeader(String header, Object value) {
    logBadHeader(header, value, null);
  }

  /**
   * A null throwable means a rejected value; a non-null one means encoding failed. Arrays are
   * printed in brackets, elements separated by spaces.
   */
  private void logBadHeader(String header, Object value, Throwable t) {
    StringBuffer buf = new StringBuffer();
    if (t == null)
      buf.append("Ignoring http " + header + " header: bad parameters in http response");
    else
      buf.append("Got error while encoding " + header + " header into wsp");
    if (value != null) {
      if (value instanceof Object[]) {
        buf.append(" [");
        Object[] os = (Object[]) value;
        for (int i = 0; i < os.length; i++) {
          buf.append(os[i]);
          if (i < os.length - 1)
            buf.append(" ");
        }
        buf.append("]");
      }
      else
        buf.append(value.toString());
    }
    if (t == null)
      Traces.def.logNotice(buf.toString());
    else
      Traces.def.logNotice(buf.toString(), t);
  }

}
