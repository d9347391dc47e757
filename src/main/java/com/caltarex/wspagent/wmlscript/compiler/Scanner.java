/*
 * Turns a character stream into java_cup Symbols for the parser. A configured Lexer yields raw
 * tokens, and next_token maps words through the keywords table and wraps literals with their
 * values. It builds multi-character operators by reading one more token and pushing it back when
 * that token does not extend the operator. The lexer is the only state and is shared by all calls,
 * so tokens must be pulled one at a time in order. Lexer errors become ParserException, and
 * getSymName reads a separate table from token codes to printable text.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import com.caltarex.wspagent.utils.Lexer;
import com.caltarex.wspagent.utils.LexerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;

import java_cup.runtime.Symbol;

public class Scanner implements java_cup.runtime.Scanner {
  /**
   * Source of raw tokens; init must configure it before the first next_token call.
   */
  private Lexer in;
  
  public Scanner() {
    // Reads from standard input through the InputStream constructor.
    this (System.in);
  }
  
  private void init() {
    // resetSyntax clears every character class first, so only the classes set below apply.
    in.resetSyntax();
    in.eolIsSignificant(false);
    in.wordChars('a', 'z');
    in.wordChars('A', 'Z');
    in.wordChars('0', '9');
    in.wordChars('_', '_');
    // Every character code from 0 through space, including tabs and newlines, separates tokens;
    // with eolIsSignificant false, line ends are not returned as tokens.
    in.whitespaceChars(0, ' ');
    // Either quote opens a string whose contents the lexer hands back in sval; next_token turns
    // both kinds into tSTRING.
    in.quoteChar('"');
    in.quoteChar('\'');
    // Both comment styles are skipped by the lexer, so '/' only ever reaches next_token as an
    // operator.
    in.slashStarComments(true);
    in.slashSlashComments(true);
    in.parseNumbers();
    // Runs after parseNumbers so that '.' keeps the ordinary setting and reaches next_token as its
    // own character, where it becomes tDOT.
    in.ordinaryChar('.');
  }

  /**
   * Both stream constructors build the Lexer and then call init, so every Scanner gets the same
   * syntax.
   */
  public Scanner(InputStream is) {
    in = new Lexer(is, true);
    init();
  }

  public Scanner(Reader is) {
    in = new Lexer(is, true);
    init(); 
  }
    
  /**
   * Current line of the lexer; next_token also stores it in tVAR tokens.
   */
  public int lineno() {
    return in.lineno();
  }
  
  /**
   * Reads one lexer token and returns exactly one parser Symbol, and operator cases may read
   * further tokens to find the longest match. IOException from the lexer escapes unchanged, while
   * a LexerException from anywhere in the body becomes a ParserException.
   */
  public Symbol next_token() throws ParserException, IOException {
    try {
      // i is either a Lexer TT_ constant or the code of an ordinary character, which is why the
      // switch mixes both kinds of case.
      int i = in.nextToken();
      
      Symbol sym;
    
      switch (i) {
        case Lexer.TT_FLOAT:
          // floating point literal
          if (in.dval > MAX_FLOAT) {
            System.err.println("floating point literal too large");
            return new Symbol(Sym.EOF);
          }
          // Any value below MIN_FLOAT, including zero, is replaced by 0.0; for example 1e-50
          // becomes 0.0 while 2e-45 passes through.
          if (in.dval < MIN_FLOAT)
            in.dval = 0.0;
          return new Symbol(Sym.tFLOAT, new Double(in.dval));
        case Lexer.TT_WORD:
         {
          // word: keyword or identifier
          sym = (Symbol) keywords.get(in.sval);
          if (sym != null) {
            int tt;
          
            switch (sym.sym) {
             case Sym.tIDIV:
               // "div" followed by '=' gives "div="
               if((tt=in.nextToken())!=Lexer.TT_EOF) {
                 if(tt=='=')
                   return new Symbol(Sym.tIDIVA);
                 // Otherwise unget the token!
                 in.pushBack();
               }
               return new Symbol(sym.sym);
             case Sym.tVAR:
               // lineno is needed in action
               return new Symbol(sym.sym, new Integer (in.lineno()));
             // A fresh Symbol is built from the stored code, so the shared table entries are never
             // handed to the parser.
             default: return new Symbol(sym.sym);
            }
          }
          else {
            // Any other word is an identifier whose text is copied into the Symbol value.
            return new Symbol(Sym.tIDENTIFIER, new String (in.sval));
          }
        }
        case Lexer.TT_INTEGER:
          // integer literal
          return new Symbol(Sym.tINTEGER, new Long(in.ival));
        case Lexer.TT_EOF:
          return new Symbol(Sym.EOF);
        case '!':  
          {
            int tt;
            
            // The same lookahead pattern serves every operator below: read one token, return the
            // compound symbol on a match, otherwise push the token back and return the
            // single-character symbol; here "!=" gives tNE.
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt == '=') 
                return new Symbol(Sym.tNE); 
              else
                in.pushBack();
            }
            return new Symbol(Sym.tEXCLAM);
          }
        case '"':
        case '\'':
                    // note that quotes can be character literals
          return new Symbol(Sym.tSTRING, new String (in.sval));
        case '#': return new Symbol(Sym.tDIEZ);
        case '%':
          {
            int tt;
            
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt == '=') 
                return new Symbol(Sym.tREMA);
              else
                in.pushBack();
            }
            return new Symbol(Sym.tPERCENT);
          }
        case '&':
          {
            int tt;
            
            // '&' has two continuations: "&&" gives tAND and "&=" gives tANDA; anything else is
            // pushed back.
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt == '&') 
                return new Symbol(Sym.tAND); 
              else 
                if (tt == '=')
                  return new Symbol(Sym.tANDA);  
                else
                  in.pushBack();
            }
            return new Symbol(Sym.tAMP);
        
          }
        case '(': return new Symbol(Sym.tLPAR);
        case ')': return new Symbol(Sym.tRPAR);
        case '*':
          {
            int tt;
            
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt == '=') 
                return new Symbol(Sym.tMULA);
              else
                in.pushBack();
            }
            return new Symbol(Sym.tSTAR);
          }
        case '+':
          {
            int tt;
            
            // "++" gives tPLUSPLUS and "+=" gives tADDA.
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt == '+') 
                return new Symbol(Sym.tPLUSPLUS);
              else {
                if (tt=='=')
                  return new Symbol(Sym.tADDA);
                else
                  in.pushBack();
              }
            }
            return new Symbol(Sym.tPLUS);
          }
        case ',': return new Symbol(Sym.tCOMMA);
        case '-':
          {
            int tt;
            
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              // "--" gives tMINUSMINUS and "-=" gives tSUBA.
              if (tt == '-') 
                return new Symbol(Sym.tMINUSMINUS);
              else {
                if (tt=='=') 
                  return new Symbol(Sym.tSUBA);
                else
                  in.pushBack();
              }
            }
            return new Symbol(Sym.tMINUS);
          }
        case '.': return new Symbol(Sym.tDOT);
          
        case '/':
          {
            int tt;
            
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt == '=') 
                return new Symbol(Sym.tDIVA);
              else
                in.pushBack();
            }
            return new Symbol(Sym.tDIV);   
          }
        case ':': return new Symbol(Sym.tCOLUMN);
        case ';': return new Symbol(Sym.tSEMICOL);
        case '<':
          {
            int tt;
            
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              // This reads up to three tokens: for "<<=" the first '<' picks this case, the second
              // passes this test and '=' passes the next, giving tLSHIFTA. For "<<x" only the
              // third token is pushed back, since the second '<' already belongs to tLSHIFT.
              if (tt == '<') 
                {
                  if((tt=in.nextToken()) != Lexer.TT_EOF) {
                    if (tt=='=') 
                      return new Symbol(Sym.tLSHIFTA);
                    else
                      in.pushBack();
                  }
                  return new Symbol(Sym.tLSHIFT);
                }
              else {
                // A single following '=' gives tLE instead.
                if (tt=='=')
                  return new Symbol(Sym.tLE);
                else
                  in.pushBack();
              }
            }
            return new Symbol(Sym.tLOWER);
          }
        case '=':
          {
            int tt;
            
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              // "==" gives tEQEQ; a lone '=' is tEQUAL.
              if (tt == '=') 
                return new Symbol(Sym.tEQEQ);
              else
                in.pushBack();
            }
            return new Symbol(Sym.tEQUAL);
          }
        case '>':
          {
            int tt;
            // '>' builds the longest of six forms: ">", ">=", ">>", ">>=", ">>>" and ">>>=". For
            // ">>>=" each nested test consumes one more token, and only the token that fails a
            // test is pushed back.
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              if (tt=='>')
                {
                  if ((tt=in.nextToken()) != Lexer.TT_EOF) {
                    if (tt=='>')
                      {
                        if ((tt=in.nextToken())!= Lexer.TT_EOF) {
                          if (tt=='=') 
                            return new Symbol(Sym.tRSZSHIFTA);
                          else
                            in.pushBack();
                        }
                        return new Symbol(Sym.tRSZSHIFT);
                      }
                    else {
                      if (tt == '=')
                        return new Symbol(Sym.tRSSHIFTA); 
                      else
                        in.pushBack();
                    }  
                  } 
                  return new Symbol(Sym.tRSSHIFT);
                }
              else {
                if (tt == '=') 
                  return new Symbol(Sym.tGE);
                else
                  in.pushBack();
              }
            }
            return new Symbol(Sym.tSUP);
          }
            
        case '?': return new Symbol(Sym.tQUEST);
        case '^':
          {
            int tt;
            if ((tt=in.nextToken()) != Lexer.TT_EOF) { 
              if (tt=='=')
                return new Symbol(Sym.tXORA);
              else
                in.pushBack(); 
            }
            return new Symbol(Sym.tXOR);
          }
        case '{': return new Symbol(Sym.tLBRA);
        case '|':
          {
            int tt;
            if ((tt=in.nextToken()) != Lexer.TT_EOF) {
              // '|' extends to "|=" as tORA or "||" as tOR.
              if (tt=='=') 
                return new Symbol(Sym.tORA);
              else
                if (tt=='|')
                  return new Symbol(Sym.tOR);
                else
                  in.pushBack();
            }
            return new Symbol(Sym.tPIPE);  
          }
        case '}': return new Symbol(Sym.tRBRA);
        // '~' is the only case that leaves the switch; it sets sym and reaches the return after
        // the switch.
        case '~': sym = new Symbol(Sym.tTILD); break;
        default:
          // Any character with no case here, such as '@' or '[', is rejected together with its
          // line number.
          throw new LexerException("Found invalid char:" + (char)i +
	  	      " at line="+ in.lineno());  
      }
      return sym;
    }
    catch (LexerException e) {
      // Lexer errors, including the invalid-character one above, reach the parser as
      // ParserException with a "Syntax error." prefix.
      throw new ParserException("Syntax error. "+ e.getMessage());
    }
  }

  
  /**
   * Maps word text to a Symbol whose sym field is the keyword's token code; next_token reads only
   * that field.
   */
  private static HashMap keywords = new HashMap();
  /**
   * Gives printable text for a token code; codes with no entry in debugSym, such as tCASE, give
   * null.
   */
  public static String getSymName(int sym) {
    return (String)debugSym.get(new Integer(sym));		
  }

  /**
   * Filled in the static block after keywords.
   */
  private static HashMap debugSym;
  static {
    keywords.put ("access",    new Symbol (Sym.tACCESS));
    keywords.put ("agent",     new Symbol (Sym.tAGENT));
    keywords.put ("break",     new Symbol (Sym.tBREAK));
    keywords.put ("case",      new Symbol (Sym.tCASE));
    keywords.put ("catch",     new Symbol (Sym.tCATCH));
    keywords.put ("class",     new Symbol (Sym.tCLASS));
    keywords.put ("const",     new Symbol (Sym.tCONST));
    keywords.put ("continue",  new Symbol (Sym.tCONTINUE));
    keywords.put ("debugger",  new Symbol (Sym.tDEBUGGER));
    keywords.put ("default",   new Symbol (Sym.tDEFAULT));
    keywords.put ("delete",    new Symbol (Sym.tDELETE));
    // Besides the plain keyword, next_token combines div with a following '=' into tIDIVA.
    keywords.put ("div",       new Symbol (Sym.tIDIV));
    keywords.put ("do",        new Symbol (Sym.tDO));
    keywords.put ("domain",    new Symbol (Sym.tDOMAIN));
    keywords.put ("else",      new Symbol (Sym.tELSE));
    keywords.put ("equiv",     new Symbol (Sym.tEQUIV));
    keywords.put ("export",    new Symbol (Sym.tEXPORT));
    keywords.put ("extends",   new Symbol (Sym.tEXTENDS));
    keywords.put ("extern",    new Symbol (Sym.tEXTERN));
    keywords.put ("false",     new Symbol (Sym.tFALSE));
    keywords.put ("finally",   new Symbol (Sym.tFINALLY));
    keywords.put ("for",       new Symbol (Sym.tFOR));
    keywords.put ("function",  new Symbol (Sym.tFUNCTION));
    keywords.put ("header",    new Symbol (Sym.tHEADER));
    keywords.put ("http",      new Symbol (Sym.tHTTP));
    keywords.put ("if",        new Symbol (Sym.tIF));
    keywords.put ("import",    new Symbol (Sym.tIMPORT));
    keywords.put ("in",        new Symbol (Sym.tIN));
    keywords.put ("invalid",   new Symbol (Sym.tINVALID));
    keywords.put ("isvalid",   new Symbol (Sym.tISVALID));  
    keywords.put ("lib",       new Symbol (Sym.tLIB));
    keywords.put ("meta",      new Symbol (Sym.tMETA));
    keywords.put ("name",      new Symbol (Sym.tNAME));
    keywords.put ("new",       new Symbol (Sym.tNEW));
    keywords.put ("null",      new Symbol (Sym.tNULL));
    keywords.put ("path",      new Symbol (Sym.tPATH));
    keywords.put ("private",   new Symbol (Sym.tPRIVATE));
    keywords.put ("public",    new Symbol (Sym.tPUBLIC));
    keywords.put ("return",    new Symbol (Sym.tRETURN));
    keywords.put ("sizeof",    new Symbol (Sym.tSIZEOF));
    keywords.put ("struct",    new Symbol (Sym.tSTRUCT));
    keywords.put ("super",     new Symbol (Sym.tSUPER));
    keywords.put ("switch",    new Symbol (Sym.tSWITCH));
    keywords.put ("this",      new Symbol (Sym.tTHIS));
    keywords.put ("throw",     new Symbol (Sym.tTHROW));
    keywords.put ("true",      new Symbol (Sym.tTRUE));
    keywords.put ("try",       new Symbol (Sym.tTRY));
    keywords.put ("typeof",    new Symbol (Sym.tTYPEOF));
    keywords.put ("url",       new Symbol (Sym.tURL));
    keywords.put ("use",       new Symbol (Sym.tUSE));
    keywords.put ("user",      new Symbol (Sym.tUSER));
    keywords.put ("var",       new Symbol (Sym.tVAR));
    keywords.put ("void",      new Symbol (Sym.tVOID));
    keywords.put ("while",     new Symbol (Sym.tWHILE));
    keywords.put ("with",      new Symbol (Sym.tWITH));
    
    debugSym = new HashMap();
  
    // Besides keywords, this table names literal, punctuation and operator codes, including every
    // compound operator next_token builds by lookahead.
    debugSym.put (new Integer(Sym.EOF),"EOF");
    debugSym.put (new Integer(Sym.error),"error");
    debugSym.put (new Integer(Sym.tINVALID),"invalid");
    debugSym.put (new Integer(Sym.tTRUE),"true");
    debugSym.put (new Integer(Sym.tFALSE),"false");
    debugSym.put (new Integer(Sym.tINTEGER),"INTEGER");
    debugSym.put (new Integer(Sym.tFLOAT),"FLOAT");
    debugSym.put (new Integer(Sym.tSTRING),"STRING");
    debugSym.put (new Integer(Sym.tLPAR),"(");
    debugSym.put (new Integer(Sym.tRPAR),")");
    debugSym.put (new Integer(Sym.tSEMICOL),";");
    debugSym.put (new Integer(Sym.tCOMMA),",");
    debugSym.put (new Integer(Sym.tLBRA),"{");
    debugSym.put (new Integer(Sym.tRBRA),"}");
    debugSym.put (new Integer(Sym.tQUEST),"?");
    debugSym.put (new Integer(Sym.tCOLUMN),":");
    debugSym.put (new Integer(Sym.tDOT),".");
    debugSym.put (new Integer(Sym.tPIPE),"|");
    debugSym.put (new Integer(Sym.tXOR),"^");
    debugSym.put (new Integer(Sym.tAMP),"&");
    debugSym.put (new Integer(Sym.tEQUAL),"=");
    debugSym.put (new Integer(Sym.tLOWER),"<");
    debugSym.put (new Integer(Sym.tSUP),">");
    debugSym.put (new Integer(Sym.tPLUS),"+");
    debugSym.put (new Integer(Sym.tMINUS),"-");
    debugSym.put (new Integer(Sym.tSTAR),"*");
    debugSym.put (new Integer(Sym.tDIV),"/");
    debugSym.put (new Integer(Sym.tPERCENT),"%");
    debugSym.put (new Integer(Sym.tTILD),"~");
    debugSym.put (new Integer(Sym.tEXCLAM),"!");
    debugSym.put (new Integer(Sym.tDIEZ),"#");
    debugSym.put (new Integer(Sym.tIDENTIFIER),"ID");
    debugSym.put (new Integer(Sym.tACCESS),"access");
    debugSym.put (new Integer(Sym.tAGENT),"agent");
    debugSym.put (new Integer(Sym.tBREAK),"break");
    debugSym.put (new Integer(Sym.tCONTINUE),"continue");
    debugSym.put (new Integer(Sym.tIDIV),"div");
    debugSym.put (new Integer(Sym.tIDIVA),"div=");
    debugSym.put (new Integer(Sym.tDOMAIN),"domain");
    debugSym.put (new Integer(Sym.tELSE),"else");
    debugSym.put (new Integer(Sym.tEQUIV),"equiv");
    debugSym.put (new Integer(Sym.tEXTERN),"extern");
    debugSym.put (new Integer(Sym.tFOR),"for");
    debugSym.put (new Integer(Sym.tFUNCTION),"function");
    debugSym.put (new Integer(Sym.tHTTP),"http");
    debugSym.put (new Integer(Sym.tIF),"if");
    debugSym.put (new Integer(Sym.tISVALID),"isvalid");
    debugSym.put (new Integer(Sym.tMETA),"meta");
    debugSym.put (new Integer(Sym.tNAME),"name");
    debugSym.put (new Integer(Sym.tPATH),"path");
    debugSym.put (new Integer(Sym.tRETURN),"return");
    debugSym.put (new Integer(Sym.tTYPEOF),"typeof");
    debugSym.put (new Integer(Sym.tUSE),"use");
    debugSym.put (new Integer(Sym.tUSER),"user");
    debugSym.put (new Integer(Sym.tWHILE),"while");
    debugSym.put (new Integer(Sym.tURL),"url");
    debugSym.put (new Integer(Sym.tVAR),"var");
    debugSym.put (new Integer(Sym.tEQEQ),"==");
    debugSym.put (new Integer(Sym.tLE),"<=");
    debugSym.put (new Integer(Sym.tGE),">=");
    debugSym.put (new Integer(Sym.tNE),"!=");
    debugSym.put (new Integer(Sym.tAND),"&&");
    debugSym.put (new Integer(Sym.tOR),"||");
    debugSym.put (new Integer(Sym.tPLUSPLUS),"++");
    debugSym.put (new Integer(Sym.tMINUSMINUS),"--");
    debugSym.put (new Integer(Sym.tLSHIFT),"<<");
    debugSym.put (new Integer(Sym.tRSSHIFT),">>");
    debugSym.put (new Integer(Sym.tRSZSHIFT),">>>");
    debugSym.put (new Integer(Sym.tADDA),"+=");
    debugSym.put (new Integer(Sym.tSUBA),"-=");
    debugSym.put (new Integer(Sym.tMULA),"*=");
    debugSym.put (new Integer(Sym.tDIVA),"/=");
    debugSym.put (new Integer(Sym.tANDA),"&=");
    debugSym.put (new Integer(Sym.tORA),"|=");
    debugSym.put (new Integer(Sym.tXORA),"^=");
    debugSym.put (new Integer(Sym.tREMA),"%=");
    debugSym.put (new Integer(Sym.tLSHIFTA),"<<=");
    debugSym.put (new Integer(Sym.tRSSHIFTA),">>=");
    debugSym.put (new Integer(Sym.tRSZSHIFTA),">>>=");
  }

  /**
   * Upper bound checked against float literals in next_token; a larger literal ends scanning.
   */
  private final static double  MAX_FLOAT = 3.40282347E38;
  /**
   * Lower bound; float literals below it are scanned as 0.0.
   */
  private final static double  MIN_FLOAT = 1.40239846e-45;
}
