package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.wspcodec.Int;
import com.caltarex.wspcodec.Syntax;
import com.caltarex.wspcodec.Text;
import com.caltarex.wspcodec.ValueLength;
import com.caltarex.wspcodec.WSPUtils;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * Class for parsing/building 'EncodedString', defined as follow (see mms
 * encoding-version 1.0) :
 * 
 * <p>
 * <code>
 * Token-text         = Token End-of-string
 * <br>Quoted-string     = <Octet 34> *TEXT End-of-string
 * <br>Extension-Media   = *TEXT End-of-string
 * <br>Parameter         = Typed-attribute | Untyped-Attribute
 * </code>
 * 
 */
public class EncodedString extends Syntax {
	/**
	 * Indicates if the encoded string is an email address
	 * 
	 * <P>
	 * Some operation must be done when building the coded string: here we
	 * suppose that the given string is an address according to RFC822 (eg
	 * <xxx@provider.example>) and rfc 2822. It is parsed using
	 * InternetAddress and re-formatted.
	 */
	private boolean emailAddr = false;

	/**
	 * the decoded parsed string.
	 * 
	 */
	private String value;

	private Int integer;

	private ValueLength vlen;

	/*
	 * the old fashioned way for encoding text String
	 */
	private Text txt;

	/**
	 * Marker of a MIME-encoded string (RFC 2047).
	 */
	private static final String WITH_CHARSET = "=?";

	/**
	 * Default vcharset
	 */
	private static final String UTF8 = "utf-8";

	/**
	 * Default mimeEncoding for base64 bytes
	 */
	private static final String B = "B";

	/**
	 * Creates a new encoded string codec.
	 */
	public EncodedString(boolean emailAddr) {
		this.emailAddr = emailAddr;
	}

	/**
	 * Parse the encoded string.
	 * 
	 * @param data
	 *            the bytes of data.
	 * @param start
	 *            the index of where to start.
	 * @param end
	 *            the index of where to end in data.
	 * @return the index of where we finished parsing the data or the index this
	 *         EncodedString encoder started at if we failed to parse.
	 */
	public int parseEncodedString(byte[] data, int start, int end) {
		int index;

		if (vlen == null)
			vlen = new ValueLength();

		if (txt == null)
			txt = new Text(1);

		// 1. try value-length first: it is non-ambiguous
		if ((index = vlen.parse(data, start, end)) > start)
			return parseStringWithCharset(data, index, end);

		// 2. try the easy version
		if ((index = txt.parse(data, start, end)) > start) {
			value = txt.getVal();
			return index;
		}

		// Neither form matched. Returning start tells the caller nothing was consumed, and value
		// is left as it was.
		return start;
	}

	/**
	 * Parse the string of based on Parameter.CHARSET. Throws an
	 * IllegalArgumentException if the charset cannot be decoded; a failure
	 * while encoding the string is not thrown.
	 * 
	 * @param data
	 *            the bytes of data.
	 * @param start
	 *            the index of where to start.
	 * @param end
	 *            the index of where to end in data.
	 * @return the index following the charset value.
	 */
	public int parseStringWithCharset(byte[] data, int start, int end) {

		// Cleared first so that a thrown charset error leaves no value behind from an earlier
		// parse.
		value = null;
		if (integer == null)
			integer = new Int();

		if (txt == null)
			txt = new Text(1);

		int index = 0;
		int length = 0;
		if ((index = integer.parse(data, start, end)) == start)
			throw new IllegalArgumentException(
					"Cannot decode MibEnum charset value at offset " + index);

		// 1. try direct charset if not already
		String charset = WSPUtils.getCharSet(new Integer(integer.getValInt()));
		if (charset == null)
			throw new IllegalArgumentException("Unknown charset MibEnum value ("
					+ integer.getValInt() + ")" + " at offset " + index);

		if (Traces.def.isEnabled(7))
			Traces.def.logDebug("EncodedStringHeader.parseValueData(): charset="
					+ charset);

		// 2. get the actual string value
		length = end - index;

		// One trailing zero octet, the end-of-string, is dropped. With no bytes left the value is
		// empty.
		if (length > 0 && data[index + length - 1] == 0)
			length--;

		try {
			value = new String(data, index, length, charset);
			value = value.trim();

			if (Traces.def.isEnabled(7))
				Traces.def
						.logDebug("EncodedStringHeader.parseValueData(): parsing string="
								+ value);

			// 3. MIME encode value (done by javax class)
			if (emailAddr) {
				InternetAddress addr = new InternetAddress(value);
				String displayName = addr.getPersonal();

				String address = addr.getAddress();

				if (displayName != null) {
					StringBuffer buf = new StringBuffer();
					// Only the display name is MIME-encoded with the parsed charset and base64.
					// The address stays raw inside angle brackets, so a name plus address becomes
					// an encoded word followed by <address>.
					buf.append(MimeUtility.encodeText(displayName, charset, B));
					buf.append(" ");
					buf.append('<');
					buf.append(address);
					buf.append('>');
					value = buf.toString();
				} else
					value = MimeUtility.encodeText(address, charset, B);

			} else
				value = MimeUtility.encodeText(value, charset, B);

			if (Traces.def.isEnabled(7))
				Traces.def
						.logDebug("EncodedStringHeader.parseValueData(): parsed string="
								+ value);

			// java.io.UnsupportedEncodingException:
			// no email address format
		} catch (Throwable e) {
			// Any failure, including a malformed address, falls back to the raw bytes decoded with
			// the platform default charset. Nothing is rethrown and the returned offset does not
			// change.
			value = new String(data, index, length).trim();
			if (Traces.def.isEnabled(5))
				Traces.def
						.logNotice("EncodedStringHeader.parseValueData(): failed to encode string with charset "
								+ charset + ", parsed string =" + value);
		}

		// The returned offset is the one just after the MibEnum. The string bytes up to end are
		// not counted in it.
		return index;
	}

	/**
	 * Get the parsed encoded string.
	 * 
	 * @return the string.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Build a given string into its binary coded form. If the string has a
	 * valid format (tipacally w/ charset): build from UTF-8 since all strings
	 * must have this charset. If the charset is already valid then the
	 * encoding-charset is used to do the conversion.
	 * 
	 * <p>
	 * String of class CHAR are directly encoded as ASCII.
	 * 
	 * @param bytes
	 *            the object to store the encoded string in.
	 * @param string
	 *            the string to encode.
	 */
	public void build(Bytes bytes, String string) {

		if (integer == null)
			integer = new Int();
		if (txt == null)
			txt = new Text(1);
		if (vlen == null)
			vlen = new ValueLength();

		Traces.def.logDebug("EncodedString.build(): encoding string " + string);

		// The charset test runs on the string as given, before the MIME decoding below rewrites
		// it. A "=?" marker therefore still selects the value-length form even after decoding has
		// removed it.
		boolean withCharset = string.indexOf(WITH_CHARSET) != -1;
		String encoding = null;
		try {
			// Address strings are parsed and reformatted instead of being MIME-decoded, so an
			// encoded display name is written as it stands.
			if (emailAddr) {
				// parse address
				InternetAddress addr = new InternetAddress(string);
				String displayName = addr.getPersonal();
				String address = addr.getAddress();

				if (Traces.def.isEnabled(7)) {
					Traces.def
							.logDebug("EncodedString.build(): displayName="
									+ displayName);
					Traces.def.logDebug("EncodedString.build(): addr="
							+ address);
				}

				// re-format address
				if (displayName != null) {
					StringBuffer buf = new StringBuffer();
					buf.append(displayName);
					buf.append(" ");
					buf.append('<');
					buf.append(address);
					buf.append('>');
					string = buf.toString();
				} else
					string = address;
			} else
				string = MimeUtility.decodeText(string);
			Traces.def
					.logDebug("EncodedString.build(): decoded mime string: "
							+ string);
			// java.io.UnsupportedEncodingException:
			// Unknown transfer encoding
		} catch (Throwable e) {
			Traces.def.logNotice(
					"EncodedString.build(): Could not decode text:" + string, e);

		}

		// build WITH CHARSET -> VALUE-LENGTH + [charset + string]
		if (withCharset) {
			Bytes tmp = new Bytes();
			// The string is always written as UTF-8, whatever charset it was MIME-encoded with.
			encoding = UTF8;

			// 1. iso-10646-charset
			integer.build(tmp, WSPUtils.getCharSet(encoding));

			// 2. string
			try {
				tmp.addByte(Charset.makeBytes(string, encoding));

				// quoted-string special (with trailing 0):
				// the end-of-string is added to all EncodedString.
				tmp.addByte((byte) 0);
			} catch (UnsupportedEncodingException e) {
				Traces.def.logNotice(
						"EncodedString.build(): failed to get utf8 bytes", e);
				// In this fallback no zero octet is appended, because the exception is raised
				// before that step.
				tmp.addByte(string.getBytes());
			}

			// 3. value length + tmp
			vlen.build(bytes, tmp.getLength());

			// The layout is value-length, UTF-8 MibEnum, string bytes, zero octet. The length
			// counts everything written after itself.
			bytes.addByte(tmp);
		}

		// build NO CHARSET
		else {
			txt.build(bytes, string);
		}

	}

}
