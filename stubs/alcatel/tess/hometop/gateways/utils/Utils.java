// Stand-in for the Alcatel hometop gateway platform class of the same name: byte and string helpers.
package alcatel.tess.hometop.gateways.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {
  public static int getUnsigned(byte b) {
    return b & 0xff;
  }

  public static String dumpByteArray(String title, byte[] b) {
    return dumpByteArray(title, b, b.length);
  }

  /** A hex dump, 16 bytes a line, with the printable characters beside. */
  public static String dumpByteArray(String title, byte[] b, int len) {
    StringBuilder sb = new StringBuilder(title).append(" (").append(len).append(" bytes)");
    for (int i = 0; i < len; i += 16) {
      sb.append('\n');
      StringBuilder chars = new StringBuilder();
      for (int j = i; j < i + 16; j++) {
        if (j < len) {
          sb.append(String.format("%02X ", b[j] & 0xff));
          chars.append(b[j] >= 0x20 && b[j] < 0x7f ? (char) b[j] : '.');
        } else {
          sb.append("   ");
        }
      }
      sb.append(' ').append(chars);
    }
    return sb.toString();
  }

  public static String toASCIILowerCase(String s) {
    if (s == null)
      return null;
    char[] c = s.toCharArray();
    for (int i = 0; i < c.length; i++)
      if (c[i] >= 'A' && c[i] <= 'Z')
        c[i] += 'a' - 'A';
    return new String(c);
  }

  /** Writes the bytes of a hex string (blanks and line breaks ignored) to out. */
  public static void parseHexaString(String hex, OutputStream out) throws IOException {
    int hi = -1;
    for (int i = 0; i < hex.length(); i++) {
      int d = Character.digit(hex.charAt(i), 16);
      if (d < 0) {
        if (Character.isWhitespace(hex.charAt(i)))
          continue;
        throw new IOException("invalid hexadecimal character '" + hex.charAt(i) + "' at index " + i);
      }
      if (hi < 0) {
        hi = d;
      } else {
        out.write((hi << 4) | d);
        hi = -1;
      }
    }
    if (hi >= 0)
      throw new IOException("odd number of hexadecimal digits");
  }

  /** The stack trace of t as a string. */
  public static String parse(Throwable t) {
    StringWriter sw = new StringWriter();
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static String removeSpaces(String s) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
      if (!Character.isWhitespace(s.charAt(i)))
        sb.append(s.charAt(i));
    return sb.toString();
  }

  /** The big-endian int at off. */
  public static int getValue(byte[] b, int off) {
    return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
  }

  /** A URL for a WML page: its characters outside printable ASCII, and the WML specials, as %XX of UTF-8. */
  public static String encodeWmlUrl(String url) {
    StringBuilder sb = new StringBuilder();
    for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
      int c = b & 0xff;
      if (c <= 0x20 || c >= 0x7f || "\"<>$'".indexOf(c) >= 0)
        sb.append(String.format("%%%02X", c));
      else
        sb.append((char) c);
    }
    return sb.toString();
  }
}
