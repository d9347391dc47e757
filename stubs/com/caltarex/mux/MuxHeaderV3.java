// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: the version 3 header: session id, channel id, flags.
package com.caltarex.mux;

public class MuxHeaderV3 extends MuxHeader {
  private long sessionId;
  private int channelId;
  private int flags;

  public MuxHeaderV3() {
    super(3);
  }

  public void set(long sessionId, int channelId, int flags) {
    this.sessionId = sessionId;
    this.channelId = channelId;
    this.flags = flags;
  }

  public long getSessionId() { return sessionId; }
  public int getChannelId() { return channelId; }
  public int getFlags() { return flags; }

  public String toString() {
    return "[v" + version + " session=" + sessionId + " channel=0x" + Integer.toHexString(channelId) + " flags=" + flags + "]";
  }
}
