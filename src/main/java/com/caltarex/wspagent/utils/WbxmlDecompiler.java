package com.caltarex.wspagent.utils;

public interface WbxmlDecompiler {

  void setHandler(WbxmlDecompilationHandler handler);

  /**
   * uses the Decompilation handler to provide the decompilation events
   */
  StringBuffer decompile(byte[] WBXMLbytes, int offset, int length)
      throws DecompilerException;

  /**
   * override the 'decompile' functionality to allow for the reuse
   * of an optimized Parser with custom handling of the decompilation
   * events...
   */
  void parse(byte[] WBXMLbytes, int offset, int length)
      throws DecompilerException;
}
