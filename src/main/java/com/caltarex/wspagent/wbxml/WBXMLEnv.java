package com.caltarex.wspagent.wbxml;

import alcatel.tess.hometop.gateways.utils.IntHashtable;
import alcatel.tess.hometop.gateways.utils.StringCaseHashtable;

import com.caltarex.wspagent.wbxml.impl.DefaultTextHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This class loads the WBXML code pages (WBXML Environment) from a file.<br> 
 *
 */
public class WBXMLEnv {
 
  /*
   * Code name for the public ID part of a WBXML file.
   */
  private static final String PUBLIC_KEY = "PUBLIC_KEY";

  /*
   * Code name for the /LOCAL part of a WBXML file.
   */
  private static final String DTD_LOCAL = "DTD_LOCAL";
  
  /*
   * Code name for the content-type part of a WBXML file.
   */
  private static final String CONTENT_TYPE = "CONTENT_TYPE";

  /*
   * Code name for the mime match part of a WBXML file.
   */
  private static final String MIME_MATCH = "MIME_MATCH";

  /*
   * Code name for the DOCTYPE part of a WBXML file.
   */
  private static final String DOCTYPE = "DOCTYPE";

  /*
   * Code name for the text handler part of a WBXML file.
   */
  private static final String TEXT_HANDLER = "TEXT_HANDLER";

  /*
   * Code name for the tag part of a WBXML file.
   */
  private static final String TAG = "TAG";

  /*
   * Code name for an attribute name part of a WBXML file.
   */
  private static final String ATTRIBUTE = "ATTRIBUTE";

  /*
   * Code name for an attribute value part of a WBXML file.
   */
  private static final String ATT_VALUE = "ATT_VALUE";

  /*
   * Code name for the code page of a WBXML file.
   */
  private static final String CODE_PAGE = "CODE_PAGE";

  /*
   * Code name for the WBXML version of a WBXML file.
   */
  private static final String WBXML_VERSION = "WBXML_VER";
  
  /*
   * Separator uses for a attribute definition.
   */
  private static final String SEPARATOR = "->-";

  /*
   * Represents a non-defined attribute value.
   */
  public static final int UNKNOWN = -1;

  /*
   * Represents a non-defined constant-size tag, attribute or attribute value.
   */
  public static final int LITERAL = 4;

  // code pages for X Tokens.
  private ArrayList codePages = new ArrayList(3);
  /**
   * Alias of codePages.get(0), set at the end of load so page 0 lookups skip the list.
   */
  private CodePage codePage0;

  //filename this WBXMLEnv has been loaded from.
  public String filename;
  
  // the public ID for this environment. could be null.
  public String  publicId =  null;

  // the public key for this environment if any. by default set as unknown
  public int publicKey = 1; 

  // The HTTP content-type id of this environment if any. if no content-type is used the value is -1.
  public byte contentTypeId = -1;  

  // The HTTP content-type for this environment.
  public String contentTypeXML;
  public String contentTypeWBXML;

  // defines if the WBXML env should be registered for the WBXMLEnvBroker content type lookups
  public boolean mimeMatch = false;

  // The doctype associated to this environment. by default, none.
  public String docType = "";

  // The DTD associated to this environment.
  public byte[] dtd;
  
  // The WBXML version.
  public int wbxmlVersion = 1;

  // The PCDATA handler.
  public TextHandler textHandler = new DefaultTextHandler();

  public int getWbxmlVersion() {
    return wbxmlVersion;
  }
  
  /*
   * Gets the tag identity for a given name and the code page associated to the parsing event.<br>
   * Each code page is first scanned. In case of failure and if this environment supports multiple
   * code pages this environment try all of them (with the first one first).
   */
  public int getTagIdentity(String name, int cp) {
    CodePage _cp = null;
    int tagId = -1;
    
    // The requested page is tried first. A hit carries the page number in bits 24 and up, e.g. tag
    // 0x05 on page 1 gives 0x01000005. LITERAL comes back with no page bits.
    _cp = getCodePage(cp);
    tagId  = _cp.getTagIdentity(name);
    if (tagId != LITERAL) return (tagId | (cp << 24));
    
    // Fallback: every other page in index order, and the first page that defines the name wins.
    // The requested page is skipped because it was already tried.
    for (int i = 0 ; i < codePages.size() ; i ++) {
      if (i == cp) continue;
      _cp = getCodePage(i);
      tagId = _cp.getTagIdentity(name);
      if (tagId != LITERAL) return (tagId | (i << 24));
    }
    return LITERAL;
  }

  public String getTagName(int tagId, int cp) {
    CodePage _cp = getCodePage(cp);
    return _cp.getTagName(tagId);
  }

  /*
   * Gets the attribute identity for a given name, value
   * and the code page associated to the parsing event.<br>
   * 
   * This method uses the longest distribution rule. 
   * For example, if we X = 'spotted' and components are A="spot" and B="ted" the A component is chosen.
   */
  public int getAttributeId(String name, String value, int cp) {
    CodePage _cp = null;
    // Starts at -1 so that a match on an empty prefix (length 0) still beats no match.
    int bestDistance = -1;
    int _attId = LITERAL;
    int attId = LITERAL;
    
    // Every page is scanned whatever cp is. The page whose matching prefix is longest wins, and a
    // tie keeps the lower page because the test is strictly greater.
    for (int i = 0 ; i < codePages.size() ; i ++) {
      _cp = getCodePage(i);
      _attId = _cp.getAttributeId(name, value);

      // we found a match and :
      // it has been defined with the longest value for the
      // VALUE component of the attribute definition.
      if (_attId != LITERAL) {
        // Bits 16-23 hold the matched prefix length set by CodePage.getAttributeId, e.g.
        // 0x0007004A is id 0x4A matched by a 7-character prefix. The page goes on top in bits 24
        // and up, so on page 1 this becomes 0x0107004A.
        int thisDistance = ((_attId >> 16) & 0xff);
        if (thisDistance > bestDistance) { 
          attId = (_attId | (i << 24));
          bestDistance = thisDistance;
        }
      }
    }
    return attId;
  }

  public int getAttributeValueId(String value, int cp) {
    CodePage _cp = getCodePage(cp);
    return  _cp.getAttributeValueId(value);
  }
  
  public String getAttributeValue(int attValueId, int cp) {
    CodePage _cp = getCodePage(cp);
    return  _cp.getAttributeValue(attValueId);
  }

  public String getAttributePrefix(int attId, int cp) {
    CodePage _cp = getCodePage(cp);
    return  _cp.getAttributePrefix(attId);
  }

  public String getAttributeName(int attId, int cp) {
    CodePage _cp = getCodePage(cp);
    return _cp.getAttributeName(attId);
  }

  /**
   * Page 0 comes from the cached field and the others from the list. An index past the last loaded
   * page throws IndexOutOfBoundsException.
   */
  private CodePage getCodePage(int cp) {
    if (cp == 0) return codePage0;
    return (CodePage)codePages.get(cp);
  }

  /*
   * This inner class represents a logical code page of a WBXML environment.
   */
  class CodePage {
    // maps tag names to tag ids.
    StringCaseHashtable tagIdentityHash;
    
    // maps tag ids to tag name.
    IntHashtable tagNameHash;
    
    // maps "attribute name"+"->-"+"attribute prefix" to attribute ids.
    StringCaseHashtable attributeIdentityHash;
    
    // maps "attributeValue" to attribute value ids.
    StringCaseHashtable attributeValueIdHash;

    // maps "attributeName" to a list of their prefixes. the list is ordered from the longest prefix to the shortest one.
    StringCaseHashtable prefixesHash;
    
    // map attribute ids to attribute prefixes.
    IntHashtable attributePrefixHash;
    
    // map attribute ids to attribute names.
    IntHashtable attributeNameHash;
    
    // map attribute value ids to attribute values.
    IntHashtable attributeValueHash;

    /*
     * Basic CodePage constructor.
     */
    CodePage() {
      tagIdentityHash = new StringCaseHashtable();
      tagNameHash = new IntHashtable();
      attributeIdentityHash = new StringCaseHashtable();
      attributeValueIdHash = new StringCaseHashtable();
      prefixesHash = new StringCaseHashtable();
      attributePrefixHash = new IntHashtable();
      attributeNameHash = new IntHashtable();
      attributeValueHash = new IntHashtable(); 
    }
    
    /*
     * Returns the tag identity corresponding to a tag name.
     * Returns LITERAL if none.
     */
    int getTagIdentity(String name) {
      Object o = tagIdentityHash.getObject(name);
      if (o != null) return ((Integer)o).intValue();
      return LITERAL;
    }

    /*
     * Returns the tag name corresponding to a tag identity.<br>
     * Returns null if none.
     */
    String getTagName(int identity) {
      return (String) tagNameHash.get(identity);
    }

    /*
     * Returns the attribute identity corresponding to a given attribute name and value pair.<br>
     * Returns LITERAL if none.
     */
    int getAttributeId(String attributeName, String attributeValue) {
      ArrayList prefixes = getPrefixes(attributeName);
      // null means the name has no ATTRIBUTE line on this page.
      if (prefixes == null) return LITERAL;

      String sortedV = "";
      boolean found = false;
      // Reverse natural order puts a string before any shorter string it starts with. All prefixes
      // matching one value start one another, so the first hit is the longest match.
      for (int i = 0 ; i < prefixes.size() ; i ++) {
        sortedV = (String)prefixes.get(i);
        // Case-insensitive test that the value starts with the prefix. An empty prefix matches any
        // value, and attributeValue must not be null.
        if (attributeValue.regionMatches(true, 0, sortedV, 0, sortedV.length())) {
          found = true;
          break; // force an exit
        }
      }
      if (!found) {
        return LITERAL;
      }

      // The id read from the file stays in the low bits, with the prefix length above it, e.g. id
      // 0x4A and prefix length 7 give 0x0007004A. The lookup cannot miss because load stores this
      // key together with the prefix.
      return
        (((Integer)attributeIdentityHash.getObject(attributeName+SEPARATOR+sortedV)).intValue()) | ((sortedV.length()) << 16);
    }

    /*
     * Returns the attribute value id corresponding to its value.<br>
     * Returns UNKNOWN if none.
     */
    int getAttributeValueId(String value) {
      Object o = attributeValueIdHash.getObject(value);
      if (o != null) return ((Integer)o).intValue();
      return UNKNOWN;
    }

    /*
     * Returns the attribute value corresponding to a given id.<br>
     * Returns null if none.
     */
    String getAttributeValue(int attValueId) {
      return (String) attributeValueHash.get(attValueId);
    }

    /*
     * Returns the attribute prefix corresponding to an attribute identity.<br>
     * Returns null if none.
     */
    String getAttributePrefix(int attId) {
      return (String)attributePrefixHash.get(attId);
    }

    /*
     * Returns the attribute name corresponding to an attribute identity.<br>
     * Returns null if none.
     */
    String getAttributeName(int attId) {
      return (String)attributeNameHash.get(attId);
    }

    /*
     * Returns the prefixes that corresponds to an attribute name.<br>
     * Returns null if none.
     * The list of prefixes is ordered from the longest to the shortest.
     */
    ArrayList getPrefixes(String name) {
      return (ArrayList)prefixesHash.getObject(name);
    }
  }

  /*
   * A WBXMLEnv must be loaded from a file.
   */
  public WBXMLEnv(File f) throws IOException, InstantiationException, ClassNotFoundException, IllegalAccessException {
    load(f);
  }

  /*
   * Each line of the file is parsed and the corresponding constants are loaded into this WBXMLEnv.
   */
  public void load(File f) throws IOException, InstantiationException,
  ClassNotFoundException, IllegalAccessException {
    // The absolute path is the key WBXMLEnvBroker uses to spot a file that is already loaded.
    filename = f.getAbsolutePath();
    String line = null;
    BufferedReader in = new BufferedReader(new FileReader(f));
    LocalStringTokenizer stz = new LocalStringTokenizer();
    int currentCodePage = 0;
  
    CodePage cp = new CodePage();

    try {
    // Fields are tab-separated, and shift() drops the first one, the keyword. Lines that start
    // with none of the keywords, such as blank lines, are ignored.
    while ((line = in.readLine()) != null) { 

      //CODE_PAGE
      if (line.startsWith(CODE_PAGE)) {
        stz.reset(line).shift();
        // Page numbers are parsed as decimal, while every id below is hex.
        int newcp = Integer.parseInt(stz.nextToken());
        // Repeating the current page number keeps adding to the same page.
        if (newcp == currentCodePage) continue;
        // ArrayList.add(index) needs index <= size, so pages must be declared as 0, 1, 2 with no
        // gap. Going from 0 to 2, for instance, makes the final add at index 2 into a list of size
        // 1 throw IndexOutOfBoundsException.
        codePages.add(currentCodePage, cp);
        cp = new CodePage();
        currentCodePage = newcp;
      }

      //DOCTYPE
      else if (line.startsWith(DOCTYPE)) {
        stz.reset(line).shift();
        this.docType = stz.nextToken();
        // The test is on the whole line. With the value split on '"', shift drops the text before
        // the first quote, and the next token is the quoted public ID: x PUBLIC "id" "uri" gives
        // id.
        if (line.indexOf("PUBLIC") != -1) {
          stz.reset(this.docType, '"').shift();
          this.publicId = stz.nextToken();
        }
      }

      //PUBLIC_KEY
      else if (line.startsWith(PUBLIC_KEY)) {
        stz.reset(line).shift();
        // Hex. The broker treats the default 1 as no key, so a file declaring key 1 is not
        // registered by key.
        this.publicKey = Integer.parseInt(stz.nextToken(), 16);
      }

      //WBXML_VER
      else if (line.startsWith(WBXML_VERSION)) {
        stz.reset(line).shift();
        this.wbxmlVersion = Integer.parseInt(stz.nextToken(), 16);
      }
  
      //CONTENT_TYPE
      else if (line.startsWith(CONTENT_TYPE)) {
        stz.reset(line).shift();
        this.contentTypeXML = stz.nextToken();
        this.contentTypeWBXML = stz.nextToken();
        // Hex cast to byte: values above 0x7F turn negative, e.g. 0x80 gives -128, and 0xFF gives
        // -1, the same as no content type.
        this.contentTypeId = (byte)Integer.parseInt(stz.nextToken(), 16);
      }

      //MIME_MATCH
      else if (line.startsWith(MIME_MATCH)) {
        this.mimeMatch = true;
      }
      
      //DTD_LOCAL
      else if (line.startsWith(DTD_LOCAL)) {
        stz.reset(line).shift();
        // try to open it from the same directory as the WBXML env file we are currently loading.
        File dtdFile = new File(f.getParentFile(), stz.nextToken());
        // The DTD path is resolved against the directory of the env file. Its lines are trimmed
        // and joined with no separator.
        BufferedReader dtdIn = new BufferedReader(new FileReader(dtdFile));
        String dtdStr = "";
        String dtdLine = "";
        while ((dtdLine = dtdIn.readLine()) != null) {
          dtdStr += dtdLine.trim();
        }
        dtdIn.close();
        // getBytes() encodes with the platform default charset.
        this.dtd = dtdStr.getBytes();
      }

      //TEXT_HANDLER
      else if (line.startsWith(TEXT_HANDLER)) {
        stz.reset(line).shift();
        // The class needs an accessible no-argument constructor. A class that is not a TextHandler
        // fails here with ClassCastException, which load does not catch.
        this.textHandler = (TextHandler)Class.forName(stz.nextToken()).newInstance();
      }

      //TAG
      else if (line.startsWith(TAG)) {
        stz.reset(line).shift();
        String tag = stz.nextToken();
        // Hex id. A repeated name or id overwrites the earlier entry in that map only.
        Integer id = new Integer(Integer.parseInt(stz.nextToken(), 16));
        cp.tagIdentityHash.putObject(tag, id);
        cp.tagNameHash.put(id, tag);
      }

      //ATTRIBUTE
      else if (line.startsWith(ATTRIBUTE)) {
        stz.reset(line).shift();
        String name = stz.nextToken();
        String prefix = stz.nextToken();
        Integer id = new Integer(Integer.parseInt(stz.nextToken(), 16));

        // Name and prefix are joined with SEPARATOR so that CodePage.getAttributeId can find the
        // id from the prefix it matched.
        cp.attributeIdentityHash.putObject(name+SEPARATOR+prefix, id);

        cp.attributePrefixHash.put(id, prefix);
        cp.attributeNameHash.put(id, name);

        // The list goes into prefixesHash only when first created. Later prefixes are added to
        // that same stored list, so the sort below reorders it in place.
        ArrayList prefixes = cp.getPrefixes(name);
        if (prefixes == null)
          prefixes = new ArrayList();
        prefixes.add(prefix);
        if (prefixes.size() == 1) {
          cp.prefixesHash.put(name, prefixes);
        }
        else {
          // from the longest to the shortest
          Collections.sort(prefixes, Collections.reverseOrder());
        }
      }

      //ATT_VALUE
      else if (line.startsWith(ATT_VALUE)) {
        stz.reset(line).shift();
        String value = stz.nextToken();
        Integer id = new Integer(Integer.parseInt(stz.nextToken(), 16));
        cp.attributeValueIdHash.putObject(value, id);
        cp.attributeValueHash.put(id, value);
      }
    }
    } finally {
      // Closed even when a line fails to parse, which leaves this env only partly filled.
      in.close();
    }

    // The last page is only added here, so a file with no CODE_PAGE line puts everything in page
    // 0.
    codePages.add(currentCodePage, cp);
    codePage0 = (CodePage)codePages.get(0);

    // we do not add this environment for now.
    // this is done (if possible) by WBXMLEnvBroker.
  }

  /*
   * Fast String Tokenizer.<br>
   * Does not check if the last token is wrong!!!
   */
  static class LocalStringTokenizer {
    String          s;
    int             pos;
    char            delim;

    LocalStringTokenizer() {
       // Starts on an empty string so s is never null.
       reset("");
    }

    /**
     * Tab is the default field separator.
     */
    LocalStringTokenizer reset(String s) {
       return reset(s, '\t');
    }

    LocalStringTokenizer reset(String s, char delim) {
      this.s = s;
      pos = 0;
      this.delim = delim;
      return this;
    }

    /**
     * Skips one field, the keyword, and throws IllegalStateException if nothing is left.
     */
    void shift() {
      if (pos >= s.length())
        throw new IllegalStateException();
      int end = s.indexOf(delim, pos);
      if (end == -1) pos = s.length();
      else pos = end + 1;
    }

    /**
     * Returns the text up to the next delimiter or to the end, trimmed, so two adjacent delimiters
     * give "". Throws IllegalStateException when no field is left, e.g. a TAG line with no id.
     */
    String nextToken() {
      if (pos >= s.length())
        throw new IllegalStateException();
      String result;
      int nextdelim = s.indexOf(delim, pos);
      if (nextdelim == -1) {
        result = s.substring(pos);
        pos = s.length();
      }
      else {
        result = s.substring(pos, nextdelim);
        pos = nextdelim+1;
      }
      return result.trim();
    }
  }
}
