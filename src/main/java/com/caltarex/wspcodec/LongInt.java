package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

import java.math.BigInteger;

/**
 * Long-integer encoding/decoding.
 *   Long-integer = Short-length Multi-octet-integer
 */
public class LongInt extends Syntax
{
  private ShortLength slen = new ShortLength();
  private BigInteger val;

  /**
   * Build long int value from an big integer.
   *
   * @param b the Bytes object to populate
   * @param inval A java BigInteger to use as a value
   */
  public void build(Bytes b, BigInteger inval) {
    // first strip the leading zero
    byte[] inb = inval.toByteArray();
    boolean stripped = false;
    if ( (inb.length > 1) && (inb[0] == 0) )
      stripped = true;

    // check for too big arg
    if ( inb.length - (stripped ? 1 : 0) > 30 )
      throw new IllegalArgumentException("long int is too long");

    // add size
    b.addByte( (byte) ( inb.length - (stripped ? 1 : 0) ) );

    // add byte-array: in case the first byte from inb was stripped, don't forget to
    // start from 1
    for (int i = stripped ? 1 : 0; i < inb.length; i++)
      b.addByte(inb[i]);
    
  }

  public void build(Bytes b, int inval) {
    build(b, BigInteger.valueOf(inval));
  }

  public void build(Bytes b, long inval) {
    build(b, BigInteger.valueOf(inval));
  }

  /**
   * Build long int value from a string representation.
   *
   * @param b the Bytes object to populate
   * @param inval The int value to use
   */
  public void build(Bytes b, String inval) {
    try {
      build(b,  new BigInteger(inval));
    }
    catch(NumberFormatException nfe) {
      throw new IllegalArgumentException("bad long int value:" + inval);
    }
  }
  
  public int parse(byte[] data, int offset, int max) throws IllegalArgumentException {
    int startOffset = offset;

    if ((offset = slen.parse(data, offset, max)) > startOffset) {
      // number of value bytes
      int size = slen.getVal();
      byte buf[] = new byte[ size + 1 ];

      // leading zero keeps the value positive
      buf[0] = 0;
      for (int k = 0; k < size; k++)
        buf[ k + 1 ] = data[ offset++ ];
      
      // construct big integer from unsigned byte buffer
      try {
	val = new BigInteger( buf );
      }
      catch(NumberFormatException nfe) {
	throw new IllegalArgumentException("bad long int at offset " + startOffset);
      }
    }
    
    return offset;
  }

  public BigInteger getVal() {
    return val;
  }
  

  /**
   * Unit test
   */
  public static void main(String[] args) throws Exception {
    LongInt li = new LongInt();
    byte[] test = { 0x05, (byte) 0xDD, 0x2B, 0x63, (byte) 0xAC, (byte) 0xC8 };
    System.out.println("offset=" + li.parse(test, 0, test.length));
    System.out.println("val=" + li.getVal());
  }
}
