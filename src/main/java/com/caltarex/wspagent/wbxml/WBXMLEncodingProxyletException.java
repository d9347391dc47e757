package com.caltarex.wspagent.wbxml;

import com.caltarex.proxylet.ProxyletException;

/**
 * This is an extension of ProxyletException which is used to store an error id.
 */
public class WBXMLEncodingProxyletException extends ProxyletException {

  public static final int WBXMLENV_LOADING = 10;

  // When compiling from XML to WBXML.
  public static final int INVALID_XML = 20;

  // When compiling from XML to WBXML and an 'invalid' charset
  // is found in an (X)HTML 'http-equiv' meta of the content.
  public static final int UNSUPPORTED_ENCODING = 30;

  // When compiling from XML to WBXML and an DOCTYPE is found but no Public ID are registered for it.
  public static final int UNKNOWN_PUBLIC_ID = 40;

  public static final int SAX_ERROR = 50;

  private int errorId = -1;
  
  public WBXMLEncodingProxyletException(String s) {
    super(s);
  }

  public WBXMLEncodingProxyletException(String s, int errorId) {
    super(s);
    this.errorId = errorId;
  }

  public int getErrorId() {
    return errorId;
  }
}
