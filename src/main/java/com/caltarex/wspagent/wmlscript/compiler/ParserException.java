/*
 * Unchecked exception for parser errors, which can carry an optional message.
 */
package com.caltarex.wspagent.wmlscript.compiler;

public class ParserException extends RuntimeException {

	public ParserException() {
	}

	public ParserException(String s) {
		super(s);
	}
}
