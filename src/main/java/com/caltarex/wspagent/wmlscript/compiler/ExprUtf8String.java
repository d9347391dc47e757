/*
 * Compiles a string literal: empty text becomes one dedicated instruction, and any other text is
 * registered with add_const_utf8_string and loaded through the returned entry.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprUtf8String extends Expr {

	private int num_chars;
	private String data;

	// (data : STRING ) -> (expr (type EXPR_CONST_STRING))
	protected ExprUtf8String(String data, int line) {
		this.type = ExprType.EXPR_CONST_STRING;
		this.data = data;
		this.line = line;
	}

	protected void linearize(Evaluator ev) {
		// Empty strings never add an entry to the constant table.
		if (this.data.length() == 0) {
			// 23: empty string instruction
			ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, 23));
			return;
		}
		short entry = ev.bc().add_const_utf8_string(this.data);
		ev.asm_link(ev.asm_ins_factory.asm_load_const(this.line, entry));
	}

}
