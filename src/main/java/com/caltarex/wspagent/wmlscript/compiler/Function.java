/*
 * Records a parsed function declaration: the constructor counts it as extern or local, gives it
 * the next function index, appends it to the evaluator's function list, and marks its name as
 * defined in the name table.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import java.util.LinkedList;

class Function {

	protected boolean externp;
	protected String name;
	protected LinkedList params;
	protected LinkedList blocks;
	protected int line;
	protected int findex;

	// (extern_p : ([extern] 1 | 0) , name : NAME , params : formalparamlist ,
	// blocks : statlist) -> (func)
	protected Function(Evaluator ev, Boolean externp, String name, LinkedList params,
			LinkedList blocks, int line) {
		this.externp = externp.booleanValue();
		this.name = name;
		this.params = params;
		this.blocks = blocks;
		this.line = line;
		if (this.externp)
			ev.num_extern_functions++;
		else
			ev.num_local_functions++;
		this.findex = ev.num_functions++;
		ev.functions.add(this);

		FunctionHash h = ev.function_hash(this.name);
		// A duplicate name fails here, and the error reports the first declaration's line, found
		// through the stored findex.
		if (h.defined) {
			Function f = (Function) ev.functions.get(h.findex);
			throw new CompilerException(line, "redeclaration of `" + this.name
					+ "',previously declared at line " + Integer.toString(f.line));
		}
		h.defined = true;
		h.findex = this.findex;
	}
}
