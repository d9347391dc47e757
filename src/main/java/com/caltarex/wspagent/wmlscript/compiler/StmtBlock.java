/*
 * A braced statement list whose linearization is the in-order linearization of every contained
 * statement.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import java.util.LinkedList;
import java.util.ListIterator;

class StmtBlock extends Stmt {
  protected LinkedList block;

  protected StmtBlock(LinkedList block, int first_line) {
    this.type = StmtType.STMT_BLOCK;
    // The block records only its starting line, so last_line equals first_line.
    this.first_line = this.last_line = first_line;
    this.block = block;
  }

  protected void linearize(Evaluator evaluator) {
    // Order matters: each statement emits into the same evaluator in source order.
    for (ListIterator it = block.listIterator(); it.hasNext();)
      ((Stmt) it.next()).linearize(evaluator);
  }
}
