/*
 * Unchecked compilation failure whose message is prefixed with "Compiler error" and, when given,
 * the source line.
 */
package com.caltarex.wspagent.wmlscript.compiler;

public class CompilerException extends RuntimeException {
  

  public CompilerException() {
    super();
  }

  public CompilerException(String message) {
    super("Compiler error " + message);
  }

  public CompilerException(int line, String message) {
    super("Compiler error at line " + Integer.toString(line) + ": " + message);
  }
}
