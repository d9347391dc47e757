/*
 * Turns a WMLScript source held in a byte slice into compiled output on binst. It takes a Compiler
 * from getInstance, loads the source as a string, compiles it and writes the data out, then hands
 * the compiler back through release.
 */
package com.caltarex.wspagent.utils;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import java.io.OutputStream;

public class NxWmlScriptCompiler implements WmlScriptCompiler {

  private final static String UTF8 = "utf-8";

  public NxWmlScriptCompiler(Config config) throws ConfigException {
  }

  public synchronized void compile(byte[] contents, int offset, int length,
      OutputStream binst, boolean console) throws CompilerException {
    // The five-argument form passes content type 1 on to the full form.
    compile(contents, offset, length, binst, console, 1);
  }

  /**
   * Both overloads lock this adapter, so only one compile runs through it at a time.
   */
  public synchronized void compile(byte[] contents, int offset, int length,
      OutputStream binst, boolean console, int contentType)
      throws CompilerException {
    com.caltarex.wspagent.wmlscript.compiler.Compiler compiler =
        com.caltarex.wspagent.wmlscript.compiler.Compiler.getInstance();
    try {
      compiler.setWmlScriptDocument(Charset.makeString(contents, offset,
          length));
      compiler.compile(Logger.isEnabled(3), console,
          contentType);
      compiler.getCompiledData(binst);
    } catch (Throwable t) {
      throw new CompilerException("wmlscript compiler error", t);
    } finally {
      if (compiler != null)
        com.caltarex.wspagent.wmlscript.compiler.Compiler.release(compiler);
    }
  }
}
