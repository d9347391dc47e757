package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

/**
 * Uintvar encoding/decoding: up to 5 octets of 7 bits each, most significant first, the
 * continue bit (0x80) set on every octet but the last.
 */
public class UintVar extends Syntax
{
  private int val;

  /**
   * @return the offset after the uintvar, or offset when it is malformed or truncated
   */
  public int parse(byte[] data, int offset, int max) {
    long v = 0;
    for (int i = offset; i < max && i < offset + 5; i++) {
      v = (v << 7) | (data[i] & 0x7F);
      if ((data[i] & 0x80) == 0) {
        if (v > Integer.MAX_VALUE)
          return offset;
        val = (int) v;
        return i + 1;
      }
    }
    return offset;
  }

  public int getVal() {
    return val;
  }

  public void build(Bytes b, int v) {
    build(b, (long) v);
  }

  public void build(Bytes b, long v) {
    if (v < 0 || v > 0xFFFFFFFFL)
      throw new IllegalArgumentException("uintvar out of range: " + v);
    int shift = 28;
    while (shift > 0 && (v >> shift) == 0)
      shift -= 7;
    for (; shift > 0; shift -= 7)
      b.addByte((byte) (((v >> shift) & 0x7F) | 0x80));
    b.addByte((byte) (v & 0x7F));
  }
}
