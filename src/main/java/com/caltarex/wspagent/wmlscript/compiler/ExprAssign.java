/*
 * Compiles an assignment to a named variable into stack instructions. A plain = evaluates the
 * right side and stores it. += and -= use the ADD_ASG or SUB_ASG opcode, which takes the variable
 * index as its operand. Every other compound operator loads the variable, evaluates the right
 * side, applies the operator's opcode and stores the result. Each form then reloads the variable,
 * so the expression leaves the assigned value on the stack.
 */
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
		// The returned numbers are WMLScript opcodes that index AsmIns.NAMES. An unmapped token
		// throws a CompilerException.
		switch (token) {
		case Sym.tMULA: return 0x22; // *= MUL
		case Sym.tDIVA: return 0x23; // /= DIV
		case Sym.tREMA: return 0x25; // %= REM
		case Sym.tADDA: return 0x20; // += ADD
		case Sym.tSUBA: return 0x21; // -= SUB
		case Sym.tLSHIFTA: return 0x2A; // <<= B_LSHIFT
		case Sym.tRSSHIFTA: return 0x2B; // >>= B_RSSHIFT
		case Sym.tRSZSHIFTA: return 0x2C; // >>>= B_RSZSHIFT
		case Sym.tANDA: return 0x26; // &= B_AND
		case Sym.tXORA: return 0x28; // ^= B_XOR
		case Sym.tORA: return 0x27; // |= B_OR
		case Sym.tIDIVA: return 0x24; // div= IDIV
		default: throw new CompilerException("unknown assignment operator " + token);
		}
	}

	protected void linearize(Evaluator ev) {
		// The variable is resolved when code is generated, not when it is parsed. A null result
		// means no variable of that name is visible.
		NameSpace n = ev.variable_lookup(this.variable);
		if (n == null)
			throw new CompilerException(this.line, "unknown variable '" + this.variable + "'");
		if (this.token == Sym.tEQUAL) {
			this.expr.linearize(ev);
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.STORE_VAR, n.vindex));
		} else if (this.token == Sym.tADDA || this.token == Sym.tSUBA) {
			this.expr.linearize(ev);
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, this.token == Sym.tADDA ? AsmIns.ADD_ASG : AsmIns.SUB_ASG, n.vindex));
		} else {
			int op = opcode(this.token);
			// The variable is loaded before the right side so that the operands keep their order:
			// for x /= 2, x is pushed, then 2, and DIV computes x / 2.
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.LOAD_VAR, n.vindex));
			this.expr.linearize(ev);
			ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, op));
			ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.STORE_VAR, n.vindex));
		}
		// the assignment's value
		ev.asm_link(ev.asm_ins_factory.asm_variable(this.line, AsmIns.LOAD_VAR, n.vindex));
	}

}
