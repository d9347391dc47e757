/*
 * Decodes one WSP-encoded header value and hands the result to an HTTP builder. The final parse
 * method reads the first byte to choose a length-prefixed data form, a one-byte encoded form or a
 * text form, then calls the matching protected hook, which subclasses override; hooks left alone
 * throw.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.utils.Constants;

public abstract class Header
  implements Constants 
{
  
  public Header(Parameter paramParser, String headerName) {
    this.paramParser = paramParser;
    this.headerName = headerName;
  }

  public void setOpCode(int code) {
    opcode = code;
  }
  
  public String getName() {
    return headerName;
  }

  /**
   * Returns the offset past the value, or the given offset unchanged when it is at or past the
   * array end; builder and bodyLength go into fields first because the hooks read them.
   */
  public final int parse(HTTPBuilderIF builder, byte[] data, int offset, int bodyLength) {
    if (offset >= data.length)
      return offset;
    this.builder = builder;
    this.bodyLength = bodyLength;
    int val = Utils.getUnsigned(data[offset]);
    int startOffset = offset;
    
    // content is available in a value
    if (val < 31) { // short-length
      // Length byte 3 at offset 10 gives range 10 to 14; the range starts at the length byte, so
      // lengthSize 1 says how much to skip.
      parseValueData(data, offset, offset + val + 1, 1);
      offset += val + 1;
    } else if (val == 31) { // long length
      // A uintvar that does not advance is rejected; lengthSize is its byte count.
      startOffset = ++offset;
      int endOffset;
      if ((endOffset = uintvar.parse(data, offset, data.length)) == offset)
        throw new IllegalArgumentException("bad uintvar found at offset " + startOffset);
      parseValueData(data, startOffset, endOffset + uintvar.getVal(), endOffset - offset);
      offset = endOffset + uintvar.getVal();
    } else if (val > 127) { // short-customized-value
      // Byte 0x85 gives encoded value 5.
      parseValueEncoded(val - 128);
      offset += 1;
    } else { // "regular" string-value
      if ((offset = qtxt.parse(data, offset, data.length)) > startOffset) {
        parseValueString(qtxt.getVal());
      } else if ((offset = txt.parse(data, offset, data.length)) > startOffset) {
        parseValueString(txt.getVal());
      } else {
        throw new IllegalArgumentException("bad text found at offset " + offset);
      }
    }

    return offset;
  }

  public void parse(HTTPBuilderIF builder, String val) {
    this.builder = builder;
    this.builder.header(headerName, val);
  }

  protected void parseValueData(byte[] data, int startOffset, int endOffset, int lengthSize) {
    throw new IllegalArgumentException("cannot decode value data for " + headerName + " at offset " + startOffset);
  }
  
  protected void parseValueEncoded(int val) {
    throw new IllegalArgumentException("cannot decode encoded value for " + headerName);
  }

  protected void parseValueString(String val) {
    throw new IllegalArgumentException("cannot decode string value for " + headerName);
  }

  protected HTTPBuilderIF builder;
  private UintVar uintvar = new UintVar();
  private Text txt = new Text(1);
  private Text qtxt = new Text(2);
  protected Parameter paramParser;
  protected String headerName;
  protected int bodyLength;
  protected int opcode = -1;
}
