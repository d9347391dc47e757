package com.caltarex.wspagent.utils;

/**
 * Base64 encoding and decoding.
 */
public class Base64 {

  /**
   * Encodes the bytes from off up to end (excluded).
   */
  public static String encodeBytes(byte[] b, int off, int end) {
    byte[] part = new byte[end - off];
    System.arraycopy(b, off, part, 0, part.length);
    return java.util.Base64.getEncoder().encodeToString(part);
  }

  public static byte[] decodeBytes(String s) {
    return java.util.Base64.getMimeDecoder().decode(s);
  }
}
