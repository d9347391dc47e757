/*
 * Maps an Accept-Encoding value to a header under the configured name: codes 0, 1 and 2 become
 * gzip, compress and deflate, strings pass through unchanged, and any other code throws.
 */
package com.caltarex.wspcodec;

class AcceptEncoding extends Header {

  AcceptEncoding(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueEncoded(int gt) {
    switch (gt) {
      case GZIP:
        builder.header(headerName, "gzip");
        break;
      case COMPRESS:
        builder.header(headerName, "compress");
        break;
      case DEFLATE:
        builder.header(headerName, "deflate");
        break;
      default:
        throw new IllegalArgumentException("unknown Accept-Encoded value:" + gt);
    }
  }

  @Override
  protected void parseValueString(String val) {
    builder.header(headerName, val);
  }

  private Token token = new Token();

  private static final int GZIP = 0x00;

  private static final int COMPRESS = 0x01;

  private static final int DEFLATE = 0x02;
}
