package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.wspcodec.Parameter;
import com.caltarex.wspcodec.TextHeader;

/**
 * Class for parsing multi-purposed headers which are defined in the following format:<br>
 * wsp:
 * <code>
 * <P>Header            = Field-name : [Header-value] CRLF
 * <br>Header-value      = *TEXT (SP TEXT)              
 * <br>TEXT              = <any OCTET except CTLs but including LWS>
 * </code>
 * <br>mms as the following:
 * <code>
 * <P>Header            = Field-name Value (where Value is a concatenation [octet xx] and EncodedString)
 * <br>EncodedString     = Token-text| Quoted-string | Extension-Media | Parameter
 * <br>Quoted-string     = <Octet 34> *TEXT             End-of-string 
 * <br>Token-text        = Token                        End-of-string 
 * <br>Extension-Media   = *TEXT                        End-of-string 
 * <br>Parameter         = Typed-attribute | Untyped-Attribute
 * </code>
 * <br><br>This class handles only the charset-encoded format.
 * 
 */
class EncodedStringHeader extends TextHeader {

	protected EncodedString estr;

	/**
	 * Creates a new instance of EncodedHeader class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 */
	public EncodedStringHeader(Parameter parameter, String headerName) {
		this(parameter, headerName, false);
	}

	/**
	 * Creates a new instance of EncodedHeader class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 * @param emailAddr whether the value is an email address.
	 */
	public EncodedStringHeader(Parameter parameter, String headerName,
			boolean emailAddr) {

		super(parameter, headerName);
		estr = new EncodedString(emailAddr);

	}

	/**
	 * Parse the remaining part of the message.
	 * @param data the bytes of body we are trying to parse form.
	 */
	protected void parseValueData(byte[] data, int offset, int limit,
			int valueOffset) {
		int start = offset + valueOffset;
		int index;

		/*
		 * Parse the encoded string, more detail concerning it on EncodedString.
		 */
		if ((index = estr.parseStringWithCharset(data, start, limit)) == start) {
			if (Traces.def.isEnabled(4))
				Traces.def
						.logDebug("EncodedStringHeader.parseValueData(): failed to parse encoded string");
			return;
		}

		// attach result to header value
		builder.header(headerName, estr.getValue());
	}
}
