/*
 * Compiles x++ or x-- by first loading the variable's current value, which becomes the
 * expression's result. It then changes the variable in place with INCR_VAR or DECR_VAR.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprPostfixVar extends Expr {

	private boolean addp;
	private String variable;

	// (var : NAME , addp : (++ | --)) -> (expr (type EXPR_POSTFIX_VAR))
	protected ExprPostfixVar(String var, boolean addp, int line) {
		this.type = ExprType.EXPR_POSTFIX_VAR;
		this.line = line;
		this.addp = addp;
		this.variable = var;
	}

	protected void linearize(Evaluator ev) {
		NameSpace n = ev.variable_lookup(this.variable);
		if (n == null)
			throw new CompilerException(this.line, "unknown variable `" + this.variable + "'");
		// the value before the change
		ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.LOAD_VAR, n.vindex));
		// INCR_VAR has a one-byte form for indexes up to 7. DECR_VAR always takes two bytes.
		ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, addp ? AsmIns.INCR_VAR : AsmIns.DECR_VAR, n.vindex));
	}

}
