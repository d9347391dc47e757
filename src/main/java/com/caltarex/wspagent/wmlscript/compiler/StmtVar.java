/*
 * A variable declaration statement holding a list of Variable entries, each of which emits its own
 * initialization, in declaration order, into the evaluator.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import java.util.LinkedList;
import java.util.ListIterator;

class StmtVar extends Stmt {
  protected LinkedList var;

  StmtVar(LinkedList var, int first_line, int last_line) {
    this.var = var;
    this.type = StmtType.STMT_VARIABLE;
    this.last_line = last_line;
    this.first_line = first_line;
  }

  /**
   * Static so the same per-variable loop can be run on any list of Variable objects, not only this
   * statement's own.
   */
  static void linearize_variable_init(Evaluator evaluator, LinkedList var) {

    for (ListIterator it = var.listIterator(); it.hasNext();)
      ((Variable) it.next()).linearize(evaluator);
  }

  public void linearize(Evaluator evaluator) {
    linearize_variable_init(evaluator, var);
  }
}
