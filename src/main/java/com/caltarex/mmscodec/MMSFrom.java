package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Header;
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
 * <br>Value = [Type] <short-Int> *TEXT
 * </code>
 * 
 */
class MMSFrom extends Header {

	private static final int ADDR_PRESENT = 0x80;
	private static final int INSERT_ADDR = 0x81;

	/**
	 * Creates a new instance of MMSFrom class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 */
	public MMSFrom(Parameter parameter, String headerName) {
		super(parameter, headerName);

		txt = new EncodedString(true);
	}

	/**
	 * Release resources.
	 * 
	 */
	public void cleanup() {
		txt = null;
	}

	/**
	 * Release resources.
	 * 
	 */
	public void finalize() {
		cleanup();
	}

	/**
	 * Parse a single byte representing the address.
	 *
	 * <p>Here we have a subulety, we parse the address until the EOH is reached
	 * for the reason that this URI of the form (route = [ "user-name <" ]
	 * host-name ">" ) is not tokenised and therefore doesn't end with an
	 * END-OF-STRING mark.
	 *
	 * @param data the data of what are expecting to be the body.
	 * @param offset the index of where to start.
	 * @param limit the length of the body. (some of the array could be unused).
	 * @param valueOffset the length of the value (This length is used since
	 * some words return with a special length).
	 */
	protected void parseValueData(byte[] data, int offset, int limit,
			int valueOffset) {
		int start = offset + valueOffset;
		int index = start;

		// at least the address type byte is needed to process this header
		if (index >= limit)
			throw new IllegalArgumentException("Bad " + headerName
					+ " encoding at offset " + start);

		String value = null;

		int type = data[index++] & 255;
		int ostart = index;

		switch (type) {
		case ADDR_PRESENT:
			/*
			 * Parse the encoded string, more detail concerning it on
			 * EncodedString.
			 */
			if ((index < limit)
					&& (index = txt.parseEncodedString(data, index, limit)) > ostart)
				value = txt.getValue();

			break;

		case INSERT_ADDR:
			value = "<insert.token>";
			break;

		default:
			break;

		}

		if (value != null)
			builder.header(headerName, value);
		else
			throw new IllegalArgumentException("bad " + headerName
					+ " encoding at offset " + ostart);
	}

	/**
	 * Parse a particular string
	 *
	 * @param value a given string representing the value.
	 */
	protected void parseValueString(String value) {
		// no need to decode as in parseValueData (was ok above since string
		// explicitely created from mime-encoded string: here it can be anything
		// -> so just add it)
		builder.header(headerName, value);
	}

	private EncodedString txt = null;

}
