/*
 * String pool entry; v_string is null when the type is the empty-string code.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class BcConstantString extends BcConstant {

  BcConstantString(String v_string, short type) {
    this.v_string = v_string;
    this.type = type;
  }

  protected String v_string;
}
