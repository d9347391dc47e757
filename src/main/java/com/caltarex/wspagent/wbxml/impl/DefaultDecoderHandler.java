package com.caltarex.wspagent.wbxml.impl;

import com.caltarex.wspagent.utils.WbxmlDecompilationHandler;

/**
 * A decompilation handler that ignores every event.
 */
public class DefaultDecoderHandler implements WbxmlDecompilationHandler {

  public void startDocument() {
  }

  public void endDocument() {
  }

  public void publicId(String publicId) {
  }

  public void encoding(String encoding) {
  }

  public void startTag(String name) {
  }

  public void endTag(String name) {
  }

  public void attribute(String name, String value) {
  }

  public void characters(String text) {
  }
}
