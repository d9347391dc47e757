package com.caltarex.wspagent.wmlscript.compiler;

import java.util.LinkedList;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * This class evaluates the actions added in the grammar rules.
 */

class CUP$Parser$actions {

  protected Evaluator ctx;

  /**
   * Used only by lineno(). Inside CUP$Parser$do_action a parameter with the same name hides this
   * field, so parser.done_parsing() in the accept case goes to the lr_parser passed in, not to
   * this field.
   */
  private final Parser parser;
  
  /**
   * Casts the parser's scanner to Scanner and asks it for its current line, so a scanner of
   * another type throws ClassCastException. The number reflects how far scanning has got when a
   * rule is reduced, not the left/right positions stored in the stack symbols.
   */
  public int lineno() {
    return (((Scanner)parser.getScanner()).lineno());
  }
  
  /**
   * Keeps only the parser whose scanner lineno() reads. ctx stays null here and must be set
   * separately.
   */
  CUP$Parser$actions(Parser parser) {
    this.parser = parser;
  }

  /**
   * Performs the semantic action of the reduced rule and returns the resulting symbol.
   */
	public final Symbol CUP$Parser$do_action(
		int act_num,
		lr_parser parser,
		Stack stack,
		int top)
			throws Exception
		{
			/* select the action based on the action number */
			switch (act_num) {
					// A two-symbol rule with no value. In every case the first Symbol argument is
					// the number of the nonterminal produced, and the span runs from the left edge
					// of the leftmost right-hand-side symbol to the right edge of the rightmost.
					// Offsets count back from the rightmost symbol, so a rule of n symbols finds
					// its first one at top-(n-1); here n is 2, so the left edge comes from top-1.
					case 0:
					{
						Object RESULT = null;
						return new Symbol(1, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* ACCEPT */
					case 1:
					{
						// The value at top-1 is the finished result of the whole parse and is
						// handed on unchanged as the value of symbol 0.
						Object RESULT = null;
		int culeft = ((Symbol)stack.elementAt(top-1)).left;
		int curight = ((Symbol)stack.elementAt(top-1)).right;
		Object cu = ((Symbol)stack.elementAt(top-1)).value;
		RESULT = cu;
						// The symbol is built before done_parsing is called so it can still be
						// returned after the parser has been told to stop its loop.
						Symbol MYresult = new Symbol(0, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
						parser.done_parsing();
						return MYresult;
					}
					// Cases 2 and 3 share one body: two single-symbol alternatives that both yield
					// nonterminal 1 with a null value, so nothing from the matched symbol is kept.
					case 2:
					case 3:
					{
						Object RESULT = null;
						return new Symbol(1, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					// Cases 4 and 5 are the one- and two-symbol alternatives of nonterminal 2.
					// Both return null, so any value their parts carried is dropped here.
					case 4:
					{
						Object RESULT = null;
						return new Symbol(2, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 5:
					{
						Object RESULT = null;
						return new Symbol(2, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					// Case 6 spans three symbols (top-2 to top-0) and case 7 only one. Both
					// produce nonterminal 3 without a value.
					case 6:
					{
						Object RESULT = null;
						return new Symbol(3, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 7:
					{
						Object RESULT = null;
						return new Symbol(3, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					// Three single-symbol alternatives share this body and each yields nonterminal
					// 5 with a null value.
					case 8:
					case 9:
					case 10:
					{
						Object RESULT = null;
						return new Symbol(5, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* use url pragma */
					case 11:
					{
						Object RESULT = null;
		// The two strings are the second and third of three symbols (top-1 and top-0). The first
		// symbol, at top-2, only supplies the left edge of the span.
		int k1left = ((Symbol)stack.elementAt(top-1)).left;
		int k1right = ((Symbol)stack.elementAt(top-1)).right;
		String k1 = (String)((Symbol)stack.elementAt(top-1)).value;
		int k2left = ((Symbol)stack.elementAt(top-0)).left;
		int k2right = ((Symbol)stack.elementAt(top-0)).right;
		String k2 = (String)((Symbol)stack.elementAt(top-0)).value;
		// k1 and k2 are passed in source order together with the scanner's line at the moment of
		// reduction. The Symbol returned carries no value.
		ctx.pragma_use(k1, k2, lineno());
						return new Symbol(6, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 12:
					{
						Object RESULT = null;
						// Two-symbol wrapper for nonterminal 7 that keeps no value.
						return new Symbol(7, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* access domain pragma */
					case 13:
					{
						Object RESULT = null;
		// In this two-symbol rule the domain string is the last symbol. It is recorded directly on
		// the object ctx.bc() returns rather than kept as a value.
		int domleft = ((Symbol)stack.elementAt(top-0)).left;
		int domright = ((Symbol)stack.elementAt(top-0)).right;
		String dom = (String)((Symbol)stack.elementAt(top-0)).value;
		ctx.bc().add_pragma_access_domain(dom);
						return new Symbol(9, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* access path pragma */
					case 14:
					{
						Object RESULT = null;
		// Same shape as the domain rule, with the path string as the last of two symbols.
		int pathleft = ((Symbol)stack.elementAt(top-0)).left;
		int pathright = ((Symbol)stack.elementAt(top-0)).right;
		String path = (String)((Symbol)stack.elementAt(top-0)).value;
		ctx.bc().add_pragma_access_path(path);
						return new Symbol(9, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* access domain and path pragma */
					case 15:
					{
						Object RESULT = null;
		// Four symbols: the domain at top-2 and the path at top-0, with one symbol between them
		// and one before the domain. The domain is recorded before the path, making the same two
		// calls the single forms make.
		int domleft = ((Symbol)stack.elementAt(top-2)).left;
		int domright = ((Symbol)stack.elementAt(top-2)).right;
		String dom = (String)((Symbol)stack.elementAt(top-2)).value;
		int pathleft = ((Symbol)stack.elementAt(top-0)).left;
		int pathright = ((Symbol)stack.elementAt(top-0)).right;
		String path = (String)((Symbol)stack.elementAt(top-0)).value;
		ctx.bc().add_pragma_access_domain(dom);
		ctx.bc().add_pragma_access_path(path);
						return new Symbol(9, ((Symbol)stack.elementAt(top-3)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 16:
					{
						Object RESULT = null;
						// Two-symbol wrapper for nonterminal 8 with no value.
						return new Symbol(8, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 17:
					case 18:
					case 19:
					{
						// Cases 17 to 19 are single-symbol alternatives of nonterminal 10, all
						// returning null.
						Object RESULT = null;
						return new Symbol(10, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 20:
					{
						Object RESULT = null;
						// Case 20 spans two symbols and case 21 three; neither keeps a value.
						return new Symbol(11, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 21:
					{
						Object RESULT = null;
						return new Symbol(12, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* user agent pragma */
					case 22:
					{
						Object RESULT = null;
		// The value is the rightmost of three symbols and is cast to String[]. Cases 23 and 24 are
		// the ones here that build such arrays, and a value of any other type throws
		// ClassCastException.
		int ualeft = ((Symbol)stack.elementAt(top-0)).left;
		int uaright = ((Symbol)stack.elementAt(top-0)).right;
		Object ua = ((Symbol)stack.elementAt(top-0)).value;
		ctx.bc().add_pragma_user_agent((String[])ua);
						return new Symbol(13, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 23:
					{
						String[] RESULT = null;
		// Both operands are cast to String as they go into a new array in source order. For
		// example, values "a" and "b" give {"a", "b"}; a non-String value fails here.
		int p1left = ((Symbol)stack.elementAt(top-1)).left;
		int p1right = ((Symbol)stack.elementAt(top-1)).right;
		Object p1 = ((Symbol)stack.elementAt(top-1)).value;
		int p2left = ((Symbol)stack.elementAt(top-0)).left;
		int p2right = ((Symbol)stack.elementAt(top-0)).right;
		Object p2 = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = new String[] {(String)p1, (String)p2};
						return new Symbol(19, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 24:
					{
						String[] RESULT = null;
		// The three-operand form fills the array from top-2, top-1 and top-0 in that order, giving
		// a length of 3 instead of 2.
		int p1left = ((Symbol)stack.elementAt(top-2)).left;
		int p1right = ((Symbol)stack.elementAt(top-2)).right;
		Object p1 = ((Symbol)stack.elementAt(top-2)).value;
		int p2left = ((Symbol)stack.elementAt(top-1)).left;
		int p2right = ((Symbol)stack.elementAt(top-1)).right;
		Object p2 = ((Symbol)stack.elementAt(top-1)).value;
		int p3left = ((Symbol)stack.elementAt(top-0)).left;
		int p3right = ((Symbol)stack.elementAt(top-0)).right;
		Object p3 = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = new String[] {(String)p1, (String)p2, (String)p3};
						return new Symbol(19, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 25:
					{
						// Cases 25 to 27 each wrap one symbol in a different nonterminal (15, 16
						// and 17) and hand its value through untouched.
						Object RESULT = null;
		RESULT = ((Symbol)stack.elementAt(top-0)).value;
						return new Symbol(15, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 26:
					{
						Object RESULT = null;
		RESULT = ((Symbol)stack.elementAt(top-0)).value;
						return new Symbol(16, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 27:
					{
						Object RESULT = null;
		RESULT = ((Symbol)stack.elementAt(top-0)).value;
						return new Symbol(17, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 28:
					{
						Object RESULT = null;
						// Case 28 is the single-symbol and case 29 the two-symbol form of
						// nonterminal 4. Neither returns a value.
						return new Symbol(4, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 29:
					{
						Object RESULT = null;
						return new Symbol(4, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* function declaration */
					case 30:
					{
						Function RESULT = null;
		// Eight symbols: ext at top-7, the name at top-5, the parameter list at top-3 and the body
		// at top-1. Single symbols sit between them and one follows the body. ext is cast to
		// Boolean, the type cases 31 and 32 produce, while params and body are passed on uncast.
		int extleft = ((Symbol)stack.elementAt(top-7)).left;
		int extright = ((Symbol)stack.elementAt(top-7)).right;
		Object ext = ((Symbol)stack.elementAt(top-7)).value;
		int nameleft = ((Symbol)stack.elementAt(top-5)).left;
		int nameright = ((Symbol)stack.elementAt(top-5)).right;
		String name = (String)((Symbol)stack.elementAt(top-5)).value;
		int paramsleft = ((Symbol)stack.elementAt(top-3)).left;
		int paramsright = ((Symbol)stack.elementAt(top-3)).right;
		Object params = ((Symbol)stack.elementAt(top-3)).value;
		int bodyleft = ((Symbol)stack.elementAt(top-1)).left;
		int bodyright = ((Symbol)stack.elementAt(top-1)).right;
		Object body = ((Symbol)stack.elementAt(top-1)).value;
		// lineno() is read only now, after every part of the declaration has been reduced, so the
		// line passed is at or beyond the line of the declaration's last symbol, not necessarily
		// its first.
		RESULT = ctx.function((Boolean)ext, name, params, body, lineno());
						return new Symbol(14, ((Symbol)stack.elementAt(top-7)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* empty rules take their position from the right end of the previous symbol */
					case 31:
					{
						Boolean RESULT = null;
		// When the marker is absent the flag defaults to false.
		RESULT = new Boolean(false);
						return new Symbol(20, ((Symbol)stack.elementAt(top-0)).right, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 32:
					{
						Boolean RESULT = null;
		// A one-symbol marker gives true; the Symbol's span is taken from that marker.
		RESULT = new Boolean(true);
						return new Symbol(20, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 33:
					{
						LinkedList RESULT = null;
		// An empty parameter list still gets a fresh list from ctx.list_new() instead of null.
		RESULT = ctx.list_new();
						return new Symbol(21, ((Symbol)stack.elementAt(top-0)).right, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 34:
					{
						Object RESULT = null;
		// A non-empty parameter list is passed through as the value of nonterminal 21.
		int lleft = ((Symbol)stack.elementAt(top-0)).left;
		int lright = ((Symbol)stack.elementAt(top-0)).right;
		Object l = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = l;
						return new Symbol(21, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 35:
					{
						Object RESULT = null;
						// Cases 35 and 36 are the empty and one-symbol forms of nonterminal 18,
						// and both give null.
						return new Symbol(18, ((Symbol)stack.elementAt(top-0)).right, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 36:
					{
						Object RESULT = null;
						return new Symbol(18, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* first formal parameter */
					case 37:
					{
						LinkedList RESULT = null;
		int idleft = ((Symbol)stack.elementAt(top-0)).left;
		int idright = ((Symbol)stack.elementAt(top-0)).right;
		String id = (String)((Symbol)stack.elementAt(top-0)).value;
		// The identifier becomes a parameter object before the one-element list is made, so
		// parameters are handled in source order. For (a, b), formal_parameter runs for a in this
		// case and for b in case 38.
		RESULT = ctx.list_new(ctx.formal_parameter(id, lineno()));
						return new Symbol(22, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* further formal parameter */
					case 38:
					{
						LinkedList RESULT = null;
		// l, the list built so far, sits at top-2 and the identifier at top-0, with one separator
		// symbol between them.
		int lleft = ((Symbol)stack.elementAt(top-2)).left;
		int lright = ((Symbol)stack.elementAt(top-2)).right;
		Object l = ((Symbol)stack.elementAt(top-2)).value;
		int idleft = ((Symbol)stack.elementAt(top-0)).left;
		int idright = ((Symbol)stack.elementAt(top-0)).right;
		String id = (String)((Symbol)stack.elementAt(top-0)).value;
		// The parameter is appended to l, and the list returned becomes the value the next append
		// for a further parameter receives.
		RESULT = ctx.list_append(l, ctx.formal_parameter(id, lineno()));
						return new Symbol(22, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 39:
					{
						StmtBlock RESULT = null;
		int slleft = ((Symbol)stack.elementAt(top-0)).left;
		int slright = ((Symbol)stack.elementAt(top-0)).right;
		Object sl = ((Symbol)stack.elementAt(top-0)).value;
		// The statement list at top-0 is passed uncast to stmt_block, which builds the block node.
		RESULT = ctx.stmt_block(sl, lineno());
						return new Symbol(23, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 40:
					{
						Object RESULT = null;
		// Passes a statement built by another rule through as nonterminal 23.
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = st;
						return new Symbol(23, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 41:
					{
						Object RESULT = null;
		// The empty statement is built here directly with new Stmt, so this case does not depend
		// on ctx.
		RESULT = new Stmt(StmtType.STMT_EMPTY, lineno());
						return new Symbol(23, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 42:
					{
						StmtExpr RESULT = null;
		// The expression is at top-1, and one closing symbol at top-0 only extends the span.
		int elleft = ((Symbol)stack.elementAt(top-1)).left;
		int elright = ((Symbol)stack.elementAt(top-1)).right;
		Object el = ((Symbol)stack.elementAt(top-1)).value;
		RESULT = ctx.stmt_expr(el, lineno());
						return new Symbol(23, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 43:
					{
						Object RESULT = null;
		// Cases 43 and 44 pass an already built statement through unchanged.
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = st;
						return new Symbol(23, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 44:
					{
						Object RESULT = null;
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = st;
						return new Symbol(23, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 45:
					{
						Stmt RESULT = null;
		// Two-symbol rule; the node records only the scanner's line.
		RESULT = ctx.stmt_continue(lineno());
						return new Symbol(23, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 46:
					{
						Stmt RESULT = null;
		// Same two-symbol shape as the case above, building a break node instead.
		RESULT = ctx.stmt_break(lineno());
						return new Symbol(23, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 47:
					{
						Object RESULT = null;
		// Another pass-through of a statement built by its own rule.
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = st;
						return new Symbol(23, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 48:
					{
						Object RESULT = null;
		// Three symbols: the inner list at top-1 becomes the value unchanged, while the span
		// stretches from top-2 to top-0 to cover the symbols around it.
		int slleft = ((Symbol)stack.elementAt(top-1)).left;
		int slright = ((Symbol)stack.elementAt(top-1)).right;
		Object sl = ((Symbol)stack.elementAt(top-1)).value;
		RESULT = sl;
						return new Symbol(26, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 49:
					{
						Object RESULT = null;
						// This one-symbol alternative gives null, not a list.
						return new Symbol(26, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 50:
					{
						LinkedList RESULT = null;
		// Starts a statement list as a fresh empty list.
		RESULT = ctx.list_new();
						return new Symbol(24, ((Symbol)stack.elementAt(top-0)).right, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 51:
					{
						Object RESULT = null;
		// A non-empty statement list is passed through as nonterminal 24.
		int sleft = ((Symbol)stack.elementAt(top-0)).left;
		int sright = ((Symbol)stack.elementAt(top-0)).right;
		Object s = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = s;
						return new Symbol(24, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 52:
					{
						LinkedList RESULT = null;
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		// The first statement is wrapped in a one-element list.
		RESULT = ctx.list_new(st);
						return new Symbol(25, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 53:
					{
						LinkedList RESULT = null;
		int slleft = ((Symbol)stack.elementAt(top-1)).left;
		int slright = ((Symbol)stack.elementAt(top-1)).right;
		Object sl = ((Symbol)stack.elementAt(top-1)).value;
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		// sl at top-1 is the list so far and st the next statement at top-0. The two are adjacent,
		// with no separator between them.
		RESULT = ctx.list_append(sl, st);
						return new Symbol(25, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* variable statement */
					case 54:
					{
						StmtVar RESULT = null;
		int kwleft = ((Symbol)stack.elementAt(top-2)).left;
		int kwright = ((Symbol)stack.elementAt(top-2)).right;
		Integer kw = (Integer)((Symbol)stack.elementAt(top-2)).value;
		int vlleft = ((Symbol)stack.elementAt(top-1)).left;
		int vlright = ((Symbol)stack.elementAt(top-1)).right;
		Object vl = ((Symbol)stack.elementAt(top-1)).value;
		// vl, the declaration list at top-1, is what reaches stmt_variable. The span starts at
		// top-2 and ends with one symbol after the list.
		RESULT = ctx.stmt_variable(vl, lineno());
						return new Symbol(32, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 55:
					{
						Object RESULT = null;
						// Two-symbol alternative of nonterminal 32 with no value.
						return new Symbol(32, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 56:
					{
						LinkedList RESULT = null;
		int vleft = ((Symbol)stack.elementAt(top-0)).left;
		int vright = ((Symbol)stack.elementAt(top-0)).right;
		Object v = ((Symbol)stack.elementAt(top-0)).value;
		// The first variable declaration is wrapped in a one-element list.
		RESULT = ctx.list_new(v);
						return new Symbol(29, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 57:
					{
						LinkedList RESULT = null;
		int vlleft = ((Symbol)stack.elementAt(top-2)).left;
		// The list so far is at top-2 and the next declaration at top-0, with a separator between
		// them.
		int vlright = ((Symbol)stack.elementAt(top-2)).right;
		Object vl = ((Symbol)stack.elementAt(top-2)).value;
		int vleft = ((Symbol)stack.elementAt(top-0)).left;
		int vright = ((Symbol)stack.elementAt(top-0)).right;
		Object v = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.list_append(vl, v);
						return new Symbol(29, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* variable declaration with optional initializer */
					case 58:
					{
						Variable RESULT = null;
		int idleft = ((Symbol)stack.elementAt(top-1)).left;
		int idright = ((Symbol)stack.elementAt(top-1)).right;
		String id = (String)((Symbol)stack.elementAt(top-1)).value;
		int initleft = ((Symbol)stack.elementAt(top-0)).left;
		int initright = ((Symbol)stack.elementAt(top-0)).right;
		Object init = ((Symbol)stack.elementAt(top-0)).value;
		// The name is at top-1 and the optional initializer at top-0. When no initializer is
		// written, case 59 supplies null, so variable_declaration gets a null Expr for a bare
		// name.
		RESULT = ctx.variable_declaration(id, (Expr)init, lineno());
						return new Symbol(30, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 59:
					{
						Expr RESULT = null;
						// An empty initializer yields a null Expr, which case 58 passes on as is.
						return new Symbol(54, ((Symbol)stack.elementAt(top-0)).right, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 60:
					{
						Expr RESULT = null;
		int initleft = ((Symbol)stack.elementAt(top-0)).left;
		int initright = ((Symbol)stack.elementAt(top-0)).right;
		// Two symbols: only the expression at top-0 is kept, and the first symbol supplies just
		// the left edge.
		Expr init = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = init;
						return new Symbol(54, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* if ... else */
					case 61:
					{
						StmtIf RESULT = null;
		// Seven symbols: the condition at top-4, the then-branch at top-2 and the else-branch at
		// top-0, with the span starting at top-6. All three values are cast, so a value of the
		// wrong type throws ClassCastException before stmt_if runs.
		int exleft = ((Symbol)stack.elementAt(top-4)).left;
		int exright = ((Symbol)stack.elementAt(top-4)).right;
		Object ex = ((Symbol)stack.elementAt(top-4)).value;
		int s1left = ((Symbol)stack.elementAt(top-2)).left;
		int s1right = ((Symbol)stack.elementAt(top-2)).right;
		Object s1 = ((Symbol)stack.elementAt(top-2)).value;
		int s2left = ((Symbol)stack.elementAt(top-0)).left;
		int s2right = ((Symbol)stack.elementAt(top-0)).right;
		Object s2 = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.stmt_if((Expr)ex, (Stmt)s1, (Stmt)s2, lineno());
						return new Symbol(33, ((Symbol)stack.elementAt(top-6)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* if without else */
					case 62:
					{
						StmtIf RESULT = null;
		int exleft = ((Symbol)stack.elementAt(top-2)).left;
		int exright = ((Symbol)stack.elementAt(top-2)).right;
		Object ex = ((Symbol)stack.elementAt(top-2)).value;
		int s1left = ((Symbol)stack.elementAt(top-0)).left;
		int s1right = ((Symbol)stack.elementAt(top-0)).right;
		Object s1 = ((Symbol)stack.elementAt(top-0)).value;
		// Five symbols with the condition at top-2; the missing else-branch is passed as null.
		RESULT = ctx.stmt_if((Expr)ex, (Stmt)s1, null, lineno());
						return new Symbol(33, ((Symbol)stack.elementAt(top-4)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* while */
					case 63:
					{
						StmtWhile RESULT = null;
		int wleft = ((Symbol)stack.elementAt(top-2)).left;
		int wright = ((Symbol)stack.elementAt(top-2)).right;
		Object w = ((Symbol)stack.elementAt(top-2)).value;
		int s1left = ((Symbol)stack.elementAt(top-0)).left;
		int s1right = ((Symbol)stack.elementAt(top-0)).right;
		Object s1 = ((Symbol)stack.elementAt(top-0)).value;
		// Five symbols: the condition at top-2 and the body at top-0, both cast before stmt_while.
		RESULT = ctx.stmt_while((Expr)w, (Stmt)s1, lineno());
						return new Symbol(34, ((Symbol)stack.elementAt(top-4)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 64:
					{
						Object RESULT = null;
		int stleft = ((Symbol)stack.elementAt(top-0)).left;
		int stright = ((Symbol)stack.elementAt(top-0)).right;
		Object st = ((Symbol)stack.elementAt(top-0)).value;
		// Passes a loop statement built elsewhere through as nonterminal 34.
		RESULT = st;
						return new Symbol(34, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* for with an init expression */
					case 65:
					{
						StmtFor RESULT = null;
		// Nine symbols from top-8: the three expressions sit at top-6, top-4 and top-2 with one
		// symbol between each, and the body is at top-0.
		int e1left = ((Symbol)stack.elementAt(top-6)).left;
		int e1right = ((Symbol)stack.elementAt(top-6)).right;
		Object e1 = ((Symbol)stack.elementAt(top-6)).value;
		int e2left = ((Symbol)stack.elementAt(top-4)).left;
		int e2right = ((Symbol)stack.elementAt(top-4)).right;
		Object e2 = ((Symbol)stack.elementAt(top-4)).value;
		int e3left = ((Symbol)stack.elementAt(top-2)).left;
		int e3right = ((Symbol)stack.elementAt(top-2)).right;
		Object e3 = ((Symbol)stack.elementAt(top-2)).value;
		int s1left = ((Symbol)stack.elementAt(top-0)).left;
		int s1right = ((Symbol)stack.elementAt(top-0)).right;
		Object s1 = ((Symbol)stack.elementAt(top-0)).value;
		// The declaration-list argument is null here, the reverse of case 66, so stmt_for can tell
		// which form of initializer it received.
		RESULT = ctx.stmt_for(null, (Expr)e1, (Expr)e2, (Expr)e3, (Stmt)s1, lineno());
						return new Symbol(35, ((Symbol)stack.elementAt(top-8)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* for with a variable declaration list */
					case 66:
					{
						StmtFor RESULT = null;
		// Ten symbols from top-9, one more leading symbol than case 65. The declaration list v1 is
		// at top-6 and the remaining parts sit at the same offsets as before.
		int v1left = ((Symbol)stack.elementAt(top-6)).left;
		int v1right = ((Symbol)stack.elementAt(top-6)).right;
		Object v1 = ((Symbol)stack.elementAt(top-6)).value;
		int e2left = ((Symbol)stack.elementAt(top-4)).left;
		int e2right = ((Symbol)stack.elementAt(top-4)).right;
		Object e2 = ((Symbol)stack.elementAt(top-4)).value;
		int e3left = ((Symbol)stack.elementAt(top-2)).left;
		int e3right = ((Symbol)stack.elementAt(top-2)).right;
		Object e3 = ((Symbol)stack.elementAt(top-2)).value;
		int s1left = ((Symbol)stack.elementAt(top-0)).left;
		int s1right = ((Symbol)stack.elementAt(top-0)).right;
		Object s1 = ((Symbol)stack.elementAt(top-0)).value;
		// v1 is passed uncast while the init expression argument is null.
		RESULT = ctx.stmt_for(v1, null, (Expr)e2, (Expr)e3, (Stmt)s1, lineno());
						return new Symbol(35, ((Symbol)stack.elementAt(top-9)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* return */
					case 67:
					{
						StmtExpr RESULT = null;
		// Three symbols: the value at top-1 is passed uncast, so stmt_return gets whatever the
		// middle symbol carried.
		int exleft = ((Symbol)stack.elementAt(top-1)).left;
		int exright = ((Symbol)stack.elementAt(top-1)).right;
		Object ex = ((Symbol)stack.elementAt(top-1)).value;
		RESULT = ctx.stmt_return(ex, lineno());
						return new Symbol(31, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 68:
					{
						Object RESULT = null;
						// An empty optional expression gives null.
						return new Symbol(36, ((Symbol)stack.elementAt(top-0)).right, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 69:
					{
						Object RESULT = null;
		// Case 69 is the filled optional expression and case 70 a single expression of nonterminal
		// 37; both hand the value on unchanged.
		int exleft = ((Symbol)stack.elementAt(top-0)).left;
		int exright = ((Symbol)stack.elementAt(top-0)).right;
		Object ex = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ex;
						return new Symbol(36, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 70:
					{
						Object RESULT = null;
		int exleft = ((Symbol)stack.elementAt(top-0)).left;
		int exright = ((Symbol)stack.elementAt(top-0)).right;
		Object ex = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ex;
						return new Symbol(37, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* comma expression */
					case 71:
					{
						Expr RESULT = null;
		// Both operands at top-2 and top-0 were already reduced to Expr values. The separator at
		// top-1 is not read.
		int e1left = ((Symbol)stack.elementAt(top-2)).left;
		int e1right = ((Symbol)stack.elementAt(top-2)).right;
		Object e1 = ((Symbol)stack.elementAt(top-2)).value;
		int e2left = ((Symbol)stack.elementAt(top-0)).left;
		int e2right = ((Symbol)stack.elementAt(top-0)).right;
		Object e2 = ((Symbol)stack.elementAt(top-0)).value;
		// The comma node keeps e1 on the left and e2 on the right, the order they appear in the
		// source.
		RESULT = ctx.expr_comma((Expr)e1, (Expr)e2, lineno());
						return new Symbol(37, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 72:
					{
						Object RESULT = null;
		int ceileft = ((Symbol)stack.elementAt(top-0)).left;
		int ceright = ((Symbol)stack.elementAt(top-0)).right;
		Object ce = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ce;
						return new Symbol(38, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* assignments: the second argument selects the operator */
					case 73:
					{
						Expr RESULT = null;
		// The target is a name String at top-2, not an Expr, and ao, the right side, is at top-0.
		// Cases 74 to 85 repeat this shape, each passing a different Sym constant.
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tEQUAL, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 74:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tMULA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 75:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tDIVA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 76:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tREMA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 77:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tADDA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 78:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tSUBA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 79:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tLSHIFTA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 80:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tRSSHIFTA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 81:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tRSZSHIFTA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 82:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tANDA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 83:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tXORA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 84:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tORA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 85:
					{
						Expr RESULT = null;
		int iasleft = ((Symbol)stack.elementAt(top-2)).left;
		int iasright = ((Symbol)stack.elementAt(top-2)).right;
		String ias = (String)((Symbol)stack.elementAt(top-2)).value;
		int aoleft = ((Symbol)stack.elementAt(top-0)).left;
		int aoright = ((Symbol)stack.elementAt(top-0)).right;
		Object ao = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_assign(ias, Sym.tIDIVA, (Expr)ao, lineno());
						return new Symbol(38, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 86:
					{
						Expr RESULT = null;
		// Passes a lower-level expression through as nonterminal 39.
		int loleft = ((Symbol)stack.elementAt(top-0)).left;
		int loright = ((Symbol)stack.elementAt(top-0)).right;
		Expr lo = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = lo;
						return new Symbol(39, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* conditional expression */
					case 87:
					{
						Expr RESULT = null;
		// Five symbols: the condition at top-4 and the two alternatives at top-2 and top-0. The
		// fixed code 53 is handed to expr_conditional unchanged.
		int loleft = ((Symbol)stack.elementAt(top-4)).left;
		int loright = ((Symbol)stack.elementAt(top-4)).right;
		Object lo = ((Symbol)stack.elementAt(top-4)).value;
		int as1left = ((Symbol)stack.elementAt(top-2)).left;
		int as1right = ((Symbol)stack.elementAt(top-2)).right;
		Object as1 = ((Symbol)stack.elementAt(top-2)).value;
		int as2left = ((Symbol)stack.elementAt(top-0)).left;
		int as2right = ((Symbol)stack.elementAt(top-0)).right;
		Object as2 = ((Symbol)stack.elementAt(top-0)).value;
		// All three operands are cast to Expr first, so a non-Expr value throws ClassCastException
		// before any node is built.
		RESULT = ctx.expr_conditional(53, (Expr)lo, (Expr)as1, (Expr)as2, lineno());
						return new Symbol(39, ((Symbol)stack.elementAt(top-4)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 88:
					{
						Expr RESULT = null;
		// Each pass-through case like this one lets a single expression of a lower level stand for
		// the next level up without building a node.
		int laleft = ((Symbol)stack.elementAt(top-0)).left;
		int laright = ((Symbol)stack.elementAt(top-0)).right;
		Expr la = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = la;
						return new Symbol(40, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 89:
					{
						Expr RESULT = null;
		// lo and la are combined by expr_logical with code 53, while case 91 uses 52. Apart from
		// that code and the nonterminal produced, the two cases are the same.
		int loleft = ((Symbol)stack.elementAt(top-2)).left;
		int loright = ((Symbol)stack.elementAt(top-2)).right;
		Object lo = ((Symbol)stack.elementAt(top-2)).value;
		int laleft = ((Symbol)stack.elementAt(top-0)).left;
		int laright = ((Symbol)stack.elementAt(top-0)).right;
		Object la = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_logical(53, (Expr)lo, (Expr)la, lineno());
						return new Symbol(40, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 90:
					{
						Expr RESULT = null;
		int bwleft = ((Symbol)stack.elementAt(top-0)).left;
		int bwright = ((Symbol)stack.elementAt(top-0)).right;
		Expr bw = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = bw;
						return new Symbol(41, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 91:
					{
						Expr RESULT = null;
		int laleft = ((Symbol)stack.elementAt(top-2)).left;
		int laright = ((Symbol)stack.elementAt(top-2)).right;
		Object la = ((Symbol)stack.elementAt(top-2)).value;
		int bwleft = ((Symbol)stack.elementAt(top-0)).left;
		int bwright = ((Symbol)stack.elementAt(top-0)).right;
		Object bw = ((Symbol)stack.elementAt(top-0)).value;
		// Code 52 reaches expr_logical unchanged, with la as the left and bw as the right operand.
		RESULT = ctx.expr_logical(52, (Expr)la, (Expr)bw, lineno());
						return new Symbol(41, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 92:
					{
						Expr RESULT = null;
		int bxleft = ((Symbol)stack.elementAt(top-0)).left;
		int bxright = ((Symbol)stack.elementAt(top-0)).right;
		Expr bx = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = bx;
						return new Symbol(42, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 93:
					{
						Expr RESULT = null;
		// From here on the binary rules share one shape: left operand at top-2, right at top-0,
		// the operator symbol between them unread, and a fixed integer code choosing the operation
		// inside expr_binary. Here the code is 39.
		int boleft = ((Symbol)stack.elementAt(top-2)).left;
		int boright = ((Symbol)stack.elementAt(top-2)).right;
		Object bo = ((Symbol)stack.elementAt(top-2)).value;
		int bxleft = ((Symbol)stack.elementAt(top-0)).left;
		int bxright = ((Symbol)stack.elementAt(top-0)).right;
		Object bx = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(39, (Expr)bo, (Expr)bx, lineno());
						return new Symbol(42, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 94:
					{
						Expr RESULT = null;
		int baleft = ((Symbol)stack.elementAt(top-0)).left;
		int baright = ((Symbol)stack.elementAt(top-0)).right;
		Expr ba = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ba;
						return new Symbol(43, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 95:
					{
						Expr RESULT = null;
		int bxleft = ((Symbol)stack.elementAt(top-2)).left;
		int bxright = ((Symbol)stack.elementAt(top-2)).right;
		Object bx = ((Symbol)stack.elementAt(top-2)).value;
		int baleft = ((Symbol)stack.elementAt(top-0)).left;
		int baright = ((Symbol)stack.elementAt(top-0)).right;
		Object ba = ((Symbol)stack.elementAt(top-0)).value;
		// Same binary shape at nonterminal 43, with code 40.
		RESULT = ctx.expr_binary(40, (Expr)bx, (Expr)ba, lineno());
						return new Symbol(43, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 96:
					{
						Expr RESULT = null;
		int eleft = ((Symbol)stack.elementAt(top-0)).left;
		int eright = ((Symbol)stack.elementAt(top-0)).right;
		Expr e = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = e;
						return new Symbol(44, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 97:
					{
						Expr RESULT = null;
		int baleft = ((Symbol)stack.elementAt(top-2)).left;
		int baright = ((Symbol)stack.elementAt(top-2)).right;
		Object ba = ((Symbol)stack.elementAt(top-2)).value;
		int eleft = ((Symbol)stack.elementAt(top-0)).left;
		int eright = ((Symbol)stack.elementAt(top-0)).right;
		Object e = ((Symbol)stack.elementAt(top-0)).value;
		// Same shape at nonterminal 44, with code 38.
		RESULT = ctx.expr_binary(38, (Expr)ba, (Expr)e, lineno());
						return new Symbol(44, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 98:
					{
						Expr RESULT = null;
		int releft = ((Symbol)stack.elementAt(top-0)).left;
		int reright = ((Symbol)stack.elementAt(top-0)).right;
		Expr re = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = re;
						return new Symbol(45, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 99:
					{
						Expr RESULT = null;
		// Cases 99 and 100 both produce nonterminal 45 and differ only in the codes 45 and 50.
		int eleft = ((Symbol)stack.elementAt(top-2)).left;
		int eright = ((Symbol)stack.elementAt(top-2)).right;
		Object e = ((Symbol)stack.elementAt(top-2)).value;
		int releft = ((Symbol)stack.elementAt(top-0)).left;
		int reright = ((Symbol)stack.elementAt(top-0)).right;
		Object re = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(45, (Expr)e, (Expr)re, lineno());
						return new Symbol(45, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 100:
					{
						Expr RESULT = null;
		int eleft = ((Symbol)stack.elementAt(top-2)).left;
		int eright = ((Symbol)stack.elementAt(top-2)).right;
		Object e = ((Symbol)stack.elementAt(top-2)).value;
		int releft = ((Symbol)stack.elementAt(top-0)).left;
		int reright = ((Symbol)stack.elementAt(top-0)).right;
		Object re = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(50, (Expr)e, (Expr)re, lineno());
						return new Symbol(45, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 101:
					{
						Expr RESULT = null;
		int seleft = ((Symbol)stack.elementAt(top-0)).left;
		int seright = ((Symbol)stack.elementAt(top-0)).right;
		Expr se = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = se;
						return new Symbol(46, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 102:
					{
						Expr RESULT = null;
		// Cases 102 to 105 all produce nonterminal 46 and differ only in the codes they pass: 47,
		// 49, 46 and 48 in that order.
		int releft = ((Symbol)stack.elementAt(top-2)).left;
		int reright = ((Symbol)stack.elementAt(top-2)).right;
		Object re = ((Symbol)stack.elementAt(top-2)).value;
		int seleft = ((Symbol)stack.elementAt(top-0)).left;
		int seright = ((Symbol)stack.elementAt(top-0)).right;
		Object se = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(47, (Expr)re, (Expr)se, lineno());
						return new Symbol(46, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 103:
					{
						Expr RESULT = null;
		int releft = ((Symbol)stack.elementAt(top-2)).left;
		int reright = ((Symbol)stack.elementAt(top-2)).right;
		Object re = ((Symbol)stack.elementAt(top-2)).value;
		int seleft = ((Symbol)stack.elementAt(top-0)).left;
		int seright = ((Symbol)stack.elementAt(top-0)).right;
		Object se = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(49, (Expr)re, (Expr)se, lineno());
						return new Symbol(46, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 104:
					{
						Expr RESULT = null;
		int releft = ((Symbol)stack.elementAt(top-2)).left;
		int reright = ((Symbol)stack.elementAt(top-2)).right;
		Object re = ((Symbol)stack.elementAt(top-2)).value;
		int seleft = ((Symbol)stack.elementAt(top-0)).left;
		int seright = ((Symbol)stack.elementAt(top-0)).right;
		Object se = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(46, (Expr)re, (Expr)se, lineno());
						return new Symbol(46, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 105:
					{
						Expr RESULT = null;
		int releft = ((Symbol)stack.elementAt(top-2)).left;
		int reright = ((Symbol)stack.elementAt(top-2)).right;
		Object re = ((Symbol)stack.elementAt(top-2)).value;
		int seleft = ((Symbol)stack.elementAt(top-0)).left;
		int seright = ((Symbol)stack.elementAt(top-0)).right;
		Object se = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(48, (Expr)re, (Expr)se, lineno());
						return new Symbol(46, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 106:
					{
						Expr RESULT = null;
		int aleft = ((Symbol)stack.elementAt(top-0)).left;
		int aright = ((Symbol)stack.elementAt(top-0)).right;
		Expr a = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = a;
						return new Symbol(47, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 107:
					{
						Expr RESULT = null;
		// Cases 107 to 109 share nonterminal 47 and pass codes 42, 43 and 44.
		int seleft = ((Symbol)stack.elementAt(top-2)).left;
		int seright = ((Symbol)stack.elementAt(top-2)).right;
		Object se = ((Symbol)stack.elementAt(top-2)).value;
		int aleft = ((Symbol)stack.elementAt(top-0)).left;
		int aright = ((Symbol)stack.elementAt(top-0)).right;
		Object a = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(42, (Expr)se, (Expr)a, lineno());
						return new Symbol(47, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 108:
					{
						Expr RESULT = null;
		int seleft = ((Symbol)stack.elementAt(top-2)).left;
		int seright = ((Symbol)stack.elementAt(top-2)).right;
		Object se = ((Symbol)stack.elementAt(top-2)).value;
		int aleft = ((Symbol)stack.elementAt(top-0)).left;
		int aright = ((Symbol)stack.elementAt(top-0)).right;
		Object a = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(43, (Expr)se, (Expr)a, lineno());
						return new Symbol(47, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 109:
					{
						Expr RESULT = null;
		int seleft = ((Symbol)stack.elementAt(top-2)).left;
		int seright = ((Symbol)stack.elementAt(top-2)).right;
		Object se = ((Symbol)stack.elementAt(top-2)).value;
		int aleft = ((Symbol)stack.elementAt(top-0)).left;
		int aright = ((Symbol)stack.elementAt(top-0)).right;
		Object a = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(44, (Expr)se, (Expr)a, lineno());
						return new Symbol(47, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 110:
					{
						Expr RESULT = null;
		int mleft = ((Symbol)stack.elementAt(top-0)).left;
		int mright = ((Symbol)stack.elementAt(top-0)).right;
		Expr m = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = m;
						return new Symbol(48, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 111:
					{
						Expr RESULT = null;
		// Cases 111 and 112 share nonterminal 48 and pass codes 32 and 33. Code 33 is also the one
		// case 123 uses.
		int pleft = ((Symbol)stack.elementAt(top-2)).left;
		int pright = ((Symbol)stack.elementAt(top-2)).right;
		Object p = ((Symbol)stack.elementAt(top-2)).value;
		int mleft = ((Symbol)stack.elementAt(top-0)).left;
		int mright = ((Symbol)stack.elementAt(top-0)).right;
		Object m = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(32, (Expr)p, (Expr)m, lineno());
						return new Symbol(48, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 112:
					{
						Expr RESULT = null;
		int pleft = ((Symbol)stack.elementAt(top-2)).left;
		int pright = ((Symbol)stack.elementAt(top-2)).right;
		Object p = ((Symbol)stack.elementAt(top-2)).value;
		int mleft = ((Symbol)stack.elementAt(top-0)).left;
		int mright = ((Symbol)stack.elementAt(top-0)).right;
		Object m = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(33, (Expr)p, (Expr)m, lineno());
						return new Symbol(48, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 113:
					{
						Expr RESULT = null;
		int ueleft = ((Symbol)stack.elementAt(top-0)).left;
		int ueright = ((Symbol)stack.elementAt(top-0)).right;
		Expr ue = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ue;
						return new Symbol(49, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 114:
					{
						Expr RESULT = null;
		// Cases 114 to 117 share nonterminal 49 and pass codes 34 to 37 in order.
		int mleft = ((Symbol)stack.elementAt(top-2)).left;
		int mright = ((Symbol)stack.elementAt(top-2)).right;
		Object m = ((Symbol)stack.elementAt(top-2)).value;
		int ueleft = ((Symbol)stack.elementAt(top-0)).left;
		int ueright = ((Symbol)stack.elementAt(top-0)).right;
		Object ue = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(34, (Expr)m, (Expr)ue, lineno());
						return new Symbol(49, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 115:
					{
						Expr RESULT = null;
		int mleft = ((Symbol)stack.elementAt(top-2)).left;
		int mright = ((Symbol)stack.elementAt(top-2)).right;
		Object m = ((Symbol)stack.elementAt(top-2)).value;
		int ueleft = ((Symbol)stack.elementAt(top-0)).left;
		int ueright = ((Symbol)stack.elementAt(top-0)).right;
		Object ue = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(35, (Expr)m, (Expr)ue, lineno());
						return new Symbol(49, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 116:
					{
						Expr RESULT = null;
		int mleft = ((Symbol)stack.elementAt(top-2)).left;
		int mright = ((Symbol)stack.elementAt(top-2)).right;
		Object m = ((Symbol)stack.elementAt(top-2)).value;
		int ueleft = ((Symbol)stack.elementAt(top-0)).left;
		int ueright = ((Symbol)stack.elementAt(top-0)).right;
		Object ue = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(36, (Expr)m, (Expr)ue, lineno());
						return new Symbol(49, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 117:
					{
						Expr RESULT = null;
		int mleft = ((Symbol)stack.elementAt(top-2)).left;
		int mright = ((Symbol)stack.elementAt(top-2)).right;
		Object m = ((Symbol)stack.elementAt(top-2)).value;
		int ueleft = ((Symbol)stack.elementAt(top-0)).left;
		int ueright = ((Symbol)stack.elementAt(top-0)).right;
		Object ue = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(37, (Expr)m, (Expr)ue, lineno());
						return new Symbol(49, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 118:
					{
						Expr RESULT = null;
		int pleft = ((Symbol)stack.elementAt(top-0)).left;
		int pright = ((Symbol)stack.elementAt(top-0)).right;
		Expr p = (Expr)((Symbol)stack.elementAt(top-0)).value;
		// Passes a unary-level expression through as nonterminal 50.
		RESULT = p;
						return new Symbol(50, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 119:
					{
						Expr RESULT = null;
		// Two symbols: the prefix symbol at top-1 and the operand at top-0. The operand is cast to
		// Expr and wrapped with unary code 56, and case 120 does the same with 57.
		int uleft = ((Symbol)stack.elementAt(top-0)).left;
		int uright = ((Symbol)stack.elementAt(top-0)).right;
		Object u = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary(56, (Expr)u, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 120:
					{
						Expr RESULT = null;
		int uleft = ((Symbol)stack.elementAt(top-0)).left;
		int uright = ((Symbol)stack.elementAt(top-0)).right;
		Object u = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary(57, (Expr)u, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* prefix decrement / increment of a variable */
					case 121:
					{
						Expr RESULT = null;
		// Here the operand is a name String rather than an Expr, which lets the node refer to the
		// variable itself. The true and false flags are the only thing that tells case 121 from
		// case 122.
		int nameleft = ((Symbol)stack.elementAt(top-0)).left;
		int nameright = ((Symbol)stack.elementAt(top-0)).right;
		String name = (String)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary_var(name, true, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 122:
					{
						Expr RESULT = null;
		int nameleft = ((Symbol)stack.elementAt(top-0)).left;
		int nameright = ((Symbol)stack.elementAt(top-0)).right;
		String name = (String)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary_var(name, false, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* expressed as a binary operation with the integer constant 0 */
					case 123:
					{
						Expr RESULT = null;
		// Traced: for operand u the node is expr_binary(33, u, 0), with u on the left and the
		// constant on the right. The constant is built as a Long through expr_const_integer and
		// carries the same line as the outer node.
		int uleft = ((Symbol)stack.elementAt(top-0)).left;
		int uright = ((Symbol)stack.elementAt(top-0)).right;
		Object u = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_binary(33, (Expr)u, ctx.expr_const_integer(new Long(0L), lineno()), lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 124:
					{
						Expr RESULT = null;
		// The same two-symbol unary shape, passing code 31.
		int ileft = ((Symbol)stack.elementAt(top-0)).left;
		int iright = ((Symbol)stack.elementAt(top-0)).right;
		Object i = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary(31, (Expr)i, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 125:
					{
						Expr RESULT = null;
		// Unary shape with code 41.
		int tleft = ((Symbol)stack.elementAt(top-0)).left;
		int tright = ((Symbol)stack.elementAt(top-0)).right;
		Object t = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary(41, (Expr)t, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 126:
					{
						Expr RESULT = null;
		// Unary shape with code 51.
		int vtleft = ((Symbol)stack.elementAt(top-0)).left;
		int vtright = ((Symbol)stack.elementAt(top-0)).right;
		Object vt = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_unary(51, (Expr)vt, lineno());
						return new Symbol(50, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 127:
					{
						Expr RESULT = null;
		// Passes a postfix-level expression through as nonterminal 51.
		int presleft = ((Symbol)stack.elementAt(top-0)).left;
		int presright = ((Symbol)stack.elementAt(top-0)).right;
		Expr pres = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = pres;
						return new Symbol(51, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* postfix decrement / increment of a variable */
					case 128:
					{
						Expr RESULT = null;
		// The name is at top-1 with the operator after it at top-0, the mirror of the prefix
		// rules. expr_postfix gets the same true/false flag pattern that cases 121 and 122 give
		// expr_unary_var.
		int nameleft = ((Symbol)stack.elementAt(top-1)).left;
		int nameright = ((Symbol)stack.elementAt(top-1)).right;
		String name = (String)((Symbol)stack.elementAt(top-1)).value;
		RESULT = ctx.expr_postfix(name, true, lineno());
						return new Symbol(51, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 129:
					{
						Expr RESULT = null;
		int nameleft = ((Symbol)stack.elementAt(top-1)).left;
		int nameright = ((Symbol)stack.elementAt(top-1)).right;
		String name = (String)((Symbol)stack.elementAt(top-1)).value;
		RESULT = ctx.expr_postfix(name, false, lineno());
						return new Symbol(51, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 130:
					{
						Expr RESULT = null;
		// Passes a call expression through as nonterminal 52.
		int fcleft = ((Symbol)stack.elementAt(top-0)).left;
		int fcright = ((Symbol)stack.elementAt(top-0)).right;
		Expr fc = (Expr)((Symbol)stack.elementAt(top-0)).value;
		RESULT = fc;
						return new Symbol(52, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* call of a function of the same unit */
					case 131:
					{
						Expr RESULT = null;
		// Two symbols: the function name at top-1 and the argument list at top-0, passed uncast.
		// Sym.tWHITE is the call-kind marker expr_local_call receives.
		int nameleft = ((Symbol)stack.elementAt(top-1)).left;
		int nameright = ((Symbol)stack.elementAt(top-1)).right;
		String name = (String)((Symbol)stack.elementAt(top-1)).value;
		int alnleft = ((Symbol)stack.elementAt(top-0)).left;
		int alnright = ((Symbol)stack.elementAt(top-0)).right;
		Object aln = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_local_call(name, aln, Sym.tWHITE, lineno());
						return new Symbol(52, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* qualified calls */
					case 132:
					{
						Expr RESULT = null;
		// Four symbols: the first name at top-3, a separator at top-2, the second name at top-1
		// and the argument list at top-0. Cases 132 and 133 differ only in the constant tDIEZ or
		// tDOT, which lets expr_call tell the two call forms apart.
		int iln1left = ((Symbol)stack.elementAt(top-3)).left;
		int iln1right = ((Symbol)stack.elementAt(top-3)).right;
		String iln1 = (String)((Symbol)stack.elementAt(top-3)).value;
		int aln1left = ((Symbol)stack.elementAt(top-1)).left;
		int aln1right = ((Symbol)stack.elementAt(top-1)).right;
		String aln1 = (String)((Symbol)stack.elementAt(top-1)).value;
		int alnleft = ((Symbol)stack.elementAt(top-0)).left;
		int alnright = ((Symbol)stack.elementAt(top-0)).right;
		Object aln = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_call(iln1, aln1, aln, Sym.tDIEZ, lineno());
						return new Symbol(52, ((Symbol)stack.elementAt(top-3)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 133:
					{
						Expr RESULT = null;
		int iln1left = ((Symbol)stack.elementAt(top-3)).left;
		int iln1right = ((Symbol)stack.elementAt(top-3)).right;
		String iln1 = (String)((Symbol)stack.elementAt(top-3)).value;
		int aln1left = ((Symbol)stack.elementAt(top-1)).left;
		int aln1right = ((Symbol)stack.elementAt(top-1)).right;
		String aln1 = (String)((Symbol)stack.elementAt(top-1)).value;
		int alnleft = ((Symbol)stack.elementAt(top-0)).left;
		int alnright = ((Symbol)stack.elementAt(top-0)).right;
		Object aln = ((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_call(iln1, aln1, aln, Sym.tDOT, lineno());
						return new Symbol(52, ((Symbol)stack.elementAt(top-3)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 134:
					{
						Expr RESULT = null;
		// A bare identifier becomes a symbol-reference node built from its name String.
		int idtokleft = ((Symbol)stack.elementAt(top-0)).left;
		int idtokright = ((Symbol)stack.elementAt(top-0)).right;
		String idtok = (String)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_symbol(idtok, lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 135:
					{
						Expr RESULT = null;
		// The constant node is built from the line alone, since the single symbol has no value to
		// read.
		RESULT = ctx.expr_const_invalid(lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 136:
					{
						Expr RESULT = null;
		int tleft = ((Symbol)stack.elementAt(top-0)).left;
		int tright = ((Symbol)stack.elementAt(top-0)).right;
		Object t = ((Symbol)stack.elementAt(top-0)).value;
		// The true constant is built from the line alone.
		RESULT = ctx.expr_const_true(lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 137:
					{
						Expr RESULT = null;
		int fleft = ((Symbol)stack.elementAt(top-0)).left;
		int fright = ((Symbol)stack.elementAt(top-0)).right;
		Object f = ((Symbol)stack.elementAt(top-0)).value;
		// The false constant is built the same way, from the line alone.
		RESULT = ctx.expr_const_false(lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 138:
					{
						Expr RESULT = null;
		int vleft = ((Symbol)stack.elementAt(top-0)).left;
		int vright = ((Symbol)stack.elementAt(top-0)).right;
		// The scanner must deliver integer literals as Long. Any other type throws
		// ClassCastException here, before ctx is called.
		Long v = (Long)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_const_integer(v, lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 139:
					{
						Expr RESULT = null;
		int vleft = ((Symbol)stack.elementAt(top-0)).left;
		int vright = ((Symbol)stack.elementAt(top-0)).right;
		// Floating literals must arrive as Double for the same reason.
		Double v = (Double)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_const_float(v, lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 140:
					{
						Expr RESULT = null;
		int svleft = ((Symbol)stack.elementAt(top-0)).left;
		int svright = ((Symbol)stack.elementAt(top-0)).right;
		// String literals must arrive as String.
		String sv = (String)((Symbol)stack.elementAt(top-0)).value;
		RESULT = ctx.expr_const_string(sv, lineno());
						return new Symbol(53, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* parenthesized expression */
					case 141:
					{
						Object RESULT = null;
		// The inner value at top-1 is passed through, so parentheses leave no node of their own;
		// only the span widens to run from top-2 to top-0.
		int elleft = ((Symbol)stack.elementAt(top-1)).left;
		int elright = ((Symbol)stack.elementAt(top-1)).right;
		Object el = ((Symbol)stack.elementAt(top-1)).value;
		RESULT = el;
						return new Symbol(53, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					/* empty argument list */
					case 142:
					{
						LinkedList RESULT = null;
		RESULT = ctx.list_new();
						// Unlike the empty rules, this one spans two real symbols (top-1 and
						// top-0) yet still yields a fresh empty argument list instead of null.
						return new Symbol(27, ((Symbol)stack.elementAt(top-1)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 143:
					{
						Object RESULT = null;
		// The argument list at top-1 is passed through, and the span covers the symbols on either
		// side of it.
		int el1left = ((Symbol)stack.elementAt(top-1)).left;
		int el1right = ((Symbol)stack.elementAt(top-1)).right;
		Object el1 = ((Symbol)stack.elementAt(top-1)).value;
		RESULT = el1;
						return new Symbol(27, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 144:
					{
						LinkedList RESULT = null;
		int e1left = ((Symbol)stack.elementAt(top-0)).left;
		int e1right = ((Symbol)stack.elementAt(top-0)).right;
		Object e1 = ((Symbol)stack.elementAt(top-0)).value;
		// The first argument starts a one-element list.
		RESULT = ctx.list_new(e1);
						return new Symbol(28, ((Symbol)stack.elementAt(top-0)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					case 145:
					{
						LinkedList RESULT = null;
		int e1left = ((Symbol)stack.elementAt(top-2)).left;
		int e1right = ((Symbol)stack.elementAt(top-2)).right;
		Object e1 = ((Symbol)stack.elementAt(top-2)).value;
		int e2left = ((Symbol)stack.elementAt(top-0)).left;
		int e2right = ((Symbol)stack.elementAt(top-0)).right;
		Object e2 = ((Symbol)stack.elementAt(top-0)).value;
		// The list so far at top-2 gets the next argument from top-0 appended, so arguments keep
		// their source order.
		RESULT = ctx.list_append(e1, e2);
						return new Symbol(28, ((Symbol)stack.elementAt(top-2)).left, ((Symbol)stack.elementAt(top-0)).right, RESULT);
					}
					// Any action number outside 0 to 145 means the parse table and this switch
					// disagree. It is reported as a plain Exception, which do_action declares.
					default :
					throw new Exception(
						"Invalid action number found in internal parse table");

			}
		}
}
