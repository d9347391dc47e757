// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: opens the connections to the stacks.
package com.caltarex.mux.impl;

import alcatel.tess.hometop.gateways.tracer.Tracer;

import com.caltarex.mux.MuxHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MuxConnectionImplFactory {
  /**
   * Connects to the stack at addr:port (host is the stack's host name), tells the handler the
   * connection opened, then hands it each frame received.
   *
   * @return false when the stack cannot be reached
   */
  public static boolean newMuxConnectionImpl(int appId, String appName, String host, String stackInstance,
      String addr, int port, MuxHandler handler, Object arg, Tracer tracer) {
    Socket socket = new Socket();
    try {
      socket.connect(new InetSocketAddress(addr, port), 10000);
      new MuxConnectionImpl(socket, handler).start();
      return true;
    } catch (IOException e) {
      tracer.logWarn("cannot connect to " + stackInstance + " at " + addr + ":" + port + ": " + e);
      return false;
    }
  }
}
