/*
 * Decodes an Accept-Language value as text or a numeric language code, where code 0 means any
 * language and becomes "*". In the data form, an optional Q-value follows and is added as a q
 * parameter.
 */
package com.caltarex.wspcodec;

class AcceptLanguage extends Header {

  AcceptLanguage(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int offs = offset + tokLen;
    int start = offs;
    // Text is tried before an integer; if neither consumes bytes, the value is rejected with an
    // exception.
    if ((offs = txt.parse(input, offs, len)) > start) {
      builder.header("Accept-Language", txt.getVal());
    } else if ((offs = integer.parse(input, offs, len)) > start) {
      parseValueEncoded(integer.getVal().intValue());
    } else {
      throw new IllegalArgumentException("bad AcceptLanguage encoding at offset " + start);
    }
    // The Q-value is read only when bytes remain after the language.
    if (offs < len) {
      int min = offs;
      if ((offs = qval.parse(input, offs, len)) > min) {
        builder.headerParam("Accept-Language", "q", String.valueOf(qval.getVal()));
      }
    }
  }

  @Override
  protected void parseValueEncoded(int code) {
    if (code == ANY_LANGUAGE) {
      builder.header("Accept-Language", "*");
    } else {
      String lang = WSPUtils.getLanguage(new Integer(code));
      if (lang == null) {
        throw new IllegalArgumentException("bad charset code: " + code);
      }
      builder.header("Accept-Language", lang);
    }
  }

  @Override
  protected void parseValueString(String value) {
    builder.header("Accept-Language", value);
  }

  Int integer = new Int();

  Text txt = new Text(1);

  QValue qval = new QValue();

  private final static int ANY_LANGUAGE = 0x00;

}
