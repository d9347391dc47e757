/*
 * Lists the short codes that expression node constructors store in their type field, such as
 * EXPR_UNARY in ExprUnary and EXPR_CONST_STRING in ExprUtf8String.
 */
package com.caltarex.wspagent.wmlscript.compiler;

public interface ExprType {
	/**
	 * Codes run from 1 to 16 and are all distinct, so zero never names an expression kind.
	 */
	public static final short EXPR_COMMA = 1; // , (expr)
	public static final short EXPR_ASSIGN = 2; // (var-expr = nest-expr)
	public static final short EXPR_CONDITIONAL = 3; // ? :
	public static final short EXPR_LOGICAL = 4; // (logical expr)
	public static final short EXPR_BINARY = 5; // binary operators
	public static final short EXPR_UNARY = 6; // unary operators
	public static final short EXPR_UNARY_VAR = 7; // (++ or --) var
	public static final short EXPR_POSTFIX_VAR = 8; // var (++ or --)
	public static final short EXPR_CALL = 9; // ( (comma-expr) ,
											// expr-list )
	public static final short EXPR_SYMBOL = 10; // variable symbol name
	/**
	 * Codes 11 to 16 mark literal constant nodes, with one code for each kind of constant.
	 */
	public static final short EXPR_CONST_INVALID = 11;
	public static final short EXPR_CONST_TRUE = 12;
	public static final short EXPR_CONST_FALSE = 13;
	public static final short EXPR_CONST_INTEGER = 14;
	public static final short EXPR_CONST_FLOAT = 15;
	public static final short EXPR_CONST_STRING = 16;
}
