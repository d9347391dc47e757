/*
 * Runs the agent's proxylet chains in an HttpProxyletContainer built from the settings file, with
 * single settings replaced per test, against an HTTP server on the loopback interface whose
 * contexts each return one fixed kind of answer. A test builds a phone request with request,
 * passes it with the shared client to the container's process, and checks the response or what the
 * server saw, which handlers store in seen. Image conversion, multipart bodies, cookies, WML and
 * WMLScript compiling, provisioning documents and flow control are each driven through the chain
 * that handles them. Because the client and its session are shared, a test that sets a session
 * attribute removes it again in a finally block.
 */
package com.caltarex.wspagent;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.engine.http.HttpProxyletContainer;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClientFacade;
import alcatel.tess.hometop.gateways.utils.Config;

import cn.com.norverio.wapgw.flow.FlowController;

import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.proxylet.mgmt.Monitorable;
import com.caltarex.proxylet.mgmt.ProxyletMonitor;
import com.caltarex.wspagent.image.BmpToWbmpConverter;
import com.caltarex.wspagent.utils.NxWbxmlDecompiler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent's proxylets, each run by the engine as the shipped settings join them, on answers of a server on 127.0.0.1. */
class ProxyletsTest {

  /**
   * Relative to the working directory; engine loads it afresh on each call, so changes made for
   * one test reach no other engine.
   */
  static final String SETTINGS = "resource/wapAgent/wapAgent.properties";
  static HttpServer server;
  static String base;
  static HttpProxyletContainer engine;
  /**
   * Written by the server's handler threads and read by the test thread; /cookie stores the Cookie
   * header, /echo the Accept list and the body.
   */
  static volatile String seen;

  static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
    if (type != null)
      x.getResponseHeaders().set("Content-Type", type);
    // A length of -1 tells HttpServer there is no body, where 0 would mean a chunked body of any
    // length.
    x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream o = x.getResponseBody();
    o.write(body);
    o.close();
  }

  /** A 10x3 BMP of one bit a pixel, its palette as given (white first or black first). */
  static byte[] bmp(boolean whiteFirst) {
    // The result is 54 header bytes, two 4-byte palette entries and three rows of 4 bytes, 74
    // bytes in all.
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int[] header = {'B', 'M', 74, 0, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0, 40, 0, 0, 0, 10, 0, 0, 0, 3, 0, 0, 0, 1, 0, 1, 0,
      0, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    for (int h : header)
      b.write(h);
    // With white first, palette entry 0 is white and entry 1 black; otherwise the other way round.
    int w = whiteFirst ? 0xFF : 0, k = whiteFirst ? 0 : 0xFF;
    for (int c : new int[] {w, w, w, 0, k, k, k, 0})
      b.write(c);
    // rows bottom-up; with black first, a bit of 1 is white
    int[][] rows = {{0x33, 0x00}, {0xCC, 0xC0}, {0xFF, 0xC0}};
    for (int[] r : rows)
      for (int c : new int[] {whiteFirst ? ~r[0] & 0xFF : r[0], whiteFirst ? ~r[1] & 0xFF : r[1], 0, 0})
        b.write(c);
    return b.toByteArray();
  }

  /**
   * After the two leading bytes come width 10 and height 3, then the BMP rows top-down: its last
   * row, 0xFF 0xC0, comes first, and no row is padded.
   */
  static final byte[] WBMP = {0, 0, 10, 3, (byte) 0xFF, (byte) 0xC0, (byte) 0xCC, (byte) 0xC0, 0x33, 0};

  /**
   * A 4x4 image whose pixels all stay zero, so all black.
   */
  static byte[] png() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", b);
    return b.toByteArray();
  }

  /**
   * Only DOMAIN changes: /nav-ok gives localhost, the host of base, and /nav-bad a different one.
   */
  static String nav(String domain) {
    return "<wap-provisioningdoc version=\"1.0\"><characteristic type=\"PXLOGICAL\">"
      + "<parm name=\"PROXY-ID\" value=\"p1\"/><parm name=\"NAME\" value=\"Proxy\"/>"
      + "<parm name=\"DOMAIN\" value=\"" + domain + "\"/><parm name=\"BASAUTH-PW\" value=\"pw\"/><parm name=\"PUSHENABLED\"/>"
      + "<characteristic type=\"PXPHYSICAL\"><parm name=\"PHYSICAL-PROXY-ID\" value=\"ph1\"/>"
      + "<parm name=\"PXADDR\" value=\"proxy.localhost\"/><parm name=\"TO-NAPID\" value=\"INTERNET\"/>"
      + "</characteristic></characteristic></wap-provisioningdoc>";
  }

  @BeforeAll
  static void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // This context sends the white-first BMP and /parts the black-first one; both must convert to
    // the same WBMP.
    server.createContext("/bmp", x -> reply(x, 200, "image/bmp", bmp(true)));
    // ISO-8859-1 maps each byte to one character and back, so the binary BMP passes through the
    // String unchanged.
    server.createContext("/parts", x -> reply(x, 200, "multipart/mixed; boundary=B",
        ("--B\r\nContent-Type: text/plain\r\n\r\nhello\r\n--B\r\nContent-Type: image/bmp\r\n\r\n"
          + new String(bmp(false), "ISO-8859-1") + "\r\n--B--\r\n").getBytes("ISO-8859-1")));
    server.createContext("/png", x -> {
      try {
        reply(x, 200, "image/png", png());
      } catch (Exception e) {
        throw new IOException(e);
      }
    });
    // Neither sends a Content-Type: /notype returns WML markup, /raw plain bytes.
    server.createContext("/notype", x -> reply(x, 200, null, "<wml><card><p>x</p></card></wml>".getBytes()));
    server.createContext("/raw", x -> reply(x, 200, null, "raw".getBytes()));
    server.createContext("/cookie", x -> {
      seen = x.getRequestHeaders().getFirst("Cookie");
      x.getResponseHeaders().add("Set-Cookie", "sid=1; Path=/");
      reply(x, 200, "text/plain", "ok".getBytes());
    });
    server.createContext("/echo", x -> {
      seen = x.getRequestHeaders().get("Accept") + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8");
      reply(x, 200, "text/plain", "ok".getBytes());
    });
    server.createContext("/s.wmls", x -> reply(x, 200, "text/vnd.wap.wmlscript", "extern function f() { return 1; }".getBytes()));
    server.createContext("/nav-ok", x -> reply(x, 300, "text/vnd.wap.connectivity-xml", nav("localhost").getBytes()));
    server.createContext("/nav-bad", x -> reply(x, 300, "text/vnd.wap.connectivity-xml", nav("other.example").getBytes()));
    // 500 bytes, above the requestSizeLimit of 100 that the flow test sets.
    server.createContext("/big", x -> reply(x, 200, "text/plain", new byte[500]));
    // The attribute value is unquoted and card and wml are never closed, for the repair chain to
    // fix.
    server.createContext("/bad.wml", x -> reply(x, 200, "text/vnd.wap.wml",
        "<?xml version=\"1.0\"?><wml><card title=Hi><p>unclosed</p>".getBytes()));
    // Declares UTF-8 but is encoded in ISO-8859-1, so the accented letters are not valid UTF-8.
    server.createContext("/latin.wml", x -> reply(x, 200, "text/vnd.wap.wml",
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card><p>caf\u00e9 cr\u00e8me br\u00fbl\u00e9e</p></card></wml>".getBytes("ISO-8859-1")));
    server.createContext("/ok.wml", x -> reply(x, 200, "text/vnd.wap.wml", "<wml><card><p>ok</p></card></wml>".getBytes()));
    server.start();
    // The host is written as localhost, the DOMAIN named by the /nav-ok document.
    base = "http://localhost:" + server.getAddress().getPort();
    engine = engine();
  }

  @AfterAll
  static void end() {
    server.stop(0);
  }

  /** The engine of the shipped settings as the agent completes them, with some settings changed ("name=value"). */
  static HttpProxyletContainer engine(String... changes) throws Exception {
    Config config = new Config(SETTINGS);
    // Set before the container is built, as the agent completes the settings.
    config.setProperty("pxlet.0.application.name", "Wap Agent");
    for (String c : changes)
      config.setProperty(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
    return new HttpProxyletContainer(config);
  }

  static int ids;

  /**
   * One client for the whole class: its session keeps cookies and attributes from one request, and
   * one test, to the next.
   */
  static HttpClientFacade client = (HttpClientFacade) GWUtils.makeHttpClient("127.0.0.1", 1);

  /** A request of the phone: method, path, then header name and value pairs. */
  static HttpRequest request(String method, String path, String... headers) throws Exception {
    HttpRequest req = client.makeHttpRequest(++ids);
    req.getProlog().setMethod(method);
    req.getProlog().setURL(new HttpURL(base + path));
    // Headers come as name, value pairs; a repeated name is added again rather than replaced, as
    // the doubled Accept case needs.
    for (int i = 0; i < headers.length; i += 2)
      req.getHeaders().addHeader(headers[i], headers[i + 1]);
    return req;
  }

  static HttpResponse get(HttpProxyletContainer e, String path, String... headers) throws Exception {
    return e.process(request("GET", path, headers), client);
  }

  @Test
  void bmpBecomesWbmp() throws Exception {
    HttpResponse r = get(engine, "/bmp", "Accept", "image/vnd.wap.wbmp");
    assertEquals("image/vnd.wap.wbmp", r.getHeaders().getContentType());
    assertArrayEquals(WBMP, r.getBody().getContent());
  }

  /** Of a multipart answer, only the BMP part is converted. */
  @Test
  void multipartWithMixedParts() throws Exception {
    HttpResponse r = get(engine, "/parts", "Accept", "*/*");
    String body = new String(r.getBody().getContent(), "ISO-8859-1");
    assertTrue(body.contains("Content-Type: text/plain\r\n\r\nhello"), body);
    assertTrue(body.contains("Content-Type: image/vnd.wap.wbmp\r\n\r\n" + new String(WBMP, "ISO-8859-1")), body);
  }

  @Test
  void bmpToWbmpCommand(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("in.bmp"), bmp(false));
    // Converts file to file; the output is read back from disk and compared.
    BmpToWbmpConverter.main(new String[] {dir.resolve("in.bmp").toString(), dir.resolve("out.wbmp").toString()});
    assertArrayEquals(WBMP, Files.readAllBytes(dir.resolve("out.wbmp")));
    // the same image with the 124-byte info header of the newer editors
    byte[] b = bmp(false), v5 = new byte[b.length + 84];
    // The first 54 bytes are kept and the rest moved 84 bytes later, leaving 84 zero bytes between
    // them.
    System.arraycopy(b, 0, v5, 0, 54);
    System.arraycopy(b, 54, v5, 138, b.length - 54);
    // The bytes at offsets 2, 10 and 14 are raised for the longer layout, so convert has to read
    // the header size from the file.
    v5[2] += 84;
    v5[10] += 84;
    v5[14] = 124;
    // convert also takes a stream and returns the bytes, with no file involved.
    assertArrayEquals(WBMP, new BmpToWbmpConverter().convert(new ByteArrayInputStream(v5)));
  }

  /** ImageAdapterProxylet: the phone that takes only WBMP gets its PNG converted; one that takes PNG gets it as is. */
  @Test
  void imageConvertedToATypeThePhoneAccepts() throws Exception {
    HttpResponse r = get(engine, "/png", "Accept", "image/vnd.wap.wbmp");
    assertEquals("image/vnd.wap.wbmp", r.getHeaders().getContentType());
    // The first byte proves a WBMP body, not just a changed header.
    assertEquals(0, r.getBody().getContent()[0], "WBMP type 0");
    r = get(engine, "/png", "Accept", "image/png");
    assertEquals("image/png", r.getHeaders().getContentType());
    // With no Accept header at all, the image still comes back with status 200.
    r = get(engine, "/png");
    assertEquals(200, r.getProlog().getStatus(), "no Accept at all");
  }

  @Test
  void imageTestConvertsJpegToGif() throws Exception {
    // An empty request chain and ImageTestProxylet alone in the response chain, so only it changes
    // the answer.
    HttpProxyletContainer e = engine("pxlet.0.request.chain=", "pxlet.0.response.chain=com.caltarex.wspagent.image.ImageTestProxylet");
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpeg", jpeg);
    // A context can be added to the running server; this one exists from this test on.
    server.createContext("/jpeg", x -> reply(x, 200, "image/jpeg", jpeg.toByteArray()));
    HttpResponse r = get(e, "/jpeg");
    assertEquals("image/gif", r.getHeaders().getContentType());
    assertEquals("GIF8", new String(r.getBody().getContent(), 0, 4, "ISO-8859-1"));
  }

  @Test
  void responseCleanerRepairsMissingType() throws Exception {
    HttpResponse r = get(engine, "/notype");
    assertEquals("application/vnd.wap.wmlc", r.getHeaders().getContentType(), "repaired to WML, then compiled");
    // not WML, for a phone that sends no Accept
    r = get(engine("pxlet.0.request.chain=", "pxlet.0.responseCleaner.checkAcceptHeader=true"), "/raw");
    assertEquals(406, r.getProlog().getStatus());
  }

  @Test
  void requestCleaner() throws Exception {
    // The listed user agents are separated by spaces; the request's User-Agent differs from the
    // first entry only in case.
    HttpProxyletContainer e = engine("pxlet.0.requestCleaner.uasCheckDblHdr=nokia7110/1.0 sagem");
    e.process(request("GET", "/echo", "User-Agent", "Nokia7110/1.0", "Accept", "text/vnd.wap.wml", "Accept", "*/*"), client);
    // The GET has no body, so seen holds the Accept list and a trailing space.
    assertEquals("[*/*] ", seen, "the doubled Accept, the last one left");
    HttpRequest post = request("POST", "/echo", "Content-Type", "multipart/mixed; boundary=B");
    // The text part ends with a NUL byte after "hi", which must be gone when the body reaches the
    // server.
    post.getBody().setContent(("--B\r\nContent-Type: image/gif\r\n\r\nGIF\r\n--B\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n"
      + "hi\0\r\n--B--\r\n").getBytes("ISO-8859-1"));
    e.process(post, client);
    assertTrue(seen.contains("\r\n\r\nhi\r\n--B--"), seen);
  }

  @Test
  void wapCookiesKeptForThePhone() throws Exception {
    HttpResponse r = get(engine, "/cookie");
    // The cookie is kept at the proxy: the phone gets only X-Wap-Proxy-Set-Cookie and no
    // Set-Cookie header.
    assertEquals("state", r.getHeaders().getHeader("X-Wap-Proxy-Set-Cookie"));
    assertFalse(r.getHeaders().getCookies().hasMoreElements(), "Set-Cookie stripped");
    get(engine, "/cookie");
    // The second request carries the stored cookie to the server.
    assertEquals("sid=1", seen);
    // the session ends: its cookies go
    Config config = new Config(SETTINGS);
    config.setProperty("pxlet.0.application.name", "Wap Agent");
    // initProxylets builds the container that GWUtils holds, from the same settings.
    GWUtils.initProxylets(config);
    GWUtils.getHttpProxyletContainer().process(request("GET", "/cookie"), client);
    // Closing the client with true ends its session; the next request goes out with no Cookie
    // header, so the handler stores null.
    GWUtils.closeHttpClient(client, true);
    GWUtils.getHttpProxyletContainer().process(request("GET", "/cookie"), client);
    assertNull(seen);
  }

  @Test
  void wmlScriptEncoding() throws Exception {
    // The same proxylet sits in both chains: on the request it adds text/vnd.wap.wmlscript to
    // Accept, on the response it compiles the script.
    HttpProxyletContainer e = engine("pxlet.0.request.chain=com.caltarex.wspagent.wmlscript.WmlScriptEncodingProxylet",
        "pxlet.0.response.chain=com.caltarex.wspagent.wmlscript.WmlScriptEncodingProxylet");
    HttpRequest req = request("GET", "/s.wmls", "Accept", "application/vnd.wap.wmlscriptc");
    HttpResponse r = e.process(req, client);
    assertTrue(req.getHeaders().getHeader("Accept").contains("text/vnd.wap.wmlscript"));
    assertEquals("application/vnd.wap.wmlscriptc", r.getHeaders().getContentType());
    assertEquals(1, r.getBody().getContent()[0], "bytecode version 1.1");
  }

  @Test
  void navigationDocuments() throws Exception {
    String wbxml = "application/vnd.wap.connectivity-wbxml";
    HttpResponse r = get(engine, "/nav-ok", "Accept", wbxml);
    // The document whose DOMAIN matches the URL's host keeps status 300 and may be cached for 3600
    // seconds.
    assertEquals(300, r.getProlog().getStatus());
    assertEquals("max-age=3600", r.getHeaders().getHeader("Cache-Control"));
    r = get(engine, "/nav-bad", "Accept", wbxml);
    // A DOMAIN that differs turns the answer into 403 with a compiled WML page.
    assertEquals(403, r.getProlog().getStatus());
    assertEquals("application/vnd.wap.wmlc", r.getHeaders().getContentType());
  }

  /** The load is the sum of each service's rate over its limit: two services each under their limit can be over together. */
  @Test
  void flowLimitBusyPageAndAlarm() throws Exception {
    String chain = "cn.com.norverio.wapgw.flow.FlowControlProxylet";
    // Both wap12 limits are 4 and the load is reported every second; the loop sends three /echo
    // and three /big requests, fewer than 4 of each.
    HttpProxyletContainer e = engine("pxlet.0.request.chain=" + chain, "pxlet.0.response.chain=" + chain,
        "pxlet.0.flowControl.reportInterval=1", "pxlet.0.flowControl.requestSizeLimit=100",
        "pxlet.0.flowControl.wap12SmallFlowLimit=4", "pxlet.0.flowControl.wap12BigFlowLimit=4",
        "pxlet.0.flowControl.filter.switchon=true");
    ProxyletMonitor monitor = e.getProxyletConfig().getProxyletContext().getMonitor();
    Monitorable flow = monitor.getMonitorables().get(0);
    for (int i = 0; i < 3; i++) {
      get(e, "/echo");
      get(e, "/big");
    }
    // Waiting past the one-second interval lets the report compute the load before the next
    // request.
    Thread.sleep(1100);
    HttpResponse r = get(e, "/echo");
    assertEquals("Service is busy. Error code is 701", new String(r.getBody().getContent(), "UTF-8"));
    assertTrue(monitor.getAlarms().get(0).startsWith("60 2 "), monitor.getAlarms().toString());
    // Counter 12 is the count of rejected requests.
    assertEquals(1, flow.getCounters()[12], "rejected");
    // switched off, a request over the limit is only counted
    e.getProxyletConfig().getConfig().setProperty("pxlet.0.flowControl.filter.switchon", "false");
    // Cleared so the assertion proves the echo handler ran; it stores a non-null string even when
    // no Accept is sent.
    seen = null;
    get(e, "/echo");
    assertNotNull(seen, "the request went on");
    // The request went on, yet it still adds to the rejected count.
    assertEquals(2, flow.getCounters()[12]);
    // a quiet interval: the load falls, the alarm is cleared
    Thread.sleep(1100);
    get(e, "/echo");
    // After a quiet interval the load falls and a second alarm, the clearing one, follows the
    // first.
    assertTrue(monitor.getAlarms().get(1).startsWith("61 1 "), monitor.getAlarms().toString());
    // Command 0 resets the counters, so both 11 and 12 read zero.
    monitor.command(0);
    assertEquals(0, flow.getCounters()[11] + flow.getCounters()[12], "counters reset");

    // one change of an interval and a flow setting together: both are taken
    FlowController fc = new FlowController(false, flow);
    fc.init(e.getProxyletConfig());
    e.getProxyletConfig().getConfig().put("pxlet.0.flowControl.filter.switchon", "true");
    fc.configEvent(new ProxyletConfigEvent(e.getProxyletConfig(),
        new String[] {"flowControl.reportInterval", "flowControl.filter.switchon"}));
    assertTrue(fc.getFilterSwitch());
  }

  /** The repair chain: the charset detected, the markup repaired by JTidy, then the error page. */
  @Test
  void wbxmlEncodingWithRepair() throws Exception {
    HttpProxyletContainer e = engine("pxlet.0.request.chain=",
        "pxlet.0.response.chain=cn.com.norverio.wapgw.pxlets.WBXmlEncodingProxylet");
    HttpResponse r = get(e, "/bad.wml");
    assertEquals("application/vnd.wap.wmlc", r.getHeaders().getContentType());
    String deck = new NxWbxmlDecompiler().decompile(r.getBody().getContent(), 0, r.getBody().getSize()).toString();
    // The attribute now has quotes and the card and wml elements are closed.
    assertTrue(deck.contains("<card title=\"Hi\"><p>unclosed</p></card></wml>"), deck);
    r = get(e, "/latin.wml");
    assertEquals("application/vnd.wap.wmlc", r.getHeaders().getContentType());
    deck = new NxWbxmlDecompiler().decompile(r.getBody().getContent(), 0, r.getBody().getSize()).toString();
    // The accented letters survive despite the UTF-8 declaration of the ISO-8859-1 bytes.
    assertTrue(deck.contains("caf\u00e9 cr\u00e8me"), deck);
    // With userDefaultErrPage on, a deck with a mismatched closing tag becomes the default error
    // page.
    e = engine("pxlet.0.request.chain=", "pxlet.0.response.chain=cn.com.norverio.wapgw.pxlets.WBXmlEncodingProxylet",
        "pxlet.0.wbxml.userDefaultErrPage=true");
    server.createContext("/junk.wml", x -> reply(x, 200, "text/vnd.wap.wml", "<wml><card><p>x</card></wml>".getBytes()));
    r = get(e, "/junk.wml");
    deck = new NxWbxmlDecompiler().decompile(r.getBody().getContent(), 0, r.getBody().getSize()).toString();
    assertTrue(deck.contains("This page cannot be shown"), deck);
  }

  @Test
  void wbxmlEncodingSwitchedOff() throws Exception {
    HttpProxyletContainer e = engine("pxlet.0.request.chain=",
        "pxlet.0.response.chain=cn.com.norverio.wapgw.pxlets.NewWBXMLEncodingProxylet");
    // NewWBXMLEncodingProxylet follows Accept: compiled for a phone asking for WMLC, left as text
    // for one asking for WML.
    assertEquals("application/vnd.wap.wmlc", get(e, "/ok.wml", "Accept", "application/vnd.wap.wmlc").getHeaders().getContentType());
    assertEquals("text/vnd.wap.wml", get(e, "/ok.wml", "Accept", "text/vnd.wap.wml").getHeaders().getContentType());
    // The OFF attribute on the shared session keeps WML as text even when WMLC is asked for.
    client.getSession().setAttribute("WBXML_ENCODING_ONOFF", "OFF");
    try {
      assertEquals("text/vnd.wap.wml", get(e, "/ok.wml", "Accept", "application/vnd.wap.wmlc").getHeaders().getContentType());
      // New12WBXMLEncodingProxylet compiles with no Accept at all and has a switch attribute of
      // its own.
      e = engine("pxlet.0.request.chain=", "pxlet.0.response.chain=cn.com.norverio.wapgw.pxlets.New12WBXMLEncodingProxylet");
      assertEquals("application/vnd.wap.wmlc", get(e, "/ok.wml").getHeaders().getContentType());
      client.getSession().setAttribute("WBXML_ENCODING_12_ONOFF", "OFF");
      assertEquals("text/vnd.wap.wml", get(e, "/ok.wml").getHeaders().getContentType());
    } finally {
      // The session is shared by every test, so both switches are removed even when an assertion
      // fails.
      client.getSession().removeAttribute("WBXML_ENCODING_ONOFF");
      client.getSession().removeAttribute("WBXML_ENCODING_12_ONOFF");
    }
  }

  @Test
  void wmlScriptCompiledOnlyForPhonesThatTakeIt() throws Exception {
    HttpProxyletContainer e = engine("pxlet.0.request.chain=",
        "pxlet.0.response.chain=cn.com.norverio.wapgw.pxlets.NewWmlScriptEncodingProxylet");
    assertEquals("application/vnd.wap.wmlscriptc",
        get(e, "/s.wmls", "Accept", "application/vnd.wap.wmlscriptc").getHeaders().getContentType());
    // When the Accept lists the text type as well as wmlscriptc, the script is left as text.
    assertEquals("text/vnd.wap.wmlscript", get(e, "/s.wmls", "Accept",
        "application/vnd.wap.wmlscriptc, text/vnd.wap.wmlscript").getHeaders().getContentType());
  }

  /** Scripts whose URL starts with a whitelist entry pass; the others become the warning page. */
  @Test
  void wmlScriptFilter() throws Exception {
    server.createContext("/trusted/s.wmls", x -> reply(x, 200, "text/vnd.wap.wmlscript", "extern function f() {}".getBytes()));
    HttpProxyletContainer e = engine("pxlet.0.request.chain=",
        "pxlet.0.response.chain=cn.com.norverio.wapgw.pxlets.WMLScriptFilterProxylet",
        "pxlet.0.wapgw.wml.script.whitelist=# trusted\n" + base + "/trusted/");
    assertEquals("text/vnd.wap.wmlscript", get(e, "/trusted/s.wmls", "Accept", "text/vnd.wap.wml").getHeaders().getContentType());
    // A script outside the list, asked for by a WML phone, is replaced with a WML page saying it
    // is not let through.
    HttpResponse r = get(e, "/s.wmls", "Accept", "text/vnd.wap.wml");
    assertEquals("text/vnd.wap.wml", r.getHeaders().getContentType());
    assertTrue(new String(r.getBody().getContent()).contains("does not let through"));
    // For a phone that accepts HTML, the replacement page is HTML.
    r = get(e, "/s.wmls", "Accept", "text/html");
    assertEquals("text/html", r.getHeaders().getContentType());
  }
}
