/*
 * Decodes a Content-Type value in one of three forms: a well-known media code, a text string, or a
 * media type followed by parameters, and writes it to the builder. Every path passes the media
 * type through handleMultipartContentType, so WAP multipart types come out as plain multipart
 * types. In the general form the media type header is emitted first, and paramParser then adds the
 * parameters under the same header name.
 */
package com.caltarex.wspcodec;

public class ContentType extends Header
{
	private Int integer = new Int();
	private Text txt = new Text(0);

	public ContentType(Parameter pp, String name)
	{
		super(pp, name);
	}

	/**
	 * Handles the text form and emits on the builder passed in rather than on the inherited one.
	 */
	public void parse(HTTPBuilderIF hp, String val)
	{
		hp.header("Content-Type", this.handleMultipartContentType(val));
	}

	protected void parseValueData(byte[] b, int byteOffset, int endValue, int addValueOffset) throws IllegalArgumentException
	{
		String contentType = null;
		int off = byteOffset + addValueOffset;
		byteOffset = off;
		int intcontenttype = 0;
		// The integer form is tried first, and the text form only when the integer parse consumes
		// no bytes.
		if ((byteOffset = integer.parse(b, off, endValue)) > off) {
			intcontenttype = integer.getVal().intValue();
			contentType = WSPUtils.getContentType(intcontenttype);
			if (contentType == null)
				throw new IllegalArgumentException("bad media code:" + intcontenttype + " at offset " + off);
		}
		else if ((byteOffset = txt.parse(b, byteOffset, endValue)) > off)
			contentType = txt.getVal();
		else throw new IllegalArgumentException("cannot parse well known media at offset " + byteOffset);
		builder.header(headerName, this.handleMultipartContentType(contentType));
		// Parses the trailing parameters one call at a time, stopping when a call consumes nothing
		// or the end of the value is reached.
		do {
			off = byteOffset;
			byteOffset = paramParser.parse(builder, headerName, b, byteOffset, endValue);
		} while (byteOffset > off && byteOffset < endValue);
	}

	protected void parseValueEncoded(int v) throws IllegalArgumentException
	{
		String s = WSPUtils.getContentType(v);
		if (s != null)
			builder.header("Content-Type", this.handleMultipartContentType(s));
		else throw new IllegalArgumentException("bad content type code:" + v);
	}

	protected void parseValueString(String s) throws IllegalArgumentException
	{
		builder.header("Content-Type", this.handleMultipartContentType(s));
	}

	private String handleMultipartContentType(String s)
	{
		// For example, application/vnd.wap.multipart.related becomes multipart/related, and every
		// other type passes through unchanged.
		return (s.startsWith("application/vnd.wap.multipart.")) ? ("multipart/" + s
				.substring("application/vnd.wap.multipart.".length())) : s;
	}
}
