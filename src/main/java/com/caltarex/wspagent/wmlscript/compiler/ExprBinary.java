/*
 * Emits a binary operation: first the left operand's code, then the right operand's, then one
 * instruction built from the operator code.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprBinary extends Expr {

	private int optype;
	private Expr left;
	private Expr right;

	// (op : (+ - * / ...) , left , right) -> (expr (type EXPR_BINARY))
	protected ExprBinary(int op, Expr left, Expr right, int line) {
		this.type = ExprType.EXPR_BINARY;
		this.line = line;
		this.optype = op;
		this.left = left;
		this.right = right;
	}

	protected void linearize(Evaluator ev) {
		this.left.linearize(ev);
		this.right.linearize(ev);
		// optype is passed unchanged as the instruction's code.
		ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, this.optype));
	}

}
