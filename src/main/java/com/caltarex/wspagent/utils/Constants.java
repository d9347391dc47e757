package com.caltarex.wspagent.utils;

/**
 * Constants shared by the WSP agent and its codec.
 */
public interface Constants {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  // request attribute holding the WSP encoding version of the request ("1.1" .. "1.5")
  public static final String WSP_ENCODING_VERSION = "WSP_ENCODING_VERSION";

  // request attributes marking an X-WAP.TOD (WAP 1.1) or X-Wap-Tod (WAP 1.3) request header
  public static final String X_WAP_TOD_11 = "X_WAP_TOD_11";
  public static final String X_WAP_TOD_13 = "X_WAP_TOD_13";
}
