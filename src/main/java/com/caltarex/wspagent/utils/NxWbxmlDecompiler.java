package com.caltarex.wspagent.utils;

import com.caltarex.wspagent.wbxml.WBXMLDecoder;
import com.caltarex.wspagent.wbxml.WBXMLException;

import java.io.ByteArrayInputStream;

public class NxWbxmlDecompiler implements WbxmlDecompiler {

  private WBXMLDecoder decoder;

  public NxWbxmlDecompiler() {
    decoder = new WBXMLDecoder();
  }

  public void setHandler(WbxmlDecompilationHandler handler) {
    decoder.setHandler(handler);
  }

  /**
   * ByteArrayInputStream reads the offset/length slice directly from WBXMLbytes, without copying
   * it.
   */
  public StringBuffer decompile(byte[] WBXMLbytes, int offset, int length)
      throws DecompilerException {
    try {
      return decoder.decodeToString(new ByteArrayInputStream(WBXMLbytes,
          offset, length));
    } catch (WBXMLException e) {
      // Only the message of the WBXMLException is kept; its stack trace is dropped.
      throw new DecompilerException(e.getMessage());
    }
  }

  public void parse(byte[] WBXMLbytes, int offset, int length)
      throws DecompilerException {
    try {
      decoder.parse(new ByteArrayInputStream(WBXMLbytes, offset, length));
    } catch (WBXMLException e) {
      throw new DecompilerException(e.getMessage());
    }
  }

}
