/*
 * Decodes a Content-Length header value into a decimal string on the builder, either from an
 * integer in the value bytes or from a short encoded value passed in directly.
 */
package com.caltarex.wspcodec;

class ContentLength extends Header
{
	private Int integer = new Int();

	ContentLength(Parameter pp, String name)
	{
		super(pp, name);
	}

	protected void parseValueData(byte[] b, int byteOffset, int endValue, int addValueOffset) throws IllegalArgumentException
	{
		int off = byteOffset;
		// Int.parse returns the offset after the integer, so no advance means nothing was read and
		// the value is rejected.
		if ((byteOffset = integer.parse(b, off, endValue)) > off)
			builder.header("Content-Length", integer.getVal().toString());
		else throw new IllegalArgumentException("bad Content-Length at offset " + off);
	}

	protected void parseValueEncoded(int v) throws IllegalArgumentException
	{
		builder.header("Content-Length", String.valueOf(v));
	}
}
