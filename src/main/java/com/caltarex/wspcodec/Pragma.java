package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.wspagent.utils.Constants;

class Pragma extends Header implements Constants {

	private Bytes tmp;
	private Text txt;

	Pragma(Parameter paramParser, String header) {
		super(paramParser, header);
		tmp = new Bytes();
		txt = new Text(0);
	}

	protected void parseValueData(byte[] buf, int offset, int limit, int encodedPos) {
		paramParser.parse(builder, "Pragma", buf, offset + encodedPos, limit);
	}

	protected void parseValueEncoded(int encoded) {
		// only the well-known no-cache value is accepted
		switch (encoded + 128) {
		case 128:
			builder.header("Pragma", "no-cache");
			break;
		default:
			throw new IllegalArgumentException("bad Pragma encoding");
		}
	}
}
