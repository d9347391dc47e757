// Stand-in for the Theorem RADIUS client library (com.theorem.radius3): the names of the RADIUS packet codes.
package com.theorem.radius3;

public class PacketType {
  public static final int ACCOUNTING_REQUEST = 4;
  public static final int ACCOUNTING_RESPONSE = 5;

  public String getName(int code) {
    switch (code) {
    case 1: return "Access-Request";
    case 2: return "Access-Accept";
    case 3: return "Access-Reject";
    case ACCOUNTING_REQUEST: return "Accounting-Request";
    case ACCOUNTING_RESPONSE: return "Accounting-Response";
    case 11: return "Access-Challenge";
    default: return "Unknown packet type " + code;
    }
  }
}
