/*
 * Decodes a Content-Range value made of two uintvars, the first byte position and then the full
 * entity size, and derives the last byte position from the body length.
 */
package com.caltarex.wspcodec;

class ContentRange extends Header
{
	private UintVar uintvar = new UintVar();

	ContentRange(Parameter pp, String name)
	{
		super(pp, name);
	}

	protected void parseValueData(byte[] b, int byteOffset, int endValue, int addValueOffset) throws IllegalArgumentException
	{
		int off = 0;
		int start = byteOffset + addValueOffset;
		int headerStart = start;
		off = uintvar.parse(b, start, endValue);
		// An unchanged offset means no uintvar could be read.
		if (off == start)
			throw new IllegalArgumentException("bad content-range encoding at offset " + headerStart);
		int start_range = uintvar.getVal();
		// The end is not encoded, so with a start of 100 and a bodyLength of 50 it is 100 + 50 - 1
		// = 149.
		int end_range = start_range + bodyLength - 1;
		start = off;
		off = uintvar.parse(b, start, endValue);
		if (off == start)
			throw new IllegalArgumentException("bad content-range encoding at offset " + headerStart);
		int size = uintvar.getVal();
		builder.contentRange(start_range, end_range, size);
	}
}
