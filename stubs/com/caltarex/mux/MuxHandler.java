// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: the application side of the connections.
package com.caltarex.mux;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.utils.Traces;

public abstract class MuxHandler {
  private final int appId;
  private final String appName;
  private final String instance;

  public MuxHandler(int appId, String appName, String instance, Object arg) {
    this.appId = appId;
    this.appName = appName;
    this.instance = instance;
  }

  public abstract void muxOpened(MuxConnection cnx);

  public abstract void muxClosed(MuxConnection cnx);

  public abstract void muxData(MuxConnection cnx, MuxHeader hdr, byte[] data, int off, int len);

  public abstract int[] getCounters();

  public abstract int getMajorVersion();

  public abstract int getMinorVersion();

  public Tracer getTracer() {
    return Traces.def;
  }
}
