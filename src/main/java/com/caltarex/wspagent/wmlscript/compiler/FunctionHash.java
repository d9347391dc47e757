/*
 * Per-name entry holding whether a function is defined, its index and a use count.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class FunctionHash {

	public boolean defined;
	public int findex;
	public int usage_count;

	public FunctionHash() {
		this.defined = false;
		this.findex = 0;
		this.usage_count = 0;
	}
}
