/*
 * Holds a literal (invalid, true, false, integer or float). When linearized, it emits either a
 * single-byte instruction or a load from the constant pool of the evaluator's bytecode.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class ExprConst extends Expr {

	private long integer;
	private float real;

	// (invalid | true | false) -> (expr (type EXPR_CONST_INVALID ...))
	protected ExprConst(short type, int line) {
		this.type = type;
		this.line = line;
	}

	// (value : INTEGER) -> (expr (type EXPR_CONST_INTEGER))
	protected ExprConst(long value, int line) {
		this(ExprType.EXPR_CONST_INTEGER, line);
		// Rejects literals outside the 32-bit int range so that the later (int) cast cannot wrap;
		// 2147483648 throws here.
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
			throw new CompilerException(line, "integer literal out of range: " + value);
		this.integer = value;
	}

	// (value : FLOAT) -> (expr (type EXPR_CONST_FLOAT))
	protected ExprConst(double value, int line) {
		this(ExprType.EXPR_CONST_FLOAT, line);
		// Narrowed to float, the form add_const_float is given.
		this.real = (float) value;
	}

	protected void linearize(Evaluator ev) {
		switch (this.type) {
		case ExprType.EXPR_CONST_INVALID:
			ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, 0x18));
			break;
		case ExprType.EXPR_CONST_TRUE:
			ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, 0x19));
			break;
		case ExprType.EXPR_CONST_FALSE:
			ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, 0x1A));
			break;
		case ExprType.EXPR_CONST_FLOAT:
			// A float always goes to the pool, even 0.0.
			ev.asm_link(ev.asm_ins_factory.asm_load_const(this.line, ev.bc().add_const_float(this.real)));
			break;
		// For integers, -1, 0 and 1 map to single-byte instructions (0 gives 0x14, 1 gives 0x15,
		// -1 gives 0x16); any other value, such as 5, is added to the pool and loaded from it.
		default:
			// CONST_0, CONST_1, CONST_M1, or a constant of the pool
			if (this.integer >= -1 && this.integer <= 1)
				ev.asm_link(ev.asm_ins_factory.asm_ins(this.line, this.integer == -1 ? 0x16 : 0x14 + (int) this.integer));
			else
				ev.asm_link(ev.asm_ins_factory.asm_load_const(this.line, ev.bc().add_const_int((int) this.integer)));
		}
	}

}
