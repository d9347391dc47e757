/*
 * Reads and writes Token-text: a run of token characters ended by a zero octet.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

import java.nio.charset.StandardCharsets;

/**
 * Token-text encoding/decoding (RFC 2616 token characters, then End-of-string).
 */
class Token extends Syntax
{
  private static final String SEPARATORS = "()<>@,;:\\\"/[]?={} \t";
  private String val;

  /**
   * Accepts printable ASCII other than space and the separators; tab and control codes fail the
   * range test.
   */
  static boolean isTokenChar(int c) {
    return c > 0x20 && c < 0x7F && SEPARATORS.indexOf(c) < 0;
  }

  int parse(byte[] data, int offset, int max) {
    for (int i = offset; i < max; i++) {
      if (data[i] == 0) {
        // An empty token is refused, and the offset is returned unchanged.
        if (i == offset)
          return offset;
        val = new String(data, offset, i - offset, StandardCharsets.ISO_8859_1);
        return i + 1;
      }
      if (!isTokenChar(data[i] & 0xFF))
        return offset;
    }
    // A run that reaches max without a zero octet also fails.
    return offset;
  }

  String getVal() {
    return val;
  }

  void build(Bytes b, String s) {
    b.addByte(s.getBytes(StandardCharsets.ISO_8859_1));
    b.addByte((byte) 0);
  }
}
