/*
 * Base for constant pool entries; type holds a BcConstantType code.
 */
package com.caltarex.wspagent.wmlscript.compiler;

abstract class BcConstant {
  protected short type;
}
