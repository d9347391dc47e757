/*
 * Decodes a binary Cache-Control header value into text and adds it to the inherited builder:
 * parseValueEncoded handles the one-octet short form, and parseValueData handles the data form,
 * whose directive may carry a delta-seconds integer.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.utils.Constants;

class CacheControl extends Header implements Constants {

  CacheControl(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    // The directive octet follows the first tokLen bytes; if that position is at or past len,
    // there is no directive to read.
    int offs = offset + tokLen;
    if (offs >= len) {
      throw new IllegalArgumentException("bad Cache-Control encoding at offset " + offs);
    }
    String ccontrol = null;
    int code = Utils.getUnsigned(input[offs]);
    switch (code) {
      case 128:
        ccontrol = "no-cache";
        break;
      case 130:
        ccontrol = "max-age";
        break;
      case 132:
        ccontrol = "min-fresh";
        break;
      case 131:
        ccontrol = "max-stale";
        break;
      default:
        throw new IllegalArgumentException("bad cache control directive: " + code
          + " at offset "
          + offs);
    }
    offs++;
    // These three directives take a delta-seconds argument, and parse must move the offset forward
    // or no integer was present; for example, code 130 with a parsed value of 3600 gives
    // "max-age=3600".
    if (ccontrol == "max-age" || ccontrol == "min-fresh" || ccontrol == "max-stale") {
      int min = offs;
      if ((offs = integer.parse(input, offs, len)) == min) {
        throw new IllegalArgumentException("cannot get delta sec param at offset " + min);
      }
      ccontrol += ("=" + integer.getVal());
    }
    builder.header("Cache-Control", ccontrol);
  }

  @Override
  protected void parseValueEncoded(int data) {
    // The value has lost its high bit, so adding 128 restores the code; for example, 1 gives 129,
    // "no-store". Codes 130 and 132 have no case here and throw.
    switch (data + 128) {
      case 128:
        builder.header("Cache-Control", "no-cache");
        break;
      case 129:
        builder.header("Cache-Control", "no-store");
        break;
      case 131:
        builder.header("Cache-Control", "max-stale");
        break;
      case 133:
        builder.header("Cache-Control", "only-if-cached");
        break;
      case 134:
        builder.header("Cache-Control", "public");
        break;
      case 135:
        builder.header("Cache-Control", "private");
        break;
      case 136:
        builder.header("Cache-Control", "no-transform");
        break;
      case 137:
        builder.header("Cache-Control", "must-revalidate");
        break;
      case 138:
        builder.header("Cache-Control", "proxy-revalidate");
        break;
      default:
        throw new IllegalArgumentException("bad CacheControl encoding");
    }
  }

  /**
   * Parser for the delta-seconds argument used by parseValueData.
   */
  private Int integer = new Int();

}
