package com.caltarex.wspagent.wmlscript.compiler;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The compiler state: the syntax tree builders the parser actions call, the
 * variable, function and pragma tables, and the instruction list of the
 * function being linearized.
 */
class Evaluator {

  protected int num_extern_functions;
  protected int num_local_functions;
  protected int num_functions;
  protected int next_label;
  /**
   * The index the next declared variable gets; variable_define takes it and adds one.
   */
  protected int next_vindex;
  protected int version = 1;

  protected LinkedList functions = new LinkedList();
  protected LinkedList cont_break = new LinkedList(); // innermost loop first

  protected HashMap variables_hash = new HashMap(); // name -> NameSpace
  protected HashMap functions_hash = new HashMap(); // name -> FunctionHash
  protected HashMap pragma_use_hash = new HashMap(); // name -> PragmaUse

  protected Encoder encoder = new Encoder(512);
  protected AsmInsFactory asm_ins_factory = new AsmInsFactory();
  /**
   * The ends of the instruction list, both null when it is empty; asm_link here and unlink in
   * AsmIns keep them current.
   */
  protected AsmIns asm_ins_head;
  protected AsmIns asm_ins_tail;
  protected ByteCode bc = new ByteCode(ByteCode.STRING_ENC_UTF8);

  ByteCode bc() {
    return bc;
  }

  /**
   * Appends at the tail. Clearing next ends the list at ins whatever link it held, and on an empty
   * list ins becomes the head as well.
   */
  void asm_link(AsmIns ins) {
    ins.prev = asm_ins_tail;
    ins.next = null;
    if (asm_ins_tail != null)
      asm_ins_tail.next = ins;
    else
      asm_ins_head = ins;
    asm_ins_tail = ins;
  }

  /**
   * One table holds all variable names, so any second declaration of a name fails and names the
   * earlier line. The limit test runs before the index is taken, so indexes go from 0 to 255 and
   * fit a one-octet operand.
   */
  NameSpace variable_define(String name, int line) {
    NameSpace n = (NameSpace) variables_hash.get(name);
    if (n != null)
      throw new CompilerException(line, "redeclaration of variable `" + name
          + "', previously declared at line " + n.line);
    if (next_vindex > 255)
      throw new CompilerException(line, "too many variables");
    n = new NameSpace(name, line, next_vindex++);
    variables_hash.put(name, n);
    return n;
  }

  /**
   * Returns null for an undeclared name.
   */
  NameSpace variable_lookup(String name) {
    return (NameSpace) variables_hash.get(name);
  }

  /**
   * Creates the entry on the first lookup, so every lookup of a name returns the same
   * FunctionHash.
   */
  FunctionHash function_hash(String name) {
    FunctionHash h = (FunctionHash) functions_hash.get(name);
    if (h == null) {
      h = new FunctionHash();
      functions_hash.put(name, h);
    }
    return h;
  }

  // parser callbacks

  LinkedList list_new() {
    return new LinkedList();
  }

  LinkedList list_new(Object item) {
    LinkedList l = new LinkedList();
    l.add(item);
    return l;
  }

  /**
   * Adds to the given list and returns that same list, not a copy, so the parser keeps building
   * one list.
   */
  LinkedList list_append(Object list, Object item) {
    ((LinkedList) list).add(item);
    return (LinkedList) list;
  }

  void pragma_use(String name, String url, int line) {
    PragmaUse use = (PragmaUse) pragma_use_hash.get(name);
    if (use != null)
      throw new CompilerException(line, "redeclaration of external compilation unit `" + name
          + "', previously declared at line " + use.line);
    pragma_use_hash.put(name, new PragmaUse(line, bc.add_const_utf8_string(url)));
  }

  /**
   * Passes this compiler state to the Function, with the raw parameter and body lists cast.
   */
  Function function(Boolean externp, String name, Object params, Object body, int line) {
    return new Function(this, externp, name, (LinkedList) params, (LinkedList) body, line);
  }

  FormalParameter formal_parameter(String name, int line) {
    return new FormalParameter(name, line);
  }

  StmtBlock stmt_block(Object list, int line) {
    return new StmtBlock((LinkedList) list, line);
  }

  StmtExpr stmt_expr(Object expr, int line) {
    return new StmtExpr((Expr) expr, StmtType.STMT_EXPR, line);
  }

  Stmt stmt_continue(int line) {
    return new Stmt(StmtType.STMT_CONTINUE, line);
  }

  Stmt stmt_break(int line) {
    return new Stmt(StmtType.STMT_BREAK, line);
  }

  StmtVar stmt_variable(Object list, int line) {
    return new StmtVar((LinkedList) list, line, line);
  }

  Variable variable_declaration(String name, Expr expr, int line) {
    return new Variable(name, expr, line);
  }

  StmtIf stmt_if(Expr expr, Stmt s_then, Stmt s_else, int line) {
    return new StmtIf(expr, s_then, s_else, line);
  }

  StmtWhile stmt_while(Expr expr, Stmt stmt, int line) {
    return new StmtWhile(expr, stmt, line);
  }

  StmtFor stmt_for(Object vars, Expr init, Expr cond, Expr step, Stmt stmt, int line) {
    return new StmtFor((LinkedList) vars, init, cond, step, stmt, line);
  }

  StmtExpr stmt_return(Object expr, int line) {
    return new StmtExpr((Expr) expr, StmtType.STMT_RETURN, line);
  }

  Expr expr_comma(Expr left, Expr right, int line) {
    return new ExprComma(left, right, line);
  }

  Expr expr_assign(String name, int token, Expr expr, int line) {
    return new ExprAssign(name, token, expr, line);
  }

  Expr expr_conditional(int op, Expr cond, Expr e_then, Expr e_else, int line) {
    return new ExprConditional(cond, e_then, e_else, line);
  }

  Expr expr_logical(int op, Expr left, Expr right, int line) {
    return new ExprLogical(op, left, right, line);
  }

  Expr expr_binary(int op, Expr left, Expr right, int line) {
    return new ExprBinary(op, left, right, line);
  }

  Expr expr_unary(int op, Expr expr, int line) {
    return new ExprUnary(op, expr, line);
  }

  Expr expr_unary_var(String name, boolean addp, int line) {
    return new ExprUnaryVar(name, addp, line);
  }

  Expr expr_postfix(String name, boolean addp, int line) {
    return new ExprPostfixVar(name, addp, line);
  }

  /**
   * A local call is an ExprCall with a null base; expr_call supplies the base name.
   */
  Expr expr_local_call(String name, Object args, int kind, int line) {
    return new ExprCall(this, kind, null, name, (LinkedList) args, line);
  }

  Expr expr_call(String base, String name, Object args, int kind, int line) {
    return new ExprCall(this, kind, base, name, (LinkedList) args, line);
  }

  Expr expr_symbol(String name, int line) {
    return new ExprSymbol(name, line);
  }

  Expr expr_const_invalid(int line) {
    return new ExprConst(ExprType.EXPR_CONST_INVALID, line);
  }

  Expr expr_const_true(int line) {
    return new ExprConst(ExprType.EXPR_CONST_TRUE, line);
  }

  Expr expr_const_false(int line) {
    return new ExprConst(ExprType.EXPR_CONST_FALSE, line);
  }

  /**
   * Unboxes the value, so a null Long or Double throws NullPointerException.
   */
  Expr expr_const_integer(Long value, int line) {
    return new ExprConst(value.longValue(), line);
  }

  Expr expr_const_float(Double value, int line) {
    return new ExprConst(value.doubleValue(), line);
  }

  Expr expr_const_string(String value, int line) {
    return new ExprUtf8String(value, line);
  }
}
