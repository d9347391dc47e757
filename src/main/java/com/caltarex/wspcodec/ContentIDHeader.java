package com.caltarex.wspcodec;

/**
 * Content-ID header, whose string value is passed through unchanged.
 */
class ContentIDHeader extends Header {

  public ContentIDHeader(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueString(String val) {
    builder.header(headerName, val);
  }

}
