package com.caltarex.wspagent.wmlscript.compiler;

import java.util.LinkedList;
import java.util.ListIterator;

class ExprCall extends Expr {

	private int kind; // Sym.tWHITE: local, Sym.tDOT: library ('.'), Sym.tDIEZ: external ('#')
	private String base;
	private String name;
	private LinkedList args;
	private StdLib.Lib lib;
	private StdLib.Func func;

	// (kind , base : NAME , name : NAME , args : exprlist) -> (expr (type EXPR_CALL))
	protected ExprCall(Evaluator ev, int kind, String base, String name, LinkedList args, int line) {
		this.type = ExprType.EXPR_CALL;
		this.line = line;
		this.kind = kind;
		this.base = base;
		this.name = name;
		this.args = args;
		switch (kind) {
		case Sym.tWHITE:
			// Only the use is counted here. Whether the function exists is checked in linearize.
			ev.function_hash(name).usage_count++;
			break;
		case Sym.tDOT:
			lib = StdLib.library(base, ev.version);
			if (lib == null)
				throw new CompilerException(line, "unknown library `" + base + "'");
			func = StdLib.function(lib, name);
			if (func == null)
				throw new CompilerException(line, "unknown library function `" + base + "." + name + "'");
			// Library arity is checked at parse time: for example, a two-argument library function
			// called with three arguments fails at once.
			if (func.num_args != args.size())
				throw new CompilerException(line, "wrong number of arguments for `" + base + "." + name
						+ "': " + args.size() + " instead of " + func.num_args);
			break;
		default:
			// For an external call only the unit's declaration is checked. The called name and the
			// argument count are not checked.
			if (ev.pragma_use_hash.get(base) == null)
				throw new CompilerException(line, "unknown external compilation unit `" + base + "'");
		}
	}

	protected void linearize(Evaluator ev) {
		// Arguments are evaluated left to right, so the last argument ends up on top of the stack.
		for (ListIterator it = args.listIterator(); it.hasNext();)
			((Expr) it.next()).linearize(ev);
		switch (kind) {
		case Sym.tWHITE:
			FunctionHash h = (FunctionHash) ev.functions_hash.get(name);
			if (!h.defined)
				throw new CompilerException(line, "unknown local function `" + name + "'");
			Function f = (Function) ev.functions.get(h.findex);
			if (f.params.size() != args.size())
				throw new CompilerException(line, "wrong number of arguments for `" + name
						+ "': " + args.size() + " instead of " + f.params.size());
			ev.asm_link(ev.asm_ins_factory.asm_call(line, h.findex));
			break;
		case Sym.tDOT:
			ev.asm_link(ev.asm_ins_factory.asm_call_lib(line, func.findex, lib.lindex));
			break;
		default:
			PragmaUse use = (PragmaUse) ev.pragma_use_hash.get(base);
			// The function name is added to the constant pool as a UTF-8 string. Its index, the
			// unit's URL index and the argument count become the CALL_URL operands, which AsmIns
			// writes in 4 bytes when both indexes are at most 255.
			ev.asm_link(ev.asm_ins_factory.asm_call_url(line, use.urlindex,
					ev.bc().add_const_utf8_string(name), args.size()));
		}
	}

}
