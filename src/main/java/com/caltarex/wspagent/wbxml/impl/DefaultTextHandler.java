package com.caltarex.wspagent.wbxml.impl;

import com.caltarex.wspagent.wbxml.TextHandler;
import com.caltarex.wspagent.wbxml.WBXMLDecoder;
import com.caltarex.wspagent.wbxml.WBXMLEncoder;

import java.io.IOException;

/**
 * Text handling of generic XML documents: text and attribute values are
 * written as strings (inline, or from the string table when repeated), and
 * decoded back as plain text.
 */
public class DefaultTextHandler implements TextHandler {

  // encoding

  public boolean processPCDATA(char[] text, int length, WBXMLEncoder encoder) {
    String s = new String(text, 0, length).trim();
    if (s.length() == 0)
      return false;
    encoder.addString(s);
    return true;
  }

  public void processAttrValue(String name, String value, WBXMLEncoder encoder) {
    encoder.addString(value);
  }

  // decoding

  public void decode_STR_I_PCDATA(String text, WBXMLDecoder decoder) {
    decode_STR_PCDATA(text, decoder);
  }

  public void decode_STR_T_PCDATA(String text, WBXMLDecoder decoder) {
    decode_STR_PCDATA(text, decoder);
  }

  /**
   * Called for inline and string table text alike.
   */
  public void decode_STR_PCDATA(String text, WBXMLDecoder decoder) {
    decoder.add(text);
    decoder.decoderHandler.characters(text);
  }

  public void decode_EXT_PCDATA(byte token, WBXMLDecoder decoder) throws IOException {
    String s = readExtension(token, decoder);
    decoder.add(s);
    decoder.decoderHandler.characters(s);
  }

  public String decode_EXT_AttrValue(byte token, WBXMLDecoder decoder) throws IOException {
    return readExtension(token, decoder);
  }

  /**
   * EXT_I_0..2 carry an inline string, EXT_T_0..2 a string table reference.
   */
  protected String readExtension(byte token, WBXMLDecoder decoder) throws IOException {
    if ((token & 0x80) == 0x80)
      return decoder.readTableString(decoder.readInt());
    return decoder.readInlineString();
  }

  public void decode_OPAQUE_PCDATA(WBXMLDecoder decoder) throws IOException {
    String s = decoder.filterSpecialChars(readOpaque(decoder));
    decoder.add(s);
    decoder.decoderHandler.characters(s);
  }

  public String decode_OPAQUE_AttrValue(WBXMLDecoder decoder) throws IOException {
    return decoder.filterSpecialChars(readOpaque(decoder));
  }

  /**
   * @return the opaque bytes, one character each
   */
  protected String readOpaque(WBXMLDecoder decoder) throws IOException {
    int len = decoder.readInt();
    StringBuffer sb = new StringBuffer(len);
    for (int i = 0; i < len; i++)
      sb.append((char) (decoder.readByte() & 0xff));
    return sb.toString();
  }

  public void decode_ENTITY_PCDATA(int ncr, WBXMLDecoder decoder) {
    decoder.add("&#" + ncr + ";");
    decoder.decoderHandler.characters(String.valueOf((char) ncr));
  }
}
