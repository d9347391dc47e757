// Stand-in for the Caltarex management platform: reports to the management, and sends messages to
// the applications; here the application is the server of this process.
package com.caltarex.mgmt.reporter;

import alcatel.tess.hometop.gateways.mgmt.client.MonitorableServer;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mgmt.bos.CoreMessage;

public class Reporter {
  private static MonitorableServer server;

  public Reporter(MonitorableServer s) {
    server = s;
  }

  /** The session database. */
  public FastCache getDbHandle() {
    return FastCache.getInstance();
  }

  /**
   * Sends a command to the application "NAME/INSTANCE/": here the server of this process, whose
   * applCommand gets the command and the message's data as its ids.
   */
  public static void sendApplicationMessage(String dest, int cmd, boolean wait, Object arg, CoreMessage msg) {
    String own = server.getMonParams().getApplName() + "/" + server.getMonParams().getApplInstance() + "/";
    if (!own.equals(dest))
      throw new IllegalArgumentException("unknown application " + dest);
    server.applCommand(cmd, msg.getData(), new String[0]);
  }
}
