package com.caltarex.wspagent.wbxml;

import static org.junit.jupiter.api.Assertions.*;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.caltarex.wspagent.utils.CompilerException;
import com.caltarex.wspagent.utils.ContentTypeException;
import com.caltarex.wspagent.utils.NxWbxmlCompiler;
import com.caltarex.wspagent.utils.NxWbxmlDecompiler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WBXMLCodecTest {

  static final String ENV = "resource/wapAgent/wbxml";
  static final String WML = "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"x\">";
  static NxWbxmlCompiler compiler;

  @BeforeAll
  static void load() throws Exception {
    Config cfg = new Config();
    cfg.setProperty("wspagent.wbxml.confDir", ENV);
    compiler = new NxWbxmlCompiler(cfg);
  }

  static byte[] compile(String xml, String contentType) throws CompilerException {
    Hashtable headers = new Hashtable();
    headers.put("Content-Type", contentType);
    Bytes out = new Bytes();
    byte[] in = xml.getBytes();
    compiler.compile(in, 0, in.length, "www.example.com", "ua", headers, out);
    return out.toByteArray();
  }

  static String decompile(byte[] wbxml) throws Exception {
    String xml = new NxWbxmlDecompiler().decompile(wbxml, 0, wbxml.length).toString();
    return xml.substring(xml.indexOf('>', xml.indexOf("<!DOCTYPE")) + 1);
  }

  /** A WML deck with no encoding declaration compiles, and decompiles to the same deck. */
  @Test
  void wmlDeckRoundTrip() throws Exception {
    byte[] b = compile(WML + "<wml><card><p>Hi</p></card></wml>", "text/vnd.wap.wml");
    assertArrayEquals(hex("01 04 6A 00 7F 67 60 03 48 69 00 01 01 01"), b);
    String deck = "<wml><card id=\"c1\" title=\"T\"><p>Hi <a href=\"/x?$(v:e)abc\">go</a>$(user:n)</p></card></wml>";
    assertEquals(deck.replace("Hi <a", "Hi<a"), decompile(compile(WML + deck, "text/vnd.wap.wml")));
  }

  @Test
  void serviceIndicationRoundTrip() throws Exception {
    String si = "<si><indication href=\"http://www.example.com/\" created=\"2002-04-16T06:40:00Z\""
        + " si-expires=\"2002-04-30T00:00:00Z\">News</indication></si>";
    byte[] b = compile("<!DOCTYPE si PUBLIC \"-//WAPFORUM//DTD SI 1.0//EN\" \"x\">" + si, "text/vnd.wap.si");
    assertEquals(0x05, b[1]);
    // created: OPAQUE, 5 octets 20 02 04 16 06 40 (trailing zeros dropped)
    assertTrue(new String(b, "ISO-8859-1").contains(new String(hex("0A C3 06 20 02 04 16 06 40"), "ISO-8859-1")));
    assertEquals(si, decompile(b));
  }

  /** SyncML: Data content as OPAQUE, and the MetInf tags on code page 1. */
  @Test
  void syncmlRoundTripWithCodePageSwitch() throws Exception {
    String doc = "<SyncML><SyncHdr><VerDTD>1.1</VerDTD><Meta><MaxMsgSize>5000</MaxMsgSize></Meta></SyncHdr>"
        + "<SyncBody><Item><Data>BEGIN:VCARD</Data></Item></SyncBody></SyncML>";
    byte[] b = compile("<!DOCTYPE SyncML PUBLIC \"-//SYNCML//DTD SyncML 1.1//EN\" \"x\">" + doc,
        "application/vnd.syncml+xml");
    String s = new String(b, "ISO-8859-1");
    assertTrue(s.contains(new String(hex("5A 00 01 4C"), "ISO-8859-1")), "switch to page 1 before MaxMsgSize");
    assertTrue(s.contains("\u00c3\u000bBEGIN:VCARD"), "Data as opaque");
    assertEquals(doc, decompile(b));
  }

  /** Texts and strings longer than the codec's first buffers, non-ASCII SyncML data, UTF-16 and file input. */
  @Test
  void longTextsAndOtherInputs() throws Exception {
    String deck = "<wml><card title=\"" + "t".repeat(2000) + "\"><p>" + "a&amp;b".repeat(6000) + "</p><p>"
        + "t".repeat(2000) + "</p></card></wml>";
    assertEquals(deck, decompile(compile(WML + deck, "text/vnd.wap.wml")));

    String doc = "<SyncML><SyncBody><Item><Data>\u00e9t\u00e9</Data></Item></SyncBody></SyncML>";
    Hashtable headers = new Hashtable();
    headers.put("Content-Type", "application/vnd.syncml+xml; charset=utf-8");
    Bytes out = new Bytes();
    byte[] in = ("<!DOCTYPE SyncML PUBLIC \"-//SYNCML//DTD SyncML 1.1//EN\" \"x\">" + doc).getBytes("UTF-8");
    compiler.compile(in, 0, in.length, "www.example.com", "ua", headers, out);
    assertEquals(doc, decompile(out.toByteArray()));

    WBXMLEncoder enc = new WBXMLEncoder();
    enc.setCharset(null);
    byte[] b = enc.encode(("\ufeff" + WML + "<wml><card><p>Hi</p></card></wml>").getBytes("UTF-16BE"));
    assertEquals("<wml><card><p>Hi</p></card></wml>", decompile(b));
    File f = File.createTempFile("deck", ".wml");
    f.deleteOnExit();
    Files.writeString(f.toPath(), WML + "<wml><card><p>Hi</p></card></wml>");
    enc = new WBXMLEncoder();
    enc.setCharset(null);
    assertArrayEquals(hex("01 04 6A 00 7F 67 60 03 48 69 00 01 01 01"), enc.encode(f));
  }

  @Test
  void stringTableAndAttributes() throws Exception {
    // a repeated string goes to the string table; an href prefix, and a whole value, are tokens
    byte[] b = compile(WML + "<wml><card title=\"Hello\"><p>Hello</p><p><a href=\"http://www.example.com\" title=\"help\">x</a></p></card></wml>",
        "text/vnd.wap.wml");
    assertArrayEquals(hex("01 04 6A 06 48 65 6C 6C 6F 00"), Arrays.copyOf(b, 10));
    assertTrue(new String(b, "ISO-8859-1").contains(new String(hex("4B 03 77 77 77 2E 65 78 61 6D 70 6C 65 2E 63 6F 6D 2F 00 36 8D"), "ISO-8859-1")));
    // a document with no known public id: the tags go literally in the string table
    WBXMLEncoder enc = new WBXMLEncoder();
    enc.setDefaultWBXMLEnv(WBXMLEnvBroker.getByKey(0x7E));
    byte[] lit = enc.encode("<foo bar=\"1\">x</foo>".getBytes());
    assertArrayEquals(hex("01 7E 6A 08 66 6F 6F 00 62 61 72 00 C4 00 04 04 03 31 00 01 03 78 00 01"), lit);
  }

  @Test
  void errors() throws Exception {
    ContentTypeException unknown = assertThrows(ContentTypeException.class,
        () -> compile("<!DOCTYPE x PUBLIC \"-//NOBODY//DTD X//EN\" \"x\"><x/>", "text/x-unknown"));
    assertNotNull(unknown.getMessage());
    WBXMLException bad = assertThrows(WBXMLException.class,
        () -> new WBXMLEncoder().encode((WML + "<wml><card></wml>").getBytes()));
    assertEquals(50, bad.getErrorId());
    assertTrue(bad.getMessage().contains("line 1"));
    assertEquals(20, assertThrows(WBXMLException.class, () -> new WBXMLEncoder().encode("<a/>".getBytes())).getErrorId());
    byte[] cut = hex("01 04 6A 00 7F 67 60 03 48");
    assertThrows(WBXMLException.class, () -> new WBXMLDecoder().decodeToString(new ByteArrayInputStream(cut)));
  }

  static byte[] hex(String s) {
    return HexFormat.ofDelimiter(" ").parseHex(s);
  }
}
