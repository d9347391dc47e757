// Stand-in for the Theorem RADIUS client library (com.theorem.radius3): a list of RADIUS attributes,
// kept encoded as they go on the wire (RFC 2865 section 5): type, length, value.
package com.theorem.radius3;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class AttributeList {
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  static byte[] integer(int value) {
    return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
  }

  static void add(ByteArrayOutputStream out, int type, byte[] value) {
    if (value.length > 253)
      throw new IllegalArgumentException("attribute " + type + " too long: " + value.length);
    out.write(type);
    out.write(value.length + 2);
    out.writeBytes(value);
  }

  /** An integer attribute (4 bytes). */
  public void addAttribute(int type, int value) {
    add(data, type, integer(value));
  }

  /** A text attribute (UTF-8). */
  public void addAttribute(int type, String value) {
    add(data, type, value.getBytes(StandardCharsets.UTF_8));
  }

  /** An address attribute. */
  public void addAttribute(int type, InetAddress value) {
    add(data, type, value.getAddress());
  }

  /** A Vendor-Specific attribute (26). */
  public void addAttribute(VendorSpecific value) {
    add(data, 26, value.getBytes());
  }

  /** The attributes as they are sent. */
  public byte[] getBytes() {
    return data.toByteArray();
  }
}
