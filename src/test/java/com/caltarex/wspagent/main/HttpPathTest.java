/*
 * Runs an agent with the settings file as read against a JDK HttpServer on a free local port,
 * opens WSP session 1 over a WapStack link, and sends method invocations whose result frames are
 * split into status, content type, headers and body. The server contexts cover a WML deck, a
 * WMLScript, a form that records what it received, a large body, delayed replies, a 404 and a
 * redirect. The static field posted carries what the form handler saw, and slowStarted signals
 * that /slow has begun. Connectionless tests use session 0 and S-Unit primitives instead.
 */
package com.caltarex.wspagent.main;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.mgmt.client.MonitorableServerParams;
import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpResponseFacade;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.mgmt.CommandEvent;
import com.caltarex.proxylet.mgmt.Monitorable;
import com.caltarex.wapstack.WapStack;
import com.caltarex.wspagent.utils.NxWbxmlDecompiler;
import com.caltarex.wspcodec.HTTPBuilder;
import com.caltarex.wspcodec.WSPParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Methods invoked over the mux link become HTTP requests, run through the engine's chains, fetched by
 * the HTTP client from a server on 127.0.0.1, and come back as S-MethodResult.
 */
class HttpPathTest {

  static final String SETTINGS = "resource/wapAgent/wapAgent.properties";
  static final String DECK = "<?xml version=\"1.0\"?><!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"x\">"
      + "<wml><card><p>Hi</p></card></wml>";
  static Agent agent;
  static WapStack stack;
  static HttpServer server;
  static String base;
  /**
   * Written by the /form handler on a server thread and read by the test thread after the result
   * arrives, which is why it is volatile.
   */
  static volatile String posted;
  /**
   * Released when /slow begins handling, so abortStopsTheFetch sends its abort only once the fetch
   * has reached the server.
   */
  static final CountDownLatch slowStarted = new CountDownLatch(1);

  static void reply(HttpExchange x, int status, String type, String body) throws IOException {
    if (type != null)
      x.getResponseHeaders().set("Content-Type", type);
    byte[] b = body.getBytes("UTF-8");
    // sendResponseHeaders takes -1 for no body and the exact length otherwise; 0 would mean
    // chunked encoding, so an empty body must map to -1.
    x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    OutputStream o = x.getResponseBody();
    o.write(b);
    o.close();
  }

  @BeforeAll
  static void start() throws Exception {
    // Port 0 takes any free port, and base is built from the real port once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/deck.wml", x -> reply(x, 200, "text/vnd.wap.wml", DECK));
    server.createContext("/s.wmls", x -> reply(x, 200, "text/vnd.wap.wmlscript", "extern function f() { return 1; }"));
    server.createContext("/form", x -> {
      posted = x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
          + x.getRequestHeaders().getFirst("User-Agent") + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8");
      x.getResponseHeaders().set("Cache-Control", "no-cache");
      reply(x, 200, "text/vnd.wap.wml", DECK);
    });
    // 5000 characters, the page that tooLargeForConnectionless expects to exceed the
    // connectionless limit.
    server.createContext("/big", x -> reply(x, 200, "text/plain", "x".repeat(5000)));
    server.createContext("/sleep", x -> {
      try {
        // The 100 ms delay is the server delay that delayStatistics requires the average to reach.
        Thread.sleep(100);
      } catch (InterruptedException e) {
        // answers at once
      }
      reply(x, 200, "text/vnd.wap.wml", DECK);
    });
    server.createContext("/missing", x -> reply(x, 404, "text/html", "<html>gone</html>"));
    server.createContext("/moved", x -> {
      x.getResponseHeaders().set("Location", "http://127.0.0.1/new.wml");
      reply(x, 302, "text/html", "moved");
    });
    server.createContext("/slow", x -> {
      slowStarted.countDown();
      try {
        // Holds the exchange for 3 s, so the abort arrives first; the reply still follows
        // afterwards and must not turn into a method result.
        Thread.sleep(3000);
      } catch (InterruptedException e) {
        // ends the exchange
      }
      reply(x, 200, "text/vnd.wap.wml", DECK);
    });
    // A cached pool lets the sleeping /slow and /sleep handlers run beside later requests instead
    // of holding up the default dispatcher thread.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();

    MonitorableServerParams params = new MonitorableServerParams();
    params.setArgs(new String[] {SETTINGS, "agent2"});
    agent = new Agent(params);
    agent.init(new Config(SETTINGS));
    stack = new WapStack();
    agent.applUpdated("127.0.0.1", "Wap Stack", 1, "stack2", new String[] {"127.0.0.1"}, new int[] {stack.getPort()}, true);
    stack.accept(5000);
    // Opens session 1 for every test, with 30000 as both sizes and no code pages or headers; the
    // first frame back must be CONNECT.res.
    stack.send(1, WapStack.S_CONNECT_IND, WapStack.WSP,
        WapStack.connectInd(41000, 30000, 30000, 5, new String[0], new byte[0]));
    assertEquals(WapStack.S_CONNECT_RES, stack.receive(5000).channelId);
  }

  @AfterAll
  static void end() throws Exception {
    stack.close();
    server.stop(0);
  }

  /** The S-MethodResult of the transaction: status, content type, headers, body. */
  static byte[][] invoke(int tid, int method, String url, byte[] headers, byte[] body) throws Exception {
    stack.send(1, WapStack.S_METHOD_INVOKE_IND, WapStack.WSP, WapStack.methodInvokeInd(tid, method, url, headers, body));
    return result(tid);
  }

  static byte[][] result(int tid) throws Exception {
    WapStack.Frame f;
    do {
      // Skips every frame that is not METHOD_RESULT.req, such as the METHOD_INVOKE.res that
      // precedes each result; each receive waits up to 10 s.
      f = stack.receive(10000);
      assertNotNull(f, "no result for " + tid);
    } while (f.channelId != WapStack.S_METHOD_RESULT_REQ);
    DataInputStream in = f.in();
    assertEquals(tid, in.readInt());
    // Array initializers run left to right, so the status int (only its low byte kept) and the
    // three lengths are read in stream order, before the content type, header and body bytes they
    // size.
    byte[][] r = {{(byte) in.readInt()}, new byte[in.readInt()], new byte[in.readInt()], new byte[in.readInt()]};
    in.readFully(r[1]);
    in.readFully(r[2]);
    in.readFully(r[3]);
    return r;
  }

  @Test
  void wmlDeckComesBackCompiled() throws Exception {
    byte[][] r = invoke(1, WapStack.GET, base + "/deck.wml", new byte[0], new byte[0]);
    assertEquals(0x20, r[0][0]);
    assertEquals((byte) 0x94, r[1][0], "application/vnd.wap.wmlc");
    String deck = new NxWbxmlDecompiler().decompile(r[3], 0, r[3].length).toString();
    assertTrue(deck.endsWith("<wml><card><p>Hi</p></card></wml>"), deck);
  }

  @Test
  void wmlScriptComesBackCompiled() throws Exception {
    byte[][] r = invoke(2, WapStack.GET, base + "/s.wmls", new byte[0], new byte[0]);
    assertEquals(0x20, r[0][0]);
    assertEquals((byte) 0x95, r[1][0], "application/vnd.wap.wmlscriptc");
    assertEquals(0x01, r[3][0], "WMLScript bytecode version 1.1");
  }

  /** A POST's body and content type reach the server, its headers both ways. */
  @Test
  void postCarriesBodyTypeAndHeaders() throws Exception {
    // Content-Type: application/x-www-form-urlencoded, User-Agent: Nokia
    byte[] headers = {(byte) 0x92, (byte) 0xA9, 'N', 'o', 'k', 'i', 'a', 0};
    // The /form handler joins method, content type, user agent and body into posted, so a single
    // string checks that all four reached the server.
    byte[][] r = invoke(3, WapStack.POST, base + "/form", headers, "a=1&b=2".getBytes());
    assertEquals("POST application/x-www-form-urlencoded Nokia a=1&b=2", posted);
    // The result's header bytes are parsed back into a fresh request, which is how the
    // Cache-Control header the handler set is read.
    HTTPBuilder b = new HTTPBuilder();
    HttpRequest back = HttpMessageManager.makeRequest(new HttpSessionFacade(null), 0);
    b.reset(back);
    new WSPParser().parseHeaders(b, r[2], r[2].length, false);
    assertEquals("no-cache", back.getHeaders().getHeader("Cache-Control"));
  }

  /** WBXMLDecodingProxylet, in the request chain, hands the server the XML of a WBXML body. */
  @Test
  void wbxmlBodyReachesServerAsXml() throws Exception {
    // These are the bytes WBXMLCodecTest expects from compiling the Hi deck; posted must show a
    // WML content type and the decoded deck instead of them.
    byte[] wbxml = {1, 4, 0x6A, 0, 0x7F, 0x67, 0x60, 3, 'H', 'i', 0, 1, 1, 1};
    invoke(8, WapStack.POST, base + "/form", new byte[] {(byte) 0x94}, wbxml);
    assertTrue(posted.startsWith("POST text/vnd.wap.wml"), posted);
    assertTrue(posted.endsWith("<wml><card><p>Hi</p></card></wml>"), posted);
  }

  /** StatProxylet: the server's delay and the gateway's, from the times the agent and LogProxylet stamp. */
  @Test
  void delayStatistics() throws Exception {
    // Fetched from the HTTP proxylet container by class name with 2; command 0 resets its
    // counters, as the last assertion shows.
    Monitorable stat = (Monitorable) GWUtils
        .getHttpProxyletContainer().getProxylet(null, "cn.com.norverio.wapgw.flow.StatProxylet", 2);
    stat.commandEvent(new CommandEvent(0));
    invoke(9, WapStack.GET, base + "/sleep", new byte[0], new byte[0]);
    invoke(10, WapStack.GET, base + "/sleep", new byte[0], new byte[0]);
    int[] c = stat.getCounters();
    // The average must reach the 100 ms that each /sleep reply waits.
    assertTrue(c[1] >= 100, "average server delay " + c[1]);
    assertTrue(c[7] >= c[8] && c[10] >= c[11], "max and min");
    stat.commandEvent(new CommandEvent(0));
    assertEquals(0, stat.getCounters()[1]);
  }

  @Test
  void errorsAndRedirect() throws Exception {
    byte[][] r = invoke(4, WapStack.GET, base + "/missing", new byte[0], new byte[0]);
    // A 404 keeps its own status code and comes back as a compiled error deck containing "Not
    // Found".
    assertEquals(0x44, r[0][0]);
    assertTrue(new NxWbxmlDecompiler().decompile(r[3], 0, r[3].length).toString().contains("Not Found"));
    int closed;
    // Binding port 0 and closing the socket yields a free port, so the fetch to it is refused
    // because nothing listens there.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    r = invoke(5, WapStack.GET, "http://127.0.0.1:" + closed + "/", new byte[0], new byte[0]);
    assertEquals(0x63, r[0][0], "service unavailable");
    // a failure that left the response without its request gets the error page too
    HttpResponse orphan = new HttpResponseFacade(null);
    // handleResponse is called directly with a response that has no request; it must return true
    // and set status 503.
    assertTrue(Agent.getResponseHandler().handleResponse(base, orphan, new ConnectException()));
    assertEquals(503, orphan.getProlog().getStatus());
    r = invoke(6, WapStack.GET, base + "/moved", new byte[0], new byte[0]);
    // The 302 keeps its status and becomes a compiled deck that shows the target URL, with the
    // header name not written in upper case.
    assertEquals(0x32, r[0][0]);
    assertEquals((byte) 0x94, r[1][0]);
    String page = new NxWbxmlDecompiler().decompile(r[3], 0, r[3].length).toString();
    assertTrue(page.contains("127.0.0.1/new.wml"), page);
    assertFalse(page.contains("LOCATION"), page);
  }

  @Test
  void abortStopsTheFetch() throws Exception {
    // Sent with send rather than invoke, because invoke would block waiting for a result that must
    // never come.
    stack.send(1, WapStack.S_METHOD_INVOKE_IND, WapStack.WSP,
        WapStack.methodInvokeInd(7, WapStack.GET, base + "/slow", new byte[0], new byte[0]));
    assertTrue(slowStarted.await(5, TimeUnit.SECONDS));
    stack.send(1, WapStack.S_METHOD_ABORT_IND, WapStack.WSP, WapStack.methodAbortInd(7, 0xE8));
    WapStack.Frame f;
    // Drains frames until 4 s pass with none; since /slow replies after 3 s, any result for this
    // fetch would fall inside that window.
    while ((f = stack.receive(4000)) != null)
      assertNotEquals(WapStack.S_METHOD_RESULT_REQ, f.channelId, "no result after the abort");
  }

  /** The next S-Unit-MethodResult.req, read up to its transaction id. */
  private DataInputStream unitMethodResult() throws Exception {
    WapStack.Frame f;
    do {
      f = stack.receive(10000);
      assertNotNull(f);
    } while (f.channelId != WapStack.S_UNIT_METHOD_RESULT_REQ);
    DataInputStream in = f.in();
    // The 16 bytes before the transaction id are skipped.
    in.skipBytes(16);
    return in;
  }

  @Test
  void connectionlessGet() throws Exception {
    // Connectionless requests go on session 0 with layer WSL, and 41001 is sent ahead of
    // transaction id 9.
    stack.send(0, WapStack.S_UNIT_METHOD_INVOKE_IND, WapStack.WSL,
        WapStack.unitMethodInvokeInd(41001, 9, WapStack.GET, base + "/deck.wml", new byte[0], new byte[0]));
    DataInputStream in = unitMethodResult();
    assertEquals(9, in.readInt());
    assertEquals(0x20, in.readInt());
    // Three ints are skipped before the first content type byte, which must match a compiled
    // deck's.
    in.readInt();
    in.readInt();
    in.readInt();
    assertEquals((byte) 0x94, in.readByte());
  }

  /** A page over the connectionless size limit becomes an error page. */
  @Test
  void tooLargeForConnectionless() throws Exception {
    stack.send(0, WapStack.S_UNIT_METHOD_INVOKE_IND, WapStack.WSL,
        WapStack.unitMethodInvokeInd(41002, 10, WapStack.GET, base + "/big", new byte[0], new byte[0]));
    DataInputStream in = unitMethodResult();
    assertEquals(10, in.readInt());
    // The oversized page comes back as 0x60 instead of 0x20.
    assertEquals(0x60, in.readInt());
  }
}
