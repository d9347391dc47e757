package com.caltarex.wspagent.utils;

/**
 * A WBXML document that cannot be decompiled.
 */
public class DecompilerException extends Exception {

  public DecompilerException(String msg) {
    super(msg);
  }
}
