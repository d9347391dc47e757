/*
 * Assembles a plain-text MMS as a POST request facade and then writes that request's headers and
 * body into the body of a destination message. The base builder's header setters and addPart fill
 * the facade. getMMSResult must come last, after all parts are added, because it adds the
 * multipart boundary and serialises the message. Each part encodes non-ASCII data when it receives
 * it and wraps lines at 76 bytes when it writes them.
 */
package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpRequestFacade;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.Coder;
import alcatel.tess.hometop.gateways.utils.Constants;
import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.proxylet.http.HttpMessage;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wspcodec.HTTPBuilder;

import java.io.IOException;
import java.io.OutputStream;

public class MMSPlainBuilder
    extends HTTPBuilder {

  /**
   * The request is made with a null session and -1; reset then sets its method to POST.
   */
  public MMSPlainBuilder() {
    req = HttpMessageManager.makeRequest(new HttpSessionFacade(null), -1);
    reset();
  }

  /**
   * Clears the facade and sets POST before the base reset, so each message starts from an empty
   * POST request.
   */
  public void reset() {
    ((HttpRequestFacade) req).reset();
    req.getProlog().setMethod("POST");
    super.reset(req);
  }

  /**
   * A set Content-Type header is treated as the end of the headers; until it is set, this returns
   * true.
   */
  public boolean needsMoreHeaders() {
    return (req.getHeaders().getHeader("Content-Type") == null);
  }

  public void getMMSResult(HttpRequest dest)
      throws Exception {
    getMMSResult((HttpMessage) dest);
  }

  // need to copy the facade's data to dest's outputstream
  public void getMMSResult(HttpMessage dest)
      throws Exception {
    // With parts, Content-Type gets the boundary parameter and mime-version 1.0 is added before
    // the parts are written, so the headers match the multipart body. With no parts, a non-empty
    // single body is used instead; with neither, the body stays empty.
    if (multipart.getPartsSize() > 0) {
      headerParam("Content-Type", "boundary", partBoundary);
      header("mime-version", "1.0");
      multipart.writeData(req.getBody().getOutputStream());
    }
    else if (bodyData != null && bodyData.length > 0)
      req.getBody().setContent(bodyData, bodyDataOffset, bodyDataLength, false);
    // The facade's headers and then its body are both written into dest's body stream, so dest
    // carries the whole rendered message as its content.
    OutputStream out = dest.getBody().getOutputStream();
    HttpRequestFacade rf = (HttpRequestFacade) req;
    rf.writeHeadersTo(out);
    rf.writeBodyTo(out, true);
  }

  public void addPart() {
    curPart = new MMSPart();
    multipart.addPart(curPart);
  }

  private static class MMSPart
      extends Multipart.Part {
    private static final int LINE_MAX_LEN = 76;
    private final static byte byteCR = 0x0D;
    private final static byte byteLF = 0x0A;
    private boolean uuencoded = false;

    /**
     * Data already marked base64 is kept as it is, and iso-8859-1 or us-ascii text is kept raw and
     * line-wrapped later. Anything else, including a part with no charset, is replaced by its
     * Coder.uuencode text and labelled base64 and attachment.
     */
    public void setData(byte[] buf, int off, int len, boolean copy) {
      super.setData(buf, off, len, copy);
      // if the data is already encoded, we do nothing
      String tmp = getHeader("Content-Transfer-Encoding");
      if (tmp != null && tmp.indexOf("base64") != -1) {
        uuencoded = true;
        return;
      }
      if ((tmp = getCharacterEncoding()) != null && (tmp.equalsIgnoreCase("iso-8859-1") || tmp.equalsIgnoreCase("us-ascii")))
        return;
      tmp = Coder.uuencode(buf, off, len);
      byte[] tmparr = tmp.getBytes();
      super.setData(tmparr, 0, tmparr.length, false);
      addHeader("Content-Transfer-Encoding", "base64");
      setHeader("Content-Disposition", "attachment");
      uuencoded = true;
    }

    public void writeData(OutputStream stream)
        throws IOException {
      // Encoded data is cut into 76-byte lines, each followed by CRLF, with no CRLF after a
      // shorter last piece: 200 bytes give 76, CRLF, 76, CRLF, 48.
      if (uuencoded) {
        // split the base64 data into lines of LINE_MAX_LEN bytes
        int off = dataOff;
        int len = dataLen;
        while (len >= LINE_MAX_LEN) {
          stream.write(data, off, LINE_MAX_LEN);
          stream.write(Constants.CRLF_B);
          off += LINE_MAX_LEN;
          len -= LINE_MAX_LEN;
        }
        if (len > 0)
          stream.write(data, off, len);
        return;
      }
      // wrap long lines
      int ll = 0;
      // ll counts the bytes since the last LF. When it reaches 76, a CRLF is inserted before that
      // byte unless the byte is itself CR. For 80 bytes with no LF, the output is 75 bytes, CRLF,
      // then the remaining 5.
      int end = dataOff + dataLen;
      for (int i = dataOff; i < end; i++) {
        byte b = data[i];
        switch (b) {
          case byteLF:
            ll = 0;
            stream.write(b);
            break;
          default:
            ll++;
            if (ll == LINE_MAX_LEN) {
              if (b == byteCR) {
                stream.write(b);
              }
              else {
                stream.write(Constants.CRLF_B);
                stream.write(b);
              }
              ll = 0;
            }
            else {
              stream.write(b);
            }
        }
      }
    }
  }
}
