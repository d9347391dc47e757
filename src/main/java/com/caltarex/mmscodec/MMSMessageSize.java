package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.LongInt;
import com.caltarex.wspcodec.Parameter;

/**
 * Class for parsing multi-purposed headers which are defined in the following
 * format:<br>
 * wsp:
 * <code>
 * <P>Header            = Field-name : [Header-value] CRLF
 * <br>Header-value      = *TEXT (SP TEXT)              
 * <br>TEXT              = <any OCTET except CTLs but including LWS>
 * </code>
 * <br>mms as the following:
 * <code>
 * <P>Header            = Field-name Value          
 * <br>Field-name        = part of the integertoken
 * <br>Value = long-integer
 * </code>
 * <br>Example of a http header
 * <code>
 * <br>Message-Size: 
 * </code>
 * 
 */
class MMSMessageSize extends Header {

	private LongInt lint = null;

	/**
	 * Creates a new instance of MessageSize class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 */
	public MMSMessageSize(Parameter parameter, String headerName) {
		super(parameter, headerName);

		lint = new LongInt();
	}

	/**
	 * Release resources.
	 * 
	 */
	public void cleanup() {
		lint = null;
	}

	/**
	 * Release resources.
	 * 
	 */
	public void finalize() {
		cleanup();
	}

	/**
	 * Parse the remaining part of the body. Note that headerName is tokenized,
	 * then the parameters are not encoded with an END-OF-STRING mark.
	 * 
	 * @param data the bytes of body we are trying to parse form.
	 * @param offset the index of where to start.
	 * @param limit the length of the body. (some of the array could be unused).
	 * @param valueOffset the length of the value (This length is used since
	 * some words return with a special length).
	 */
	protected void parseValueData(byte[] data, int offset, int limit,
			int valueOffset) {
		int start = offset;
		int index;

		if ((index = lint.parse(data, start, limit)) > start)
			builder.header(headerName, lint.getVal().toString());
		else
			throw new IllegalArgumentException("bad " + headerName
					+ " encoding at offset " + start);
	}
}
