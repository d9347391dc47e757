/*
 * Holds two assembler instruction references, l_cont and l_break, set together.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ContBreak {

  ContBreak(AsmIns l_cont, AsmIns l_break) {
    this.l_cont = l_cont;
    this.l_break = l_break;
  }

  protected AsmIns l_cont;
  protected AsmIns l_break;
}
