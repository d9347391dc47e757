/*
 * Compiles a reference to a named variable: linearize resolves the name through the evaluator and
 * emits one LOAD_VAR instruction with the variable's index.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprSymbol extends Expr {

	private String symbol;

	// (symbol : NAME) -> (expr (type EXPR_SYMBOL))
	// (NAME) -> (expr)
	protected ExprSymbol(String symbol, int line) {
		this.type = ExprType.EXPR_SYMBOL;
		this.line = line;
		this.symbol = symbol;
	}

	protected void linearize(Evaluator ev) {
		NameSpace n = ev.variable_lookup(this.symbol);
		// An unresolved name stops compilation with the expression's source line.
		if (n == null)
			throw new CompilerException(this.line, "unknown variable '" + this.symbol + "'");
		ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.LOAD_VAR, n.vindex));
	}

}
