package com.caltarex.wspagent.utils;

/**
 * The class <code>LexerException</code> defines exceptions thrown by the Lexer.
 */
public class LexerException extends Exception {
  
  public LexerException()
  {
    super();
  }

  public LexerException(String err)
  {
    super(err);
  }

}
