package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

import java.nio.charset.StandardCharsets;

/**
 * The three text encodings, by mode:
 *   0: Extension-media = *TEXT End-of-string
 *   1: Text-string = [Quote] *TEXT End-of-string (Quote, 0x7F, when the first octet is 0x80 or more)
 *   2: Quoted-string = <Octet 34> *TEXT End-of-string
 * Octets are taken as ISO-8859-1 characters.
 */
public class Text extends Syntax
{
  private static final int QUOTE = 0x7F;
  private static final int DQUOTE = 0x22;
  private int mode;
  private String val;

  public Text(int mode) {
    this.mode = mode;
  }

  /**
   * @return the offset after the end-of-string, or offset when the text does not start here or is
   *         not terminated
   */
  public int parse(byte[] data, int offset, int max) {
    if (offset >= max)
      return offset;
    int first = data[offset] & 0xFF;
    int start = offset;
    if (mode == 2) {
      if (first != DQUOTE)
        return offset;
      start++;
    } else if (mode == 1 && first == QUOTE) {
      start++;
    } else if (first < 0x20 || first >= 0x7F) {
      return offset;
    }
    for (int i = start; i < max; i++) {
      if (data[i] == 0) {
        val = new String(data, start, i - start, StandardCharsets.ISO_8859_1);
        return i + 1;
      }
    }
    return offset;
  }

  public String getVal() {
    return val;
  }

  public void build(Bytes b, String s) {
    build(b, s, false);
  }

  /**
   * @param unquote true to drop the double quotes around the value first
   */
  public void build(Bytes b, String s, boolean unquote) {
    if (s == null)
      s = "";
    if (unquote && s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
      s = s.substring(1, s.length() - 1);
    byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
    if (mode == 2)
      b.addByte((byte) DQUOTE);
    else if (mode == 1 && bytes.length > 0 && (bytes[0] & 0xFF) >= 0x80)
      b.addByte((byte) QUOTE);
    b.addByte(bytes);
    b.addByte((byte) 0);
  }
}
