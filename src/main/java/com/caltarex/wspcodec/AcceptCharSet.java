/*
 * Decodes an Accept-Charset header into the builder. The data form tries a numeric charset code
 * looked up in the WSP charset table, falls back to a token, and then reads an optional Q-value as
 * a q parameter. Encoded and string forms add the header directly. Unknown charset codes are
 * logged and skipped rather than thrown.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;

class AcceptCharSet extends Header {

  AcceptCharSet(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int offs = offset + tokLen;
    int newpos;
    // The token is tried only when the charset step consumed nothing; if both leave the offset
    // unchanged, the value is logged and dropped.
    if ((newpos = wellKnownCharSet(input, offs, len)) == offs
      && (newpos = tokenText(input, offs, len)) == offs) {
      Logger.log(
          this,
          1,
          "failed to parse unknown charset code at offset: " + offs);
      return;
    }
    qValue(input, newpos, len);
  }

  protected int wellKnownCharSet(byte[] input, int offset, int len) {
    int min = offset;
    String val = null;
    if ((offset = integer.parse(input, offset, len)) > min) {
      val = WSPUtils.getCharSet(new Integer(integer.getValInt()));
      if (val == null) {
        Logger.log(this, 1, "failed to parse unknown charset code: " + integer.getValInt());
        // Returns the advanced offset even when the code is unknown, so the caller skips the token
        // fallback and no header is added.
        return offset;
      }
      builder.header("Accept-Charset", val);
    }
    return offset;
  }

  protected int tokenText(byte[] input, int offset, int len) {
    int min = offset;
    if ((offset = token.parse(input, offset, len)) > min) {
      builder.header("Accept-Charset", token.getVal());
    }
    return offset;
  }

  protected int qValue(byte[] input, int offset, int len) {
    int min = offset;
    if (offset >= len) return offset;
    if ((offset = qval.parse(input, offset, len)) > min) {
      builder.headerParam("Accept-Charset", "q", String.valueOf(qval.getVal()));
    }
    return offset;
  }

  @Override
  protected void parseValueEncoded(int ctt) {
    String val = WSPUtils.getCharSet(new Integer(ctt));
    if (val == null) {
      Logger.log(this, 1, "failed to parse unknown charset code: " + ctt);
      return;
    }
    builder.header("Accept-Charset", val);
  }

  @Override
  protected void parseValueString(String value) {
    builder.header("Accept-Charset", value);
  }

  private QValue qval = new QValue();

  private Int integer = new Int();

  private Token token = new Token();

}
