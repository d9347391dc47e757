/*
 * Decodes a Content-Language value as text or a language code. Code 0 becomes "*", other codes are
 * looked up in the WSP language table, and unknown ones throw.
 */
package com.caltarex.wspcodec;

class ContentLanguage extends Header {

  ContentLanguage(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int min = offset;
    // The data form reads a long integer starting at offset itself, and an empty read throws.
    if ((offset = lint.parse(input, min, len)) > min) {
      getLang(lint.getVal().intValue());
    } else {
      throw new IllegalArgumentException("bad " + headerName + " encoding at offset " + min);
    }
  }

  @Override
  protected void parseValueEncoded(int data) {
    getLang(data);
  }

  @Override
  protected void parseValueString(String val) {
    builder.header(headerName, val);
  }

  private void getLang(int data) {
    if (data == 0) {
      builder.header(headerName, "*");
    } else {
      String lang = WSPUtils.getLanguage(new Integer(data));
      if (lang == null) {
        throw new IllegalArgumentException("unknown language code: " + data);
      }
      builder.header(headerName, lang);
    }
  }
 
  private LongInt lint = new LongInt();

}
