/*
 * Compiles cond ? a : b into a TJUMP to an else label, the then code, a JUMP to an end label, and
 * then the else code. Both labels take fresh numbers from ev.next_label.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprConditional extends Expr {

	private Expr cond;
	private Expr e_then;
	private Expr e_else;

	// (cond ? e_then : e_else) -> (expr (type EXPR_CONDITIONAL))
	protected ExprConditional(Expr cond, Expr e_then, Expr e_else, int line) {
		this.type = ExprType.EXPR_CONDITIONAL;
		this.line = line;
		this.cond = cond;
		this.e_then = e_then;
		this.e_else = e_else;
	}

	protected void linearize(Evaluator ev) {
		// The labels are created first so that the branches can refer to them before the labels
		// are linked into the list.
		AsmIns l_else = ev.asm_ins_factory.asm_label(this.line, ev.next_label++);
		AsmIns l_end = ev.asm_ins_factory.asm_label(this.line, ev.next_label++);
		this.cond.linearize(ev);
		// jump to else if false
		ev.asm_link(ev.asm_ins_factory.asm_branch(this.line, AsmIns.TJUMP, l_else));
		this.e_then.linearize(ev);
		// jump to end
		ev.asm_link(ev.asm_ins_factory.asm_branch(this.line, AsmIns.JUMP, l_end));
		ev.asm_link(l_else);
		this.e_else.linearize(ev);
		ev.asm_link(l_end);
	}

}
