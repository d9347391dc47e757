package com.caltarex.wspagent.wmlscript.compiler;

class ExprComma extends Expr {

	private Expr left;
	private Expr right;

	// (left , right) -> (expr (type EXPR_COMMA)): the value of right
	protected ExprComma(Expr left, Expr right, int line) {
		this.type = ExprType.EXPR_COMMA;
		this.line = line;
		this.left = left;
		this.right = right;
	}

	/**
	 * The left side is evaluated only for its effects; the value of the whole expression is the
	 * right side's.
	 */
	protected void linearize(Evaluator ev) {
		this.left.linearize(ev);
		// pop the left value
		ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, AsmIns.POP));
		this.right.linearize(ev);
	}

}
