package com.caltarex.wspagent.wmlscript.compiler;

/**
 * An expression of the syntax tree, which writes its instructions when linearized.
 */
abstract class Expr {

  protected short type; // one of ExprType
  protected int line;

  protected abstract void linearize(Evaluator ev);
}
