/*
 * Float pool entry; linearize writes v_float only when type is plain CONST_TYPE_FLOAT32.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class BcConstantFloat extends BcConstant {

  BcConstantFloat(float v_float, short type) {
    this.v_float = v_float;
    this.type = type;
  }

  protected float v_float;
}
