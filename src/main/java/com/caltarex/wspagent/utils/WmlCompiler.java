package com.caltarex.wspagent.utils;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Hashtable;

/**
 * This interface wraps up the compiling features offered by the wml
 * compiler.
 */
public interface WmlCompiler {
  /**
   * Compiles wml content passed in buffer. The result is stored in
   * wbxmlbuffer.
   */
  void compile(byte[] buffer, int offset, int length, String host, String userAgentIdentifier,Hashtable headers,
               Bytes wbxmlbuffer) throws CompilerException;

}
