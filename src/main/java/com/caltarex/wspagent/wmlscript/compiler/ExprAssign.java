package com.caltarex.wspagent.wmlscript.compiler;

class ExprAssign extends Expr {

	private String variable;
	private int token;
	private Expr expr;

	// (var : NAME , token : (= *= /= ...) , expr) -> (expr (type EXPR_ASSIGN))
	protected ExprAssign(String var, int token, Expr expr, int line) {
		this.type = ExprType.EXPR_ASSIGN;
		this.line = line;
		this.variable = var;
		this.token = token;
		this.expr = expr;
	}

	// opcode of the operator of a compound assignment token
	private static int opcode(int token) {
		switch (token) {
		case 100: return 0x22; // *= MUL
		case 101: return 0x23; // /= DIV
		case 105: return 0x25; // %= REM
		case 98: return 0x20; // += ADD
		case 99: return 0x21; // -= SUB
		case 106: return 0x2A; // <<= B_LSHIFT
		case 107: return 0x2B; // >>= B_RSSHIFT
		case 108: return 0x2C; // >>>= B_RSZSHIFT
		case 102: return 0x26; // &= B_AND
		case 104: return 0x28; // ^= B_XOR
		case 103: return 0x27; // |= B_OR
		case 66: return 0x24; // div= IDIV
		default: throw new CompilerException("unknown assignment operator " + token);
		}
	}

	protected void linearize(Evaluator ev) {
		NameSpace n = ev.variable_lookup(this.variable);
		if (n == null)
			throw new CompilerException(this.line, "unknown variable '" + this.variable + "'");
		if (this.token == 20) {
			this.expr.linearize(ev);
			// 2048: store variable instruction
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, 2048, n.vindex));
		} else if (this.token == 98 || this.token == 99) {
			this.expr.linearize(ev);
			// 29: ADD_ASG, 30: SUB_ASG
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, this.token == 98 ? 29 : 30, n.vindex));
		} else {
			int op = opcode(this.token);
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, 1792, n.vindex));
			this.expr.linearize(ev);
			ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, op));
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, 2048, n.vindex));
		}
		// the assignment's value: 1792: load variable instruction
		ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, 1792, n.vindex));
	}

}
