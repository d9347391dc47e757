/*
 * Parses a text MMS, made of headers and then an optional multipart body, and replays it as calls
 * on an MMSBuilder. Header lines are split at the first colon and routed by name through
 * dispatchers registered in the static block, each of which calls the matching MMSBuilder setter.
 * parseMMS(String) is a line-by-line state machine: main headers run until the first blank line,
 * and then either every line is body (no boundary) or, when Content-Type gave a boundary, parts
 * are separated by boundary lines, each part with its own header block and body. A part's body
 * reaches mb.body only when the next boundary line is read, just before mb.addPart opens the next
 * part.
 */
package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Coder;
import alcatel.tess.hometop.gateways.utils.Constants;
import alcatel.tess.hometop.gateways.utils.GWException;

import com.caltarex.proxylet.http.HttpMessage;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.wspcodec.HTTPParser;
import com.caltarex.wspcodec.WSPBuilder;
import com.caltarex.wspcodec.WSPUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class MMSPlainParser
    extends HTTPParser
    implements Constants {

  static {
    // Registered once at class load. Each dispatcher casts the builder to MMSBuilder, so the
    // builder passed in must be an MMSBuilder or a ClassCastException results.
    addDispatcher("cc", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsCC(val);
      }
    });
    addDispatcher("X-Mms-Content-Location", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsContentLocation(val);
      }
    });
    addDispatcher("X-Mms-Delivery-Report", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsDeliveryReport(val);
      }
    });
    addDispatcher("X-Mms-Expiry", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsExpiry(val);
      }
    });
    addDispatcher("From", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsFrom(val);
      }
    });
    addDispatcher("X-Mms-Message-Class", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsMessageClass(val);
      }
    });
    addDispatcher("Message-Id", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsMessageId(val);
      }
    });
    addDispatcher("X-Mms-Message-Type", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsMessageType(val);
      }
    });
    addDispatcher("X-Mms-Mms-Version", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsVersion(val);
      }
    });
    addDispatcher("X-Mms-Message-Size", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsMessageSize(val);
      }
    });
    addDispatcher("X-Mms-Priority", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsPriority(val);
      }
    });
    addDispatcher("X-Mms-Read-Reply", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsReadReply(val);
      }
    });
    addDispatcher("X-Mms-Report-Allowed", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsReportAllowed(val);
      }
    });
    addDispatcher("X-Mms-Response-Status", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsResponseStatus(val);
      }
    });
    addDispatcher("X-Mms-Response-Text", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsResponseText(val);
      }
    });
    addDispatcher("X-Mms-Status", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsStatus(val);
      }
    });
    addDispatcher("Subject", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsSubject(val);
      }
    });
    addDispatcher("To", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsTO(val);
      }
    });
    addDispatcher("X-Mms-Transaction-Id", new Dispatcher() {
      public void dispatch(HTTPParser hp, WSPBuilder b, String val, HttpURL url) {
        ((MMSBuilder) b).mmsTransactionId(val);
      }
    });
  }

  public void parseMMS(MMSBuilder mb, HttpResponse req)
      throws GWException {
    parseMMS(mb, (HttpMessage) req);
  }

  /**
   * Decodes the body bytes with the charset named in the message headers. It uses the platform
   * default when no charset is given or the named one is unsupported, then parses the resulting
   * text.
   */
  public void parseMMS(MMSBuilder mb, HttpMessage res)
      throws GWException {
    byte[] body = res.getBody().getContent();
    String enc = res.getHeaders().getCharacterEncoding();
    if (enc == null)
      parseMMS(mb, new String(body));
    else
      try {
        parseMMS(mb, new String(body, enc));
      }
      catch (UnsupportedEncodingException e) {
        if (Logger.isEnabled(1))
          Logger.log(this, 1, "Unsupported encoding for response body. Trying default.");
        parseMMS(mb, new String(body));
      }
  }

  /**
   * Any exception during parsing, including one thrown by the builder, is logged and rethrown as
   * GWException; the readers are closed in finally in every case.
   */
  public void parseMMS(MMSBuilder mb, String body) throws GWException {
    StringReader sr = null;
    BufferedReader br = null;
    try {
      // in a multipart message, the header Content-Type is supposed to be present in the main headers
      boolean isHeader = true;
      boolean isPartHeader = false;
      boolean isPart = false;
      String boundary = null;
      StringBuffer partBuf = null;
      StringBuffer mmsBuf = null;
      String contentDisposition = null;
      String contentTransferEncoding = null;
      if (Logger.isEnabled(3))
        Logger.log(this, 3, "Parsing MMS message:\n" + body);
      sr = new StringReader(body);
      br = new BufferedReader(sr);
      String line = null;
      while ((line = br.readLine()) != null) {
        String trim = line.trim();
        // A blank line ends a header block and then falls through to the body handling below
        // instead of being skipped.
        if (trim.length() == 0)
          isHeader = false;
        if (isHeader) {
          // Only the first colon splits the line, so values may contain colons; a line with no
          // colon is logged and dropped.
          int dpos = trim.indexOf(':');
          if (dpos == -1) {
            if (Logger.isEnabled(1))
              Logger.log(this, 1, "Invalid header [" + trim + "]");
            continue;
          }
          String key = trim.substring(0, dpos);
          String value = trim.substring(dpos + 1);
          if (key != null && value != null) {
            String trimkey = key.trim();
            String trimvalue = value.trim();
            if (trimkey.length() > 0 && trimvalue.length() > 0) {
              if (trimkey.equalsIgnoreCase("Content-Type")) {
                // Cuts the boundary parameter out of the value before dispatch. With
                // "multipart/mixed; boundary=abc; type=x", bound is "boundary=abc" and the value
                // becomes "multipart/mixed; ; type=x". With no later semicolon, as in
                // "multipart/mixed; boundary=abc", the value keeps the text up to one character
                // before the parameter: "multipart/mixed;".
                int pos = trimvalue.toLowerCase().indexOf("boundary");
                if (pos != -1) {
                  int pos2 = trimvalue.indexOf(";", pos);
                  String bound = null;
                  if (pos2 != -1) {
                    bound = trimvalue.substring(pos, pos2);
                    trimvalue = trimvalue.substring(0, pos) + trimvalue.substring(pos2);
                  }
                  else {
                    bound = trimvalue.substring(pos);
                    trimvalue = trimvalue.substring(0, pos - 1);
                  }
                  // Drops the first nine characters, so the parameter must be written exactly as
                  // boundary= with no space around the equals sign.
                  boundary = bound.substring("boundary=".length());
                  boundary = WSPUtils.unquoteOnSpecialChar(boundary);
                  if (Logger.isEnabled(3))
                    Logger.log(this, 3, "Acknowledge boundary [" + trim + "]");
                }
              }
              // Names with a registered dispatcher go to the builder. The two transfer headers are
              // kept for the part being read, and any other name is logged and ignored.
              if (dispatch(mb, trimkey, trimvalue, null, false))
                continue;
              else if (trimkey.equalsIgnoreCase("Content-Transfer-Encoding"))
                contentTransferEncoding = trimvalue;
              else if (trimkey.equalsIgnoreCase("Content-Disposition"))
                contentDisposition = trimvalue;
              else {
                if (Logger.isEnabled(1))
                  Logger.log(this, 1, "Parsing failed or No parser available for header [" + trim
                      + "]");
                continue;
              }
            }
          }
          continue;
        }

        // A boundary line is one whose text, starting at index 2, begins with the boundary; the
        // two leading characters are not checked.
        if (boundary != null) {
          if (trim.regionMatches(2, boundary, 0, boundary.length())) {
            // Flushes the previous part. Base64 content is decoded from the joined lines, and any
            // other content is converted to bytes in the platform charset.
            if (partBuf != null) {
              contentDisposition = null;
              String partBody = partBuf.toString();
              byte[] buf = null;
              if (contentTransferEncoding != null) {
                String ethod = contentTransferEncoding.trim();
                if (ethod.equalsIgnoreCase("base64")) {
                  if (Logger.isEnabled(3))
                    Logger.log(this, 3, "Decoding base64 part data");
                  buf = Coder.uudecodeInBytes(partBody);
                }
                else
                  buf = partBody.getBytes();
              }
              else
                buf = partBody.getBytes();
              mb.body(buf, buf.length);
            }
            // The closing boundary ends with "--"; it flushes the last part but opens no new one.
            if (trim.endsWith("--")) {
              if (Logger.isEnabled(3))
                Logger.log(this, 3, "Found end of message boundary");
              continue;
            }
            else if (Logger.isEnabled(3))
              Logger.log(this, 3, "Found new part");
            if (!isPart)
              isPart = true;
            if (partBuf == null)
              partBuf = new StringBuffer();
            else
              partBuf.setLength(0);
            // The encoding is reset so the new part's own headers decide it. mb.addPart runs only
            // after the previous part's body was passed, and isHeader sends the following lines
            // through the header branch until the part's blank line.
            contentTransferEncoding = null;
            mb.addPart();
            isHeader = true;
            isPartHeader = true;
            continue;
          }
          else if (!isPart) {
            // Preamble lines before the first boundary are ignored.
            Logger.log(3, "MMSParser: Ignoring line [" + trim + "]");
            continue;
          }
          // Blank lines inside a part body are skipped, so they never reach the part data.
          if (trim.length() == 0) {
            isPartHeader = false;
            continue;
          }
          if (!isPartHeader) {
            // Lines are joined with a newline only when the part has no Content-Transfer-Encoding.
            // With one, such as base64, they are concatenated so the encoded text decodes as a
            // single string.
            if (partBuf.length() > 0 && contentTransferEncoding == null)
              partBuf.append("\n");
            partBuf.append(trim);
          }
          continue;
        }
        else {
          // Without a boundary, each line is trimmed, ended with a newline and passed to mb.body
          // in its own call, starting with the blank line that closed the headers; the builder
          // therefore receives the body piece by piece.
          if (Logger.isEnabled(3))
            Logger.log(this, 3,
                "The mms being encoded has no boundary: it is assumed to be NON MULTIPART.");
          if (mmsBuf == null)
            mmsBuf = new StringBuffer();
          else
            mmsBuf.setLength(0);
          mmsBuf.append(trim).append("\n");
          byte[] buf = mmsBuf.toString().getBytes();
          mb.body(buf, buf.length);
        }
      }
    }
    catch (Exception e) {
      if (Logger.isEnabled(1))
        Logger.log(this, 1, e);
      throw new GWException("cannot parse the MMS", e);
    }
    finally {
      try {
        if (br != null) {
          br.close();
        }
      }
      catch (Exception ee) {}
      try {
        if (sr != null) {
          sr.close();
        }
      }
      catch (Exception ee) {}
    }
  }
}
