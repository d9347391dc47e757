package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.Parameter;

import java.util.Hashtable;

/**
 * Represents an encoded parameter value. The value is encoded on a single byte
 * associated to an token (parameter name). The code-value association is
 * defined only for the parameter name header.
 * 
 * <P>
 * User adds value-code for each value of the parameter.
 * 
 * <P>
 * Bi-Directional mapping (code <--> value) allows de/encoding.
 * 
 */

class CodedHeader extends Header {
	/*
	 * bi-directional mapping (HashTable)
	 */
	private Hashtable codesToValue = null;
	private Hashtable valueToCode = null;

	/**
	 * Creates a new coded header.
	 * 
	 * @param parameter
	 *            the parsed parameter.
	 * @param headerName
	 *            the header name.
	 */
	public CodedHeader(Parameter parameter, String headerName) {
		super(parameter, headerName);
		codesToValue = new Hashtable();
		valueToCode = new Hashtable();

	}

	/**
	 * Release resources.
	 * 
	 */
	public void cleanup() {
		codesToValue = null;
		valueToCode = null;
	}

	/**
	 * Release resources.
	 * 
	 */
	public void finalize() {
		cleanup();
	}

	/**
	 * Add a specific encoded value for this coded header.
	 * 
	 * @param code
	 *            the code
	 * @param value
	 *            the value
	 */
	public void addCodeValue(int code, String value) {

		codesToValue.put(Integer.toString(code), value);

		// Syntax [HDR-10] : the parameter-value content is not case sensitive
		valueToCode.put(value.toLowerCase(), Integer.toString(code));
	}

	/**
	 * Parse a single byte representing the value.
	 * 
	 * @param value
	 *            the encoded value, without its high bit.
	 */
	protected void parseValueEncoded(int value) {
		// stored value
		String code = (String) codesToValue.get(Integer.toString(value + 128));

		builder.header(headerName, code);
	}
}
