/*
 * Runs the three monitor programs as child Java processes, and the tester classes inside this JVM,
 * against local gateways, a local RADIUS accounting server and one HTTP origin started once for
 * the class. The origin records each requested URI in fetched and starts its page with the
 * X-Msisdn header it received, so a test can tell whether a gateway added the subscriber number.
 * The monitors read their settings from wapPatrol.properties in the temporary directory passed as
 * RESOURCE, and report through exit codes: 0 for success, 1 for failure and 2 for a usage error.
 * Gateways and accounting servers bind the fixed ports 9201 and 1813, so each test closes them in
 * a finally block before the next one binds them.
 */
package cn.com.norverio.wapgw;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.norverio.wapgw.tester.CheckFastCache;
import cn.com.norverio.wapgw.tester.CountFCDB;
import cn.com.norverio.wapgw.tester.RadiusTester;
import cn.com.norverio.wapgw.tester.WapTester;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mgmt.bos.Alarm;
import com.caltarex.proxylet.sms.ShortMessage;
import com.caltarex.proxylet.sms.SmsClient;
import com.caltarex.wapstack.Wap12Gateway;
import com.caltarex.wapstack.Wap20Gateway;
import com.sun.net.httpserver.HttpServer;
import com.theorem.radius3.AccountingServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The probes and testers against the stand-in gateways and servers on 127.0.0.1. */
class MonitorsTest {
  /**
   * The WAP 2.0 gateway is given this number to add, and the monitor expects it through
   * Monitor.result.mdn.
   */
  static final String MDN = "8613900000000";
  static HttpServer origin;
  /**
   * Shared by all tests and never cleared, so a contains check also matches a URI fetched by an
   * earlier test.
   */
  static final List<String> fetched = new ArrayList<>();
  @TempDir
  static Path resource;

  @BeforeAll
  static void start() throws Exception {
    // the page shows the MSISDN the gateway added, at its start
    origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", x -> {
      fetched.add(x.getRequestURI().toString());
      String m = x.getRequestHeaders().getFirst("X-Msisdn");
      // With no X-Msisdn header the page starts with "none", which the direct WSP path in the
      // tester test expects.
      byte[] body = ((m == null ? "none" : m) + " <wml><card/></wml>").getBytes();
      x.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml");
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    origin.start();
    // Monitor.target.url must hold the origin's actual port, so the file can only be written once
    // origin.start has bound it.
    Files.writeString(resource.resolve("wapPatrol.properties"), "Monitor.local.ip=127.0.0.1\nMonitor.local.imsi=460000000000001\n"
        + "Monitor.result.mdn=" + MDN + "\nMonitor.target.url=http://127.0.0.1:" + origin.getAddress().getPort() + "/red.jsp\n");
  }

  @AfterAll
  static void stop() {
    origin.stop(0);
  }

  /** Runs the probe as its command line does; the exit code, then the output. */
  static String[] run(String main, String... args) throws Exception {
    // The child runs on this JVM's own java binary and class path, so it finds the same monitor
    // classes and libraries.
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
        System.getProperty("java.class.path"), main));
    cmd.addAll(Arrays.asList(args));
    // Standard error is merged in, so usage lines and stack traces of a monitor end up in the
    // returned text.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().put("RESOURCE", resource.toString());
    Process p = pb.start();
    // All output is read before waitFor, so a child that prints a lot never blocks on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    return new String[] {String.valueOf(p.waitFor()), out};
  }

  @Test
  void wap12MonitorGetsThePageThroughTheGatewayAndFailsWhenNothingAnswers() throws Exception {
    Wap12Gateway gw = new Wap12Gateway(9201);
    gw.start();
    try {
      String[] r = run("cn.com.norverio.wapgw.monitor.Wap12Monitor", "127.0.0.1", "9201", "3000");
      assertEquals("0", r[0], r[1]);
      assertTrue(r[1].contains("WSP session created, sid=1"), r[1]);
      assertTrue(fetched.contains("/red.jsp"));
    } finally {
      gw.close();
    }
    // The gateway is closed by now, so with the 500 timeout the monitor gets no answer and reports
    // status 1.
    String[] r = run("cn.com.norverio.wapgw.monitor.Wap12Monitor", "127.0.0.1", "9201", "500");
    assertEquals("1", r[0], r[1]);
    assertTrue(r[1].contains("Return status of wap12 monitor: 1"), r[1]);
  }

  @Test
  void wap20MonitorFindsTheMsisdnTheProxyAdded() throws Exception {
    // Port 0 lets the gateway pick a free port, which getPort then supplies as the monitor's
    // argument.
    Wap20Gateway proxy = new Wap20Gateway(0, MDN);
    try {
      String[] r = run("cn.com.norverio.wapgw.monitor.Wap20Monitor", "127.0.0.1", String.valueOf(proxy.getPort()));
      assertEquals("0", r[0], r[1]);
    } finally {
      proxy.close();
    }
    // nothing listening
    String[] r = run("cn.com.norverio.wapgw.monitor.Wap20Monitor", "127.0.0.1", String.valueOf(proxy.getPort()));
    // The port still names the closed gateway, so nothing answers and the monitor exits with 1.
    assertEquals("1", r[0], r[1]);
  }

  @Test
  void radiusMonitorAccountsTheSubscriber() throws Exception {
    AccountingServer server = new AccountingServer(1813, "s3cret");
    server.start();
    try {
      String[] r = run("cn.com.norverio.wapgw.monitor.RadiusMonitor", "127.0.0.1", "1813", "s3cret");
      assertEquals("0", r[0], r[1]);
      // The accounted value equals Monitor.local.imsi from the properties file.
      assertTrue(r[1].contains("Accounted delay 460000000000001"), r[1]);
    } finally {
      server.close();
    }
    String[] r = run("cn.com.norverio.wapgw.monitor.RadiusMonitor", "127.0.0.1", "1813", "s3cret");
    assertEquals("1", r[0], r[1]);
  }

  @Test
  void monitorsGivenTheWrongArgumentsShowTheirUsage() throws Exception {
    for (String main : new String[] {"Wap12Monitor", "Wap20Monitor", "RadiusMonitor"}) {
      // A host alone is too few arguments for all three monitors, which exit with 2 and print a
      // usage line that starts with their class name.
      String[] r = run("cn.com.norverio.wapgw.monitor." + main, "127.0.0.1");
      assertEquals("2", r[0], r[1]);
      assertTrue(r[1].startsWith("Usage: " + main), r[1]);
    }
  }

  @Test
  void testersConnectGetAndAccount() throws Exception {
    AccountingServer server = new AccountingServer(1813, "RADIUS_SHARED_SECRET");
    Wap12Gateway gw = new Wap12Gateway(9201);
    server.start();
    gw.start();
    try {
      // The URL ends with "?", so what WapTester.main appends lands in the query; the next
      // assertion shows it is the Monitor.local.imsi value.
      String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/red.jsp?";
      WapTester.main(new String[] {"127.0.0.1", "127.0.0.1", url});
      assertTrue(fetched.contains("/red.jsp?460000000000001"), fetched.toString());
      WapTester t = new WapTester("127.0.0.1", 9201, "127.0.0.1", 8502, 2000);
      // The socket opened by the Connect is reused by the Get; the two transactions use ids 1 and
      // 2.
      DatagramSocket s = t.sendWspConnect(1, t.buildWspConnect(1));
      byte[] reply = t.sendWspGet(2, t.buildWspGet(2, url + "x"), s);
      s.close();
      assertEquals(0x04, reply[3]);                  // WSP Reply
      assertEquals(0x20, reply[4]);                  // 200 OK
      assertTrue(new String(reply).endsWith("none <wml><card/></wml>"));
    } finally {
      server.close();
      gw.close();
    }
  }

  static byte[] md5(byte[]... parts) throws Exception {
    MessageDigest md = MessageDigest.getInstance("MD5");
    for (byte[] p : parts)
      md.update(p);
    return md.digest();
  }

  @Test
  void radiusAccountingRequestsCarryTheAttributesAndTheAuthenticatorsAreChecked() throws Exception {
    byte[] secret = "secret1".getBytes();
    // The test plays the accounting server itself on loopback port 1813; the same socket serves
    // both rounds.
    try (DatagramSocket s = new DatagramSocket(1813, InetAddress.getLoopbackAddress())) {
      for (boolean goodAnswer : new boolean[] {true, false}) {
        // The tester blocks until an answer comes or it gives up, so it runs on another thread
        // while this one receives and replies.
        CompletableFuture<Integer> rc = CompletableFuture.supplyAsync(
            () -> new RadiusTester("127.0.0.1", "secret1", "127.0.0.1").SendAcctStart("460001", "10.0.0.9"));
        DatagramPacket in = new DatagramPacket(new byte[4096], 4096);
        s.setSoTimeout(5000);
        s.receive(in);
        byte[] req = Arrays.copyOf(in.getData(), in.getLength());
        assertEquals(4, req[0]);                                            // Accounting-Request
        assertEquals(req.length, ((req[2] & 0xff) << 8) | (req[3] & 0xff));
        // The request authenticator in bytes 4 to 19 must equal the MD5 of the packet with those
        // 16 bytes zeroed, followed by the secret.
        byte[] zeroed = req.clone();
        Arrays.fill(zeroed, 4, 20, (byte) 0);
        assertArrayEquals(md5(zeroed, secret), Arrays.copyOfRange(req, 4, 20));
        String attrs = HexFormat.of().formatHex(req, 20, req.length);
        // Each attribute is type, length, value, and the length includes the two header bytes:
        // 0x1f 0x08 carries the six characters of the calling id.
        assertTrue(attrs.startsWith("2806" + "00000001"), attrs);           // Acct-Status-Type Start
        assertTrue(attrs.contains("1f08" + HexFormat.of().formatHex("460001".getBytes())), attrs);  // Calling-Station-Id
        assertTrue(attrs.contains("0806" + "0a000009"), attrs);              // Framed-IP-Address
        // Length 0x0c is 12: two header bytes, a four-byte vendor number and a six-byte
        // sub-attribute of type 0x10.
        assertTrue(attrs.endsWith("1a0c" + "0000159f" + "1006" + "00000006"), attrs);  // 3GPP2 vendor-specific
        // A minimal answer: code 5, the request's identifier, length 20, no attributes and a zero
        // authenticator.
        byte[] answer = {5, req[1], 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (goodAnswer)
          System.arraycopy(md5(Arrays.copyOf(answer, 4), Arrays.copyOfRange(req, 4, 20), secret), 0, answer, 4, 16);
        s.send(new DatagramPacket(answer, 20, in.getSocketAddress()));
        assertEquals(goodAnswer ? 0 : 1, rc.get());
      }
    }
  }

  @Test
  void fastCacheLevelBands() throws Exception {
    // FastCache is one shared instance, so each test fills its own table number to keep the counts
    // apart.
    FastCache fc = FastCache.getInstance();
    for (int i = 0; i < 3; i++)
      fc.put(41, new byte[] {(byte) i}, new byte[0], 0);
    CheckFastCache check = new CheckFastCache();
    // The band is "low-high"; with 3 entries, 5-10 gives only an empty message, 1-5 status 1, and
    // 1-3, whose top the count reaches, status 2.
    assertEquals("127.0.0.1:-message=", check.fastCaheStatus(41, "5-10"));    // below the levels
    assertTrue(check.fastCaheStatus(41, "1-5").endsWith("lagger 3 smaller 5-status=1-code=200"));
    assertTrue(check.fastCaheStatus(41, "1-3").endsWith("overstep the largest value 3,and table is 3-status=2-code=400"));
    // Table 42 is never filled, and the check reports it as a connection error with status 0.
    assertEquals("127.0.0.1-message=connection FCDB error-status=0-code=100", check.fastCaheStatus(42, "1-3"));
  }

  @Test
  void countFcdbSendsTheSmsAndStoresTheAlarm() throws Exception {
    FastCache fc = FastCache.getInstance();
    for (int i = 0; i < 4; i++)
      fc.put(43, new byte[] {(byte) i}, new byte[0], 0);
    // Counted before main runs, so the assertion below proves exactly one new alarm row.
    int alarms = tableSize(fc, Alarm.TABLE);
    CountFCDB.main(new String[] {"43", "3", "1-2", "13900000001-13900000002"});
    // The newest received message is the one just sent; its addresses are the two numbers of the
    // last argument, split at the dash.
    ShortMessage sms = SmsClient.getReceived().get(SmsClient.getReceived().size() - 1);
    assertEquals("13900000001", sms.get("SourceAddress"));
    assertEquals("13900000002", sms.get("DestinationAddress"));
    assertTrue(((String) sms.get("UserData")).startsWith("127.0.0.1:43 table instance : overstep"));
    assertEquals(alarms + 1, fc.getTableSize(Alarm.TABLE));
  }

  /**
   * A lookup that throws counts as an empty table, so the count works before any alarm is stored.
   */
  static int tableSize(FastCache fc, int table) {
    try {
      return fc.getTableSize(table);
    } catch (Exception e) {
      return 0;
    }
  }
}
