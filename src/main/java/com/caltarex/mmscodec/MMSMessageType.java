package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Parameter;

/**
 * Class for parsing X-Mms-Message-Type headers.<br>
 * 
 */
class MMSMessageType extends CodedHeader {

	/**
	 * Creates a new instance of MMSMessageType class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 */
	public MMSMessageType(Parameter parameter, String headerName) {
		super(parameter, headerName);

		addCodeValue(0x80, "m-send-req");
		addCodeValue(0x81, "m-send-conf");
		addCodeValue(0x82, "m-notification-ind");
		addCodeValue(0x83, "m-notifyresp-ind");
		addCodeValue(0x84, "m-retrieve-conf");
		addCodeValue(0x85, "m-acknowledge-ind");
		addCodeValue(0x86, "m-delivery-ind");
	}

}
