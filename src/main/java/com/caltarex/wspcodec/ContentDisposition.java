/*
 * Decodes a disposition header value from either a known code or token text, adds it under
 * headerName, then reads the parameters that follow.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Utils;

class ContentDisposition extends Header {

  ContentDisposition(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int offs = offset + tokLen;
    if (offs >= len) {
      throw new IllegalArgumentException("bad " + headerName + " encoding at offset " + offs);
    }
    int code = Utils.getUnsigned(input[offs]);
    offs++;
    int min = offs;
    // For example, 0x81 adds "Attachment"; any other octet is the first character of a token text.
    switch (code) {
      case FORM_DATA:
        builder.header(headerName, FORM_DATA_S);
        break;
      case ATTACHMENT:
        builder.header(headerName, ATTACHMENT_S);
        break;
      case INLINE:
        builder.header(headerName, INLINE_S);
        break;
      default:
        // a token-text: its first octet is not a code
        offs = min = offs - 1;
        // The offset steps back one octet so the token includes the octet just read, and tok.parse
        // must advance past it.
        if ((offs = tok.parse(input, offs, len)) <= min) {
          throw new IllegalArgumentException("cannot parse content-disposition at offset " + offs);
        }
        builder.header(headerName, tok.getVal());
    }
    if (offs < len) {
      int newoffs = 0;  
      // Each pass reads one parameter; the loop stops at the end of input or when a pass consumes
      // nothing, so it cannot spin.
      do {
        newoffs = offs;
        offs = paramParser.parse(builder, headerName, input, offs, len);
      } while (offs > newoffs && offs < len);
    }
  }

  private Token tok = new Token();

  protected final static int FORM_DATA = 0x80;

  protected final static int ATTACHMENT = 0x81;

  protected final static int INLINE = 0x82;

  protected final static String FORM_DATA_S = "Form-data";

  protected final static String ATTACHMENT_S = "Attachment";

  protected final static String INLINE_S = "Inline";

}
