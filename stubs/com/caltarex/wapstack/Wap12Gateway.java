// Stand-in for a WAP 1.2 gateway, for the tries of the WAP 1.2 probes: connection-oriented WSP over
// WTP class 2 on UDP (127.0.0.1). It answers each WTP Invoke with a Result: a WSP Connect with a
// ConnectReply (a new session id), a WSP Get with the Reply of the page fetched from its URL; other
// methods get 501. Acks are taken silently; the Result is not retransmitted, nor segmented.
// Arguments: PORT (9201 for the probes).
package com.caltarex.wapstack;

import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.wspcodec.Text;
import com.caltarex.wspcodec.UintVar;
import com.caltarex.wspcodec.WSPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;

public class Wap12Gateway extends Thread {
  private final DatagramSocket socket;
  private int sessions;

  public Wap12Gateway(int port) throws IOException {
    socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    setDaemon(true);
  }

  public int getPort() {
    return socket.getLocalPort();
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

  /** The WSP Reply of a Get: the page's status, content type and body. */
  static void get(String url, Bytes out) {
    int status;
    String type;
    byte[] body;
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      status = c.getResponseCode();
      type = c.getContentType() == null ? "application/octet-stream" : c.getContentType().split(";")[0].trim();
      try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
        body = in == null ? new byte[0] : in.readAllBytes();
      }
    } catch (IOException e) {
      System.out.println("WAP 1.2 gateway: " + url + ": " + e);
      status = 502;
      type = "text/plain";
      body = e.toString().getBytes();
    }
    System.out.println("WAP 1.2 gateway: Get " + url + ": " + status + " " + type + ", " + body.length + " bytes");
    int wspStatus = WSPUtils.getStatusCode(status);
    out.addByte(0x04);
    out.addByte(wspStatus < 0 ? 0x60 : wspStatus);
    Bytes headers = new Bytes();
    int code = WSPUtils.getContentTypeCode(type);
    if (code >= 0)
      headers.addByte(0x80 | code);
    else
      new Text(1).build(headers, type);
    new UintVar().build(out, headers.getLength());
    out.addByte(headers.getBytes(), 0, headers.getLength());
    out.addByte(body);
  }

  public void run() {
    byte[] buf = new byte[65536];
    while (!socket.isClosed()) {
      try {
        DatagramPacket in = new DatagramPacket(buf, buf.length);
        socket.receive(in);
        byte[] p = Arrays.copyOf(buf, in.getLength());
        // WTP header: PDU type in bits 3-6 of the first octet (1: Invoke), then the TID; WSP from octet 4
        if (p.length < 5 || ((p[0] >> 3) & 0x0f) != 1)
          continue;
        Bytes out = new Bytes();
        out.addByte(0x16);   // Result, GTR and TTR set: one packet
        out.addByte(p[1] ^ 0x80);
        out.addByte(p[2]);
        int pdu = p[4] & 0xff;
        if (pdu == 0x01) {
          int sid = ++sessions;
          System.out.println("WAP 1.2 gateway: Connect, session " + sid);
          out.addByte(0x02);
          new UintVar().build(out, sid);
          out.addByte(0);      // no capabilities
          out.addByte(0);      // no headers
        } else if (pdu == 0x40) {
          UintVar len = new UintVar();
          int off = len.parse(p, 5, p.length);
          get(new String(p, off, Math.min(len.getVal(), p.length - off), "ISO-8859-1"), out);
        } else {
          out.addByte(0x04);
          out.addByte(0x61);   // 501 Not Implemented
          out.addByte(0);
        }
        socket.send(new DatagramPacket(out.getBytes(), out.getLength(), in.getSocketAddress()));
      } catch (IOException e) {
        if (!socket.isClosed())
          System.out.println("WAP 1.2 gateway: " + e);
      }
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: Wap12Gateway PORT");
      System.exit(2);
    }
    Wap12Gateway gw = new Wap12Gateway(Integer.parseInt(args[0]));
    System.out.println("WAP 1.2 gateway on 127.0.0.1:" + gw.getPort());
    gw.run();
  }
}
