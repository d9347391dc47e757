package com.caltarex.wspcodec;

/**
 * A header whose string value is passed through unchanged (Content-ID, From, Host, User-Agent...).
 */
public class TextHeader extends Header {

  public TextHeader(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueString(String val) {
    builder.header(headerName, val);
  }

}
