/*
 * Lowers a while loop to a test label, the condition, a branch to the end label, the body, and a
 * jump back. The test label also serves as the continue target, so continue re-evaluates the
 * condition.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class StmtWhile extends Stmt {
  private Expr expr;
  private Stmt stmt;

  protected StmtWhile(Expr expr, Stmt stmt, int first_line) {
    this.type = StmtType.STMT_WHILE;
    this.first_line = this.last_line = first_line;
    this.expr = expr;
    this.stmt = stmt;
  }

  protected void linearize(Evaluator evaluator) {

    AsmIns l_test = evaluator.asm_ins_factory.asm_label(first_line, evaluator.next_label++);
    // The end label's line comes from the body's last_line, not from this statement's own lines.
    AsmIns l_end = evaluator.asm_ins_factory
        .asm_label(stmt.last_line, evaluator.next_label++);
    ContBreak cb = new ContBreak(l_test, l_end);

    // This entry is pushed to the front so the body's break and continue resolve to l_end and
    // l_test. It is popped once l_end is linked.
    evaluator.cont_break.add(0, cb);

    // test label
    evaluator.asm_link(l_test);

    // test expression
    expr.linearize(evaluator);

    // conditional jump to end
    evaluator.asm_link(evaluator.asm_ins_factory
        .asm_branch(first_line, AsmIns.TJUMP, l_end));

    // execute loop body
    stmt.linearize(evaluator);

    // jump to beginning
    evaluator.asm_link(evaluator.asm_ins_factory
        .asm_branch(last_line, AsmIns.JUMP, l_test));

    // end of loop
    evaluator.asm_link(l_end);

    evaluator.cont_break.removeFirst();
  }

}
