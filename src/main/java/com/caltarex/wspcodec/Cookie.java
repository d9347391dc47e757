package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Constants;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

class Cookie extends Header implements Constants
{
	private VersionValue vrsValue = new VersionValue();
	private UintVar uint = new UintVar();
	private Text txtstr = new Text(1);

	Cookie(Parameter pp, String name)
	{
		super(pp, name);
	}

	// Parses the cookie version followed by a list of cookies up to endValue
	protected void parseValueData(byte[] b, int byteOffset, int endValue, int addValueOffset) throws IllegalArgumentException
	{
		// Offsets in b are absolute; the value starts addValueOffset bytes past byteOffset.
		int origByteOffset = byteOffset + addValueOffset;
		byteOffset = origByteOffset;
		try {
			// Parse cookie header version
			byteOffset = vrsValue.parse(b, byteOffset, endValue);
			// The version parser consumed nothing, so the header is dropped and no cookies are
			// added.
			if (byteOffset == origByteOffset) {
				Traces.def.logNotice("Ignoring Cookie wsp header at offset " + origByteOffset);
				return;
			}
			Traces.def.logDebug("wsp cookie: version=" + vrsValue.getVal());

			/*
			 * Format of a cookie:
			 * 
			 * cookie-length, cookie-name, cookie-value, cookie-path,
			 * cookie-domain
			 * 
			 * Cookie path and domain are optional.
			 */
			int byteOffsetPrev = byteOffset;
			do {
				Traces.def.logNotice("Parsing cookie at offset " + byteOffset);
				byteOffsetPrev = byteOffset;
				// Parse cookie length
				byteOffset = uint.parse(b, byteOffset, endValue);
				// Without a length the next cookie's start is unknown, so the rest of the header
				// is abandoned.
				if (byteOffset == byteOffsetPrev) {
					Traces.def.logNotice("Ignoring Cookie wsp header at offset "
							+ byteOffsetPrev);
					return;
				}
				// Every skip jumps here, so a malformed cookie costs only itself. For example, if
				// the length ends at 10 with value 20, the next cookie starts at 30.
				int endCookie = byteOffset + uint.getVal();
				Traces.def.logDebug("wsp cookie: cookie length=" + uint.getVal());

				// Parse cookie name
				byteOffset = txtstr.parse(b, byteOffsetPrev = byteOffset, endValue);
				if (byteOffset == byteOffsetPrev) {
					Traces.def.logNotice("Ignoring Cookie wsp header at offset "
							+ byteOffsetPrev);
					byteOffset = endCookie;
					continue;
				}
				// txtstr is reused for every field, so each value must be read before the next
				// parse.
				String cookieName = txtstr.getVal();
				Traces.def.logDebug("wsp cookie: cookie name=" + cookieName);
				// An empty name or a lone ";" is skipped without reaching the builder.
				if (cookieName.length() == 0
						|| cookieName.equals(";")) {
					// No cookie, continue processing
					Traces.def.logDebug("Ignoring invalid cookie");
					byteOffset = endCookie;
					continue;
				}

				// Parse cookie value
				byteOffset = txtstr.parse(b, byteOffsetPrev = byteOffset, endValue);
				if (byteOffset == byteOffsetPrev) {
					Traces.def.logNotice("Ignoring Cookie wsp header at offset "
							+ byteOffsetPrev);
					byteOffset = endCookie;
					continue;
				}
				String cookieValue = txtstr.getVal();
				Traces.def.logDebug("wsp cookie: cookie value=" + cookieValue);

				// Since domain and path are optional, assign them to null
				String cookiePath = null;
				String cookieDomain = null;
				// Parse optional cookie path
				byteOffsetPrev = byteOffset;
				// A path counts only if bytes were consumed; an empty path is treated as absent,
				// and the domain is then not read.
				if ((byteOffset = txtstr.parse(b, byteOffsetPrev = byteOffset, endValue)) > byteOffsetPrev) {
					cookiePath = txtstr.getVal();
					if (cookiePath.length() == 0) {
						cookiePath = null;
					}
					else {
						// Parse optional cookie domain
						byteOffsetPrev = byteOffset;
						if ((byteOffset = txtstr
								.parse(b, byteOffsetPrev = byteOffset, endValue)) > byteOffsetPrev) {
							// If domain is null then remains unassigned
							cookieDomain = txtstr.getVal();
						}
					}
				}
				Traces.def.logDebug("wsp cookie: cookie path=" + cookiePath);
				Traces.def.logDebug("wsp cookie: cookie domain=" + cookieDomain);

				// Add the current cookie as http header
				builder.cookie(cookieName, cookieValue, cookiePath, cookieDomain);

				// Set byte offset to start of next cookie
				byteOffset = endCookie;
			} while (byteOffset < endValue);
		}
		catch (Throwable t) {
			// Any failure stops parsing, but cookies already passed to the builder stay on the
			// request.
			Traces.def.logNotice("Failed to parsed wsp cookie header at offset "
					+ byteOffset + ":\n"
					+ Utils.dumpByteArray("wsp headers:", b, endValue));
		}
	}
}
