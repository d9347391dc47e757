/*
 * Checks that a Content-MD5 value holds exactly 16 raw bytes and emits it Base64-encoded as a
 * Content-Md5 header.
 */
package com.caltarex.wspcodec;

import com.caltarex.wspagent.utils.Base64;

class ContentMD5 extends Header
{
	ContentMD5(Parameter pp, String name)
	{
		super(pp, name);
	}

	protected void parseValueData(byte[] b, int byteOffset, int endValue, int addValueOffset) throws IllegalArgumentException
	{
		int off = byteOffset + addValueOffset;
		// The digest starts after addValueOffset, and any other length, such as 15 or 17 bytes, is
		// rejected.
		if (endValue - off != 16)
			throw new IllegalArgumentException("bad Content-MD5 at offset " + off);
		builder.header("Content-Md5", Base64.encodeBytes(b, off, endValue));
	}
}
