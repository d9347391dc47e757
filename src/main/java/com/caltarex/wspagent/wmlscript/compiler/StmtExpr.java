/*
 * Represents both expression statements and return statements. Each one linearizes its expression
 * and then appends either a POP or a return instruction.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class StmtExpr extends Stmt {
  protected Expr expr;

  /**
   * The caller picks the type, but linearize accepts only STMT_EXPR and STMT_RETURN. expr may be
   * null only for a return, because STMT_EXPR linearizes it unconditionally.
   */
  StmtExpr(Expr expr, short type, int first_line) {
    this.type = type;
    this.first_line = this.last_line = first_line;
    this.expr = expr;
  }

  protected void linearize(Evaluator evaluator) {
    AsmIns ins;

    switch (type) {
      case StmtType.STMT_EXPR:
        expr.linearize(evaluator);
        // discard the expression's value
        evaluator.asm_link(evaluator.asm_ins_factory.asm_ins(last_line, AsmIns.POP));
        break;

      case StmtType.STMT_RETURN:
        // A bare return emits RETURN_ES without linearizing anything. Otherwise the value is
        // computed first so that RETURN follows it.
        if (expr == null)
          ins = evaluator.asm_ins_factory.asm_ins(first_line, AsmIns.RETURN_ES);
        else {
          expr.linearize(evaluator);
          ins = evaluator.asm_ins_factory.asm_ins(first_line, AsmIns.RETURN);
        }
        evaluator.asm_link(ins);
        break;
      default:
        String s = "unknown Expression Type " + Integer.toString(type);
        throw new CompilerException(first_line, s);
    }
  }
}
