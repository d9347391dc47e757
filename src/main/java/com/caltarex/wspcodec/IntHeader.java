/*
 * Decodes headers whose value is an integer: a length-prefixed value goes through Int and is
 * written as a decimal string.
 */
package com.caltarex.wspcodec;

class IntHeader extends Header 
{
  IntHeader(Parameter p, String headerName) {
    super(p, headerName);
  }
   
  protected void parseValueData(byte[] data, int startOffset, int endOffset, int lengthSize) {
    int offset;
    if ((offset = integer.parse(data, startOffset, endOffset)) > startOffset) {
      builder.header(headerName, integer.getVal().toString());
    } else {
      throw new IllegalArgumentException("bad " + headerName + " encoding" + " at offset " + startOffset);
    }
  }
  
  /**
   * A one-byte encoded value is written directly, so 0x85 yields "5".
   */
  protected void parseValueEncoded(int val) {
    builder.header(headerName, String.valueOf(val));
  }
  
  private Int integer = new Int();
}
