package com.caltarex.wspagent.wmlscript.compiler;

class ExprLogical extends Expr {

	private int optype;
	private Expr left;
	private Expr right;

	// (op : (SCAND || SCOR) , left , right) -> (expr (type EXPR_LOGICAL))
	protected ExprLogical(int op, Expr left, Expr right, int line) {
		this.type = ExprType.EXPR_LOGICAL;
		this.line = line;
		this.optype = op;
		this.left = left;
		this.right = right;
	}

	// SCAND and SCOR leave the result and a boolean telling whether the right
	// operand is to be evaluated: the jump skips it
	protected void linearize(Evaluator ev) {
		AsmIns l_end = ev.asm_ins_factory.asm_label(this.line, ev.next_label++);
		this.left.linearize(ev);
		// optype is emitted directly as the instruction. When it says to stop, the jump skips the
		// right operand.
		ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, this.optype));
		// jump to end if false
		ev.asm_link(ev.asm_ins_factory.asm_branch(this.line, AsmIns.TJUMP, l_end));
		// The right operand's value goes through TOBOOL, so both paths end with a boolean.
		this.right.linearize(ev);
		// 54: TOBOOL
		ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, 54));
		ev.asm_link(l_end);
	}

}
