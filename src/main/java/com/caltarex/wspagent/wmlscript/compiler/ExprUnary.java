/*
 * Builds a unary-operator expression node, which compiles by emitting its operand's code first and
 * then one instruction for the operator.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprUnary extends Expr {

	private int optype;
	private Expr expr;

	// (op : (| ~ - +) , (expr)) -> (expr (type EXPR_UNARY))
	protected ExprUnary(int op, Expr e, int line) {
		this.type = ExprType.EXPR_UNARY;
		this.line = line;
		this.expr = e;
		this.optype = op;
	}

	protected void linearize(Evaluator ev) {
		this.expr.linearize(ev);
		// The operator instruction takes the operand's line, not this node's line.
		ev.asm_link(ev.asm_ins_factory.asm_ins(this.expr.line, this.optype));
	}

}
