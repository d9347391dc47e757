/*
 * Holds one function parameter's name and the source line where it appears.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class FormalParameter {

	protected String name;
	protected int line;

	// ( NAME ) -> (formalparam)
	protected FormalParameter(String name, int line) {
		this.name = name;
		this.line = line;
	}
}
