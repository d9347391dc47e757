/*
 * Drives one compilation from script source text to a bytecode image and pools instances for
 * reuse. setWmlScriptDocument must be called before compile, which resets all per-run state and
 * parses the document; eval then turns each parsed function into assembler instructions, encodes
 * them and adds them to a fresh ByteCode. Finally ByteCode.linearize writes the whole image into
 * the shared encoder, which the getCompiledData methods read, so they are meaningful only after
 * compile returns.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import alcatel.tess.hometop.gateways.utils.Bytes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public class Compiler extends Evaluator {

  private static final int SUCESS = 0;
  private static final int PARSE_ERROR = 1;
  private static final int COMPILATION_ERROR = 2;

  private static final String[] errorStrings =
  {
    "Compilation successful",
    "parse error",
    "compilation error"
  };
  
  /**
   * Private: instances come from getInstance, which reuses released ones.
   */
  private Compiler() {
    num_extern_functions = 0;
    num_local_functions = 0;
    num_functions = 0;
    functions = new LinkedList<>();
    cont_break = new LinkedList<>();
    variables_hash = new HashMap<>();
    functions_hash = new HashMap<>();
    pragma_use_hash = new HashMap<>();
    encoder = new Encoder(512);
    asm_ins_factory = new AsmInsFactory();
  }

  /**
   * These flags stay set for the instance's life; compile does not clear them, so a pooled
   * instance keeps them after release.
   */
  public void asm_print() {
    asm_print = true;
  }

  public void disasm() {
    disasm = true;
  }

  public void print_pragma() {
    print_pragma = true;
  }

  /**
   * Takes the most recently released compiler from the pool under the class lock, or builds one
   * outside the lock when the pool is empty.
   */
  public static Compiler getInstance() {
    Compiler c = null;
    int i;
    synchronized (Compiler.class) {
      i = compilers.size();
      if (i != 0) {
        c = (Compiler) compilers.remove(i - 1);
      }
    }
    if (c == null) {
      c = new Compiler();
    }
    return c;
  }

  /**
   * The caller must not use c after this, since getInstance may hand it to another thread.
   */
  public static synchronized void release(Compiler c) {
    compilers.add(c);
  }

  /**
   * Compiles each parsed function in turn, reusing the instruction list, variable table and
   * encoder, which are cleared at the end of every iteration.
   */
  void eval(boolean optimize) {
    ListIterator it = functions.listIterator();
    while (it.hasNext()) {
      Function function = (Function) it.next();
      // Labels and variable indices restart per function; parameters are defined first so they
      // take the lowest variable indices.
      next_label = 0;
      next_vindex = 0;
      FormalParameter pm;
      ListIterator pit = function.params.listIterator();
      while (pit.hasNext()) {
        pm = (FormalParameter) pit.next();
        variable_define(pm.name, pm.line);
      }
      Stmt stmt;
      ListIterator sit = function.blocks.listIterator();
      while (sit.hasNext()) {
        stmt = (Stmt) sit.next();
        stmt.linearize(this);
      }
      // a function that does not end with a return returns the empty string
      if (asm_ins_tail == null || (asm_ins_tail.type != AsmIns.RETURN && asm_ins_tail.type != AsmIns.RETURN_ES)) {
        asm_link(asm_ins_factory.asm_ins(function.line, AsmIns.RETURN_ES));
      }
      if (optimize) {
        AsmIns.optimize(this);
      }
      if (asm_print) {
        AsmIns.asm_print(this);
      }
      AsmIns.linearize(this, encoder);
      if (disasm) {
        AsmIns.dasm(this);
      }
      // Variables defined beyond the parameters are locals: with 2 parameters and next_vindex 5,
      // num_locals is 3.
      int num_locals = next_vindex - function.params.size();
      bc.add_function(encoder, function.externp ? function.name : null, function.params.size(), num_locals);
      variables_hash.clear();
      asm_ins_tail = asm_ins_head = null;
      asm_ins_factory.reset();
      encoder.reset();
    }
    // After all functions, the same encoder is rewritten with the full image.
    bc.linearize(encoder);
  }

  public byte[] getCompiledData() {
    return encoder.code();
  }

  /**
   * Copies from encoder.start(), where ByteCode.linearize placed the header, for code_size()
   * bytes.
   */
  public void getCompiledData(Bytes bytes) {
    bytes.addByte(encoder.buffer(), encoder.start(), encoder.code_size());
  }

  public void getCompiledData(OutputStream out) throws IOException {
    out.write(encoder.buffer(), encoder.start(), encoder.code_size());
  }

  public Encoder getEncoder() {
    return encoder;
  }

  /**
   * Clears every table before parsing because a pooled instance may still hold the previous run's
   * state, and builds a new UTF-8 ByteCode for each run.
   */
  public void compile(boolean debug, boolean optimize, int version) throws Exception {
    this.debug = debug;
    this.version = version;
    StringReader reader = new StringReader(document);
    Scanner scanner = new Scanner(reader);
    Parser parser = new Parser(scanner, this);
    num_extern_functions = 0;
    num_local_functions = 0;
    num_functions = 0;
    functions.clear();
    cont_break.clear();
    variables_hash.clear();
    functions_hash.clear();
    pragma_use_hash.clear();
    encoder.reset();
    // an earlier compilation that failed may have left instructions
    asm_ins_tail = asm_ins_head = null;
    asm_ins_factory.reset();
    bc = new ByteCode(ByteCode.STRING_ENC_UTF8);
    parser.parse();
    eval(optimize);
  }

  public void setWmlScriptDocument(String document) {
    this.document = document;
  }
    
  // variables
  private static ArrayList compilers = new ArrayList();
  private boolean debug = false;
  private boolean disasm = false;
  private boolean asm_print = false;
  private boolean print_pragma = false;

  /**
   * Source text read by the next compile call.
   */
  private String document;
  private int error;

}
