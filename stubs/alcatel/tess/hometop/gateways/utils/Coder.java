// Stand-in for the Alcatel hometop gateway platform class of the same name: its "uuencode" is Base64.
package alcatel.tess.hometop.gateways.utils;

import java.util.Base64;

public class Coder {
  public static String uuencode(byte[] b) {
    return uuencode(b, 0, b.length);
  }

  public static String uuencode(String s) {
    return uuencode(s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
  }

  public static String uuencode(byte[] b, int off, int len) {
    byte[] part = new byte[len];
    System.arraycopy(b, off, part, 0, len);
    return Base64.getEncoder().encodeToString(part);
  }

  public static byte[] uudecodeInBytes(String s) {
    return Base64.getMimeDecoder().decode(s);
  }

  public static String uudecode(String s) {
    return new String(uudecodeInBytes(s), java.nio.charset.StandardCharsets.ISO_8859_1);
  }
}
