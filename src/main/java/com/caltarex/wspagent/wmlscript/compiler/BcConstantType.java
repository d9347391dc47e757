/*
 * Codes stored in BcConstant.type; ByteCode.linearize maps each to a tag byte, and all four float
 * codes share one tag.
 */
package com.caltarex.wspagent.wmlscript.compiler;

public interface BcConstantType {
  short CONST_TYPE_INT                  = 1;
  short CONST_TYPE_FLOAT32              = 2;
  short CONST_TYPE_FLOAT32_NAN          = 3;
  short CONST_TYPE_FLOAT32_POSITIVE_INF = 4;
  short CONST_TYPE_FLOAT32_NEGATIVE_INF = 5;
  short CONST_TYPE_UTF8_STRING          = 6;
  short CONST_TYPE_EMPTY_STRING         = 7;
}
