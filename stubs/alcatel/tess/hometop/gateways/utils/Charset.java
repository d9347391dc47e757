// Stand-in for the Alcatel hometop gateway platform class of the same name.
package alcatel.tess.hometop.gateways.utils;

import java.io.UnsupportedEncodingException;

public class Charset {
  public static byte[] makeBytes(String s, String enc) throws UnsupportedEncodingException {
    return s.getBytes(enc);
  }

  /** Bytes taken as ISO-8859-1. */
  public static String makeString(byte[] b, int off, int len) {
    return new String(b, off, len, java.nio.charset.StandardCharsets.ISO_8859_1);
  }
}
