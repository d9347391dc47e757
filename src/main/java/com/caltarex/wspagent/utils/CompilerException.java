package com.caltarex.wspagent.utils;

/**
 * A document (WML or WMLScript) that cannot be compiled.
 */
public class CompilerException extends Exception {

  public CompilerException(String msg) {
    super(msg);
  }

  public CompilerException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
