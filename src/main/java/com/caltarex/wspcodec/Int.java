/*
 * Encodes and decodes WSP integers, picking a one-byte short form below 128 and the LongInt form
 * otherwise; parse tries the short form first, falls back to the long one, and keeps the result in
 * val for getVal and getValInt. A main method encodes or decodes a value from the command line.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.CommandArgs;
import alcatel.tess.hometop.gateways.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Integer encoding/decoding.
 *   Integer-value = Short-integer | Long-integer
 */
public class Int extends Syntax
{
  private ShortInt shortInt = new ShortInt();
  private LongInt longInt = new LongInt();
  private BigInteger val;

  public void build(Bytes b, String val) {
    build(b,  new BigInteger(val));
  }
  
  public void build(Bytes b, Integer inval) {
    build(b, inval.intValue());
  }

  public void build(Bytes b, BigInteger inval) {
    // Example: 5 becomes the byte 0x85, high bit set; 128 and above go to LongInt.
    if (inval.compareTo(BigInteger.valueOf(128)) >= 0)
      longInt.build(b,  inval);
    else
      b.addByte((byte) (inval.intValue() + 128));
  }

  public void build(Bytes b, int val) {
    if (val >= 128)
      longInt.build(b,  val);
    else
      b.addByte((byte) (val + 128));
  }

  public void build(Bytes b, long val) {
    if (val >= 128L)
      longInt.build(b,  val);
    else
      b.addByte((byte) (val + 128));
  }
  
  /**
   * Callers detect failure by an offset not beyond the start; val then keeps its previous value,
   * null before any successful parse.
   */
  public int parse(byte[] data, int offset, int max)  throws IllegalArgumentException {
    int startOffset = offset;

    if ((offset = shortInt.parse(data, startOffset, max)) > startOffset) {
      val = BigInteger.valueOf(shortInt.getVal());
    } else if ((offset = longInt.parse(data, startOffset, max)) > startOffset) {
      val = longInt.getVal();
    }
    return offset;
  }

  public BigInteger getVal() {
    return val;
  }
  
  /**
   * BigInteger.intValue keeps only the low 32 bits of larger values.
   */
  public int getValInt() {
    return val.intValue();
  }

  /**
   * Unit test
   */
  public static void main(String[] args) throws Exception {
    CommandArgs cargs = new CommandArgs(args, "", "-d -e", "java Int -e <integer to encode> -d <hexa number to decode");
    Int i = new Int();
    // With -d the argument is read as hex and decoded, otherwise the -e integer is encoded and
    // dumped.
    if (cargs.getArg("-d") != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Utils.parseHexaString(cargs.getArg("-d"), baos);
      byte[] data = baos.toByteArray();
      i.parse(data, 0, data.length);
      System.out.println(i.getVal());
    } else {
      Bytes b = new Bytes();
      i.build(b, cargs.getArgInt("-e"));
      System.out.println(Utils.dumpByteArray("Integer:", b.getBytes(), b.getLength()));
    }
  }
}
