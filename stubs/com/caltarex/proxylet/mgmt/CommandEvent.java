// Stand-in for the Caltarex proxylet API of the gateway platform: a command of the management to a monitorable proxylet.
package com.caltarex.proxylet.mgmt;

public class CommandEvent {
  private final int id;

  public CommandEvent(int id) {
    this.id = id;
  }

  public int getCommandId() {
    return id;
  }
}
