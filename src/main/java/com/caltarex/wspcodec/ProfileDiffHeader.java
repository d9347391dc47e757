/*
 * Decodes a Profile-Diff header whose value is binary WBXML, using a decoder set up per instance
 * with the environment under key 126, and passes the decoded text to the builder's profileDiff; a
 * decode failure is rethrown as IllegalArgumentException.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.wspagent.wbxml.WBXMLDecoder;
import com.caltarex.wspagent.wbxml.WBXMLEnv;
import com.caltarex.wspagent.wbxml.WBXMLEnvBroker;
import com.caltarex.wspagent.wbxml.WBXMLException;

import java.io.ByteArrayInputStream;

class ProfileDiffHeader extends ProfileHeader {

	private final static int UAPROF = 126;
	private WBXMLDecoder decoder;

	ProfileDiffHeader(Parameter paramParser, String header) {
		super(paramParser, header);
		decoder = new WBXMLDecoder();
		WBXMLEnv env = WBXMLEnvBroker.getByKey(UAPROF);
		// A missing environment is only logged, and the decoder is still given null.
		if (env==null)
			Logger.log(this, 1, "cannot load the uaprof wbxml environment with key: "+UAPROF);
		decoder.setWBXMLEnv(env);
	}

	protected void parseValueData(byte[] buf, int offset, int limit, int encodedPos) {
		if (Logger.isEnabled(3)) Logger.log(this, 3, "received Profile-diff header");
		// encodedPos becomes an absolute start and limit a byte count from it, e.g. offset 10,
		// encodedPos 2, limit 30 gives start 12, length 18.
		encodedPos += offset;
		limit -= encodedPos;
		String value = null;
		try {
			value = this.decoder.decodeToString(new ByteArrayInputStream(buf, encodedPos, limit)).toString();
		}
		catch (WBXMLException e) {
			throw new IllegalArgumentException("bad compiled uaprof in profile-diff : "+e.toString()+" at offset "+encodedPos);
		}
		if (Logger.isEnabled(3)) Logger.log(this, 3, "Profile-diff header value after decoding: " + value);
		builder.profileDiff(value);
	}

}
