/*
 * Decodes a date-valued header whose name is set by the constructor, either from an encoded date
 * in the value bytes or from a literal string passed through unchanged.
 */
package com.caltarex.wspcodec;

class DateHeader extends Header
{
	private WSPDate date = new WSPDate();
	private LongInt lint = new LongInt();

	DateHeader(Parameter pp, String name)
	{
		super(pp, name);
	}

	protected void parseValueData(byte[] b, int byteOffset, int endValue, int addValueOffset) throws IllegalArgumentException
	{
		int off = byteOffset;
		// An offset that did not advance means no date was read, so the value is rejected.
		if ((byteOffset = date.parse(b, off, endValue)) > off)
			builder.header(headerName, date.getVal());
		else throw new IllegalArgumentException("bad " + headerName + " encoding at offset " + off);
	}

	protected void parseValueString(String s) throws IllegalArgumentException
	{
		builder.header(headerName, s);
	}
}
