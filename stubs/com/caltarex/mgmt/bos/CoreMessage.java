// Stand-in for the Caltarex management platform: a message to an application.
package com.caltarex.mgmt.bos;

public class CoreMessage {
  private final Object source;
  private final int[] data;

  public CoreMessage(Object source, int[] data) {
    this.source = source;
    this.data = data;
  }

  public int[] getData() {
    return data;
  }
}
