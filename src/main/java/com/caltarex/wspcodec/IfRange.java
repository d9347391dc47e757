/*
 * Decodes the If-Range header: a length-prefixed value is read as a WSP date, and a plain string
 * is passed through as the entity tag.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.wspagent.utils.Constants;

class IfRange extends DateHeader implements Constants 
{
  IfRange(Parameter p) {
    super(p, "If-Range");
  }
    
  /*
    If-Range = Date-value | Entity-tag
    Entity-tag = Text
   */
  protected void parseValueData(byte[] data, int startOffset, int endOffset, int lengthSize) {
    int offset;
    // Succeeds only if the date parser advances past startOffset; the decoded date is logged at
    // level 3.
    if ((offset = dt.parse(data, startOffset, endOffset)) > startOffset) {
      builder.header(headerName, dt.getVal());
      if (Logger.isEnabled(3)) Logger.log(this, 3, "decoded if-range date at offset " + startOffset + ": " + dt.getVal());
    } else {
      throw new IllegalArgumentException("bad " + headerName + " encoding" + " at offset " + startOffset);
    }
  }
  
  protected void parseValueString(String val) {
    builder.header("If-Range", val);
  }
  
  private WSPDate dt = new WSPDate();
}
