/*
 * Builds a WML warning page by placing a message between two fixed halves of markup, either as a
 * String or as ISO-8859-1 bytes. It also holds a fixed byte array for the too-large case, and main
 * prints a page for a message given on the command line.
 */
package com.caltarex.wspagent.utils;

import java.io.UnsupportedEncodingException;

public class WmlError 
{
  /**
   * The first half stops just inside an <i> element, so getPage("Timeout") yields a warning card
   * whose paragraph reads <i>Timeout</i>.
   */
  private final static String error1 =
  "<?xml version=\"1.0\"?>\n"+
  "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\"\n"+
  "   \"http://www.wapforum.org/DTD/wml_1.1.xml\"> \n"+
  "<wml> \n"+
  "  <template>\n"+
  "  \t<do type=\"prev\" label=\"Back\"><prev/></do>\n"+
  "  </template>\n"+
  "  <card id=\"warning\" title=\"Warning\"> \n" +
  "   <p>\n"+
  "\t<i>";

  private final static String error2 =
  "</i>\n   </p>\n  </card> \n</wml>\n";

  private final static byte[] wmlErrTooLarge = 
  {
    1,4,(byte)'j',(byte)'/',(byte)'e',(byte)'r',(byte)'r',(byte)'o',(byte)'r',(byte)':',
    (byte)' ',(byte)'w',(byte)'e',(byte)'b',(byte)' ',(byte)'s',(byte)'e',(byte)'r',
    (byte)'v',(byte)'e',(byte)'r',(byte)' ',(byte)'r',(byte)'e',(byte)'t',(byte)'u',
    (byte)'r',(byte)'n',(byte)'e',(byte)'d',(byte)' ',(byte)'a',(byte)' ',(byte)'t',
    (byte)'o',(byte)'o',(byte)' ',(byte)'l',(byte)'a',(byte)'r',(byte)'g',(byte)'e',
    (byte)' ',(byte)'m',(byte)'e',(byte)'s',(byte)'s',(byte)'a',(byte)'g',(byte)'e',
    0,
    (byte)0x7f,(byte)0x67,(byte)0x60,
    (byte)0x83,0,1,1,1
  };
  
  /**
   * Every call returns the same static array, so a change made by one caller is seen by all later
   * callers.
   */
  public byte[] getWmlErrTooLarge()
  {
    return wmlErrTooLarge;
  }
  
  public static String getPage(String message)
  {
	return error1 + message + error2;
  }
  
  public static byte[] getPageBytes(String message)
  {
  	try
  	{
      // Characters outside ISO-8859-1 are encoded as '?'. The catch is there only because
      // getBytes(String) declares the checked exception, and its fallback uses the platform
      // default charset.
      return getPage(message).getBytes("ISO-8859-1");
  	}
  	catch(UnsupportedEncodingException e)
  	{
      // should never happen
      return getPage(message).getBytes();
  	}
  }
  
  public static void main(String args[])
  {
    
    // Anything other than exactly one argument prints the usage line and exits with status 1.
    if( args.length != 1)
    {
      System.err.println("usage: java WmlError <message>");
      System.exit(1);
    }
    
    System.out.println(getPage(args[0]));
    
  }
}
