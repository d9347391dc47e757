/*
 * Entry point that runs the parser, using debug_parse when doDebugParse is set, and prints any
 * exception to stderr.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class Main {

	static boolean doDebugParse = false;

	public static void main(String[] args) {
		try {
			Parser p = new Parser(new Scanner());
			Object result = null;
			if (doDebugParse) {
				result = p.debug_parse();
			} else {
				result = p.parse();
			}
		} catch (Exception ex)  {
			ex.printStackTrace(System.err);
		}
	}
}
