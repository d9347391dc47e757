/*
 * Decodes binary WSP headers and bodies into calls on an HTTPBuilderIF, which receives each header
 * name and value, body bytes and multipart parts. parseHeaders walks a byte range, treating 0x7f
 * plus a page byte, or a single byte up to 0x1f, as a code page switch, and hands every other
 * position to parseOneHeader. parseOneHeader tries a text token (application header) before a
 * short-integer code looked up in a table of Header parsers. parseBody either passes the bytes
 * through or, for a multipart Content-Type, reads each part's lengths, Content-Type, headers and
 * data. The current code page and the sub-parsers' last values live in fields, so calls on one
 * instance must not overlap.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.GWException;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.utils.Constants;

/**
 * Generic WSP parser, shared by WSP parsers of requests (from mobile) and
 * responses (from network). This class parses headers of a WSP message, i.e.
 * from its content-type header to the headers of its last part.
 */
public class WSPParser implements Constants
{

  /**
   * Constructor.
   */
  public WSPParser()
  {
    // Each primitive parser keeps the last decoded value for getVal, so one instance of each is
    // reused across all headers.
    shint = new ShortInt();
    token = new Token();
    txt = new Text(1);
    dt = new WSPDate();
    uint = new UintVar();
    // paramParser is a field initializer, so it is already set here, before the header tables are
    // built with it.
    unknown = new UnknownHeader(paramParser, "unknown");
    // parsers is the active table consulted during parsing; wspParsers keeps the default so
    // setWspParsers can restore it after setParsers swaps in another.
    parsers = wspParsers = buildWspParsers();
    upparsers = buildWspUpParsers();
  }

  /**
   * A replacement table must still hold a Content-Type parser at index 0x11, since parseHeaders
   * and parseOnePart call that slot directly; null slots fall back to the unknown-header parser.
   */
  protected void setParsers(Header[] parsers)
  {
    this.parsers = parsers;
  }

  protected void setWspParsers()
  {
    this.parsers = wspParsers;
  }

  /**
   * Parses headers, starting at index 0 of the data.
   * 
   * @param builder
   *          the HTTP builder reeived in argument during the parsing process
   *          and which is used to build to final HTTP request.
   * @param data
   *          raw data to parse.
   * @param offset
   *          index of the data after the last one (not included).
   * @param hasContentType
   *          indicates whether data[0] corresponds to a content-type
   *          header.
   * @throws GWException
   *           unexpected error
   */
  public int parseHeaders(HTTPBuilderIF builder, byte[] data, int offset,
      boolean hasContentType) throws GWException
  {
    return parseHeaders(builder, data, offset, -1, hasContentType);
  }

  /**
   * offset is the exclusive end index, and parsing always starts at index 0; len is forwarded
   * untouched to each Header parse (-1 from the shorter overload). Returns the index after the
   * last consumed header, which may be before offset when the builder stops asking for more.
   */
  public int parseHeaders(HTTPBuilderIF builder, byte[] data, int offset,
      int len, boolean hasContentType) throws GWException
  {
    int index = 0;

    // Each call starts on the default code page 1, whatever a previous call left behind.
    pageId = 0x01;

    int readTo = index;
    if (hasContentType)
    {
      // The leading Content-Type carries no header code, so its parser is called directly on the
      // first bytes.
      index = parsers[0x11].parse(builder, data, index, len);
    }
    // pageEnabled is passed to parseOneHeader as its hasContentType flag: when false, application
    // header values are consumed but dropped, and well-known codes go to the unknown-header
    // parser.
    boolean pageEnabled = true;
    while (index < offset)
    {
      readTo = index;
      int code = Utils.getUnsigned(data[index]);
      // Any byte from 0x00 to 0x1f is a short-cut page switch, and 0x7f announces a page number in
      // the following byte.
      if ((code == SHIFT_DELIMITER) || (code == 0x10) || (code == 0x01) || (code <= 0x1f))
      {
        // switch page:
        if (code == SHIFT_DELIMITER)
        {
          // A shift delimiter as the last byte leaves no page number, so parsing fails instead of
          // reading past the end.
          if (++index >= offset)
          {
            throw new IllegalArgumentException("end of data reached at offset "
                + index + ":\n" + Utils.dumpByteArray("", data));
          }
          code = Utils.getUnsigned(data[index]);
          // Example: bytes 0x7f 0x10 select page 0x10 with decoding enabled and move index by two;
          // 0x7f 0x05 selects page 5 and disables decoding until another switch.
          pageId = code;
          // accepts that code is 0x10, for invalid application...
          if ((code == 0x01) || (code == 0x10))
          {
            if (Logger.isEnabled(3))
            {
              Logger.log(this, 3, "code page " + pageId
                  + " enabled at offset " + index);
            }
            pageEnabled = true;
            index ++;
          }
          else
          {
            if (Logger.isEnabled(3))
            {
              Logger.log(this, 3, "code page " + code
                  + " disabled at offset " + index);
            }
            pageEnabled = false;
            index ++;
          }
        }
        else if ((code == 0x10) || (code == 0x01))
        {
          if (Logger.isEnabled(3))
          {
            Logger.log(this, 3, "code page " + code
                + " enabled at offset " + index);
          }
          // A lone byte 0x01 or 0x10 is a short-cut switch to an enabled page and consumes one
          // byte; any other byte up to 0x1f disables decoding below.
          pageEnabled = true;
          pageId = code;
          index++;
        }
        else if (code <= 0x1f)
        {
          if (Logger.isEnabled(3))
          {
            Logger.log(this, 3, "code page " + code
                + " disabled at offset " + index);
          }
          pageEnabled = false;
          pageId = code;
          index++;
        }
        continue;
      }
      else
      {
        index = parseOneHeader(builder, data, offset, index, pageEnabled, len);
        // A header parser that consumed nothing would make this loop spin forever, so no progress
        // is treated as undecodable data.
        if (index == readTo)
        {
          throw new IllegalArgumentException(
              "could not decode headers at offset " + readTo + ":\n"
                  + Utils.dumpByteArray("", data));
        }
        // When the builder ends header parsing early, the remaining bytes are left unparsed and
        // the index where they start is returned.
        if (!builder.needsMoreHeaders())
          return index;
      }
    }
    return index;
  }

  /**
   * Parses a WSP body. A Content-Type header should have been parsed ot
   * received by the builder during the parsing of headers with the parseHeaders
   * method. If it is a multipart Ccontent-Type, parts of the body are extracted
   * and corresponding headers are parsed (one headers parsing for each body
   * part. Otherwise the HTTP builder received in argument is simply notified of
   * the sequence of bytes constituting the body, associated to the Content-Type
   * it has received during the parseHeaders step.
   * 
   * @param builder
   *          the HTTP builder received in argument during the parsing process
   *          and which is used to build to final HTTP request.
   * @param data
   *          raw data to parse.
   * @param offset
   *          offset of th first data to parse.
   * @param len
   *          number of bytes of the body.
   * @throws GWException
   *           unexpected error
   */
  public void parseBody(HTTPBuilderIF builder, byte[] data, int offset, int len)
      throws GWException
  {
    // The Content-Type must already be in the builder from parseHeaders; a null or non-multipart
    // type sends the whole range through as one body.
    String ctype = builder.getHeader("Content-Type");
    if ((ctype != null) && (ctype.indexOf("multipart") != -1))
    {
      pageId = 0x01;
      // The arguments become end index offset+len and start index offset, with 0 passed as len to
      // each Header parse, and true so that part headers are always decoded.
      parseMultipartContent(builder, data, offset + len, offset, true, 0);
    }
    else
    {
      builder.body(data, offset, len);
    }
  }

  private final int parseMultipartContent(HTTPBuilderIF builder, byte[] data,
      int offset, int startIndex, boolean hasContentType, int len)
      throws GWException
  {
    int index = 0;
    int startOffset = startIndex;

    try
    {
      // Multipart mode is switched on for the builder around the whole walk and switched off in
      // finally, so it is reset even when a malformed part throws.
      builder.setMultipartProcessing(true);
      if (Logger.isEnabled(3))
      {
        Logger.log(this, 3, "Starting multipart parsing");
      }
      // The leading uintvar is the part count; it is only logged, and the loop runs until the end
      // index, so a wrong count does not limit how many parts are read.
      if ((index = uint.parse(data, startIndex, offset)) > startOffset)
      {
        if (Logger.isEnabled(3))
        {
          Logger.log(this, 3,
              "number of parts (indicative): " + uint.getVal());
        }
        while (index < offset)
        {
          startOffset = index;
          index = parseOnePart(builder, data, offset, index, hasContentType,
              len);
          // A part that consumed nothing before the end would loop forever, so it is rejected.
          if ((index == startOffset) && (index < offset))
          {
            throw new IllegalArgumentException(
                "could not decode multipart at offset " + index + ":\n"
                    + Utils.dumpByteArray("", data));
          }
        }
      }
      else
      {
        throw new IllegalArgumentException(
            "could not decode multipart starting at offset " + startOffset);
      }
    }
    finally
    {
      builder.setMultipartProcessing(false);
      if (Logger.isEnabled(3))
      {
        Logger.log(this, 3, "done parsing multipart");
      }
    }
    return index;
  }

  private final int parseOnePart(HTTPBuilderIF builder, byte[] data,
      int offset, int startOffset, boolean hasContentType, int len)
      throws GWException
  {
    boolean seemsOk = false;
    int headersLength = 0;
    int dataLength = 0;
    int index = 0;

    index = startOffset;
    // The builder is told of a new part before any of its bytes are checked, so a part that then
    // fails has already been added.
    builder.addPart();
    if ((index = uint.parse(data, startOffset, offset)) > startOffset)
    {
      // Each part starts with two uintvars: the length of its headers, Content-Type included, and
      // the length of its data.
      headersLength = uint.getVal();
      startOffset = index;
      if ((index < offset)
          && ((index = uint.parse(data, startOffset, offset)) > startOffset))
      {
        dataLength = uint.getVal();
        if (Logger.isEnabled(3))
        {
          Logger.log(this, 3, "Part info: headersLen="
              + headersLength + ", dataLen=" + dataLength);
        }
        startOffset = index;
        int current = startOffset;
        if ((index < offset)
            && ((index = parsers[0x11]
                .parse(builder, data, startOffset, len)) > startOffset))
        {
          // Parsed Content-Type (which should have been done before headers
          // really...).
          headersLength -= (index - current);
          // headersLength is a byte budget: the Content-Type bytes were subtracted and headers are
          // read until it reaches zero or below. Example: 5 with a 2-byte Content-Type leaves 3,
          // and one 3-byte header brings it to 0. A header overrunning the budget makes it
          // negative and also ends the loop.
          seemsOk = true;
          while (headersLength > 0)
          {
            int oldOffset = index;
            if ((index = parseOneHeader(builder, data, offset, index,
                hasContentType, len)) > oldOffset)
            {
              headersLength -= (index - oldOffset);
            }
            else if (headersLength > 0)
            {
              throw new IllegalArgumentException(
                  "could not parse multipart at offset " + index + ":\n"
                      + Utils.dumpByteArray("", data));
            }
          }
          // The data length is checked against the bytes left before the end index. Example: end
          // 20, index 15 and dataLength 6 fail, since only 5 bytes remain.
          if ((dataLength < 0) || (index > offset)
              || (dataLength > offset - index))
          {
            throw new IllegalArgumentException(
                "invalid multipart data length " + dataLength + " at offset "
                    + index + ":\n" + Utils.dumpByteArray("", data));
          }
          builder.body(data, index, dataLength);
          // The returned index is the start of the next part.
          index += dataLength;
        }
        else
        {
          if (Logger.isEnabled(3))
          {
            Logger
                .log(this, 3,
                    "could not get content type starting at offset " + index);
          }
        }
      }
      else
      {
        if (Logger.isEnabled(3))
        {
          Logger.log(this, 3,
              "Not a part datalength at offset " + index);
        }
      }
    }
    else
    {
      if (Logger.isEnabled(3))
      {
        Logger.log(this, 3,
            "Not a part headerlength at offset " + index);
      }
    }
    // A part counts as decoded only once its Content-Type parsed; earlier failures were only
    // logged, so this turns them into one exception.
    if (!seemsOk)
    {
      throw new IllegalArgumentException(
          "could not decode multipart part starting at offset " + startOffset
              + ":\n" + Utils.dumpByteArray("", data));
    }
    return index;
  }

  private final int parseOneHeader(HTTPBuilderIF builder, byte[] data,
      int offset, int startOffset, boolean hasContentType, int len)
      throws GWException
  {
    int index = 0;
    int startIndex = startOffset;
    // A header starting with a text token is an application header; only when that consumes
    // nothing is the same position tried as a short-integer header code.
    if ((index = parseApplicationHeader(builder, data, offset, startIndex,
        hasContentType)) == startIndex)
    {
      index = parseMessageHeader(builder, data, offset, index, hasContentType,
          len);
    }
    return index;
  }

  private final int parseApplicationHeader(HTTPBuilderIF builder, byte[] data,
      int offset, int startOffset, boolean hasContentType) throws GWException
  {
    int index = 0;
    int startIndex = startOffset;
    // Returns startOffset unchanged when no token is found, which tells parseOneHeader to try a
    // header code instead.
    if ((index = token.parse(data, startOffset, offset)) > startIndex)
    {
      String name = token.getVal();
      int oldOffset = index;
      // Any failure in this block, including one from the builder, is rethrown as GWException,
      // which ends header parsing.
      try
      {
        // X-WAP.TOD carries a binary date, so it is decoded with WSPDate and sent as a formatted
        // GMT string; if no date parses, the value is read as text instead.
        if (name.equalsIgnoreCase("X-WAP.TOD"))
        {
          index = dt.parse(data, oldOffset, offset);
          if (index > oldOffset)
          {
            String value = dt.getVal();
            builder.header("X-WAP.TOD", value);
            return index;
          }
        }
        if ((index = txt.parse(data, oldOffset, offset)) > oldOffset)
        {
          String value = txt.getVal();
          if (hasContentType)
          {
            // The name is looked up in the assignment table for encoding 0x04, so a known header
            // sent by name still goes through its typed parser with the text value.
            int headerCode = WSPUtils.getHeaderCode(0x04, name);
            if (Logger.isEnabled(3))
            {
              Logger.log(this, 3, "decoding application header "
                  + name + " (code:" + headerCode + ")" + " at offset "
                  + index + " with value " + value);
            }
            // On page 0x10, or for a name with no code or no parser, the text value is passed on
            // as is.
            if ((pageId == 0x10) || (headerCode == -1) || (parsers[headerCode] == null))
            {
              builder.header(name, value);
            }
            else
            {
              try
              {
                parsers[headerCode].parse(builder, value);
              }
              catch (Throwable anError)
              {
                // A value the typed parser rejects is logged and dropped, and parsing continues
                // after it.
                Logger.log(this, 1, "Error while parsing application header "
                    + name + "(" + value + "): skipping ...");

              }
            }
          }
        }
        else
        {
          // A token with no text value still yields the header, with an empty value.
          builder.header(name, "");
        }
        return index;
      }
      catch (Throwable anError)
      {
        // If catched, Spec violation : token without value !
        throw new GWException(
            "Error while decoding application header [" + name
                + "] : cannot find header value (premature end of headers) : Exiting headers parsing",
            anError);
      }
    }
    return startIndex;
  }

  private final int parseMessageHeader(HTTPBuilderIF builder, byte[] data,
      int offset, int startOffset, boolean hasContentType, int len)
      throws GWException
  {
    int index = 0;
    int startIndex = startOffset;
    // When no short integer parses, index equals startOffset and is returned, so parseHeaders
    // reports undecodable data.
    if ((index = shint.parse(data, startOffset, offset)) > startIndex)
    {
      int code = shint.getVal();
      Header[] currentParsers = parsers;
      // Page 0x10 with decoding enabled uses the small table from buildWspUpParsers; codes without
      // a parser there are skipped through the unknown-header parser.
      if (hasContentType && (pageId == 0x10)) // upparser
      {
        currentParsers = upparsers;
      }

      // Codes beyond the table or without a parser, and every code while decoding is disabled, are
      // consumed by the unknown-header parser so parsing stays in step.
      if (hasContentType && (code >= 0) && (code < currentParsers.length)
          && (currentParsers[code] != null))
      {
        if (Logger.isEnabled(3))
        {
          Logger.log(this, 3, "decoding header " + code + " ("
              + WSPUtils.getHeaderName(code) + ")" + " at offset " + index);
        }
        try
        {
          index = currentParsers[code].parse(builder, data, index, len);
        }
        catch (Throwable e)
        {
          Logger.log(this, 1, "WspParser: "
              + "Ignoring invalid header (code=" + code + ") at offset "
              + index);
          // A typed parser that throws is replaced by the unknown-header parser from the same
          // position after the code, so only that value is skipped and the following headers are
          // still read.
          index = unknown.parse(builder, data, index, len);
        }
      }
      else
      {
        if (Logger.isEnabled(3))
        {
          Logger
              .log(this, 3,
                  "ignoring unknown wap header, code=" + code + " ("
                      + WSPUtils.getHeaderName(code) + ")"
                      + " at offset=" + startIndex);
        }
        index = unknown.parse(builder, data, index, len);
      }
    }
    return index;
  }

  private Header[] buildWspParsers()
  {
    // The table is indexed by header code, so its size, taken from the assignment table, must
    // exceed 0x47, the highest index set below; empty slots stay null.
    Header res[] = new Header[WSPUtils.HEADER_NAME_ASSIGNMENTS[4].length];
    res[0x00] = new Accept(paramParser, "Accept");
    res[0x01] = new AcceptCharSet(paramParser, "Accept-Charset");
    // Several codes map to the same header class and name, so either code for those headers yields
    // the same HTTP header.
    res[0x3b] = new AcceptCharSet(paramParser, "Accept-Charset");
    res[0x02] = new AcceptEncoding(paramParser, "Accept-Encoding");
    res[0x3c] = new AcceptEncoding(paramParser, "Accept-Encoding");
    res[0x03] = new AcceptLanguage(paramParser, "Accept-Language");
    res[0x04] = new AcceptRange(paramParser, "Accept-Ranges");
    res[0x06] = new Allow(paramParser, "Allow");
    res[0x07] = new Authorization(paramParser, "Authorization", false);
    res[0x08] = new CacheControl(paramParser, "Cache-Control");
    res[0x3d] = new CacheControl(paramParser, "Cache-Control");
    res[0x47] = new CacheControl(paramParser, "Cache-Control");
    res[0x09] = new Connection(paramParser, "Connection");
    // Content-Encoding reuses the Accept-Encoding value parser under its own name.
    res[0x0b] = new AcceptEncoding(paramParser, "Content-Encoding");
    res[0x0c] = new ContentLanguage(paramParser, "Content-Language");
    res[0x0d] = new ContentLength(paramParser, "Content-Length");
    res[0x0e] = new ContentLocation(paramParser, "Content-Location");
    res[0x0f] = new ContentMD5(paramParser, "Content-Md5");
    res[0x10] = new ContentRange(paramParser, "Content-Range");
    res[0x3e] = new ContentRange(paramParser, "Content-Range");
    // Slot 0x11 is called directly by parseHeaders and parseOnePart for the leading Content-Type.
    res[0x11] = new ContentType(paramParser, "Content-Type");
    res[0x12] = new DateHeader(paramParser, "Date");
    res[0x14] = new DateHeader(paramParser, "Expires");
    res[0x15] = new TextHeader(paramParser, "From");
    res[0x16] = new TextHeader(paramParser, "Host");
    res[0x17] = new DateHeader(paramParser, "If-Modified-Since");
    res[0x18] = new TextHeader(paramParser, "If-Match");
    res[0x19] = new TextHeader(paramParser, "If-None-Match");
    res[0x1a] = new TextHeader(paramParser, "If-Range");
    res[0x1b] = new DateHeader(paramParser, "If-Unmodified-Since");
    res[0x1d] = new DateHeader(paramParser, "Last-Modified");
    res[0x1e] = new IntHeader(paramParser, "Max-Forwards");
    res[0x1f] = new Pragma(paramParser, "Pragma");
    res[0x21] = new Authorization(paramParser, "Proxy-Authorization", true);
    res[0x23] = new Range(paramParser, "Range");
    res[0x24] = new TextHeader(paramParser, "Referer");
    res[0x27] = new TransferEncoding(paramParser, "Transfer-Encoding");
    res[0x28] = new TextHeader(paramParser, "Upgrade");
    res[0x29] = new TextHeader(paramParser, "User-Agent");
    res[0x2b] = new TextHeader(paramParser, "Via");
    res[0x2c] = new Warning(paramParser, "Warning");
    res[0x2e] = new ContentDisposition(paramParser, "Content-Disposition");
    res[0x45] = new ContentDisposition(paramParser, "Content-Disposition");
    res[0x2f] = new XWapApplicationId(paramParser, "X-Wap-Application-Id");
    res[0x32] = new AcceptApplication(paramParser, "Accept-Application");
    res[0x33] = new BearerIndication(paramParser, "Bearer-Indication");
    res[0x35] = new ProfileHeader(paramParser, "Profile");
    res[0x36] = new ProfileDiffHeader(paramParser, "Profile-Diff");
    res[0x40] = new TextHeader(paramParser, "Content-Id");
    res[0x43] = new EncodingVersion(paramParser, "Encoding-Version");
    res[0x42] = new Cookie(paramParser, "Cookie");
    res[0x3f] = new DateHeader(paramParser, "X-Wap-Tod");
    return res;

  }

  private Header[] buildWspUpParsers()
  {
    // Size 3 covers codes 0 to 2, and only 0x02 has a parser.
    Header res[] = new Header[3];
    res[0x02] = new IntHeader(paramParser, "X-Up-Proxy-Push-Seq");
    return res;
  }

  /**
   * Byte that announces a code page number in the next byte.
   */
  protected static final int SHIFT_DELIMITER = 0x7f;
  protected Token token;
  protected Text txt;
  protected WSPDate dt;
  protected ShortInt shint;
  protected UintVar uint;
  protected UnknownHeader unknown;
  protected Parameter paramParser = new Parameter();
  private Header[] wspParsers;
  private Header[] upparsers;
  /**
   * Current code page, reset to 0x01 by parseHeaders and parseBody and changed by page-switch
   * bytes; parseApplicationHeader and parseMessageHeader read it to handle page 0x10 specially.
   */
  private int pageId;
  private Header[] parsers;
}
