/*
 * Holds one declared variable and an optional initializer expression. linearize first defines the
 * name with the evaluator. When an initializer exists, it then emits the initializer's code
 * followed by a store into the slot the evaluator returned.
 */
package com.caltarex.wspagent.wmlscript.compiler;

/**
 * Variable datum-object
 */

class Variable {
  protected Variable (String name, Expr expr, int line) {
    this.name = name;
    this.expr = expr;
    this.line = line;
  }

  protected void linearize (Evaluator evl) {
    NameSpace ns = evl.variable_define(name, line);

    if (expr==null)
      return;

    expr.linearize(evl);
    // store the initializer value into the variable slot
    evl.asm_link(evl.asm_ins_factory.asm_ins(line, AsmIns.STORE_VAR, ns.vindex));
  }

  private String name;
  private int line;
  private Expr expr;
}
