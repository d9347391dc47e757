/*
 * Decodes Accept-Ranges: code 0 becomes none, 1 becomes bytes, other codes throw, and string
 * values are copied unchanged into the builder.
 */
package com.caltarex.wspcodec;

class AcceptRange extends Header {

  AcceptRange(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueEncoded(int gt) {
    switch (gt) {
      case NONE:
        builder.header("Accept-Ranges", "none");
        break;
      case BYTES:
        builder.header("Accept-Ranges", "bytes");
        break;
      default:
        throw new IllegalArgumentException("unknown AcceptRange value:" + gt);
    }
  }

  @Override
  protected void parseValueString(String val) {
    builder.header("Accept-Ranges", val);
  }

  private static final int NONE = 0x00;

  private static final int BYTES = 0x01;
}
