/*
 * Tests the WSP codec in both directions and its primitive encodings. HTTPParser feeds an HTTP
 * message into a WSPBuilder, whose result is a WSPMessage; WSPParser feeds WSP header octets into
 * an HTTPBuilder, which fills the headers of the HttpRequest given to its reset. The primitives
 * UintVar, ValueLength, ShortInt and Text each have a build that appends to a Bytes and a parse
 * that returns the offset just past the value, or 0 when it refuses the input, with the value then
 * read through getVal. The bytes helper builds test input from mixed hex groups and plain text.
 */
package com.caltarex.wspcodec;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class WSPCodecTest {

  /** An HTTP response encoded to WSP (HTTPParser + WSPBuilder), decoded back (WSPParser + HTTPBuilder). */
  @Test
  void responseHeadersRoundTrip() throws Exception {
    HttpResponse resp = HttpMessageManager.makeRequest(new HttpSessionFacade(null), 1).getResponse();
    resp.getHeaders().addHeader("Content-Type", "text/vnd.wap.wml; charset=utf-8");
    resp.getHeaders().addHeader("Date", "Tue, 30 May 2000 09:34:13 GMT");
    resp.getHeaders().addHeader("Cache-Control", "no-cache");
    resp.getHeaders().addHeader("Content-Range", "bytes 10-14/100");
    resp.getBody().setContent("hello".getBytes());
    // The encoder must turn HTTP status 206 into WSP status 0x26, as checked below.
    resp.getProlog().setStatus(206);

    WSPBuilder wb = new WSPBuilder();
    wb.reset("utf-8", 1);
    new HTTPParser().parse(wb, resp);
    WSPMessage msg = wb.getResult();
    assertEquals(0x26, msg.getWspStatus());

    // Content type and headers are joined into one buffer because parseHeaders reads them from a
    // single array.
    Bytes all = new Bytes();
    all.addByte(msg.getContentType());
    all.addByte(msg.getHeaders());
    HTTPBuilder hb = new HTTPBuilder();
    HttpRequest req = HttpMessageManager.makeRequest(new HttpSessionFacade(null), 2);
    hb.reset(req);
    int end = new WSPParser().parseHeaders(hb, all.getBytes(), all.getLength(), 5, true);
    // The returned end offset equal to the length shows every octet was consumed.
    assertEquals(all.getLength(), end);
    // The decoder writes the parameter name as "Charset", so the expected value differs from the
    // input only in that case.
    assertEquals("text/vnd.wap.wml; Charset=utf-8", req.getHeaders().getHeader("Content-Type"));
    assertEquals("Tue, 30 May 2000 09:34:13 GMT", req.getHeaders().getHeader("Date"));
    assertEquals("no-cache", req.getHeaders().getHeader("Cache-Control"));
    assertEquals("bytes 10-14/100", req.getHeaders().getHeader("Content-Range"));
    assertEquals("hello", new String(msg.getBody().toByteArray()));
  }

  /** WSP request header bytes from a phone become HTTP headers: short Cache-Control codes, a token disposition, a cookie after one without a name. */
  @Test
  void requestHeadersDecode() throws Exception {
    // The plain strings are text values in the stream, each ended by the 00 that opens the next
    // hex group.
    byte[] hdr = bytes("94 80 94 81 EA 83 99 A9", "Nokia6600", "00 88 80 A3 03 80 05 09", "X-Foo", "00", "bar", "00 88 86 AE 04", "abc",
        "00 C2 0D 90 06 00 02 63 00 64 00 04 61 00 62 00");
    HttpRequest req = HttpMessageManager.makeRequest(new HttpSessionFacade(null), 1);
    HTTPBuilder hb = new HTTPBuilder();
    hb.reset(req);
    new WSPParser().parseHeaders(hb, hdr, hdr.length, true);
    assertEquals("application/vnd.wap.wmlc", req.getHeaders().getHeader("Content-Type"));
    assertEquals("application/vnd.wap.wmlc", req.getHeaders().getHeader("Accept"));
    assertEquals("utf-8", req.getHeaders().getHeader("Accept-Charset"));
    assertEquals("en", req.getHeaders().getHeader("Accept-Language"));
    assertEquals("Nokia6600", req.getHeaders().getHeader("User-Agent"));
    assertEquals("bytes=5-9", req.getHeaders().getHeader("Range"));
    assertEquals("bar", req.getHeaders().getHeader("X-Foo"));
    // Two Cache-Control values decode into two headers of that name, listed in stream order.
    assertEquals("[no-cache, public]", Collections.list(req.getHeaders().getHeaders("Cache-Control")).toString());
    assertEquals("abc", req.getHeaders().getHeader("Content-Disposition"));
    // Of the two cookies in the stream only one survives, the one with value "b"; per the method's
    // comment the other has no name.
    List<?> cookies = Collections.list(req.getHeaders().getCookies());
    assertEquals(1, cookies.size());
    assertEquals("b", ((HttpCookie) cookies.get(0)).getValue());
    assertNotNull(new WSPMessage(200, null, null, null).toString());
  }

  @Test
  void uintvar() {
    UintVar u = new UintVar();
    Bytes b = new Bytes();
    // 433 = 3 × 128 + 49 gives 83 31: every octet but the last has its high bit set, and 0x7F
    // still fits one octet.
    u.build(b, 433);
    u.build(b, 0x7F);
    // The largest 32-bit value needs five octets, 8F FF FF FF 7F.
    u.build(b, 0xFFFFFFFFL);
    assertArrayEquals(bytes("83 31 7F 8F FF FF FF 7F"), b.toByteArray());
    byte[] d = b.toByteArray();
    // Parsing stops after the first value, so the result 2 is the offset past 83 31.
    assertEquals(2, u.parse(d, 0, d.length));
    assertEquals(433, u.getVal());
    // truncated: the continue bit set on the last octet
    assertEquals(0, u.parse(bytes("83"), 0, 1));
    // more than five octets
    assertEquals(0, u.parse(bytes("81 81 81 81 81 01"), 0, 6));
  }

  @Test
  void valueLengthAndShortInteger() {
    ValueLength vl = new ValueLength();
    Bytes b = new Bytes();
    // 30 fits in one octet; 31 is written as the 1F quote followed by the uintvar 1F, three octets
    // in all.
    vl.build(b, 30);
    vl.build(b, 31);
    assertArrayEquals(bytes("1E 1F 1F"), b.toByteArray());
    byte[] d = b.toByteArray();
    assertEquals(1, vl.parse(d, 0, d.length));
    assertEquals(30, vl.getVal());
    // Started at offset 1, the parse returns 3, an end offset rather than a count.
    assertEquals(3, vl.parse(d, 1, d.length));
    assertEquals(31, vl.getVal());
    // A 1F quote followed by a truncated uintvar is refused.
    assertEquals(0, vl.parse(bytes("1F 83"), 0, 2));

    ShortInt si = new ShortInt();
    // A short integer carries its value in the low seven bits with the high bit set, so 85 is 5
    // and 05 is refused.
    assertEquals(1, si.parse(bytes("85"), 0, 1));
    assertEquals(5, si.getVal());
    assertEquals(0, si.parse(bytes("05"), 0, 1));
    // 128 needs eight bits, more than a short integer holds.
    assertThrows(IllegalArgumentException.class, () -> si.build(new Bytes(), 128));
  }

  @Test
  void textModes() {
    Text ext = new Text(0), str = new Text(1), quoted = new Text(2);
    Bytes b = new Bytes();
    // Here the string starts with é (E9 in Latin-1), and the octets are written after a 7F octet
    // and closed by 00.
    str.build(b, "\u00e9t\u00e9");
    assertArrayEquals(bytes("7F E9 74 E9 00"), b.toByteArray());
    assertEquals(5, str.parse(b.toByteArray(), 0, 5));
    assertEquals("\u00e9t\u00e9", str.getVal());

    b.reset();
    // The surrounding quotes of the input leave only a leading 22; there is no closing quote
    // before the 00, and parse gives back the text without quotes.
    quoted.build(b, "\"a b\"", true);
    assertArrayEquals(bytes("22", "a b", "00"), b.toByteArray());
    assertEquals(5, quoted.parse(b.toByteArray(), 0, 5));
    assertEquals("a b", quoted.getVal());

    // refusals: a quoted-string must start with a quote, text with a printable octet
    assertEquals(0, quoted.parse(bytes("61 00"), 0, 2));
    // Plain text refuses a first octet with the high bit set and also the 7F quote; the str mode
    // refuses the control octet 1F.
    assertEquals(0, ext.parse(bytes("85 00"), 0, 2));
    assertEquals(0, ext.parse(bytes("7F 61 00"), 0, 3));
    assertEquals(0, str.parse(bytes("1F 00"), 0, 2));
    // no end-of-string
    assertEquals(0, str.parse(bytes("61 62"), 0, 2));
  }

  @Test
  void malformedHeaderIsRefused() {
    HTTPBuilder hb = new HTTPBuilder();
    hb.reset(HttpMessageManager.makeRequest(new HttpSessionFacade(null), 1));
    // a long length whose uintvar is cut short
    byte[] hdr = bytes("1F 83");
    // Unlike the primitives, which return 0, the header parser throws on a cut length.
    assertThrows(IllegalArgumentException.class, () -> new WSPParser().parseHeaders(hb, hdr, hdr.length, true));
  }

  /** Hex groups and plain strings, one after the other. */
  static byte[] bytes(String... parts) {
    Bytes b = new Bytes();
    for (String p : parts) {
      // A part counts as hex only when it is entirely uppercase two-digit groups separated by
      // single spaces, so a text part such as "AB" would be read as one octet.
      if (p.matches("[0-9A-F]{2}( [0-9A-F]{2})*"))
        for (String h : p.split(" "))
          b.addByte((byte) Integer.parseInt(h, 16));
      else
        b.addByte(p.getBytes(StandardCharsets.ISO_8859_1));
    }
    return b.toByteArray();
  }
}
