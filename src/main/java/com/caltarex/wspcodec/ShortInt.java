/*
 * Reads and writes Short-integers: a value from 0 to 127 in one octet with its top bit set.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

/**
 * Short-integer encoding/decoding.
 *   Short-integer = OCTET ; integers 0-127 encoded with the most significant bit set
 */
public class ShortInt extends Syntax
{
  private int val;

  public int parse(byte[] data, int offset, int max) {
    // A clear top bit means there is no Short-integer here: the offset comes back unchanged and
    // val keeps its old value. 0x85 decodes to 5.
    if (offset >= max || (data[offset] & 0x80) == 0)
      return offset;
    val = data[offset] & 0x7F;
    return offset + 1;
  }

  public int getVal() {
    return val;
  }

  public void build(Bytes b, int v) {
    if (v < 0 || v > 127)
      throw new IllegalArgumentException("short integer out of range: " + v);
    b.addByte((byte) (v | 0x80));
  }
}
