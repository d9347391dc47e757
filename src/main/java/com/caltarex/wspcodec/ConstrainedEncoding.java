/*
 * Parses a constrained-encoding value, trying a short integer first and then text; getVal returns
 * an Integer or a String accordingly.
 */
package com.caltarex.wspcodec;

class ConstrainedEncoding extends Syntax {

  ConstrainedEncoding() {
  }

  int parse(byte[] input, int offset, int len) throws IllegalArgumentException {
    int min = offset;
    // When neither form consumes bytes, the returned offset equals the start and val keeps its
    // previous result.
    if ((offset = shint.parse(input, offset, len)) > min) {
      val = new Integer(shint.getVal());
    } else if ((offset = txt.parse(input, offset, len)) > min) {
      val = txt.getVal();
    }
    return offset;
  }

  Object getVal() {
    return val;
  }

  private Text txt = new Text(0);

  private ShortInt shint = new ShortInt();

  private Object val;

  // for testing purpose
  public static void main(String[] args) throws Exception {
    ConstrainedEncoding cn = new ConstrainedEncoding();
    byte[] input = {(byte) 0xff};
    int offs = 0;
    offs = cn.parse(input, offs, input.length);
    System.out.println("offset=" + offs + ", value=" + cn.getVal());
  }

}
