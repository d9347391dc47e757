/*
 * Copies a string Content-Base value into the builder under the name ContentBase.
 */
package com.caltarex.wspcodec;

class ContentBase extends Header {

  ContentBase(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueString(String val) {
    builder.header("ContentBase", val);
  }

}
