// Stand-in for the Theorem RADIUS client library (com.theorem.radius3): a RADIUS accounting client
// (RFC 2866) over UDP. The request's authenticator is MD5(code, id, length, 16 zero bytes, attributes,
// secret); the answer is taken only when its authenticator is MD5(code, id, length, request
// authenticator, attributes, secret).
package com.theorem.radius3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class RADIUSClient {
  private final DatagramSocket socket;
  private final byte[] secret;
  private int id;
  private boolean debug;
  private String error = "";

  public RADIUSClient(String host, int port, String secret, int timeout) throws SocketException, UnknownHostException {
    InetAddress address = InetAddress.getByName(host);
    this.secret = secret.getBytes(StandardCharsets.UTF_8);
    socket = new DatagramSocket();
    socket.setSoTimeout(timeout);
    socket.connect(address, port);
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /** Forgets the last error; the next request gets a new identifier. */
  public void reset() {
    error = "";
    id = (id + 1) & 0xff;
  }

  public String getErrorString() {
    return error;
  }

  /** MD5 of the packet with the given authenticator in place, followed by the secret. */
  static byte[] authenticator(byte[] packet, byte[] auth, byte[] secret) {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(packet, 0, 4);
      md5.update(auth);
      md5.update(packet, 20, packet.length - 20);
      return md5.digest(secret);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A packet: code, identifier, length, authenticator (computed with auth in its place), attributes. */
  static byte[] packet(int code, int id, byte[] auth, byte[] attributes, byte[] secret) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int len = 20 + attributes.length;
    out.write(code);
    out.write(id);
    out.write(len >> 8);
    out.write(len);
    out.writeBytes(new byte[16]);
    out.writeBytes(attributes);
    byte[] p = out.toByteArray();
    System.arraycopy(authenticator(p, auth, secret), 0, p, 4, 16);
    return p;
  }

  /**
   * Sends an Accounting-Request with the attributes and waits for the answer.
   *
   * @return the answer's code (5: Accounting-Response), or 0 when the answer is not valid
   * @throws IOException when nothing answers in time
   */
  public int accounting(AttributeList attributes) throws IOException {
    byte[] request = packet(PacketType.ACCOUNTING_REQUEST, id, new byte[16], attributes.getBytes(), secret);
    if (debug)
      System.out.println("RADIUS: sending Accounting-Request id " + id + ", " + request.length + " bytes");
    socket.send(new DatagramPacket(request, request.length));
    byte[] buf = new byte[4096];
    DatagramPacket answer = new DatagramPacket(buf, buf.length);
    socket.receive(answer);
    int len = answer.getLength() < 20 ? 0 : ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
    if (len < 20 || len > answer.getLength()) {
      error = "Malformed answer";
      return 0;
    }
    byte[] reply = Arrays.copyOf(buf, len);
    if ((reply[1] & 0xff) != id) {
      error = "Answer to another request (id " + (reply[1] & 0xff) + ")";
      return 0;
    }
    if (!Arrays.equals(Arrays.copyOfRange(reply, 4, 20), authenticator(reply, Arrays.copyOfRange(request, 4, 20), secret))) {
      error = "Bad response authenticator (shared secret?)";
      return 0;
    }
    return reply[0] & 0xff;
  }
}
