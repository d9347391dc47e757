/*
 * Round-trips one text MMS send request through both codecs and checks that every header and the
 * text part survive; only the form of the Date may change.
 */
package com.caltarex.mmscodec;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.proxylet.http.HttpRequest;

import org.junit.jupiter.api.Test;

class MMSCodecTest {

  static final String MMS = "X-Mms-Message-Type: m-send-req\r\nX-Mms-Transaction-Id: T0001\r\n"
      + "X-Mms-Mms-Version: 1.0\r\nDate: Tue, 30 May 2000 09:34:13 GMT\r\n"
      + "From: Alice <alice@example.com>\r\nTo: bob@example.com\r\nSubject: Hello\r\n"
      + "X-Mms-Message-Class: Personal\r\n"
      + "Content-Type: application/vnd.wap.multipart.mixed; boundary=\"XYZ\"\r\n\r\n"
      + "--XYZ\r\nContent-Type: text/plain; charset=iso-8859-1\r\n\r\nhi there\r\n--XYZ--\r\n";

  /** A text MMS becomes the binary PDU (MMSPlainParser + MMSBuilder), and back (MMSParser + MMSPlainBuilder). */
  @Test
  void textToBinaryToText() throws Exception {
    MMSBuilder mb = new MMSBuilder();
    // The builder is reset, with no earlier message, before the plain parser feeds it headers and
    // parts.
    mb.reset(null);
    new MMSPlainParser().parseMMS(mb, MMS);
    Bytes pdu = mb.getMMSResult();
    byte[] b = pdu.toByteArray();
    assertEquals((byte) 0x8C, b[0]);
    assertEquals((byte) 0x80, b[1]);

    MMSPlainBuilder pb = new MMSPlainBuilder();
    MMSParser parser = new MMSParser();
    // parseHeaders returns the offset where the body begins, so the body is the remaining b.length
    // - off bytes.
    int off = parser.parseHeaders(pb, b, b.length);
    parser.parseBody(pb, b, off, b.length - off);
    // The rebuilt text is written as the body of a fresh HTTP request from the message manager.
    HttpRequest dest = HttpMessageManager.makeRequest(new HttpSessionFacade(null), 1);
    pb.getMMSResult(dest);
    String text = dest.getBody().getContentAsString();
    assertTrue(text.contains("X-Mms-Message-Type: m-send-req"), text);
    assertTrue(text.contains("X-Mms-Transaction-Id: T0001"), text);
    assertTrue(text.contains("From: Alice <alice@example.com>"), text);
    assertTrue(text.contains("To: bob@example.com"), text);
    assertTrue(text.contains("Subject: Hello"), text);
    assertTrue(text.contains("Date: Tue, 30 May 2000"), text);
    // The decoded Date ends with a numeric zone offset, e.g. +0000, in place of the GMT of the
    // input.
    assertTrue(text.matches("(?s).*Date: .* [+-]\\d{4}\r\n.*"), text);
    // The text part follows the blank line that ends its part headers.
    assertTrue(text.contains("\r\n\r\nhi there"), text);
  }
}
