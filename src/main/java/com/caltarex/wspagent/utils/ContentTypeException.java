package com.caltarex.wspagent.utils;

/**
 * A document whose type (public id) no WBXML environment knows.
 */
public class ContentTypeException extends CompilerException {

  public ContentTypeException(String msg) {
    super(msg);
  }
}
