/*
 * Decodes a one-octet length from 0 to 30; any larger octet leaves the offset unchanged and val as
 * it was.
 */
package com.caltarex.wspcodec;

/**
 * Short-length decoding.
 *   Short-length = <Any octet 0-30>
 */
class ShortLength extends Syntax
{
  private int val;

  int parse(byte[] data, int offset, int max) {
    if (offset >= max || (data[offset] & 0xFF) > 30)
      return offset;
    val = data[offset];
    return offset + 1;
  }

  int getVal() {
    return val;
  }
}
