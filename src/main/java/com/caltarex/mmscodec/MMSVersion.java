package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.Parameter;
import com.caltarex.wspcodec.ShortInt;

/**
 * <code>MMSVersion</code> implements X-MMS-MMS-Version header.
 * 
 */

class MMSVersion extends Header {

	/** Helper object used to ease Short-integer parsing. */
	private ShortInt shint = null;

	/**
	 * Creates and initializes this <code>MMSVersion</code> on the specified
	 * header token encoding and name. This method does not parse any header
	 * data.
	 */
	public MMSVersion(Parameter param, String name) {
		super(param, name);
		this.shint = new ShortInt();
	}

	/** Releases the helper object. */
	public void cleanup() {
		this.shint = null;
	}

	/** The garbage collector invokes this method on this object. */
	public void finalize() {
		cleanup();
	}

	/**
	 * Decodes the encoded version value of this <code>MMSVersion</code>: the
	 * major number is in bits 4-6 and the minor number in bits 0-3.
	 */
	protected void parseValueEncoded(int val) {
		int minor = val & 0x0f;
		int major = (val & 0x70) >>> 4;
		String version = major + "." + minor;
		builder.header(headerName, version);
	}
}
