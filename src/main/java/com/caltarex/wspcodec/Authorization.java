/*
 * Decodes an authorization value in one of two forms. One is Basic credentials, passed with the
 * proxy flag to builder.authorization. The other is a token auth scheme followed by its
 * parameters, written as a header.
 */
package com.caltarex.wspcodec;

class Authorization extends Header {

  Authorization(Parameter p, String hdrName, boolean proxy) {
    super(p, hdrName);
    this.proxy = proxy;
  }

  @Override
  protected void parseValueData(byte[] input, int offset, int len, int tokLen) {
    int offs = offset + tokLen;
    int end;
    // Basic is tried first; it returns the offset unchanged when the first byte is not 0x80, and
    // the scheme parser then runs from the same start.
    if ((end = parseBasic(input, offs, len)) <= offs
      && (end = parseAuthScheme(input, offs, len)) == offs) {
      throw new IllegalArgumentException("bad Auth encoding at offset " + end);
    }
  }

  private final int parseBasic(byte[] input, int offset, int len) {
    if (offset < len && input[offset] == BASIC) {
      offset++;
      int min = offset;
      // Both the user id and the password must be present as text, else an exception is thrown.
      if ((offset = txt.parse(input, offset, len)) == min) {
        throw new IllegalArgumentException("cannot find basic user id at offset " + min);
      }
      String username = txt.getVal();
      min = offset;
      if ((offset = txt.parse(input, offset, len)) == min) {
        throw new IllegalArgumentException("cannot find basic user password at offset " + min);
      }
      String passwd = txt.getVal();
      builder.authorization(proxy, username, passwd);
    }
    return offset;
  }

  private final int parseAuthScheme(byte[] input, int offset, int len) {
    int min = offset;
    if ((offset = tok.parse(input, offset, len)) == min) {
      throw new IllegalArgumentException("cannot find auth schem param at offset " + min);
    }
    // The scheme is added with a trailing space before any parameters are parsed.
    builder.header(headerName, tok.getVal() + " ");
    if (offset >= len) return offset;
    int newoffs = 0;
    do {
      newoffs = offset;
      offset = paramParser.parse(builder, headerName, input, offset, len);
    } while (offset > newoffs && offset < len);
    return offset;
  }

  private Text txt = new Text(1);

  private Token tok = new Token();

  private static final byte BASIC = (byte) 0x80;

  private boolean proxy = false;

}
