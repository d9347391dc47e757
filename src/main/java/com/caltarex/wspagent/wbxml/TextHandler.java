package com.caltarex.wspagent.wbxml;

import java.io.IOException;

/**
 * This interface defines methods that need to be implemented to handle
 * unsupported wbxml elements like extensions.
 */
public interface TextHandler {

  /**
   * This method is called when the Encoder reads some normal text. Some of
   * this text might need to be cut into pieces, while other (non printable)
   * characters might need to be tokenized. <br>
   * The concrete implementations of this interface can make as many
   * calls to one or several of WBXMLEncoder methods so as to correctly encode
   * the data.
   *
   * @param text
   *          a char array of text issued from reading XML PCDATA.
   * @param length
   *          the length of the text being processed.
   * @param encoder
   *          the WBXMLEncoder with which this method may make calls
   */
  public boolean processPCDATA(char[] text, int length, WBXMLEncoder encoder);

  /**
   * This method is called when the Encoder reads some normal text in an
   * attribute value. It is used just like processPCDATA, the only difference is
   * how the text is read from the XML Event.
   *
   * @param name
   *          the attribute name.
   * @param value
   *          the attribute value.
   * @param encoder
   *          a WBXMLEncoder with which this method may make calls
   */
  public void processAttrValue(String name, String value,
      WBXMLEncoder encoder);

  /**
   * This method is called when a OPAQUE token ocurred in a state where an
   * attribute value is expected. It is upon the implementing class to decode
   * the OPAQUE data and transform it into a string. <br>
   * At the time of the call the position indicator of the WBXMLDecoder is
   * pointed just after the OPAQUE token.
   *
   * @param decoder
   *          the wbxmlDecoder that called this method, and on which methods
   *          will be called in order to retrieve data from WBXML Stream.
   * @return a non null, but possibly empty String.
   */
  public String decode_OPAQUE_AttrValue(WBXMLDecoder decoder)
      throws IOException;

  /**
   * This method is called when a EXT_X token ocurred in a state where an
   * attribute value is expected. It is upon the implementing class to decode
   * the extension and transform it to a String. <br>
   * At the time of the call the position indicator of the WBXMLDecoder is
   * pointed just after the EXT_X token.
   *
   * @param token
   *          the value of the EXT_X token.
   * @param decoder
   *          the wbxmlDecoder that called this method, and on which methods
   *          will be called in order to retreive data from WBXML Stream.
   * @return a non null, but possibly empty String.
   */
  public String decode_EXT_AttrValue(byte token, WBXMLDecoder decoder)
      throws IOException;

  /**
   * This method is called when a STR_I token ocurred in a state where PCDATA is
   * expected. It is upon the implementing class to push zero or more characters
   * to the WBXMLDecoder via its add functions.
   *
   * @param text
   *          the Stri string.
   * @param decoder
   *          the WBXMLDecoder that called this method and that needs to
   *          receive with added text.
   */
  public void decode_STR_I_PCDATA(String text, WBXMLDecoder decoder);

  /**
   * This method is called when a STR_T token ocurred in a state where PCDATA is
   * expected. It is upon the implementing class to push zero or more characters
   * to the WBXMLDecoder via its add functions.
   *
   * @param text
   *          the Strt string.
   * @param decoder
   *          the WBXMLDecoder that called this method and that needs to
   *          receive with added text.
   */
  public void decode_STR_T_PCDATA(String text, WBXMLDecoder decoder);

  /**
   * This method is called when a EXT_X token ocurred in a state where PCDATA is
   * expected. It is upon the implementing class to decode token-specific data
   * and push 0..n characters to the WBXMLDecoder via its add functions. <br>
   * At the time of the call the position indicator of the WBXMLDecoder is
   * pointed just after the EXT_X token.
   *
   * @param token
   *          the value of the EXT token.
   * @param decoder
   *          the wbxmlDecoder that called this method, and on which methods
   *          will be called in order to retreive data from WBXML Stream.
   */
  public void decode_EXT_PCDATA(byte token, WBXMLDecoder decoder)
      throws IOException;

  /**
   * This method is called when a OPAQUE token ocurred in a state where PCDATA
   * is expected. It is upon the implementing class to decode the OPAQUE data
   * and transform it into zero or more characters to the WBXMLDecoder via its
   * add functions. <br>
   * At the time of the call the position indicator of the WBXMLDecoder is
   * pointed just after the OPAQUE token.
   *
   * @param decoder
   *          the wbxmlDecoder that called this method, and on which methods
   *          will be called in order to retrieve data from WBXML Stream.
   */
  public void decode_OPAQUE_PCDATA(WBXMLDecoder decoder) throws IOException;

  /**
   * This method is called when a ENTITY token ocurred in a state where PCDATA
   * is expected. It is upon the implementing class to transform this entity
   * into zero or more characters to the WBXMLDecoder via its add functions.
   *
   * @param ncr
   *          the NCR value of the Entity to expand.
   * @param decoder
   *          the WBXMLDecoder that called this method and that needs to
   *          receive with added text.
   */
  public void decode_ENTITY_PCDATA(int ncr, WBXMLDecoder decoder);

}
