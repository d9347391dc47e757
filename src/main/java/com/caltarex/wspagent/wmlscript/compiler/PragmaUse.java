/*
 * Records a source line together with the urlindex passed at construction.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class PragmaUse {

	protected int line;
	protected int urlindex;

	PragmaUse(int line, int urlindex) {
		this.urlindex = urlindex;
		this.line = line;
	}
}
