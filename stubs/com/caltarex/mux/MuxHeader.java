// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: a frame's header.
package com.caltarex.mux;

public class MuxHeader {
  protected int version;

  public MuxHeader(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }
}
