/*
 * Maps a Transfer-Encoding value to the header: code 0 becomes "chunked", any other code throws,
 * and a Token-text value passes through as it is.
 */
package com.caltarex.wspcodec;

/**
 * Transfer-Encoding header.
 *   Transfer-encoding-values = Chunked | Token-text ; Chunked = <Octet 128>
 */
class TransferEncoding extends Header {

  TransferEncoding(Parameter p, String hdr) {
    super(p, hdr);
  }

  @Override
  protected void parseValueEncoded(int val) {
    if (val != 0)
      throw new IllegalArgumentException("bad Transfer-Encoding code:" + val);
    builder.header(headerName, "chunked");
  }

  @Override
  protected void parseValueString(String val) {
    builder.header(headerName, val);
  }

}
