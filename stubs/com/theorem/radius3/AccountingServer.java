// Stand-in for a RADIUS accounting server (RFC 2866), for the tries of the RADIUS probes: on 127.0.0.1,
// it checks each Accounting-Request's authenticator against the shared secret, prints its attributes,
// and answers an Accounting-Response; requests with a wrong authenticator are dropped.
// Arguments: PORT SECRET.
package com.theorem.radius3;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AccountingServer extends Thread {
  private final DatagramSocket socket;
  private final byte[] secret;

  public AccountingServer(int port, String secret) throws IOException {
    socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    this.secret = secret.getBytes(StandardCharsets.UTF_8);
    setDaemon(true);
  }

  public int getPort() {
    return socket.getLocalPort();
  }

  /** The attributes, one "type=value" a line; a value is shown as text when it is printable. */
  static String attributes(byte[] p, int off, int end) {
    StringBuilder s = new StringBuilder();
    while (off + 2 <= end && (p[off + 1] & 0xff) >= 2) {
      int type = p[off] & 0xff, len = p[off + 1] & 0xff;
      byte[] v = Arrays.copyOfRange(p, off + 2, Math.min(off + len, end));
      String text = new String(v, StandardCharsets.ISO_8859_1);
      s.append("  ").append(type).append('=');
      if (type == 26 && v.length >= 4)
        s.append("vendor ").append(((v[0] & 0xff) << 24) | ((v[1] & 0xff) << 16) | ((v[2] & 0xff) << 8) | (v[3] & 0xff))
         .append('\n').append(attributes(v, 4, v.length).replace("  ", "    "));
      else
        s.append(text.matches("[\\x20-\\x7e]+") ? text : new java.math.BigInteger(1, v).toString(16)).append('\n');
      off += len;
    }
    return s.toString();
  }

  public void run() {
    byte[] buf = new byte[4096];
    while (!socket.isClosed()) {
      try {
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        socket.receive(in);
        byte[] p = Arrays.copyOf(buf, in.getLength());
        int len = p.length < 20 ? 0 : ((p[2] & 0xff) << 8) | (p[3] & 0xff);
        if (len < 20 || len > p.length || p[0] != PacketType.ACCOUNTING_REQUEST) {
          System.out.println("RADIUS server: dropped a packet that is not an Accounting-Request");
          continue;
        }
        p = Arrays.copyOf(p, len);
        byte[] auth = Arrays.copyOfRange(p, 4, 20);
        if (!Arrays.equals(auth, RADIUSClient.authenticator(p, new byte[16], secret))) {
          System.out.println("RADIUS server: dropped an Accounting-Request with a wrong authenticator");
          continue;
        }
        System.out.print("RADIUS server: Accounting-Request id " + (p[1] & 0xff) + "\n" + attributes(p, 20, len));
        byte[] answer = RADIUSClient.packet(PacketType.ACCOUNTING_RESPONSE, p[1] & 0xff, auth, new byte[0], secret);
        socket.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
      } catch (IOException e) {
        if (!socket.isClosed())
          System.out.println("RADIUS server: " + e);
      }
    }
  }

  /** Closes the socket and waits for the server's thread, which frees the port only once it leaves receive. */
  public void close() {
    socket.close();
    try {
      join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: AccountingServer PORT SECRET");
      System.exit(2);
    }
    AccountingServer server = new AccountingServer(Integer.parseInt(args[0]), args[1]);
    System.out.println("RADIUS accounting server on 127.0.0.1:" + server.getPort());
    server.run();
  }
}
