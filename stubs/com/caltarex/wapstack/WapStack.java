// Stand-in for a WAP stack (WTP/WTLS/WDP side of the gateway): it listens on 127.0.0.1 for the agent's
// mux connection, sends the primitives a stack sends (payloads as the agent's wsp, wsl and wtls classes
// encode and decode them) and hands back the frames the agent answers.
package com.caltarex.wapstack;

import com.caltarex.mux.MuxHeader;
import com.caltarex.mux.MuxHeaderV3;
import com.caltarex.mux.impl.MuxConnectionImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class WapStack implements Closeable {
  // mux flags
  public static final int WSP = 0, WSL = 1, WTLS = 2, ANNOUNCE = 3;

  // primitive codes (channel ids)
  public static final int S_CONNECT_IND = 0x400203, S_CONNECT_RES = 0x400103;
  public static final int S_DISCONNECT_IND = 0x400204, S_DISCONNECT_REQ = 0x400104;
  public static final int S_SUSPEND_IND = 0x400205, S_RESUME_IND = 0x400206, S_RESUME_RES = 0x400105;
  public static final int S_METHOD_INVOKE_IND = 0x400207, S_METHOD_INVOKE_RES = 0x400106;
  public static final int S_METHOD_RESULT_REQ = 0x400107, S_METHOD_RESULT_CNF = 0x400208;
  public static final int S_METHOD_ABORT_IND = 0x400209;
  public static final int S_UNIT_METHOD_INVOKE_IND = 0x410202, S_UNIT_METHOD_RESULT_REQ = 0x410102;
  public static final int WTLS_CONNECT_IND = 0x500100, WTLS_CONNECT_RES = 0x500200;

  // WSP methods
  public static final int GET = 0x40, POST = 0x60;

  /** 127.0.0.1 as the agent's classes read an address: its first octet in the low byte. */
  public static final int LOCALHOST = 0x0100007F;

  /** A frame from the agent. */
  public static class Frame {
    public final int version;
    public final long sessionId;
    public final int channelId;
    public final int flags;
    public final byte[] data;

    Frame(MuxHeader h, byte[] data) {
      version = h.getVersion();
      MuxHeaderV3 v3 = h instanceof MuxHeaderV3 ? (MuxHeaderV3) h : new MuxHeaderV3();
      sessionId = v3.getSessionId();
      channelId = v3.getChannelId();
      flags = v3.getFlags();
      this.data = data;
    }

    /** The payload, to read. */
    public DataInputStream in() {
      return new DataInputStream(new ByteArrayInputStream(data));
    }

    public String toString() {
      return "frame[session=" + sessionId + " channel=0x" + Integer.toHexString(channelId) + " flags=" + flags
        + " " + data.length + " bytes]";
    }
  }

  private final ServerSocket server;
  private Socket socket;
  private DataInputStream in;
  private DataOutputStream out;

  /** Listens on 127.0.0.1, on a free port. */
  public WapStack() throws IOException {
    server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return server.getLocalPort();
  }

  /**
   * Waits for the agent's connection and its announce frame.
   *
   * @return the agent's instance name
   */
  public String accept(int timeoutMs) throws IOException {
    server.setSoTimeout(timeoutMs);
    socket = server.accept();
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(socket.getOutputStream());
    Frame f = receive(timeoutMs);
    if (f == null || (f.flags & 7) != ANNOUNCE)
      throw new IOException("no announce from the agent: " + f);
    return f.in().readUTF();
  }

  /** Sends a frame of the given version. */
  public void send(int version, long sessionId, int channelId, int flags, byte[] payload) throws IOException {
    MuxConnectionImpl.writeFrame(out, version, sessionId, channelId, flags, payload, 0, payload.length);
  }

  /** Sends a version 3 frame. */
  public void send(long sessionId, int channelId, int flags, byte[] payload) throws IOException {
    send(3, sessionId, channelId, flags, payload);
  }

  /** The next frame from the agent, or null when none comes in time (or the agent closed). */
  public Frame receive(int timeoutMs) throws IOException {
    socket.setSoTimeout(timeoutMs);
    MuxHeader[] h = new MuxHeader[1];
    try {
      byte[] data = MuxConnectionImpl.readFrame(in, h);
      return data == null ? null : new Frame(h[0], data);
    } catch (SocketTimeoutException e) {
      return null;
    }
  }

  public void close() throws IOException {
    if (socket != null)
      socket.close();
    server.close();
  }

  // payloads of the primitives a stack sends

  private interface Writer {
    void write(DataOutputStream d) throws IOException;
  }

  private static byte[] payload(Writer w) {
    try {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      w.write(new DataOutputStream(b));
      return b.toByteArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * S-Connect.ind from 127.0.0.1:clientPort to port 9201, with the SDU sizes (a client SDU of 0 asks to
   * recover a stored session), the method transactions offered, the header code pages offered
   * ("code name" entries) and the client's WSP headers.
   */
  public static byte[] connectInd(int clientPort, int serverSdu, int clientSdu, int methodTx, String[] codePages,
      byte[] clientHeaders) {
    return payload(d -> {
      d.writeInt(LOCALHOST);
      d.writeInt(9201);
      d.writeInt(LOCALHOST);
      d.writeInt(clientPort);
      d.writeInt(0); // bearer: IPv4
      d.writeInt(serverSdu);
      d.writeInt(clientSdu);
      d.writeInt(0); // confirmed push
      d.writeInt(0); // push
      d.writeInt(0); // session resume
      d.writeInt(0); // acknowledgement headers
      d.writeInt(methodTx);
      d.writeInt(0); // push transactions
      d.writeInt(0); // extended methods
      int pagesLen = 0;
      for (String p : codePages)
        pagesLen += p.substring(p.indexOf(' ') + 1).length() + 5; // as the agent counts them
      d.writeInt(pagesLen);
      d.writeInt(0); // aliases
      d.writeInt(clientHeaders.length);
      for (String p : codePages) {
        d.writeByte(Integer.parseInt(p.substring(0, p.indexOf(' '))));
        d.write(p.substring(p.indexOf(' ') + 1).getBytes(StandardCharsets.ISO_8859_1));
        d.writeByte(0);
      }
      d.write(clientHeaders);
    });
  }

  /** S-MethodInvoke.ind: the transaction, the method (GET, POST...), the URI, WSP headers and body. */
  public static byte[] methodInvokeInd(int tid, int method, String uri, byte[] headers, byte[] body) {
    return payload(d -> {
      d.writeInt(tid);
      d.writeInt(method);
      d.writeInt(uri.length());
      d.writeInt(headers.length);
      d.writeInt(body.length);
      d.write(uri.getBytes(StandardCharsets.ISO_8859_1));
      d.write(headers);
      d.write(body);
    });
  }

  /** S-MethodResult.cnf: the phone got the result. */
  public static byte[] methodResultCnf(int tid) {
    return payload(d -> d.writeInt(tid));
  }

  /** S-MethodAbort.ind. */
  public static byte[] methodAbortInd(int tid, int reason) {
    return payload(d -> {
      d.writeInt(tid);
      d.writeInt(reason);
    });
  }

  /** S-Disconnect.ind or S-Suspend.ind: the reason. */
  public static byte[] reason(int reason) {
    return payload(d -> d.writeInt(reason));
  }

  /** S-Resume.ind: the new client port and the client's headers. */
  public static byte[] resumeInd(int clientPort, byte[] clientHeaders) {
    return payload(d -> {
      d.writeInt(LOCALHOST);
      d.writeInt(9201);
      d.writeInt(LOCALHOST);
      d.writeInt(clientPort);
      d.writeInt(0);
      d.write(clientHeaders);
    });
  }

  /** S-Unit-MethodInvoke.ind, connectionless, from 127.0.0.1:clientPort to port 9200. */
  public static byte[] unitMethodInvokeInd(int clientPort, int tid, int method, String uri, byte[] headers, byte[] body) {
    return payload(d -> {
      d.writeInt(LOCALHOST);
      d.writeInt(9200);
      d.writeInt(LOCALHOST);
      d.writeInt(clientPort);
      d.write(methodInvokeInd(tid, method, uri, headers, body));
    });
  }

  /** WTLS CONNECT.ind from 127.0.0.1:clientPort to port 9203, with the session id to resume, or null. */
  public static byte[] wtlsConnectInd(int handle, int clientPort, byte[] sessionId) {
    return payload(d -> {
      d.writeInt(handle);
      d.writeInt(0);
      d.writeInt(LOCALHOST);
      d.writeInt(9203);
      d.writeInt(LOCALHOST);
      d.writeInt(clientPort);
      d.writeInt(2); // transaction class
      d.writeInt(0);
      d.writeInt(sessionId == null ? 0 : 1);
      if (sessionId != null)
        d.write(sessionId, 0, 8);
    });
  }
}
