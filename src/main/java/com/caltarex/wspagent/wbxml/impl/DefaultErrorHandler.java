package com.caltarex.wspagent.wbxml.impl;

import com.caltarex.wspagent.wbxml.ErrorHandler;
import com.caltarex.wspagent.wbxml.WBXMLException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Turns every error into a WBXMLException: the encoder and the decoder report failure only
 * through their error handler.
 */
public class DefaultErrorHandler implements ErrorHandler {

  public void saxError(SAXParseException exc) throws WBXMLException {
    throw new WBXMLException(exc.getMessage() + " (line " + exc.getLineNumber() + ", column "
        + exc.getColumnNumber() + ")", 50);
  }

  public void internalError(Throwable t) throws WBXMLException {
    if (t instanceof WBXMLException)
      throw (WBXMLException) t;
    if (t instanceof SAXException && ((SAXException) t).getException() instanceof WBXMLException)
      throw (WBXMLException) ((SAXException) t).getException();
    throw new WBXMLException(t.toString());
  }
}
