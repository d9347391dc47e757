/*
 * Encodes the created and si-expires attributes of a Service Indication as OPAQUE packed digits
 * and passes other attributes to DefaultTextHandler. On decoding, every OPAQUE attribute value is
 * read back as such a date. The expires offset is static, so setting it shifts si-expires in all
 * later encodings, from any instance.
 */
package com.caltarex.wspagent.wbxml.impl;

import com.caltarex.wspagent.wbxml.WBXMLDecoder;
import com.caltarex.wspagent.wbxml.WBXMLEncoder;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Text handling of Service Indications (WAP-167): the created and si-expires
 * dates ("YYYY-MM-DDThh:mm:ssZ") are written as OPAQUE packed digits
 * YYYYMMDDhhmmss, trailing zero octets left out, and read back.
 */
public class SITextHandler extends DefaultTextHandler {

  private static int expiresOffset = 0;

  /**
   * Sets the number of seconds added to every si-expires date.
   */
  public static void setExpiresOffset(int seconds) {
    expiresOffset = seconds;
  }

  /**
   * Both formats use UTC, so the parsed Z time and the packed digits name the same instant. A new
   * format is built on each call, so no SimpleDateFormat is shared, since that class is not
   * thread-safe.
   */
  private static SimpleDateFormat format(String pattern) {
    SimpleDateFormat f = new SimpleDateFormat(pattern);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f;
  }

  public void processAttrValue(String name, String value, WBXMLEncoder encoder) {
    boolean expires = "si-expires".equalsIgnoreCase(name);
    if (!expires && !"created".equalsIgnoreCase(name)) {
      super.processAttrValue(name, value, encoder);
      return;
    }
    Date date;
    try {
      date = format("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(value.trim());
    } catch (ParseException e) {
      // An unparseable date stops the encoding with an unchecked exception that names the
      // attribute and its value.
      throw new RuntimeException("Invalid " + name + " date : " + value);
    }
    if (expires)
      date = new Date(date.getTime() + expiresOffset * 1000L);
    // Each pair of digits fills one octet, high digit first, and len marks the last non-zero
    // octet. For example, 2002-04-05T10:30:00Z packs to 20 02 04 05 10 30 00, so len is 6; zero
    // octets before the last non-zero one are kept.
    String digits = format("yyyyMMddHHmmss").format(date);
    byte[] bcd = new byte[7];
    int len = 0;
    for (int i = 0; i < 7; i++) {
      bcd[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
      if (bcd[i] != 0)
        len = i + 1;
    }
    encoder.add((byte) 0xc3);
    encoder.add((long) len);
    encoder.add(bcd, 0, len);
  }

  /**
   * Octets missing up to seven read as zero, so the six-octet example comes back as
   * 2002-04-05T10:30:00Z; octets past the seventh are read and dropped.
   */
  public String decode_OPAQUE_AttrValue(WBXMLDecoder decoder) throws IOException {
    int len = decoder.readInt();
    StringBuffer digits = new StringBuffer();
    for (int i = 0; i < 7; i++) {
      int b = i < len ? decoder.readByte() & 0xff : 0;
      digits.append((char) ('0' + (b >> 4))).append((char) ('0' + (b & 0x0f)));
    }
    for (int i = 7; i < len; i++)
      decoder.readByte();
    String d = digits.toString();
    return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + "T"
        + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14) + "Z";
  }
}
