/*
 * Represents a statement node that emits its own instructions into the evaluator. The base class
 * handles empty, continue and break statements, and subclasses override linearize for other kinds.
 * Loops push a ContBreak entry onto the front of evaluator.cont_break while their body is emitted,
 * so getFirst() is always the innermost loop.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class Stmt {
  protected short type;
  protected int first_line;
  protected int last_line;

  protected Stmt() {
  }

  protected Stmt(short type, int first_line) {
    this.type = type;
    // last_line starts equal to first_line, and nothing in this class widens it.
    this.first_line = this.last_line = first_line;
  }

  protected void linearize(Evaluator evaluator) {
    switch (type) {
      case StmtType.STMT_EMPTY:
        break;

      case StmtType.STMT_CONTINUE:
        // An empty cont_break means no enclosing loop is being linearized, because loops push
        // before their body and pop after it.
        if (evaluator.cont_break.size() == 0) {
          throw new CompilerException(first_line,
              "continue statement not within a loop");
        } else {
          // unconditional jump to the innermost loop's continue label
          evaluator.asm_link(evaluator.asm_ins_factory.asm_branch(first_line,
              AsmIns.JUMP, ((ContBreak) (evaluator.cont_break.getFirst())).l_cont));
        }
        break;

      case StmtType.STMT_BREAK:
        if (evaluator.cont_break.size() == 0) {
          throw new CompilerException(first_line,
              "break statement not within a loop");
        }
        // unconditional jump to the innermost loop's break label
        evaluator.asm_link(evaluator.asm_ins_factory.asm_branch(first_line,
            AsmIns.JUMP, ((ContBreak) (evaluator.cont_break.getFirst())).l_break));
        break;

      // Any type not handled here, such as a subclass type reaching this base method, is reported
      // as a compile error.
      default:
        throw new CompilerException(first_line, "linearizing unknown statement type "
            + Short.toString(type));

    }
  }

}
