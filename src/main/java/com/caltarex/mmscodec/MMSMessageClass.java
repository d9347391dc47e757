package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Parameter;

/**
 * Class for parsing X-Mms-Message-Class headers.<br>
 * 
 */
class MMSMessageClass extends CodedHeader {

	/**
	 * Creates a new instance of MMSMessageClass class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 */
	public MMSMessageClass(Parameter parameter, String headerName) {
		super(parameter, headerName);
	}

	/**
	 * Parse a particular string
	 *
	 * @param value a given string representing the value.
	 */
	protected void parseValueString(String value) {
		// the value can be anything -> so just add it
		builder.header(headerName, value);
	}
}
