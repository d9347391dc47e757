package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

/**
 * Value-length encoding/decoding.
 *   Value-length = Short-length | (Length-quote Length)
 *   Length-quote = <Octet 31>, Length = Uintvar-integer
 */
public class ValueLength extends Syntax
{
  private UintVar uintvar = new UintVar();
  private int val;

  /**
   * @return the offset after the length field, or offset when there is none
   */
  public int parse(byte[] data, int offset, int max) {
    if (offset >= max)
      return offset;
    int first = data[offset] & 0xFF;
    if (first < 31) {
      val = first;
      return offset + 1;
    }
    if (first == 31) {
      int end = uintvar.parse(data, offset + 1, max);
      if (end > offset + 1) {
        val = uintvar.getVal();
        return end;
      }
    }
    return offset;
  }

  public int getVal() {
    return val;
  }

  public void build(Bytes b, int len) {
    if (len < 31) {
      b.addByte((byte) len);
    } else {
      b.addByte((byte) 31);
      uintvar.build(b, len);
    }
  }
}
