/*
 * Writes a Bearer-Indication as its decimal value: the encoded form uses the code itself, and the
 * data form uses an integer parsed from the given offset, throwing when none is found.
 */
package com.caltarex.wspcodec;

class BearerIndication extends Header {

  BearerIndication(Parameter p, String hdr) {
    super(p, hdr);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int min = offset;
    if ((offset = integer.parse(input, offset, len)) > min) {
      builder.header(headerName, integer.getVal().toString());
    } else {
      throw new IllegalArgumentException("bad Bearer-indication at offset " + min);
    }
  }

  @Override
  protected void parseValueEncoded(int data) {
    builder.header(headerName, String.valueOf(data));
  }

  private Int integer = new Int();

}
