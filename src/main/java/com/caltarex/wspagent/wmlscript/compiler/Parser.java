package com.caltarex.wspagent.wmlscript.compiler;

import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * The WMLScript parser: the tables generated from src/main/cup/Parser.cup
 * (ParserTables), with the reductions done by CUP$Parser$actions on an
 * Evaluator. A syntax error is thrown as a ParserException with its line.
 */
class Parser extends ParserTables {

  private final Evaluator evaluator;
  private CUP$Parser$actions actions;

  /**
   * A parser that only checks the syntax, building the tree on an evaluator of its own.
   */
  Parser(java_cup.runtime.Scanner scanner) {
    this(scanner, new Evaluator());
  }

  Parser(java_cup.runtime.Scanner scanner, Evaluator evaluator) {
    super(scanner);
    this.evaluator = evaluator;
  }

  protected void init_actions() {
    actions = new CUP$Parser$actions(this);
    actions.ctx = evaluator;
  }

  public Symbol do_action(int act_num, lr_parser parser, Stack stack, int top) throws Exception {
    return actions.CUP$Parser$do_action(act_num, parser, stack, top);
  }

  public void syntax_error(Symbol token) {
    throw new ParserException("Syntax error at line " + ((Scanner) getScanner()).lineno());
  }

  public void unrecovered_syntax_error(Symbol token) {
    syntax_error(token);
  }
}
