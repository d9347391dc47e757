/*
 * Binds a variable name to its source line and its variable index vindex.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class NameSpace {

	public String name;
	public int line;
	public int vindex;

	NameSpace(String var, int line, int vindex) {
		this.name = var;
		this.line = line;
		this.vindex = vindex;
	}
}
