/*
 * Decodes and encodes a Text-value by trying, in order, the No-value octet 0, a Token-text, and
 * then a Quoted-string.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

/**
 * Text-value encoding/decoding.
 *   Text-value = No-value | Token-text | Quoted-string
 */
class TextValue extends Syntax
{
  private Token token = new Token();
  private Text qtxt = new Text(2);
  private String val;

  int parse(byte[] data, int offset, int max) {
    if (offset < max && data[offset] == 0) {
      val = "";
      return offset + 1;
    }
    int end;
    if ((end = token.parse(data, offset, max)) > offset)
      val = token.getVal();
    else if ((end = qtxt.parse(data, offset, max)) > offset)
      val = qtxt.getVal();
    // When neither form matches, end equals offset and val keeps its previous value.
    return end;
  }

  String getVal() {
    return val;
  }

  void build(Bytes b, String s) {
    if (s == null || s.length() == 0) {
      b.addByte((byte) 0);
      return;
    }
    // A single non-token character, such as the space in "a b", switches to the quoted form; any
    // surrounding quotes are dropped first.
    for (int i = 0; i < s.length(); i++) {
      if (!Token.isTokenChar(s.charAt(i))) {
        qtxt.build(b, s, true);
        return;
      }
    }
    token.build(b, s);
  }
}
