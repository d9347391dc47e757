/*
 * Decodes an Accept header value into the shared builder. Encoded and string forms become the
 * header directly. The data form reads a media range (an integer content-type code or text) with
 * its parameters, then an optional Q-value marker with more parameters. Each parse step takes a
 * start offset and returns the offset after what it consumed, so an unchanged offset means nothing
 * was read.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Utils;

class Accept extends Header {

  Accept(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int offs = offset + tokLen;
    int min = offs;
    // An unknown numeric media code returns the start offset, so it ends here and is logged, not
    // thrown; input that is neither integer nor text throws inside parseMediaRange.
    if ((offs = parseMediaRange(input, offs, len)) == min) {
      Logger.log(this, 3, "cannot parse media range at offset=" + min);
      return;
    }
    parseAcceptParameters(input, offs, len);
  }

  @Override
  protected void parseValueEncoded(int ctt) {
    String val = WSPUtils.getContentType(ctt);
    if (val == null) {
      throw new IllegalArgumentException("bad accept constrained encoded code: (" + ctt + ")");
    }
    builder.header("Accept", val);
  }

  @Override
  protected void parseValueString(String value) {
    builder.header("Accept", value);
  }

  private int parseMediaRange(byte[] input, int offset, int len) {
    String value = null;
    int min = offset;
    if ((offset = integer.parse(input, offset, len)) > min) {
      int ctt = integer.getVal().intValue();
      if ((value = WSPUtils.getContentType(ctt)) == null) {
        Logger.log(this, 3, "bad media code:" + ctt + " at offset " + min);
        return min;
      }
    } else if ((offset = txt.parse(input, offset, len)) > min) {
      value = txt.getVal();
    } else {
      throw new IllegalArgumentException("cannot parse well known media at offset " + offset);
    }
    builder.header("Accept", value);
    int newoffs = 0;
    // Parameters repeat until a pass consumes nothing or the input ends.
    do {
      newoffs = offset;
      offset = paramParser.parse(builder, "Accept", input, offset, len);
    } while (offset > newoffs && offset < len);
    return offset;
  }

  private int parseAcceptParameters(byte[] input, int offset, int len) {
    if (offset >= len) return offset;
    int min = offset;
    // A 0x80 byte marks a Q-value; it is stepped over and must be followed by a parsable Q-value,
    // else an exception is thrown.
    if (Utils.getUnsigned(input[offset]) == Q_TOKEN) {
      offset++;
      min = offset;
      if ((offset = qval.parse(input, offset, len)) == min) {
        throw new IllegalArgumentException("cannot get Qvalue at offset " + min);
      }
      builder.headerParam("Accept", "q", String.valueOf(qval.getVal()));
    }
    return paramParser.parse(builder, "Accept", input, offset, len);
  }

  private Int integer = new Int();

  private Text txt = new Text(0);

  private QValue qval = new QValue();

  private static final int Q_TOKEN = 0x80;
}
