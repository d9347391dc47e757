/*
 * Decodes a Connection header: strings pass through, and the only accepted code is 0, since 0 +
 * 128 equals 0x80, which gives close.
 */
package com.caltarex.wspcodec;

class Connection extends Header {

  Connection(Parameter p, String hdr) {
    super(p, hdr);
  }

  @Override
  protected void parseValueEncoded(int data) {
    if (data + 128 == CLOSE_CODE) {
      builder.header("Connection", "close");
    } else {
      throw new IllegalArgumentException("bad Connection encoding code:" + data);
    }
  }

  @Override
  protected void parseValueString(String value) {
    builder.header("Connection", value);
  }

  private final static int CLOSE_CODE = 0x80;

}
