/*
 * Splits a character stream into tokens under a syntax table that the caller fills first through
 * resetSyntax, wordChars, whitespaceChars, quoteChar, ordinaryChar, parseNumbers and the comment
 * switches. Each nextToken call skips whitespace and enabled comments, then classifies the first
 * character that remains: a digit or a '.' followed by a digit goes to number, a word character
 * gathers a word, and a quote character goes to string. The result is returned as the token type,
 * with its value left in sval, ival or dval. The peek and unread helpers keep the line count in
 * step with the characters actually consumed.
 */
package com.caltarex.wspagent.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * A tokenizer in the manner of java.io.StreamTokenizer, for WMLScript: the
 * same syntax tables, with numbers read as integer (decimal, octal or
 * hexadecimal) or floating literals, and strings with the WMLScript escape
 * sequences. Unlike StreamTokenizer, '-' and '.' are never part of a number
 * token, but for a float such as .5.
 */
public class Lexer {

  /** End of stream. */
  public static final int TT_EOF = -1;
  /** An integer literal, in ival. */
  public static final int TT_INTEGER = -2;
  /** A word, in sval. */
  public static final int TT_WORD = -3;
  /** A floating literal, in dval. */
  public static final int TT_FLOAT = -5;

  /**
   * These are bit flags: whitespace, quote and ordinary characters overwrite a table entry, while
   * WORD and DIGIT are ORed in, so one character can be both word and digit; digits are checked
   * first.
   */
  private static final byte WHITESPACE = 1;
  private static final byte WORD = 2;
  private static final byte QUOTE = 4;
  private static final byte DIGIT = 8;

  /**
   * Characters at 256 and above have no entry, so is() treats them as ordinary and each comes back
   * as a single-character token.
   */
  private final byte[] ctype = new byte[256];
  /**
   * Two characters of pushback are needed: after "1e" followed by 'x', peek has already pushed
   * back 'x' when number unreads the 'e'.
   */
  private final PushbackReader in;
  private boolean eolIsSignificant;
  private boolean slashStar;
  private boolean slashSlash;
  private boolean pushedBack;
  private int line = 1;
  /**
   * -4 means no token has been read yet, so pushBack before the first nextToken has no effect.
   */
  private int ttype = -4;

  public String sval;
  public long ival;
  public double dval;

  /**
   * InputStreamReader without a charset decodes with the platform default.
   */
  public Lexer(InputStream is, boolean flag) {
    this(new InputStreamReader(is), flag);
  }

  /**
   * @param flag kept for the callers; it has no effect
   */
  public Lexer(Reader r, boolean flag) {
    in = new PushbackReader(r, 2);
  }

  public void resetSyntax() {
    for (int i = 0; i < ctype.length; i++)
      ctype[i] = 0;
  }

  public void eolIsSignificant(boolean b) {
    eolIsSignificant = b;
  }

  public void wordChars(int low, int hi) {
    for (int i = Math.max(low, 0); i <= hi && i < ctype.length; i++)
      ctype[i] |= WORD;
  }

  public void whitespaceChars(int low, int hi) {
    for (int i = Math.max(low, 0); i <= hi && i < ctype.length; i++)
      ctype[i] = WHITESPACE;
  }

  public void quoteChar(int c) {
    ctype[c] = QUOTE;
  }

  public void ordinaryChar(int c) {
    ctype[c] = 0;
  }

  public void slashStarComments(boolean b) {
    slashStar = b;
  }

  public void slashSlashComments(boolean b) {
    slashSlash = b;
  }

  /** Digits start numbers. */
  public void parseNumbers() {
    for (int i = '0'; i <= '9'; i++)
      ctype[i] |= DIGIT;
  }

  public int lineno() {
    return line;
  }

  /** The next call of nextToken returns the current token again. */
  public void pushBack() {
    if (ttype != -4)
      pushedBack = true;
  }

  private int read() throws IOException {
    int c = in.read();
    if (c == '\n')
      line++;
    return c;
  }

  private void unread(int c) throws IOException {
    // End of stream is never pushed back, so a following read reports end again.
    if (c < 0)
      return;
    // Undoes the count that read added, so pushing back a newline does not count it twice; peek
    // bypasses both steps and never touches the count.
    if (c == '\n')
      line--;
    in.unread(c);
  }

  private int peek() throws IOException {
    int c = in.read();
    if (c >= 0)
      in.unread(c);
    return c;
  }

  private boolean is(int c, byte type) {
    return c >= 0 && c < ctype.length && (ctype[c] & type) != 0;
  }

  public int nextToken() throws LexerException, IOException {
    if (pushedBack) {
      pushedBack = false;
      return ttype;
    }
    // Numbers and ordinary characters leave sval null; only words and quoted strings set it.
    sval = null;
    int c = read();
    while (true) {
      if (c < 0)
        return ttype = TT_EOF;
      // When newlines are not significant and not marked as whitespace, a newline falls through
      // and is returned as an ordinary '\n' token.
      if (c == '\n' && eolIsSignificant)
        return ttype = '\n';
      if (is(c, WHITESPACE)) {
        c = read();
        continue;
      }
      // A '/' not followed by an enabled comment opener breaks out of the loop and is returned as
      // an ordinary '/' token.
      if (c == '/' && (slashStar || slashSlash)) {
        int n = peek();
        if (n == '*' && slashStar) {
          read();
          int prev = 0;
          while ((c = read()) >= 0 && !(prev == '*' && c == '/'))
            prev = c;
          if (c < 0)
            throw new LexerException("unterminated comment at line " + line);
          c = read();
          continue;
        }
        if (n == '/' && slashSlash) {
          // The terminating '\n' or '\r' is left in c, so the loop still handles it as whitespace
          // or as a newline token.
          while ((c = read()) >= 0 && c != '\n' && c != '\r')
            ;
          continue;
        }
      }
      break;
    }
    if (is(c, DIGIT) || (c == '.' && is(peek(), DIGIT)))
      return ttype = number(c);
    if (is(c, WORD)) {
      StringBuilder sb = new StringBuilder();
      while (is(c, WORD)) {
        sb.append((char) c);
        c = read();
      }
      unread(c);
      sval = sb.toString();
      return ttype = TT_WORD;
    }
    if (is(c, QUOTE)) {
      sval = string(c);
      return ttype = c;
    }
    return ttype = c;
  }

  private int number(int c) throws IOException, LexerException {
    StringBuilder sb = new StringBuilder();
    // For example "0x1F" gives ival 31; "0x" with no digits, or a value too large for a long,
    // throws LexerException.
    if (c == '0' && (peek() == 'x' || peek() == 'X')) {
      read();
      while (Character.digit(c = read(), 16) >= 0)
        sb.append((char) c);
      unread(c);
      if (sb.length() == 0)
        throw new LexerException("bad hexadecimal literal at line " + line);
      try {
        ival = Long.parseLong(sb.toString(), 16);
      } catch (NumberFormatException e) {
        throw new LexerException("bad hexadecimal literal at line " + line);
      }
      return TT_INTEGER;
    }
    boolean isFloat = false;
    while (c >= '0' && c <= '9') {
      sb.append((char) c);
      c = read();
    }
    // A trailing dot still makes a float: "1." parses as 1.0.
    if (c == '.') {
      isFloat = true;
      sb.append('.');
      while ((c = read()) >= '0' && c <= '9')
        sb.append((char) c);
    }
    // An exponent is taken only when a digit or sign follows. For "2ex", the 'e' is pushed back,
    // the integer 2 is returned, and "ex" is read next as a word.
    if (c == 'e' || c == 'E') {
      int n = peek();
      if ((n >= '0' && n <= '9') || n == '+' || n == '-') {
        isFloat = true;
        sb.append('e');
        if (n == '+' || n == '-')
          sb.append((char) read());
        if ((c = read()) < '0' || c > '9')
          throw new LexerException("bad exponent at line " + line);
        while (c >= '0' && c <= '9') {
          sb.append((char) c);
          c = read();
        }
      }
    }
    unread(c);
    String s = sb.toString();
    if (isFloat) {
      dval = Double.parseDouble(s.startsWith(".") ? "0" + s : s);
      return TT_FLOAT;
    }
    try {
      // With a leading zero the literal is octal, so "017" gives 15 and "09" throws; "0" by itself
      // is decimal.
      ival = s.length() > 1 && s.charAt(0) == '0' ? Long.parseLong(s, 8) : Long.parseLong(s);
    } catch (NumberFormatException e) {
      throw new LexerException("bad integer literal " + s + " at line " + line);
    }
    return TT_INTEGER;
  }

  private String string(int quote) throws IOException, LexerException {
    StringBuilder sb = new StringBuilder();
    int c;
    // A raw line break or end of stream before the closing quote throws; a line break can only be
    // written as an escape.
    while ((c = read()) != quote) {
      if (c < 0 || c == '\n' || c == '\r')
        throw new LexerException("unterminated string at line " + line);
      if (c != '\\') {
        sb.append((char) c);
        continue;
      }
      c = read();
      switch (c) {
      case '\'': case '"': case '\\': case '/':
        sb.append((char) c);
        break;
      case 'b': sb.append('\b'); break;
      case 'f': sb.append('\f'); break;
      case 'n': sb.append('\n'); break;
      case 'r': sb.append('\r'); break;
      case 't': sb.append('\t'); break;
      case 'x':
        sb.append((char) hex(2));
        break;
      case 'u':
        sb.append((char) hex(4));
        break;
      default:
        if (c >= '0' && c <= '7') {
          // up to three octal digits, at most \377
          int v = c - '0';
          // The value is capped at 0377. For "\400", v grows 4 then 32 and stops because 32*8
          // exceeds 255, so the result is char 32 followed by a literal '0'.
          for (int i = 0; i < 2 && peek() >= '0' && peek() <= '7' && v * 8 + peek() - '0' <= 0377; i++)
            v = v * 8 + read() - '0';
          sb.append((char) v);
        } else {
          throw new LexerException("bad escape sequence \\" + (char) c + " at line " + line);
        }
      }
    }
    return sb.toString();
  }

  private int hex(int digits) throws IOException, LexerException {
    int v = 0;
    for (int i = 0; i < digits; i++) {
      int d = Character.digit(read(), 16);
      if (d < 0)
        throw new LexerException("bad hexadecimal escape at line " + line);
      v = v * 16 + d;
    }
    return v;
  }
}
