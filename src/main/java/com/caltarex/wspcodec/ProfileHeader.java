/*
 * Handles a Profile header sent as text by logging it and storing it on the builder under the name
 * 19-Profile.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;

class ProfileHeader extends Header {

	ProfileHeader(Parameter paramParser, String header) {
		super(paramParser, header);
	}

	protected void parseValueString(String stringValue) {
		if (Logger.isEnabled(3)) Logger.log(this, 3, "received Profile header: " + stringValue);
		builder.header("19-Profile", stringValue);
	}
}
