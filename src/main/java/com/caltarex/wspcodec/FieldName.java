/*
 * Encodes and decodes a header field name. A known name becomes one byte with the high bit set,
 * and any other name is written as its characters followed by a zero terminator. parse reads
 * either form and stores the name for getVal, and main runs parse on a fixed sample array.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

class FieldName extends Syntax
{
	private Token token = new Token();
	private ShortInt shrt = new ShortInt();
	private String val;

	protected void build(Bytes bb, String val)
	{
		// A code of -1 means the name has no code, so it is spelled out byte by byte.
		int i = WSPUtils.getHeaderCode(val);
		if (i == -1) {
			for (int j = 0; j < val.length(); j++)
				bb.addByte((byte) val.charAt(j));
			// terminate the string
			bb.addByte((byte) 0);
		}
		else
			// switch ON bit 8 to disambiguate encoded from text
			bb.addByte((byte) (i + 128));
	}

	int parse(byte[] b, int byteOffset, int endOffset) throws IllegalArgumentException
	{
		int off  = byteOffset;
		// An empty range throws instead of returning the start offset the way an unreadable name
		// does.
		if (off >= endOffset)
			throw new IllegalArgumentException("end of header reached at offset " + off);
		// A short integer is tried before a token, and if neither advances, the start offset is
		// returned unchanged and val keeps whatever it held before.
		if ((byteOffset = shrt.parse(b, off, endOffset)) > off)
			val = WSPUtils.getHeaderName(shrt.getVal());
		else if ((byteOffset = token.parse(b, off, endOffset)) > off)
			val = token.getVal();
		else return off;
		return byteOffset;
	}

	String getVal()
	{
		return val;
	}

	public static void main(String[] args) throws Exception
	{
		FieldName fn = new FieldName();
		byte[] b = { 0x00, 0x01, 0x00 };
		System.out.println("offset=" + fn.parse(b, 0, b.length));
		System.out.println("value=" + fn.getVal());
	}
}
