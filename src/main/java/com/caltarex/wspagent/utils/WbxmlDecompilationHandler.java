package com.caltarex.wspagent.utils;

public interface WbxmlDecompilationHandler {

  /**
   * corresponds to the parsing of the first byte in
   * the WBXML body (i.e., after the document header parsing).
   */
  void startDocument();

  /**
   * called at the end of Document parsing, i.e. after
   * the last start tag's end has been fully parsed.
   */
  void endDocument();

  void publicId(String publicId);

  void encoding(String csn);

  void startTag(String tagname);
  
  /**
   * which could be "discoverable" from the parsing
   * of a startTag event...
   */
  void endTag(String tagname);

  /**
   * Reports one attribute name with its value.
   */
  void attribute(String name, String value);

  void characters(String characters);
}
