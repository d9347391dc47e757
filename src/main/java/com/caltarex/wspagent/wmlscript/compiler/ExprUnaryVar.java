/*
 * Compiles prefix ++ or -- on a named variable: linearize resolves the name, emits an increment or
 * decrement of its slot, then loads the same slot.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprUnaryVar extends Expr {

	private boolean addp;
	private String variable;

	// (addp : (-- | ++) , var : NAME) -> (expr (type EXPR_UNARY_VAR))
	protected ExprUnaryVar(String var, boolean addp, int line) {
		this.type = ExprType.EXPR_UNARY_VAR;
		this.line = line;
		this.addp = addp;
		this.variable = var;
	}

	protected void linearize(Evaluator ev) {
		NameSpace n = ev.variable_lookup(this.variable);
		if (n == null)
			throw new CompilerException(this.line, "unknown variable `" + this.variable + "'");
		// addp true selects INCR_VAR; false selects DECR_VAR.
		if (addp)
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.INCR_VAR, n.vindex));
		else
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.DECR_VAR, n.vindex));
		// The load comes after the update, so the expression yields the variable's changed value;
		// for x holding 5, ++x loads 6.
		ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.LOAD_VAR, n.vindex));
	}

}
