/*
 * Integer pool entry that linearize writes in the smallest size that holds it.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class BcConstantInt extends BcConstant {

  BcConstantInt(int v_int, short type) {
    this.v_int = v_int;
    this.type = type;
  }

  protected int v_int;
}
