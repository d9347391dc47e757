/*
 * Short codes stored in a statement's type field to tell statement kinds apart. This is needed
 * because EMPTY, CONTINUE and BREAK share class Stmt, and EXPR and RETURN share StmtExpr.
 */
package com.caltarex.wspagent.wmlscript.compiler;

public interface StmtType {
  public static final short STMT_BLOCK = 1; // StmtBlock
  public static final short STMT_VARIABLE = 2; // StmtVar
  public static final short STMT_EMPTY = 3; // Stmt
  public static final short STMT_EXPR = 4; // StmtExpr
  public static final short STMT_IF = 5; // StmtIf
  public static final short STMT_FOR = 6; // StmtFor
  public static final short STMT_WHILE = 7; // StmtWhile
  public static final short STMT_CONTINUE = 8; // Stmt
  public static final short STMT_BREAK = 9; // Stmt
  public static final short STMT_RETURN = 10; // StmtExpr
}
