package com.caltarex.wspagent.wbxml;

import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.caltarex.wspagent.utils.WbxmlDecompilationHandler;
import com.caltarex.wspagent.wbxml.impl.DefaultDecoderHandler;
import com.caltarex.wspagent.wbxml.impl.DefaultErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** The decoder works by reading each token one by one from an InputStream and assembling
 * a corresponding XML document with its corresponding XML elements as soon as they come.
 * After parsing, this xml doc may be retrieved as a String or byte array.
 * */
public class WBXMLDecoder{

  private StringBuffer xmlBuffer;

  private static final int STATE_TAG        =  1;
  private static final int STATE_ATTRIBUTE  =  2;

  public static final char[] QUOT = {'&', 'q', 'u', 'o', 't', ';'};
  public static final char[] AMP  = {'&', 'a', 'm', 'p', ';'};
  public static final char[] APOS = {'&', 'a', 'p', 'o', 's', ';'};
  public static final char[] LT   = {'&', 'l', 't', ';'};
  public static final char[] GT   = {'&', 'g', 't', ';'};
  public static final char[] NBSP = {'&', 'n', 'b', 's', 'p', ';'};
  public static final char[] SHY  = {'&', 's', 'h', 'y', ';'};

  private static String XML_HEADER_1 = "<?xml version=\"1.0\" encoding=\"";
  private static String XML_HEADER_2 = "\"?>";

  private InputStream input;

  //Def params
  private WBXMLEnv wbxmlEnv;
  private WBXMLUtils.Charset charset;
  private WBXMLUtils.Charset xmlCharset;

  private Hashtable stringTable = new Hashtable();

  // Read ahead
  private byte  cache;


  // buffers
  private byte[] bufferB = new byte[1024];
  private char[] bufferC = new char[1024];

  private boolean fancyOutput;
  private boolean readEnv;

  // state vars
  private int state;
  private int code_page_tag;
  private int code_page_attribute;

  private int     position = 0;

  // Optional xml header to prepend
  private String xmlHeader;

  public boolean  generateXML;
  public boolean  addProlog;
  public boolean  originalEncoding;


  private ArrayList  tags = new ArrayList();

  private TextHandler    textHandler;
  private ErrorHandler   errorHandler;
  public WbxmlDecompilationHandler decoderHandler;

  public WBXMLDecoder()
  {
    setFancyOutput(false);
    addProlog(true);
    setErrorHandler(null);
    setHandler(null);
    setWBXMLEnv(null);
    setCharset(WBXMLUtils.CHARSET_UTF_8);
  }

  public void setFancyOutput(boolean b) {
    fancyOutput = b;
  }

  public void addProlog(boolean b) {
    addProlog = b;
  }

  public void setErrorHandler(ErrorHandler h) {
    if (h != null)
      errorHandler = h;
    else
      errorHandler = new DefaultErrorHandler();
  }

  public void setHandler(WbxmlDecompilationHandler h) {
    if (h != null)
      decoderHandler = h;
    else
      decoderHandler = new DefaultDecoderHandler();
  }

  public void setWBXMLEnv(WBXMLEnv env) {
    if (env == null) {
      // Without a fixed environment, one is looked up for each document from its public id.
      readEnv       = true;
    } else {
      wbxmlEnv      = env;
      textHandler   = wbxmlEnv.textHandler;
      readEnv       = false;
    }
  }

  public void setCharset(WBXMLUtils.Charset cs) {
    xmlCharset = cs;
    // A null charset means the output uses the document's own charset, and the prolog is then
    // built from it during decoding.
    originalEncoding = (cs == null);
    if (!originalEncoding)
      xmlHeader = XML_HEADER_1 + xmlCharset.getName() + XML_HEADER_2;
  }

  public WBXMLUtils.Charset getCharset() {
    return (originalEncoding ? null : xmlCharset);
  }

  /** The charset of the WBXML document being decoded. */
  public WBXMLUtils.Charset getDocumentCharset() {
    return charset;
  }

  public byte[] decodeToBytes(InputStream i) throws WBXMLException {
    input      = i;
    generateXML = true;

    decode();
    WBXMLUtils.Charset targetCS = (originalEncoding ? charset : xmlCharset);

    if (fancyOutput)
      return targetCS.getBytes(makeFancy(xmlBuffer.toString()));
    else
      return targetCS.getBytes(xmlBuffer.toString());
  }

  public StringBuffer decodeToString(InputStream i) throws WBXMLException {
    input = i;
    generateXML = true;

    decode() ;
    if (fancyOutput)
      xmlBuffer = new StringBuffer(makeFancy(xmlBuffer.toString()));
    return xmlBuffer;
  }

  public void parse(InputStream i) throws WBXMLException {
    input = i;
    generateXML = false;
    decode();
  }

  private void decode() throws WBXMLException {
    reset();
    try
    {
      decoderHandler.startDocument() ;
      decodeHeader() ;
      decodeTag(readByte());
      decoderHandler.endDocument() ;
    } catch (Throwable t) {
      // Every failure, including a stream that ends early, goes to the error handler. If the
      // handler does not throw, the callers go on with whatever was buffered.
      errorHandler.internalError(t);
    }
  }

  private void decodeHeader() throws Exception {

    readByte() ; //ignore version

    int publicIdRef = readInt() ;
    int publicIdIdx = -1 ;
    // A public id of 0 means the real id is given as a string table index.
    if (publicIdRef == 0) {
      publicIdIdx = readInt() ;
    } else {
      if (readEnv) {
        wbxmlEnv = WBXMLEnvBroker.getByKey(publicIdRef);
        if (wbxmlEnv == null)
          throw new Exception("Unknown publicId:" + publicIdRef) ;
        textHandler = wbxmlEnv.textHandler;
      }
      decoderHandler.publicId(wbxmlEnv.publicId) ;
    }

    int mibenum = readInt() ;
    charset = WBXMLUtils.getCharset(mibenum);
    if (charset == null)
      throw new Exception("Unknown charset:" + mibenum) ;
    decoderHandler.encoding(charset.getName()) ;

    // string table length
    int strTableLen = readInt() ;
    if (strTableLen > 0)
      readStringTable(strTableLen) ;

    // An index-based public id points into the string table, so it can only be resolved after the
    // table has been read.
    if (publicIdIdx != -1) {
      if (readEnv) {
        String publicId = readTableString(publicIdIdx) ;
        wbxmlEnv = WBXMLEnvBroker.getByPublicId(publicId);
        if (wbxmlEnv == null)
          throw new Exception("Unknown publicId:" + publicId);
        textHandler = wbxmlEnv.textHandler;
      }
      decoderHandler.publicId(wbxmlEnv.publicId) ;
    }

    if (generateXML && addProlog) {
      if (originalEncoding) {
        add( XML_HEADER_1 );
        add( charset.getName() );
        add( XML_HEADER_2 );
      } else {
        add( xmlHeader );
      }

      add(wbxmlEnv.docType);
    }
  }

  private void decodeTag(byte tag) throws Exception {

    // The state is set before the SWITCH_PAGE check, so a page switch met inside content, which
    // arrives here through decodeContent, changes the tag page and not the attribute page.
    state = STATE_TAG ;

    if (tag == 0x00) {
      switchPage(readByte()) ;
      decodeTag(readByte()) ;
      return ;
    }

    // The low 6 bits are the tag token. Bit 0x80 means attributes follow and bit 0x40 means
    // content follows.
    int token = tag & 0x3F ;

    // extract tag name
    String tagName = null ;
    if (token == WBXMLEnv.LITERAL) {
      tagName = readTableString(readInt()) ;
    } else {
      tagName = wbxmlEnv.getTagName(token, code_page_tag) ;
      if (tagName == null)
        throw new Exception("Unknown tag token:" + (token)) ;
    }

    decoderHandler.startTag(tagName) ;
    tags.add(tagName);

    if (generateXML) {
      add('<');
      add(tagName);
    }

    // extract attributes
    if ( (tag & 0x80) == 0x80) {
      decodeAttribute(readByte()) ;
    }

    // extract content
    if (generateXML) {
      if ( (tag & 0x40) == 0x40) {
        add('>');
        decodeContent() ;
        add('<');
        add('/');
        add(tagName);
        add('>');
      } else {
        // end tag after attributes, without any content
        add('/');
        add('>');
      }
    } else {
      if ( (tag & 0x40) == 0x40) {
        decodeContent() ;
      }
    }

    // tags is a stack of open elements, so getLastTag tells text handlers which element they are
    // in.
    tags.remove( tags.size()-1 );

    decoderHandler.endTag(tagName) ;

  }

  private void decodeAttribute(byte b) throws Exception {
    state = STATE_ATTRIBUTE ;

    if (b == 0x01)
      // end attribute token
      return ;

    if (b == 0x00) {
      // code page switch
      switchPage(readByte()) ;
      decodeAttribute(readByte()) ;
      return ;
    }

    String attName = null;
    String attRest = null;
    String attVal = null;

    if (b == WBXMLEnv.LITERAL) {
      // attribute name from the string table
      attName = readTableString(readInt()) ;
      attRest = "" ;
    } else {
      // predefined attribute (name and/or value)
      attName   = wbxmlEnv.getAttributeName(b & 0xFF, code_page_attribute) ;
      if (attName == null)
        throw new Exception("Unknown attribute token:" + (b&0xFF)) ;

      attRest   = wbxmlEnv.getAttributePrefix(b & 0xFF, code_page_attribute) ;
    }

    attVal = decodeAttributeValue();
    decoderHandler.attribute(attName, attRest + attVal) ;

    if (generateXML) {
      add(' ');
      add(attName);
      add('=');
      add('"');
      add(attRest);
      add(attVal);
      add('"');
    }

    // loop
    decodeAttribute(cache);
  }

  private String decodeAttributeValue() throws Exception
  {
    byte b = readByte();

    switch (b) {
    case 3:    // inline string
      // Each value token recurses and appends, so a value made of several inline, table and entity
      // parts comes out as one string.
      return readInlineString() + decodeAttributeValue();
    case -125: // string table reference
      return readTableString(readInt()) + decodeAttributeValue();
    case -128: // extension tokens
    case -127:
    case -126:
    case 64:
    case 65:
    case 66:
      return textHandler.decode_EXT_AttrValue(b, this) + decodeAttributeValue();
    case -61:  // opaque data
      return textHandler.decode_OPAQUE_AttrValue(this) + decodeAttributeValue() ;
    case 2:    // character entity
      return "&#" + readInt() + ";" + decodeAttributeValue();
    case 0:    // code page switch
        // The state is still STATE_ATTRIBUTE here, so this switch changes only the attribute code
        // page.
        switchPage(readByte());
        return decodeAttributeValue();
    default:
      // Bytes with the high bit set are predefined attribute values. Any other byte ends this
      // value and is pushed back through cache for decodeAttribute.
      if ((b & 0x80) == 0x80) {
        // predefined attribute
        return wbxmlEnv.getAttributeValue(b & 0xFF, code_page_attribute) + decodeAttributeValue();
      } else {
        // if we read an end tag, stop
        cache = b;
        return "";
      }
    }
  }

  /** Decodes some mixed element content. <BR>
   * This is from the text content of an element, and may contain
   * textual data, references to entities, opaque data, extensions and nested elements
   * @throws Exception a generic exception indicating some decoding problem.
   * @throws IOException thrown by the providing stream when more bytes are
   * requested when no more are expected. */
  private void decodeContent() throws Exception{

    byte b;

    while ( (b = readByte()) != 0x01) {
      // loop until end token
      switch (b) {
      case -61:  // opaque data
        textHandler.decode_OPAQUE_PCDATA(this) ;
        break;

      case 2:    // character entity
        textHandler.decode_ENTITY_PCDATA(readInt(), this) ;
        break;

      case 3:    // inline string
        textHandler.decode_STR_I_PCDATA(readInlineString(), this) ;
        break;

      case -125: // string table reference
        textHandler.decode_STR_T_PCDATA(readTableString(readInt()), this) ;
        break;

      case -128: // extension tokens
      case -127:
      case -126:
      case 64:
      case 65:
      case 66:
        textHandler.decode_EXT_PCDATA(b, this) ;
        break;

      case -124: // literal tag tokens
      case -60:
      case 4:
      case 68:
      // Every byte not listed above, including SWITCH_PAGE and the literal tag forms, is handed to
      // decodeTag as the start of a nested element.
      default:
        decodeTag(b);
      }
    }
  }

  public byte readByte()
      throws IOException {
    int i = input.read();
    // read() returns -1 at end of stream. position counts consumed bytes and is used for the
    // string table offsets.
    if ((i & i) == -1)
      throw new IOException("Unexpected End of ByteStream");
    position++;
    return (byte) i;
  }

  public int readInt()
      throws IOException {
    byte b = readByte();
    // Reads a WBXML multi-byte integer: each byte carries 7 bits, most significant group first,
    // and a set high bit means more bytes follow. For example, 0x81 0x20 gives (1 << 7) + 0x20 =
    // 160.
    if (b < 0)
      return readInt( (b & 0x7f) << 7);
    return b;
  }

  private int readInt(int i)
      throws IOException {
    // The running value is shifted left 7 bits after each continuation byte, so 0x81 0x80 0x01
    // gives ((128 + 0) << 7) + 1 = 16385.
    byte b = readByte();
    if (b < 0)
      return readInt( (i + (b & 0x7f)) << 7);
    return i + b;
  }

  /** Reads the bytes between the current position and
   * the first occurrence of the null string.
   * The getString method of the used charset does the
   * job of creating a String from the read data.
   * */
  public String readInlineString() throws IOException
  {
    int count = 0 ;    // number of bytes read
    int idx = 0 ;      // position in charset.NULL_STRING
    byte b ;

    // read bytes until we find the null string
    while (true) {
      b = readByte() ;
      // The buffer doubles when full, so inline strings have no fixed length limit.
      if (count == bufferB.length)
        bufferB = java.util.Arrays.copyOf(bufferB, 2 * count);
      bufferB[count++] = b;
      // The terminator may span several bytes, so idx counts how many of its bytes have matched in
      // a row. The terminator bytes are left out of the result.
      if (b == charset.NULL_STRING[idx++]) {
        if (idx == charset.NULL_STRING.length) {
          return filterSpecialChars(charset.getString(bufferB, 0, count -
              charset.NULL_STRING.length));
        }
      } else {
        idx = 0;
      }
    }
  }

  public String readTableString(int idx) {
    return (String) stringTable.get(new Integer(idx));
  }

  public void readStringTable(int len)
      throws IOException {
    // Strings are keyed by their byte offset in the table, and i advances by the bytes consumed.
    // For example, "ab\0cd\0" in a one-byte charset is stored under keys 0 and 3.
    int total = position + len;
    int n=position;
    int i = 0;

    // strings are keyed by their byte offset within the table
    while (i < len) {
      n = position;
      stringTable.put(new Integer(i), readStringTableString(total));
      i += position - n;
    }
  }

  private String readStringTableString(int total) throws IOException {
    int count = 0, idx = 0 ;
    boolean found = false ;

    // Reading stops at the table end even without a terminator, so the last string cannot run past
    // the table.
    while (position < total) {
      byte b = readByte() ;
      if (count == bufferB.length)
        bufferB = java.util.Arrays.copyOf(bufferB, 2 * count);
      bufferB[count++] = b ;
      if (b == charset.NULL_STRING[idx++]) {
        if (idx == charset.NULL_STRING.length) {
          found = true ;
          break ;
        }
      } else {
        idx = 0 ;
      }
    }

    // Without a terminator, every byte read is kept as the string.
    if (found)
      count -= charset.NULL_STRING.length;

    return filterSpecialChars( charset.getString(bufferB, 0, count ));
  }

  public int getTagCodePage(){
    return code_page_tag ;
  }

  public int getAttributeCodePage(){
    return code_page_attribute ;
  }

  public String getLastTag(){
    int last = tags.size()-1 ;
    return (last == -1) ? null : (String) tags.get(last) ;
  }

  public void add(char c) {
    if (generateXML)
      xmlBuffer.append(c);
  }
  public void add(String s) {
    if (generateXML)
      xmlBuffer.append(s);
  }

  private void switchPage(int codepage) throws Exception {
    switch (state) {
      case STATE_TAG:
        code_page_tag = codepage;
        break;
      case STATE_ATTRIBUTE:
        code_page_attribute = codepage;
        break;
      default:
        throw new Exception("Undefined parser state - cannot switch code page");
    }
  }

  private void reset() {
    // generateXML must be set before decode() calls this, otherwise the previous buffer is kept.
    if (generateXML)
      xmlBuffer = new StringBuffer(500) ;
    position = 0 ;
    code_page_attribute = 0 ;
    code_page_tag = 0 ;
    stringTable.clear();
    tags.clear();
  }

  private String makeFancy(String xml) {
    int n = xml.indexOf("<", 1);
    if (n == -1) return xml;
    // Inserts a newline before every '<' except the first, so "<a><b/></a>" becomes
    // "<a>\n<b/>\n</a>".
    return xml.substring(0, n) + "\n" + makeFancy(xml.substring(n));
  }

  /** Returns a string, with the same content as the argument string,
   * but with some specified characters replaced by their
   * corresponding named entities.
   * These are quot, amp, apos, lt, gt, nbsp, shy.
   */
  public String filterSpecialChars(String tmp)
  {
    // Text is escaped only when XML is being built.
    if (! generateXML)
      return tmp;

    int           idx=0;
    int           s=0;
    boolean       changed=false;
    int           length = tmp.length();
    // Worst case is 6 output chars per input char; for example, 10 quotes become 60 chars.
    if (bufferC.length < 6 * length) // an entity takes up to 6 chars
      bufferC = new char[6 * length];

    for(int i=0; i<length; i++)
    {
      char c = tmp.charAt(i);
      switch(c)
      {
        case '&':  System.arraycopy(AMP, 0, bufferC, idx, 5);  s = 5; break;
        case '\'': System.arraycopy(APOS, 0, bufferC, idx, 6); s = 6; break;
        case '<':  System.arraycopy(LT, 0, bufferC, idx, 4);   s = 4; break;
        case '>':  System.arraycopy(GT, 0, bufferC, idx, 4);   s = 4; break;
        case 160:  System.arraycopy(NBSP, 0, bufferC, idx, 6); s = 6; break;
        case 173:  System.arraycopy(SHY, 0, bufferC, idx, 5);  s = 5; break;
        case '"':  System.arraycopy(QUOT, 0, bufferC, idx, 6); s = 6; break;
        default:   bufferC[idx] = c; s =1;
      }

      if (s > 1)
        changed=true;

      idx +=s;
    }

    // The input string is returned unchanged when nothing had to be escaped.
    return (changed ? new String(bufferC, 0, idx) : tmp);
  }



}
