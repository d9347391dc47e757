// Stand-in for the Caltarex proxylet API of the gateway platform: a proxylet whose counters the management reads.
package com.caltarex.proxylet.mgmt;

public interface Monitorable {
  public int[] getCounters();

  public int getMajorVersion();

  public int getMinorVersion();

  public void commandEvent(CommandEvent event);
}
