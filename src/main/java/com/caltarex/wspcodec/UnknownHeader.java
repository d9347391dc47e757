package com.caltarex.wspcodec;

/**
 * A header that is not decoded: Header.parse skips its value.
 */
class UnknownHeader extends Header {

  UnknownHeader(Parameter p, String hdr) {
    super(p, hdr);
  }

  @Override
  protected void parseValueData(byte[] data, int startOffset, int endOffset, int lengthSize) {
  }

  @Override
  protected void parseValueEncoded(int val) {
  }

  @Override
  protected void parseValueString(String val) {
  }

}
