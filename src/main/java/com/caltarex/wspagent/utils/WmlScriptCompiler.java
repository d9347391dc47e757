package com.caltarex.wspagent.utils;

import java.io.OutputStream;

/**
 * This interface wraps up the compiling features offered by the wmlscript
 * compiler.
 */
public interface WmlScriptCompiler {
  void compile(byte[] contents, int offset, int length, OutputStream outStream,
      boolean console) throws CompilerException;

  void compile(byte[] contents, int offset, int length, OutputStream outStream,
      boolean console, int mimeType) throws CompilerException;
}
