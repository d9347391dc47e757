package com.caltarex.wspagent.wbxml;

import org.xml.sax.SAXException;

/**
 * A WBXML compilation or decompilation error, with the error id of
 * WBXMLEncodingProxyletException (10 environment loading, 20 invalid XML,
 * 30 unsupported encoding, 40 unknown public id, 50 SAX error), or -1.
 * It is a SAXException so that it can leave the parser's callbacks.
 */
public class WBXMLException extends SAXException {

  private int errorId = -1;

  public WBXMLException(String s) {
    super(s);
  }

  public WBXMLException(String s, int errorId) {
    super(s);
    this.errorId = errorId;
  }

  public int getErrorId() {
    return errorId;
  }
}
