// Stand-in for the Theorem RADIUS client library (com.theorem.radius3): a Vendor-Specific attribute's
// value (RFC 2865 section 5.26): the vendor id, then the vendor's sub-attributes.
package com.theorem.radius3;

import java.io.ByteArrayOutputStream;

public class VendorSpecific {
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public VendorSpecific(int vendorId) {
    data.writeBytes(AttributeList.integer(vendorId));
  }

  /** An integer sub-attribute (4 bytes). */
  public void addAttribute(int type, int value) {
    AttributeList.add(data, type, AttributeList.integer(value));
  }

  byte[] getBytes() {
    return data.toByteArray();
  }
}
