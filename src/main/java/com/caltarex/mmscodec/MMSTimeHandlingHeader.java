package com.caltarex.mmscodec;

import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.LongInt;
import com.caltarex.wspcodec.Parameter;
import com.caltarex.wspcodec.ShortInt;
import com.caltarex.wspcodec.ValueLength;
import com.caltarex.wspcodec.WSPDate;

/**
 * <code>MMSTimeHandlingHeader</code> implements all headers used for handling
 * time.
 * 
 */

class MMSTimeHandlingHeader extends Header {

	/** The value of this object if it's a date. */
	public WSPDate dt = null;

	/** Helper object used to ease <code>value-length</code> parsing. */
	private ValueLength vlen = null;

	/** Helper object used to ease <code>long-int</code> parsing. */
	private LongInt lint = null;

	/** Helper object used to ease <code>short-int</code> parsing. */
	private ShortInt shint = null;

	/**
	 * Creates and initializes this <code>MMSTimeHandlingHeader</code> on the
	 * specified header token encoding, and name. This method does not parse any
	 * header data.
	 */
	public MMSTimeHandlingHeader(Parameter param, String name) {
		super(param, name);
		dt = new WSPDate();
		vlen = new ValueLength();
		lint = new LongInt();
		shint = new ShortInt();
	}

	/** Releases the helper objects. */
	public void cleanup() {
		// Helpers are gone after this, so the header must not be parsed again.
		this.dt = null;
		this.vlen = null;
		this.lint = null;
		this.shint = null;
	}

	/** The garbage collector invokes this method on this object. */
	public void finalize() {
		cleanup();
	}

	/**
	 * Parses the <code>value</code> of this <code>MMSTimeHandlingHeader</code>
	 * starting at the specified offset and ending at the specified limit. This
	 * method throws an <code>IllegalArgumentException</code> if the date value
	 * cannot be parsed.
	 */
	protected void parseValueData(byte data[], int startOffset, int limitOffset,
			int vlength) {
		int off = startOffset;
		String val = null;
		int off2;
		// A value-length of zero or one that does not advance the offset leaves val null, so the
		// header is rejected below.
		if ((off2 = vlen.parse(data, off, limitOffset)) > off
				&& vlen.getVal() > 0) {
			off = off2;
			if (off < limitOffset && (off2 = shint.parse(data, off, limitOffset)) > off) {
				// Only token 0 (absolute date) and token 1 (relative seconds as long-int) are
				// accepted; any other value falls through with val null and throws.
				switch (shint.getVal()) {
				case 0: // absolute time
					off = off2;
					// Each parse counts as successful only if it returns an offset past its start.
					if (off < limitOffset && (off2 = dt.parse(data, off, limitOffset)) > off) {
						val = dt.getVal();
					}
					break;
				case 1: // relative time
					off = off2;
					if (off < limitOffset && (off2 = lint.parse(data, off, limitOffset)) > off) {
						val = lint.getVal().toString();
					}
					break;
				default:
					;
				}
			}
		}
		// The offset in the message is the end of the last part that parsed.
		if (val != null)
			builder.header(headerName, val);
		else
			throw new IllegalArgumentException("bad " + headerName + " encoding at offset " + off);
	}
}
