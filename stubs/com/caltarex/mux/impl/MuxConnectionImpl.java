// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: a TCP connection. A frame is, big-endian:
// version (1 byte, 3), session id (8), channel id (4), flags (4), payload length (4), payload.
package com.caltarex.mux.impl;

import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHandler;
import com.caltarex.mux.MuxHeader;
import com.caltarex.mux.MuxHeaderV3;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public class MuxConnectionImpl implements MuxConnection {
  private static int keepAlive;
  private final Socket socket;
  private final MuxHandler handler;
  private final DataOutputStream out;
  private Object[] attributes;

  /** Keep-alive interval in milliseconds; above 0, the sockets use TCP keep-alive. */
  public static void init(int keepAliveMs) {
    keepAlive = keepAliveMs;
  }

  MuxConnectionImpl(Socket socket, MuxHandler handler) throws IOException {
    this.socket = socket;
    this.handler = handler;
    socket.setKeepAlive(keepAlive > 0);
    out = new DataOutputStream(socket.getOutputStream());
  }

  /** Writes one frame. */
  public static void writeFrame(DataOutputStream out, int version, long sessionId, int channelId, int flags,
      byte[] data, int off, int len) throws IOException {
    synchronized (out) {
      out.writeByte(version);
      out.writeLong(sessionId);
      out.writeInt(channelId);
      out.writeInt(flags);
      out.writeInt(len);
      out.write(data, off, len);
      out.flush();
    }
  }

  /**
   * Reads one frame: its header (a MuxHeaderV3 for version 3) in hdr[0] and its payload.
   *
   * @return the payload, or null at the end of the stream
   */
  public static byte[] readFrame(DataInputStream in, MuxHeader[] hdr) throws IOException {
    int version;
    try {
      version = in.readUnsignedByte();
    } catch (EOFException e) {
      return null;
    }
    long sessionId = in.readLong();
    int channelId = in.readInt();
    int flags = in.readInt();
    int len = in.readInt();
    if (len < 0)
      throw new IOException("bad frame length " + len);
    byte[] data = new byte[len];
    in.readFully(data);
    if (version == 3) {
      MuxHeaderV3 h = new MuxHeaderV3();
      h.set(sessionId, channelId, flags);
      hdr[0] = h;
    } else {
      hdr[0] = new MuxHeader(version);
    }
    return data;
  }

  void start() {
    handler.muxOpened(this);
    Thread reader = new Thread(() -> {
      try {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        MuxHeader[] hdr = new MuxHeader[1];
        byte[] data;
        while ((data = readFrame(in, hdr)) != null)
          handler.muxData(this, hdr[0], data, 0, data.length);
      } catch (IOException e) {
        handler.getTracer().logInfo("mux connection " + this + " ended: " + e);
      } finally {
        disconnect();
        handler.muxClosed(this);
      }
    }, "mux " + socket.getRemoteSocketAddress());
    reader.setDaemon(true);
    reader.start();
  }

  public void setAttributes(Object[] attributes) {
    this.attributes = attributes;
  }

  public Object[] getAttributes() {
    return attributes;
  }

  public boolean sendMuxData(MuxHeader header, byte[] data, int off, int len, boolean copy) {
    MuxHeaderV3 h = (MuxHeaderV3) header;
    try {
      writeFrame(out, h.getVersion(), h.getSessionId(), h.getChannelId(), h.getFlags(), data, off, len);
      return true;
    } catch (IOException e) {
      handler.getTracer().logNotice("cannot send on mux connection " + this, e);
      return false;
    }
  }

  public void disconnect() {
    try {
      socket.close();
    } catch (IOException e) {
      // closed already
    }
  }

  public String toString() {
    return "MuxConnection[" + socket.getRemoteSocketAddress() + "]";
  }
}
