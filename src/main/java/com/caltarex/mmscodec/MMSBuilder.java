package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.wspcodec.WSPBuilder;
import com.caltarex.wspcodec.WSPMessage;
import com.caltarex.wspcodec.WSPUtils;

import java.math.BigInteger;
import java.util.Date;

/**
 * This class is the encoder of the MMS 1.1 syntax in binary format. The binary
 * content is the result of the encoding.
 * 
 * <p>
 * The methods linked to the header encoding don't respect any order to be
 * called.
 * 
 */
public class MMSBuilder extends WSPBuilder {

	/**
	 * Reset the builder
	 * 
	 */
	public void reset() {
		super.reset(null, 2);
	}

	/*
	 * Call super if encoding sub parts.
	 */
	public final void contentType(Object v) {
		// Once the multipart body holds parts, the header belongs to a part and the superclass WSP
		// encoding is used. Otherwise it is a top-level MMS header.
		debug(DEBUG_MMSCONTENTTYPE, v);

		// if no parts in multipart support: put X-MMS version as main header
		if (isMultipartReady && bodyHolder.size() != 0)
			super.contentType(v);

		else {
			/*
			 * Parse the name parameter if the value is not correctly quoted
			 * This is done, because the MMS-Server is complaining if it receive
			 * this kind of header. Strange, no ?
			 * 
			 * 1. array( content-type start-parameter name
			 * content-disposition-inline) 2. parameter composed as follow
			 * [name=joefg<some>] 3. get the value and wrap it between quotes
			 * 4. put it back in the array 5. now build with the well formed
			 * header.
			 */
			for (int i = 1; i < ((String[]) v).length; i++) {
				// Element 0 is the content type itself, so only the parameters from index 1 on are
				// rewritten. v must be a String[] and is changed in place.
				String parameter = ((String[]) v)[i];

				int index = parameter.indexOf('=');
				if (index == -1)
					continue;

				// The key and its "=" are kept, and only the value is passed to
				// WSPUtils.unquoteOnSpecialChar.
				String newParameter = parameter.substring(0, index + 1)
						+ (WSPUtils.unquoteOnSpecialChar(parameter
								.substring(index + 1)));

				((String[]) v)[i] = newParameter;

			}
			/*
			 * the content-type is built from VERSION 1.1, this is not allowed
			 * by the wsp, so if in the main body message no part is present
			 * encode it this way. else encode it only on a Tess_Content_Type
			 * part
			 */
			buildContentType(getCurrentContentType(), v, MMSUtils.CONTENT_TYPE);
		}
	}

	/*
	 * Call super if encoding sub parts.
	 */
	public final void date(Object v) {

		// Same split as contentType: when parts are present, the WSP date encoding applies.
		if (isMultipartReady && bodyHolder.size() != 0)
			super.date(v);

		else {

			debug(DEBUG_MMSDATE, v);

			if (!(v instanceof Date))
				throw new IllegalArgumentException("bad parameters");

			Bytes bytes = getCurrentHeaders();
			byte token = MMSUtils.DATE;

			// MMS dates are seconds since the epoch, so milliseconds are truncated; 1500 ms
			// becomes 1.
			long date = ((Date) v).getTime() / 1000;

			// A header name is written as one octet, with the high bit set over the field token.
			bytes.addByte((byte) (0x80 | token));

			lint.build(bytes, date);
		}
	}

	/**
	 * Encode the expiry date.
	 * 
	 * @param v
	 *            an String object representing the expiry.
	 * @exception an
	 *                IllegalArgumentException is thrown in case of invalid
	 *                parameter type.
	 */
	public final void mmsExpiry(Object v) {

		debug(DEBUG_MMSEXPIRY, v);

		if (!(v instanceof String))
			throw new IllegalArgumentException("bad parameters");

		Bytes bytes = getCurrentHeaders();

		byte token = MMSUtils.EXPIRY;

		bytes.addByte((byte) (0x80 | token));

		// tmp is shared by the headers that need a value length, so it is cleared before use. The
		// length written below must cover both the token and the seconds, which is why both are
		// staged in tmp first.
		tmp.reset();

		/*
		 * The time token, followed by the value in seconds.
		 */
		shint.build(tmp, 1);

		// A non-numeric string throws NumberFormatException from BigInteger.
		lint.build(tmp, new BigInteger((String) v));

		vlength.build(bytes, tmp.getLength());

		bytes.addByte(tmp);
	}

	/**
	 * Encode the from address.
	 * 
	 * @param v
	 *            a <code>String</code>object representing the from address.
	 * @exception an
	 *                IllegalArgumentException is thrown in case of invalid
	 *                parameter type.
	 */
	public final void mmsFrom(Object v) {

		debug(DEBUG_MMSFROM, v);

		if (!(v instanceof String))
			throw new IllegalArgumentException("bad parameters");

		Bytes bytes = getCurrentHeaders();

		byte token = MMSUtils.FROM;

		bytes.addByte((byte) (0x80 | token));

		tmp.reset();

		/*
		 * The address-present token, followed by the address
		 */
		shint.build(tmp, 0);

		// Same staging as mmsExpiry: the value length comes first, then the short integer 0 and
		// the address.
		emailEstr.build(tmp, (String) v);

		vlength.build(bytes, tmp.getLength());

		bytes.addByte(tmp);

	}

	/**
	 * Encode the this parameter message size.
	 * 
	 * @param v
	 *            an String object representing the message size.
	 * @exception an
	 *                IllegalArgumentException is thrown in case of invalid
	 *                parameter type.
	 */
	public final void mmsMessageSize(Object v) {

		debug(DEBUG_MMSMESSAGESIZE, v);

		if (!(v instanceof String))
			throw new IllegalArgumentException("bad parameters");

		Bytes bytes = getCurrentHeaders();

		byte token = MMSUtils.MESSAGE_SIZE;

		bytes.addByte((byte) (0x80 | token));

		// Message size is written directly as a long integer, without a value length. A
		// non-numeric string throws NumberFormatException.
		lint.build(bytes, new BigInteger((String) v));

	}

	public final void mmsVersion(Object v) {

		debug(DEBUG_MMSVERSION, v);

		if (!(v instanceof String))
			throw new IllegalArgumentException("bad parameters");

		Bytes bytes = getCurrentHeaders();

		// X-Mms-Version parameter
		byte token = MMSUtils.VERSION;
		int version = 0;
		int dotIndex = -1;
		// A version is major.minor packed into one short integer, with major in the high nibble
		// and minor in the low one: "1.1" gives 0x11 and "1.0" gives 0x10. A string without a dot,
		// or "0.0", gives 0 and is rejected. Non-numeric parts throw NumberFormatException.
		if ((dotIndex = ((String) v).indexOf('.')) != -1) {
			String major = ((String) v).substring(0, dotIndex);
			String minor = ((String) v).substring(dotIndex + 1);
			if (major != null && minor != null)
				version = ((Integer.parseInt(major)) << 4)
						+ (Integer.parseInt(minor));
		}

		// check valid version
		if (version == 0)
			throw new IllegalArgumentException(
					"cannot encode (bad version format) version (" + v + ")");

		bytes.addByte((byte) (0x80 | token));
		shint.build(bytes, version);
	}

	/**
	 * Encode the delivery report.
	 * 
	 * @param v
	 *            an String object representing the delivery report.
	 */
	public final void mmsDeliveryReport(String v) {

		debug(DEBUG_MMSDELIVERYREPORT, v);
		buildHeaderCode(
				"X-Mms-Delivery-Report",
				MMSUtils.DELIVERY_REPORT,
				MMSUtils.getDeliveryReportCode(v));
	}

	/**
	 * Encode the message class. <br>
	 * Only the predefined coded values are encoded; other values are
	 * logged and skipped.
	 * 
	 * @param v
	 *            an String object representing the message class.
	 */
	public final void mmsMessageClass(String v) {
		debug(DEBUG_MMSMESSAGECLASS, v);
		buildHeaderCode(
				"X-Mms-Message-Class",
				MMSUtils.MESSAGE_CLASS,
				MMSUtils.getMessageClassCode(v));
	}

	/**
	 * Encode the message type.
	 * 
	 * @param v
	 *            an String object representing the message type.
	 */
	public final void mmsMessageType(String v) {
		debug(DEBUG_MMSMESSAGETYPE, v);
		buildHeaderCode(
				"X-Mms-Message-Type",
				MMSUtils.MESSAGE_TYPE,
				MMSUtils.getMessageTypeCode(v));
	}

	/**
	 * Encode the priotity.
	 * 
	 * @param v
	 *            an String object representing the priority.
	 */
	public final void mmsPriority(String v) {
		debug(DEBUG_MMSPRIORITY, v);

		buildHeaderCode(
				"X-Mms-Priority",
				MMSUtils.PRIORITY,
				MMSUtils.getPriorityCode(v));
	}

	/**
	 * Encode the read-reply value.
	 * 
	 * @param v
	 *            an String object representing the read reply value.
	 */
	public final void mmsReadReply(String v) {
		debug(DEBUG_MMSREADREPLY, v);
		buildHeaderCode(
				"X-Mms-Read-Reply",
				MMSUtils.READ_REPLY,
				MMSUtils.getReadReplyCode(v));
	}

	/**
	 * Encode the report-allowed value.
	 * 
	 * @param v
	 *            an String object representing the report allowed.
	 */
	public final void mmsReportAllowed(String v) {
		debug(DEBUG_MMSREPORTALLOWED, v);
		buildHeaderCode(
				"X-Mms-Report-Allowed",
				MMSUtils.REPORT_ALLOWED,
				MMSUtils.getReportAllowedCode(v));
	}

	/**
	 * Encode the response status value.
	 * 
	 * @param v
	 *            an String object representing the response status value.
	 */
	public final void mmsResponseStatus(String v) {
		debug(DEBUG_MMSRESPONSESTATUS, v);
		buildHeaderCode(
				"X-Mms-Response-Status",
				MMSUtils.RESPONSE_STATUS,
				MMSUtils.getResponseStatusCode(v));
	}

	/**
	 * Encode the status value.
	 * 
	 * @param v
	 *            an String object representing the status.
	 */
	public final void mmsStatus(String v) {
		debug(DEBUG_MMSSTATUS, v);
		buildHeaderCode("X-Mms-Status", MMSUtils.STATUS,
				MMSUtils.getStatusCode(v));
	}

	/**
	 * Encode the cc address
	 * 
	 * @param v
	 *            a string representing the cc address.
	 */
	public void mmsCC(String v) {
		debug(DEBUG_MMSCC, v);
		// To and CC go through the address codec, so the value is parsed as an RFC 822 address
		// before it is encoded.
		buildEncodedString(getCurrentHeaders(), v, MMSUtils.CC, true);
	}

	/**
	 * Encode the response text string
	 * 
	 * @param v
	 *            a string representing the response text.
	 */
	public void mmsResponseText(String v) {
		debug(DEBUG_MMSRESPONSETEXT, v);
		buildEncodedString(getCurrentHeaders(), v, MMSUtils.RESPONSE_TEXT, false);
	}

	/**
	 * Encode the subject string
	 * 
	 * @param v
	 *            an object representing the subject header.
	 */
	public void mmsSubject(String v) {
		debug(DEBUG_MMSSUBJECT, v);
		buildEncodedString(getCurrentHeaders(), v, MMSUtils.SUBJECT, false);
	}

	/**
	 * Encode the to encoded string
	 * 
	 * @param v
	 *            a string representing the to address.
	 */
	public void mmsTO(String v) {
		debug(DEBUG_MMSTO, v);
		buildEncodedString(getCurrentHeaders(), v, MMSUtils.TO, true);
	}

	/**
	 * Encode the content location
	 * 
	 * @param v
	 *            an String object representing the content location.
	 */
	public void mmsContentLocation(String v) {
		debug(DEBUG_MMSCONTENTLOCATION, v);
		buildText(getCurrentHeaders(), v, MMSUtils.CONTENT_LOCATION);
	}

	/**
	 * Encode the message id.
	 * 
	 * @param v
	 *            an String object representing the message id.
	 */
	public void mmsMessageId(String v) {
		debug(DEBUG_MMSMESSAGEID, v);
		buildText(getCurrentHeaders(), v, MMSUtils.MESSAGE_ID);
	}

	/**
	 * Encode the transaction id.
	 * 
	 * @param v
	 *            an String object representing the transaction id.
	 */
	public void mmsTransactionId(String v) {
		debug(DEBUG_MMSTRANSACTIONID, v);
		buildText(getCurrentHeaders(), v, MMSUtils.TRANSACTION_ID);
	}

	/**
	 * Get the encoding result.
	 * 
	 * @return a
	 * <code>Bytes</code> object holding headers, content type and body.
	 */
	public Bytes getMMSResult() {
		Bytes result = new Bytes();
		WSPMessage msg = getResult();
		result.addByte(msg.getHeaders());
		// The content type is appended after all headers under token 0x84 and left out when empty.
		// The body follows only when it is non-empty.
		if (msg.getContentType().getLength() > 0) {
			// content-type token
			result.addByte((byte) 0x84);
			result.addByte(msg.getContentType());
		}
		if (msg.getBody().getLength() > 0)
			result.addByte(msg.getBody());
		return result;
	}

	/**
	 * Encode the header on 2 bytes (0x80 | token + value). <br>
	 * I suppose that all coded header was only one byte long !
	 * 
	 * @param s
	 *            the header to encode.
	 * @param token
	 *            the WSP token
	 * @param ccode
	 *            the encoded byte for the current header
	 */
	private void buildHeaderCode(String s, int token, int ccode) {
		// attach the coded header
		if (ccode != -1) {
			Bytes bytes = getCurrentHeaders();
			// Only the low eight bits of ccode are written. A code of -1 means the value had no
			// known code, so the header is skipped entirely and only a notice is logged.
			bytes.addByte((byte) (0x80 | token));
			bytes.addByte((byte) ccode);
		} else
			Traces.def.logNotice("Invalid value for mms header " + s + "("
					+ ccode + ")");
	}

	/**
	 * Encode the string to the given bytes + token to specify the header name.
	 * 
	 * @param bytes
	 *            the <code>bytes</code> into which encoding will be stored
	 * @param v
	 *            string to encode
	 * @param token
	 *            WSP token
	 * @param address
	 *            Specify if it's an email address or not
	 */
	protected void buildEncodedString(Bytes bytes, String v, int token,
			boolean address) {
		// No value length is written here. EncodedString adds its own when the string carries a
		// charset.
		bytes.addByte((byte) (0x80 | token));
		if (address)
			emailEstr.build(bytes, v);
		else
			estr.build(bytes, v);
	}

	/**
	 * An <code>EncodedString</code> instance to handle the parsing and the
	 * encoding.
	 */
	private EncodedString estr = new EncodedString(false);

	/**
	 * Same as previous, this instance is to handle the address-value.
	 */
	private EncodedString emailEstr = new EncodedString(true);

	private static final String DEBUG_MMSCC = "mmsCc:";

	private static final String DEBUG_MMSDATE = "mmsDate:";

	private static final String DEBUG_MMSCONTENTLOCATION = "mmsContentLocation:";

	private static final String DEBUG_MMSCONTENTTYPE = "mmsContentType:";

	private static final String DEBUG_MMSDELIVERYREPORT = "mmsDeliveryReport:";

	private static final String DEBUG_MMSEXPIRY = "mmsExpiry:";

	private static final String DEBUG_MMSFROM = "mmsFrom:";

	private static final String DEBUG_MMSMESSAGECLASS = "mmsMessageClassBuilder:";

	private static final String DEBUG_MMSMESSAGEID = "mmsMessageID:";

	private static final String DEBUG_MMSMESSAGETYPE = "mmsMessageType:";

	private static final String DEBUG_MMSVERSION = "mmsVersion:";

	private static final String DEBUG_MMSMESSAGESIZE = "mmsMessageSize:";

	private static final String DEBUG_MMSPRIORITY = "mmsPriority:";

	private static final String DEBUG_MMSREADREPLY = "mmsReadReply:";

	private static final String DEBUG_MMSREPORTALLOWED = "mmsReportAllowed:";

	private static final String DEBUG_MMSRESPONSESTATUS = "mmsResponseStatusBuilder:";

	private static final String DEBUG_MMSRESPONSETEXT = "mmsResponseTextBuilder:";

	private static final String DEBUG_MMSSTATUS = "mmsStatusBuilder:";

	private static final String DEBUG_MMSSUBJECT = "mmsSubject:";

	private static final String DEBUG_MMSTO = "mmsTo:";

	private static final String DEBUG_MMSTRANSACTIONID = "mmsTransactionId:";

}
