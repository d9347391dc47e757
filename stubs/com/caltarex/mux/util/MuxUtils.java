// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: the flags of a data frame (carried as they are here).
package com.caltarex.mux.util;

public class MuxUtils {
  public static int encodeMuxDataFlags(int flags) {
    return flags;
  }

  public static int decodeMuxDataFlags(int flags) {
    return flags;
  }
}
