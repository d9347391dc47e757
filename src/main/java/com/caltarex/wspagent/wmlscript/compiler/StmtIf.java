package com.caltarex.wspagent.wmlscript.compiler;

class StmtIf extends Stmt {
  private Expr expr;
  private Stmt s_then;
  private Stmt s_else;

  protected StmtIf(Expr expr, Stmt s_then, Stmt s_else, int first_line) {
    this.type = StmtType.STMT_IF;
    this.first_line = this.last_line = first_line;

    this.expr = expr;
    this.s_then = s_then;
    this.s_else = s_else;

    // The condition is required. s_then is linearized unconditionally and must be non-null; s_else
    // may be null.
    if (expr == null)
      throw new CompilerException("null expr in if statement");
  }

  protected void linearize(Evaluator evaluator) {

    // "else" label of statement
    AsmIns l_else = evaluator.asm_ins_factory
        .asm_label((s_else !=
                null) ? s_else.last_line : last_line,
            evaluator.next_label++);

    // "end" label of statement
    AsmIns l_end = evaluator.asm_ins_factory.asm_label(last_line, evaluator.next_label++);

    expr.linearize(evaluator);

    // if false jump to else
    evaluator.asm_link(evaluator.asm_ins_factory
        .asm_branch(first_line, AsmIns.TJUMP, l_else));

    // linearize stmt "then"
    s_then.linearize(evaluator);

    // then block end ==> jump to end of if
    evaluator.asm_link(evaluator.asm_ins_factory
        .asm_branch(last_line, AsmIns.JUMP, l_end));

    // else label
    evaluator.asm_link(l_else);

    // With no else branch, l_else and l_end are adjacent, so the then branch's jump lands right
    // after an empty else.
    if (s_else != null) {
      // linearize stmt "else"
      s_else.linearize(evaluator);
    }

    // end label
    evaluator.asm_link(l_end);
  }
}
