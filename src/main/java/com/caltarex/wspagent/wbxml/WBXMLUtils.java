package com.caltarex.wspagent.wbxml;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Charsets, byte constants and helpers of the WBXML codec.
 */
public class WBXMLUtils {

  /**
   * A charset the codec can write in a WBXML header: its name and its IANA MIBenum.
   */
  public static class Charset {
    private final String name;
    private final int mibEnum;
    private final java.nio.charset.Charset cs;
    /**
     * The end-of-string terminator in this charset: two zero bytes for the UTF-16 charsets, one
     * zero byte otherwise.
     */
    public final byte[] NULL_STRING;

    private Charset(String name, int mibEnum, String... aliases) {
      this.name = name;
      this.mibEnum = mibEnum;
      // A charset the JVM lacks makes forName throw during class initialization.
      this.cs = java.nio.charset.Charset.forName(name);
      this.NULL_STRING = name.startsWith("UTF-16") ? new byte[] {0, 0} : new byte[] {0};
      // Lookups lowercase with ASCII rules, so aliases must be written in lowercase to be found.
      byName.put(name.toLowerCase(), this);
      for (String a : aliases)
        byName.put(a, this);
      // A later charset with the same MIBenum would replace the earlier one.
      byMib.put(Integer.valueOf(mibEnum), this);
    }

    public String getName() {
      return name;
    }

    public int getMIBEnum() {
      return mibEnum;
    }

    public byte[] getBytes(String s) {
      return s.getBytes(cs);
    }

    public String getString(byte[] b, int off, int len) {
      return new String(b, off, len, cs);
    }

    public char[] getChars(byte[] b, int off, int len) {
      return getString(b, off, len).toCharArray();
    }

    public String toString() {
      return name;
    }
  }

  /**
   * These maps must be declared before the charset constants: static fields initialize in source
   * order, and the Charset constructor fills these maps.
   */
  private static final HashMap byName = new HashMap();
  private static final HashMap byMib = new HashMap();

  public static final Charset CHARSET_US_ASCII = new Charset("US-ASCII", 3, "ascii", "us-ascii");
  public static final Charset CHARSET_ISO_8859_1 = new Charset("ISO-8859-1", 4, "latin1", "iso8859-1", "iso_8859-1");
  public static final Charset CHARSET_UTF_8 = new Charset("UTF-8", 106, "utf8");
  public static final Charset CHARSET_UTF_16BE = new Charset("UTF-16BE", 1013);
  public static final Charset CHARSET_UTF_16LE = new Charset("UTF-16LE", 1014);
  public static final Charset CHARSET_UTF_16 = new Charset("UTF-16", 1015);
  public static final Charset CHARSET_SHIFT_JIS = new Charset("Shift_JIS", 17, "sjis");
  public static final Charset CHARSET_GBK = new Charset("GBK", 113);
  public static final Charset CHARSET_GB18030 = new Charset("GB18030", 114);
  public static final Charset CHARSET_GB2312 = new Charset("GB2312", 2025);
  public static final Charset CHARSET_BIG5 = new Charset("Big5", 2026);

  // bytes looked for in the XML declaration
  public static final byte START_TAG = '<';
  public static final byte END_TAG = '>';
  public static final byte EXCL = '!';
  public static final byte HYPHEN = '-';
  public static final byte Q_MARK = '?';
  public static final byte X = 'x';
  public static final byte M = 'm';
  public static final byte L = 'l';
  public static final byte G = 'g';
  public static final byte S_QUOTE = '\'';
  public static final byte D_QUOTE = '"';

  /**
   * @return the charset of that name or alias (case ignored), or null
   */
  public static Charset getCharset(String name) {
    return name == null ? null : (Charset) byName.get(toASCIILowerCase(name.trim()));
  }

  /**
   * @return the charset of that IANA MIBenum, or null
   */
  public static Charset getCharset(int mibEnum) {
    return (Charset) byMib.get(Integer.valueOf(mibEnum));
  }

  public static String toASCIILowerCase(String s) {
    return alcatel.tess.hometop.gateways.utils.Utils.toASCIILowerCase(s);
  }

  /**
   * Replaces every occurrence of from in s by to.
   */
  public static String replace(String s, String from, String to) {
    return s.replace(from, to);
  }

  /**
   * @return the WBXML content type of the environment that the document's public id names, or
   *         null when it is unknown
   */
  public static String getWBXMLContentType(byte[] wbxml) {
    // Starts at 1 to skip the version byte.
    int[] pos = {1};
    int publicId = readInt(wbxml, pos);
    WBXMLEnv env;
    if (publicId != 0) {
      env = WBXMLEnvBroker.getByKey(publicId);
    } else {
      int index = readInt(wbxml, pos);
      Charset cs = getCharset(readInt(wbxml, pos));
      int tableLen = readInt(wbxml, pos);
      // The string table must lie inside the document, and the index must fall within the table.
      if (cs == null || index < 0 || index >= tableLen || pos[0] + tableLen > wbxml.length)
        return null;
      int start = pos[0] + index;
      int end = start;
      // up to the end of string of the charset (two zero bytes in UTF-16)
      while (end + cs.NULL_STRING.length <= pos[0] + tableLen
          && !java.util.Arrays.equals(wbxml, end, end + cs.NULL_STRING.length, cs.NULL_STRING, 0, cs.NULL_STRING.length))
        end += cs.NULL_STRING.length;
      env = WBXMLEnvBroker.getByPublicId(cs.getString(wbxml, start, end - start));
    }
    return env == null ? null : env.contentTypeWBXML;
  }

  /** Reads an mb_u_int32 at pos[0] and moves pos[0] after it; -1 when it is truncated. */
  private static int readInt(byte[] b, int[] pos) {
    // Seven bits per byte, most significant first; the high bit means more bytes follow. For
    // example, 0x81 0x20 gives (1 << 7) | 0x20 = 160.
    int v = 0;
    while (pos[0] < b.length) {
      int c = b[pos[0]++] & 0xff;
      v = (v << 7) | (c & 0x7f);
      if ((c & 0x80) == 0)
        return v;
    }
    return -1;
  }
}
