/*
 * Decodes a WSP Range value into an HTTP "bytes=" header on the builder. It reads the kind octet
 * after the length prefix and then one or two uintvars.
 */
package com.caltarex.wspcodec;

/**
 * Range header.
 *   Range-value = Value-length (Byte-range-spec | Suffix-byte-range-spec)
 *   Byte-range-spec = <Octet 128> First-byte-pos [Last-byte-pos]
 *   Suffix-byte-range-spec = <Octet 129> Suffix-length
 */
class Range extends Header {

  private UintVar uintvar = new UintVar();

  Range(Parameter p, String hdr) {
    super(p, hdr);
  }

  @Override
  protected void parseValueData(byte[] data, int startOffset, int endOffset, int lengthSize) {
    int off = startOffset + lengthSize;
    // -1 marks a missing octet, so the check below rejects an empty value.
    int kind = off < endOffset ? data[off] & 0xFF : -1;
    int next = uintvar.parse(data, off + 1, endOffset);
    if ((kind != 0x80 && kind != 0x81) || next == off + 1)
      throw new IllegalArgumentException("bad range encoding at offset " + off);
    if (kind == 0x81) {
      builder.header(headerName, "bytes=-" + uintvar.getVal());
      return;
    }
    String value = "bytes=" + uintvar.getVal() + "-";
    // The first position has already been read before this second parse overwrites the shared
    // uintvar. For example, 0x80 0x00 0x63 gives "bytes=0-99", and with no last position the
    // result is "bytes=0-".
    if (next < endOffset && uintvar.parse(data, next, endOffset) > next)
      value += uintvar.getVal();
    builder.header(headerName, value);
  }

}
