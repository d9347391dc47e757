/*
 * Starts one agent with emulation switched on, links it to a WapStack listening locally, drives
 * WSP and WTLS primitives through that link, and checks the frames the agent sends back. Every
 * test shares the static agent and stack built once in start, so each test uses its own session
 * id, and expect skips frames that belong to other sessions. commandsAndStatistics ends by
 * disconnecting every session, which changes the shared state seen by any test that runs after it.
 * abortEndsTheSessionTransactions calls TransactionLog directly and reads what it prints to
 * standard error.
 */
package com.caltarex.wspagent.main;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.mgmt.client.MonitorableServerParams;
import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wapstack.WapStack;
import com.caltarex.wspagent.common.TransactionLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agent behind its licence check, as its start builds it, joined to the stand-in stack over the mux link. */
class AgentTest {

  /**
   * The same path is passed as the first program argument and read into Config; the second
   * argument names the agent, and start requires the stack to report that name back from accept.
   */
  static final String SETTINGS = "resource/wapAgent/wapAgent.properties";
  /**
   * Encoded header bytes, sent unchanged as the client headers of every connect and resume
   * indication in this class.
   */
  static final byte[] HEADERS = {(byte) 0x80, (byte) 0x94, (byte) 0xA9, 'N', 'o', 'k', 'i', 'a', 0};
  static Agent agent;
  static WapStack stack;

  @BeforeAll
  static void start() throws Exception {
    MonitorableServerParams params = new MonitorableServerParams();
    params.setArgs(new String[] {SETTINGS, "agent1"});
    // The emulation property is set on the Config after it is read and before init, so init sees
    // it; the method test depends on it.
    agent = new Agent(params);
    Config config = new Config(SETTINGS);
    config.setProperty("wspagent.emulation", "true");
    agent.init(config);
    stack = new WapStack();
    // Reports the stack as available at the port its listener got, so the agent connects to it;
    // accept waits up to 5 s and returns the name the agent announces.
    agent.applUpdated("127.0.0.1", "Wap Stack", 1, "stack1", new String[] {"127.0.0.1"}, new int[] {stack.getPort()}, true);
    assertEquals("agent1", stack.accept(5000));
  }

  @AfterAll
  static void end() throws Exception {
    stack.close();
  }

  /** The next frame of the session (frames of the other tests' sessions are passed over). */
  static WapStack.Frame expect(long session, int channel) throws Exception {
    WapStack.Frame f;
    // Each receive waits up to 5 s and a null fails the test, so one missing answer costs at most
    // 5 s for each frame skipped before it.
    do {
      f = stack.receive(5000);
      assertNotNull(f, "no answer 0x" + Integer.toHexString(channel));
    } while (f.sessionId != session);
    // Only the first frame of the session is checked against the channel, and a different
    // primitive fails with the frame's text.
    assertEquals(channel, f.channelId, f.toString());
    return f;
  }

  /**
   * Opens a session with 1400 for both sizes, two method transactions and one extra code page,
   * then waits for its CONNECT.res; tests that only need a connected session use this.
   */
  static void connect(int session, int clientPort) throws Exception {
    stack.send(session, WapStack.S_CONNECT_IND, WapStack.WSP,
        WapStack.connectInd(clientPort, 1400, 1400, 2, new String[] {"16 x-up-1"}, HEADERS));
    expect(session, WapStack.S_CONNECT_RES);
  }

  @Test
  void connectNegotiatesCapabilities() throws Exception {
    // The values 3000, 1400 and 5 all differ, so each can be told apart where it comes back in the
    // answer.
    stack.send(7, WapStack.S_CONNECT_IND, WapStack.WSP,
        WapStack.connectInd(40007, 3000, 1400, 5, new String[] {"16 x-up-1"}, HEADERS));
    DataInputStream in = expect(7, WapStack.S_CONNECT_RES).in();
    in.readInt(); // original session id
    assertEquals(3000, in.readInt());
    assertEquals(1400, in.readInt());
    for (int i = 0; i < 4; i++)
      assertEquals(0, in.readInt(), "push, confirmed push, resume, ack");
    assertEquals(5, in.readInt(), "method transactions");
    // An unchecked int and 32 skipped bytes bring the stream to the two code page bytes.
    in.readInt();
    in.skipBytes(32); // extended methods
    assertEquals(1, in.readByte(), "default code page");
    assertEquals(16, in.readByte(), "x-up-1 code page");
  }

  @Test
  void methodInEmulationThenDisconnect() throws Exception {
    connect(8, 40008);
    stack.send(8, WapStack.S_METHOD_INVOKE_IND, WapStack.WSP,
        WapStack.methodInvokeInd(1, WapStack.GET, "http://127.0.0.1/x.wml", new byte[0], new byte[0]));
    // The invoke is first acknowledged by METHOD_INVOKE.res, and the result then follows as a
    // separate METHOD_RESULT.req carrying transaction id 1 and 0x20 as its status.
    expect(8, WapStack.S_METHOD_INVOKE_RES);
    DataInputStream in = expect(8, WapStack.S_METHOD_RESULT_REQ).in();
    assertEquals(1, in.readInt());
    assertEquals(0x20, in.readInt());
    stack.send(8, WapStack.S_METHOD_RESULT_CNF, WapStack.WSP, WapStack.methodResultCnf(1));
    // The result is confirmed before the disconnect; the 200 ms sleep gives the agent time to
    // remove session 8 before the second invoke arrives.
    stack.send(8, WapStack.S_DISCONNECT_IND, WapStack.WSP, WapStack.reason(0xE8));
    Thread.sleep(200);
    stack.send(8, WapStack.S_METHOD_INVOKE_IND, WapStack.WSP,
        WapStack.methodInvokeInd(2, WapStack.GET, "http://127.0.0.1/x.wml", new byte[0], new byte[0]));
    // Only one frame is examined: no frame within 500 ms, or a frame from another session, both
    // count as the invoke having been dropped.
    WapStack.Frame f = stack.receive(500);
    assertTrue(f == null || f.sessionId != 8, "a method on a closed session is dropped");
  }

  @Test
  void suspendAndResume() throws Exception {
    connect(9, 40009);
    stack.send(9, WapStack.S_SUSPEND_IND, WapStack.WSP, WapStack.reason(0));
    // The resume comes from a new client port after a suspend, and it must be answered on the same
    // session id 9.
    stack.send(9, WapStack.S_RESUME_IND, WapStack.WSP, WapStack.resumeInd(40010, HEADERS));
    expect(9, WapStack.S_RESUME_RES);
  }

  @Test
  void recoverWithoutStoredSessionIsRefused() throws Exception {
    // Unlike connect, this sends 0 as the second size, a single method transaction and no code
    // pages; the answer must be DISCONNECT.req carrying 229 followed by 0, not CONNECT.res.
    stack.send(10, WapStack.S_CONNECT_IND, WapStack.WSP, WapStack.connectInd(40011, 1400, 0, 1, new String[0], HEADERS));
    DataInputStream in = expect(10, WapStack.S_DISCONNECT_REQ).in();
    assertEquals(229, in.readInt());
    assertEquals(0, in.readInt(), "no redirect security");
  }

  /** The transactions of an aborted session are logged once, by the abort. */
  @Test
  void abortEndsTheSessionTransactions() throws Exception {
    HttpRequest req = HttpMessageManager.makeRequest(new HttpSessionFacade(null), 1);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    PrintStream old = System.err;
    // Standard error is swapped for an autoflushing buffer because the log lines are printed
    // there; the finally block restores it even when a store call throws.
    System.setErr(new PrintStream(err, true));
    try {
      // Transaction 9001 is stored twice, the second time tied to 4242; aborting 4242 must log it,
      // and the later done(9001) must not log it again.
      TransactionLog.store(9001, req, System.currentTimeMillis());
      TransactionLog.store(9001, 4242, null, "GET", req, "http://127.0.0.1/", null);
      TransactionLog.abort(4242);
      TransactionLog.done(9001);
    } finally {
      System.setErr(old);
    }
    // Splitting on " 799 " and subtracting one counts its occurrences, so exactly one logged line
    // may carry it; the whole output serves as the failure message.
    assertEquals(1, err.toString().split(" 799 ").length - 1, err.toString());
  }

  /** The WTLS CONNECT.res to a CONNECT.ind presenting the session id (or none), read up to the session id. */
  static DataInputStream wtlsConnect(int handle, byte[] id, int status) throws Exception {
    // WTLS frames travel on session 0, which is why expect is called with 0 here; the same 40012
    // is sent on every call.
    stack.send(0, WapStack.WTLS_CONNECT_IND, WapStack.WTLS, WapStack.wtlsConnectInd(handle, 40012, id));
    DataInputStream in = expect(0, WapStack.WTLS_CONNECT_RES).in();
    assertEquals(handle, in.readInt());
    assertEquals(status, in.readInt(), "0: new session, 1: resumed");
    // The 28 bytes between the status and the session id are skipped without being read.
    in.skipBytes(28);
    return in;
  }

  @Test
  void wtlsSessionIds() throws Exception {
    // A first connect with no id gets a new session, and its 8-byte id is kept for the third
    // connect.
    byte[] id = wtlsConnect(1, null, 0).readNBytes(8);

    // A 24-byte secret whose first byte is 42 is put in FastCache with 0x15, 8 and 60, and the key
    // it returns is presented as the session id; the answer must resume (status 1), and the stored
    // secret follows the 8-byte id.
    byte[] secret = new byte[24];
    secret[0] = 42;
    byte[] stored = FastCache.getInstance().getKey(0x15, 8, secret, 60);
    DataInputStream in = wtlsConnect(2, stored, 1);
    in.skipBytes(8);
    assertEquals(42, in.readByte());

    // the id given before, with no master secret stored for it: a new session, with none of the last secret
    in = wtlsConnect(3, id, 0);
    assertFalse(Arrays.equals(id, in.readNBytes(8)));
    assertArrayEquals(new byte[24], in.readNBytes(24));
  }

  /** The number of contexts, once it is the expected one or 2 s have passed. */
  static int contexts(int expected) throws InterruptedException {
    // Polls up to 40 times at 50 ms, about 2 s in all, because the count can still change after
    // the disconnect frame has been sent; it returns the last count so the caller's assertion
    // shows it.
    for (int i = 0; i < 40 && agent.getStatInfo()[0] != expected; i++)
      Thread.sleep(50);
    return agent.getStatInfo()[0];
  }

  @Test
  void commandsAndStatistics() throws Exception {
    connect(11, 40013);
    int contexts = agent.getStatInfo()[0];
    // Commands 0 and 1 take no arguments and only have to return; command 2 with 11 must
    // disconnect session 11 and lower the count by one, and command 3 must disconnect session 12
    // and bring the count to 0.
    agent.applCommand(0, new int[0], new String[0]);
    agent.applCommand(1, new int[0], new String[0]);
    agent.applCommand(2, new int[] {11}, new String[0]);
    expect(11, WapStack.S_DISCONNECT_REQ);
    assertEquals(contexts - 1, contexts(contexts - 1));
    connect(12, 40014);
    agent.applCommand(3, new int[0], new String[0]);
    expect(12, WapStack.S_DISCONNECT_REQ);
    assertEquals(0, contexts(0));
  }

  @Test
  void unknownPrimitiveAndWrongVersionAreDropped() throws Exception {
    connect(13, 40015);
    // Three frames the agent must ignore: an unknown primitive, a disconnect sent through the
    // five-argument send with a leading 2, and an empty frame on channel 0 and layer 5. If any of
    // them ended session 13, the invoke that follows would go unanswered.
    stack.send(13, 0x400299, WapStack.WSP, WapStack.reason(0));
    stack.send(2, 13, WapStack.S_DISCONNECT_IND, WapStack.WSP, WapStack.reason(0));
    stack.send(13, 0, 5, new byte[0]);
    // the session is still there and served
    stack.send(13, WapStack.S_METHOD_INVOKE_IND, WapStack.WSP,
        WapStack.methodInvokeInd(3, WapStack.GET, "http://127.0.0.1/", new byte[0], new byte[0]));
    expect(13, WapStack.S_METHOD_INVOKE_RES);
  }
}
