/*
 * Lowers a for loop to labels and jumps in this order: init, start label, condition test, body,
 * continue label, step, jump back to start, break label. The loop's continue and break labels sit
 * at the front of cont_break while the body is emitted, so nested break and continue statements
 * target this loop.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import java.util.LinkedList;

class StmtFor extends Stmt {
  private Expr init_expr;
  private Expr cond_expr;
  private Expr step_expr;
  private Stmt stmt;
  private LinkedList init;

  StmtFor(LinkedList init,
      Expr init_expr,
      Expr cond_expr,
      Expr step_expr,
      Stmt stmt,
      int first_line) {
    this.type = StmtType.STMT_FOR;
    this.first_line = this.last_line = first_line;

    this.init_expr = init_expr;
    this.cond_expr = cond_expr;
    this.step_expr = step_expr;
    this.stmt = stmt;
    this.init = init;
  }

  protected void linearize(Evaluator evaluator) {
    // The three labels take consecutive numbers from next_label. For example, if next_label is 5,
    // then start is 5, cont is 6 and break is 7, and next_label ends at 8.
    AsmIns l_start = evaluator.asm_ins_factory.asm_label(first_line, evaluator.next_label++);
    AsmIns l_cont = evaluator.asm_ins_factory.asm_label(first_line, evaluator.next_label++);
    AsmIns l_break = evaluator.asm_ins_factory.asm_label(first_line, evaluator.next_label++);
    ContBreak cb = new ContBreak(l_cont, l_break);

    // Inserting at index 0 makes this loop the innermost entry. It is removed again after the
    // break label.
    evaluator.cont_break.add(0, cb);

    // A declaration list takes precedence over init_expr. If both are null, no init code is
    // emitted.
    if (init != null)
      StmtVar.linearize_variable_init(evaluator, init);
    else if (init_expr != null) {
      init_expr.linearize(evaluator);
      // The init expression's value is not used, so it is popped.
      evaluator.asm_link(evaluator.asm_ins_factory.asm_ins(first_line, AsmIns.POP));
    }

    // start:
    evaluator.asm_link(l_start);

    // Without a condition there is no exit branch, so the loop leaves only through break or
    // return.
    if (cond_expr != null) {
      // test condition
      cond_expr.linearize(evaluator);
      // if false, jump to break
      evaluator.asm_link(evaluator.asm_ins_factory
          .asm_branch(first_line, AsmIns.TJUMP, l_break));
    }

    // do loop body
    stmt.linearize(evaluator);

    // continue:
    evaluator.asm_link(l_cont);
    // continue jumps to l_cont, which sits before the step, so the step still runs before the
    // condition is tested again.
    if (step_expr != null) {
      step_expr.linearize(evaluator);
      evaluator.asm_link(evaluator.asm_ins_factory.asm_ins(first_line, AsmIns.POP));
    }
    // rejump at start of loop
    evaluator.asm_link(evaluator.asm_ins_factory
        .asm_branch(last_line, AsmIns.JUMP, l_start));
    // break:
    evaluator.asm_link(l_break);
    evaluator.cont_break.removeFirst();
  }
}
