package com.caltarex.wspagent.wmlscript.compiler;

import com.caltarex.wspagent.utils.Lexer;
import com.caltarex.wspagent.utils.LexerException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;

import java_cup.runtime.Symbol;

public class Scanner implements java_cup.runtime.Scanner {
  private Lexer in;
  
  public Scanner() {
    this (System.in);
  }
  
  private void init() {
    in.resetSyntax();
    in.eolIsSignificant(false);
    in.wordChars('a', 'z');
    in.wordChars('A', 'Z');
    in.wordChars('0', '9');
    in.wordChars('_', '_');
    in.whitespaceChars(0, ' ');
    in.quoteChar('"');
    in.quoteChar('\'');
    in.slashStarComments(true);
    in.slashSlashComments(true);
    in.parseNumbers();
    in.ordinaryChar('.');
  }

  public Scanner(InputStream is) {
    in = new Lexer(is, true);
    init();
  }

  public Scanner(Reader is) {
    in = new Lexer(is, true);
    init(); 
  }
    
  public int lineno() {
    return in.lineno();
  }
  
  public Symbol next_token() throws ParserException, IOException {
    try {
      int i = in.nextToken();
      
      Symbol sym;
    
      switch (i) {
        case -5:
          // floating point literal
          if (in.dval > MAX_FLOAT) {
            System.err.println("floating point literal too large");
            return new Symbol(0);
          }
          if (in.dval < MIN_FLOAT)
            in.dval = 0.0;
          return new Symbol(6, new Double(in.dval));
        case -3:
         {
          // word: keyword or identifier
          sym = (Symbol) keywords.get(in.sval);
          if (sym != null) {
            int tt;
          
            switch (sym.sym) {
             case 65:
               // "div" followed by '=' gives "div="
               if((tt=in.nextToken())!=-1) {
                 if(tt=='=')
                   return new Symbol(66);
                 // Otherwise unget the token!
                 in.pushBack();
               }
               return new Symbol(sym.sym);
             case 86:
               // lineno is needed in action
               return new Symbol(sym.sym, new Integer (in.lineno()));
             default: return new Symbol(sym.sym);
            }
          }
          else {
            return new Symbol(32, new String (in.sval));
          }
        }
        case -2:
          // integer literal
          return new Symbol(5, new Long(in.ival));
        case -1:
          return new Symbol(0);
        case '!':  
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '=') 
                return new Symbol(90); 
              else
                in.pushBack();
            }
            return new Symbol(29);
          }
        case '"':
        case '\'':
                    // note that quotes can be character literals
          return new Symbol(7, new String (in.sval));
        case '#': return new Symbol(30);
        case '%':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '=') 
                return new Symbol(105);
              else
                in.pushBack();
            }
            return new Symbol(27);
          }
        case '&':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '&') 
                return new Symbol(91); 
              else 
                if (tt == '=')
                  return new Symbol(102);  
                else
                  in.pushBack();
            }
            return new Symbol(19);
        
          }
        case '(': return new Symbol(8);
        case ')': return new Symbol(9);
        case '*':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '=') 
                return new Symbol(100);
              else
                in.pushBack();
            }
            return new Symbol(25);
          }
        case '+':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '+') 
                return new Symbol(93);
              else {
                if (tt=='=')
                  return new Symbol(98);
                else
                  in.pushBack();
              }
            }
            return new Symbol(23);
          }
        case ',': return new Symbol(11);
        case '-':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '-') 
                return new Symbol(94);
              else {
                if (tt=='=') 
                  return new Symbol(99);
                else
                  in.pushBack();
              }
            }
            return new Symbol(24);
          }
        case '.': return new Symbol(16);
          
        case '/':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '=') 
                return new Symbol(101);
              else
                in.pushBack();
            }
            return new Symbol(26);   
          }
        case ':': return new Symbol(15);
        case ';': return new Symbol(10);
        case '<':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '<') 
                {
                  if((tt=in.nextToken()) != -1) {
                    if (tt=='=') 
                      return new Symbol(106);
                    else
                      in.pushBack();
                  }
                  return new Symbol(95);
                }
              else {
                if (tt=='=')
                  return new Symbol(88);
                else
                  in.pushBack();
              }
            }
            return new Symbol(21);
          }
        case '=':
          {
            int tt;
            
            if ((tt=in.nextToken()) != -1) {
              if (tt == '=') 
                return new Symbol(87);
              else
                in.pushBack();
            }
            return new Symbol(20);
          }
        case '>':
          {
            int tt;
            if ((tt=in.nextToken()) != -1) {
              if (tt=='>')
                {
                  if ((tt=in.nextToken()) != -1) {
                    if (tt=='>')
                      {
                        if ((tt=in.nextToken())!= -1) {
                          if (tt=='=') 
                            return new Symbol(108);
                          else
                            in.pushBack();
                        }
                        return new Symbol(97);
                      }
                    else {
                      if (tt == '=')
                        return new Symbol(107); 
                      else
                        in.pushBack();
                    }  
                  } 
                  return new Symbol(96);
                }
              else {
                if (tt == '=') 
                  return new Symbol(89);
                else
                  in.pushBack();
              }
            }
            return new Symbol(22);
          }
            
        case '?': return new Symbol(14);
        case '^':
          {
            int tt;
            if ((tt=in.nextToken()) != -1) { 
              if (tt=='=')
                return new Symbol(104);
              else
                in.pushBack(); 
            }
            return new Symbol(18);
          }
        case '{': return new Symbol(12);
        case '|':
          {
            int tt;
            if ((tt=in.nextToken()) != -1) {
              if (tt=='=') 
                return new Symbol(103);
              else
                if (tt=='|')
                  return new Symbol(92);
                else
                  in.pushBack();
            }
            return new Symbol(17);  
          }
        case '}': return new Symbol(13);
        case '~': sym = new Symbol(28); break;
        default:
          throw new LexerException("Found invalid char:" + (char)i +
	  	      " at line="+ in.lineno());  
      }
      return sym;
    }
    catch (LexerException e) {
      throw new ParserException("Syntax error. "+ e.getMessage());
    }
  }

  
  private static HashMap keywords = new HashMap();
  public static String getSymName(int sym) {
    return (String)debugSym.get(new Integer(sym));		
  }

  private static HashMap debugSym;
  static {
    keywords.put ("access",    new Symbol (61));
    keywords.put ("agent",     new Symbol (62));
    keywords.put ("break",     new Symbol (63));
    keywords.put ("case",      new Symbol (41));
    keywords.put ("catch",     new Symbol (42));
    keywords.put ("class",     new Symbol (43));
    keywords.put ("const",     new Symbol (44));
    keywords.put ("continue",  new Symbol (64));
    keywords.put ("debugger",  new Symbol (45));
    keywords.put ("default",   new Symbol (46));
    keywords.put ("delete",    new Symbol (33));
    keywords.put ("div",       new Symbol (65));
    keywords.put ("do",        new Symbol (47));
    keywords.put ("domain",    new Symbol (67));
    keywords.put ("else",      new Symbol (68));
    keywords.put ("equiv",     new Symbol (69));
    keywords.put ("export",    new Symbol (49));
    keywords.put ("extends",   new Symbol (50));
    keywords.put ("extern",    new Symbol (70));
    keywords.put ("false",     new Symbol (4));
    keywords.put ("finally",   new Symbol (51));
    keywords.put ("for",       new Symbol (71));
    keywords.put ("function",  new Symbol (72));
    keywords.put ("header",    new Symbol (73));
    keywords.put ("http",      new Symbol (74));
    keywords.put ("if",        new Symbol (75));
    keywords.put ("import",    new Symbol (52));
    keywords.put ("in",        new Symbol (34));
    keywords.put ("invalid",   new Symbol (2));
    keywords.put ("isvalid",   new Symbol (76));  
    keywords.put ("lib",       new Symbol (35));
    keywords.put ("meta",      new Symbol (77));
    keywords.put ("name",      new Symbol (78));
    keywords.put ("new",       new Symbol (36));
    keywords.put ("null",      new Symbol (37));
    keywords.put ("path",      new Symbol (79));
    keywords.put ("private",   new Symbol (53));
    keywords.put ("public",    new Symbol (54));
    keywords.put ("return",    new Symbol (80));
    keywords.put ("sizeof",    new Symbol (55));
    keywords.put ("struct",    new Symbol (56));
    keywords.put ("super",     new Symbol (57));
    keywords.put ("switch",    new Symbol (58));
    keywords.put ("this",      new Symbol (38));
    keywords.put ("throw",     new Symbol (59));
    keywords.put ("true",      new Symbol (3));
    keywords.put ("try",       new Symbol (60));
    keywords.put ("typeof",    new Symbol (81));
    keywords.put ("url",       new Symbol (85));
    keywords.put ("use",       new Symbol (82));
    keywords.put ("user",      new Symbol (83));
    keywords.put ("var",       new Symbol (86));
    keywords.put ("void",      new Symbol (39));
    keywords.put ("while",     new Symbol (84));
    keywords.put ("with",      new Symbol (40));
    
    debugSym = new HashMap();
  
    debugSym.put (new Integer(0),"EOF");
    debugSym.put (new Integer(1),"error");
    debugSym.put (new Integer(2),"invalid");
    debugSym.put (new Integer(3),"true");
    debugSym.put (new Integer(4),"false");
    debugSym.put (new Integer(5),"INTEGER");
    debugSym.put (new Integer(6),"FLOAT");
    debugSym.put (new Integer(7),"STRING");
    debugSym.put (new Integer(8),"(");
    debugSym.put (new Integer(9),")");
    debugSym.put (new Integer(10),";");
    debugSym.put (new Integer(11),",");
    debugSym.put (new Integer(12),"{");
    debugSym.put (new Integer(13),"}");
    debugSym.put (new Integer(14),"?");
    debugSym.put (new Integer(15),":");
    debugSym.put (new Integer(16),".");
    debugSym.put (new Integer(17),"|");
    debugSym.put (new Integer(18),"^");
    debugSym.put (new Integer(19),"&");
    debugSym.put (new Integer(20),"=");
    debugSym.put (new Integer(21),"<");
    debugSym.put (new Integer(22),">");
    debugSym.put (new Integer(23),"+");
    debugSym.put (new Integer(24),"-");
    debugSym.put (new Integer(25),"*");
    debugSym.put (new Integer(26),"/");
    debugSym.put (new Integer(27),"%");
    debugSym.put (new Integer(28),"~");
    debugSym.put (new Integer(29),"!");
    debugSym.put (new Integer(30),"#");
    debugSym.put (new Integer(32),"ID");
    debugSym.put (new Integer(61),"access");
    debugSym.put (new Integer(62),"agent");
    debugSym.put (new Integer(63),"break");
    debugSym.put (new Integer(64),"continue");
    debugSym.put (new Integer(65),"div");
    debugSym.put (new Integer(66),"div=");
    debugSym.put (new Integer(67),"domain");
    debugSym.put (new Integer(68),"else");
    debugSym.put (new Integer(69),"equiv");
    debugSym.put (new Integer(70),"extern");
    debugSym.put (new Integer(71),"for");
    debugSym.put (new Integer(72),"function");
    debugSym.put (new Integer(74),"http");
    debugSym.put (new Integer(75),"if");
    debugSym.put (new Integer(76),"isvalid");
    debugSym.put (new Integer(77),"meta");
    debugSym.put (new Integer(78),"name");
    debugSym.put (new Integer(79),"path");
    debugSym.put (new Integer(80),"return");
    debugSym.put (new Integer(81),"typeof");
    debugSym.put (new Integer(82),"use");
    debugSym.put (new Integer(83),"user");
    debugSym.put (new Integer(84),"while");
    debugSym.put (new Integer(85),"url");
    debugSym.put (new Integer(86),"var");
    debugSym.put (new Integer(87),"==");
    debugSym.put (new Integer(88),"<=");
    debugSym.put (new Integer(89),">=");
    debugSym.put (new Integer(90),"!=");
    debugSym.put (new Integer(91),"&&");
    debugSym.put (new Integer(92),"||");
    debugSym.put (new Integer(93),"++");
    debugSym.put (new Integer(94),"--");
    debugSym.put (new Integer(95),"<<");
    debugSym.put (new Integer(96),">>");
    debugSym.put (new Integer(97),">>>");
    debugSym.put (new Integer(98),"+=");
    debugSym.put (new Integer(99),"-=");
    debugSym.put (new Integer(100),"*=");
    debugSym.put (new Integer(101),"/=");
    debugSym.put (new Integer(102),"&=");
    debugSym.put (new Integer(103),"|=");
    debugSym.put (new Integer(104),"^=");
    debugSym.put (new Integer(105),"%=");
    debugSym.put (new Integer(106),"<<=");
    debugSym.put (new Integer(107),">>=");
    debugSym.put (new Integer(108),">>>=");
  }

  private final static double  MAX_FLOAT = 3.40282347E38;
  private final static double  MIN_FLOAT = 1.40239846e-45;
}
