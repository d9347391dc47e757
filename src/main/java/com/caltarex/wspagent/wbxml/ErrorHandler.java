package com.caltarex.wspagent.wbxml;

import org.xml.sax.SAXParseException;

/**
 * The ErrorHandler interface should be implemented by external classes that
 * intent to be plugged in the WBXMLEncoder/Decoder classes to be notified of
 * errors. <br>
 * Default implementations of this interface are provided in
 * com.caltarex.wspagent.wbxml.impl package.
 */
public interface ErrorHandler {

  /**
   * This method is called if the encoder/decoder detects a parsing error.
   * 
   * @param exc
   *          a SAXParseException describing the error.
   */
  public void saxError(SAXParseException exc) throws WBXMLException;

  /**
   * This method is called if an internal error occurred while the
   * encoder/decoder was processing a document.
   * 
   * @param t
   *          the original throwable.
   */
  public void internalError(Throwable t) throws WBXMLException;

}
