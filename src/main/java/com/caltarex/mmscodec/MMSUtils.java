/*
 * Holds the numeric tokens and header-name strings for MMS headers, and converts between encoded
 * numbers and text values for eight of those headers. Each such header has a pair of static
 * tables: one maps an int code to its text value, and one maps the text value back to an Integer.
 * The static block fills both tables once, when the class is initialised. Each getXxxValue method
 * reads the code-to-text table directly. Each getXxxCode method passes its argument through
 * Utils.toASCIILowerCase, looks it up in the text-to-code table, and returns -1 when there is no
 * entry.
 */
package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.utils.Hashtable;
import alcatel.tess.hometop.gateways.utils.IntHashtable;
import alcatel.tess.hometop.gateways.utils.Utils;

/**
 * <code>MMSUtils</code> defines utils accessible to other MMS classes.
 * 
 */

public class MMSUtils {

	/** <code>Cc</code> header token. */
	public static final int CC = 0x02;

	/** <code>X-MMS-Content-Location</code> header token. */
	public static final int CONTENT_LOCATION = 0x03;

	/** <code>Content-Type</code> header token. */
	public static final int CONTENT_TYPE = 0x04;

	/** <code>Date</code> header token. */
	public static final int DATE = 0x05;

	/** <code>X-MMS-Delivery-Report</code> header token. */
	public static final int DELIVERY_REPORT = 0x06;

	/** <code>X-MMS-Delivery-Time</code> header token. */
	public static final int DELIVERY_TIME = 0x07;

	/** <code>X-MMS-Expiry</code> header token. */
	public static final int EXPIRY = 0x08;

	/** <code>From</code> header token. */
	public static final int FROM = 0x09;

	/** <code>X-MMS-Message-Class</code> header token. */
	public static final int MESSAGE_CLASS = 0x0A;

	/** <code>Message-Id</code> header token. */
	public static final int MESSAGE_ID = 0x0B;

	/** <code>X-MMS-Message-Type</code> header token. */
	public static final int MESSAGE_TYPE = 0x0C;

	/** <code>X-MMS-MMS-Version</code> header token. */
	public static final int VERSION = 0x0D;

	/** <code>X-MMS-Message-Size</code> header token. */
	public static final int MESSAGE_SIZE = 0x0E;

	/** <code>X-MMS-Priority</code> header token. */
	public static final int PRIORITY = 0x0F;

	/** <code>X-MMS-Read-Reply</code> header token. */
	public static final int READ_REPLY = 0x10;

	/** <code>X-MMS-Report-Allowed</code> header token. */
	public static final int REPORT_ALLOWED = 0x11;

	/** <code>X-MMS-Response-Status</code> header token. */
	public static final int RESPONSE_STATUS = 0x12;

	/** <code>X-MMS-Response-Text</code> header token. */
	public static final int RESPONSE_TEXT = 0x13;

	/** <code>X-MMS-Sender-Visibility</code> header token. */
	public static final int SENDER_VISIBILITY = 0x14;

	/** <code>X-MMS-Status</code> header token. */
	public static final int STATUS = 0x15;

	/** <code>Subject</code> header token. */
	public static final int SUBJECT = 0x16;

	/** <code>To</code> header token. */
	public static final int TO = 0x17;

	/** <code>X-MMS-Transaction-Id</code> header token. */
	public static final int TRANSACTION_ID = 0x18;

	/** <code>Bcc</code> header string. */
	public static final String BCC_NAME = "bcc";

	/** <code>CC</code> header string. */
	public static final String CC_NAME = "cc";

	/** <code>X-MMS-Content-Location</code> header string. */
	public static final String X_MMS_CONTENT_LOCATION_NAME = "X-Mms-Content-Location";

	/** <code>X-MMS-Delivery-Report</code> header string. */
	public static final String X_MMS_DELIVERY_REPORT_NAME = "X-Mms-Delivery-Report";

	/** <code>X-MMS-Delivery-Time</code> header type. */
	public static final String X_MMS_DELIVERY_TIME_NAME = "X-Mms-Delivery-Time";

	/** <code>X-MMS-Expiry</code>header type. */
	public static final String X_MMS_EXPIRY_NAME = "X-Mms-Expiry";

	/** <code>From</code> header string. */
	public static final String FROM_NAME = "From";

	/** <code>X-MMS-Message-Class</code> header string. */
	public static final String X_MMS_MESSAGE_CLASS_NAME = "X-Mms-Message-Class";

	/** <code>Message-Id</code> header string. */
	public static final String MESSAGE_ID_NAME = "Message-Id";

	/** <code>X-MMS-Message-Type</code> header string. */
	public static final String X_MMS_MESSAGE_TYPE_NAME = "X-Mms-Message-Type";

	/** <code>X-MMS-MMS-Version</code> header string. */
	public static final String X_MMS_MMS_VERSION_NAME = "X-Mms-Mms-Version";

	/** <code>X-MMS-Message-Size</code> header type. */
	public static final String X_MMS_MESSAGE_SIZE_NAME = "X-Mms-Message-Size";

	/** <code>X-MMS-Priority</code> header type. */
	public static final String X_MMS_PRIORITY_NAME = "X-Mms-Priority";

	/** <code>X-MMS-Read-Reply</code> header type. */
	public static final String X_MMS_READ_REPLY_NAME = "X-Mms-Read-Reply";

	/** <code>X-MMS-Report-Allowed</code> header type. */
	public static final String X_MMS_REPORT_ALLOWED_NAME = "X-Mms-Report-Allowed";

	/** <code>X-MMS-Response-Status</code> header type. */
	public static final String X_MMS_RESPONSE_STATUS_NAME = "X-Mms-Response-Status";

	/** <code>X-MMS-Response-Text</code> header type. */
	public static final String RESPONSE_TEXT_NAME = "X-Mms-Response-Text";

	/** <code>X-MMS-Sender-Visibility</code> header type. */
	public static final String X_MMS_SENDER_VISIBILITY_NAME = "X-Mms-Sender-Visibility";

	/** <code>X-MMS-Status</code> header type. */
	public static final String X_MMS_STATUS_NAME = "X-Mms-Status";

	/** <code>Subject</code> header string. */
	public static final String SUBJECT_NAME = "Subject";

	/** <code>To</code> header string. */
	public static final String TO_NAME = "To";

	/** <code>X-MMS-Transaction-Id</code> header string. */
	public static final String X_MMS_TRANSACTION_ID_NAME = "X-Mms-Transaction-Id";

	/** <code>mime-version</code> string. */
	public static final String MIME_VERSION = "mime-version";

	/** <code>attachment</code> string. */
	public static final String ATTACHMENT = "attachment";

	/** <code>boundary</code> string. */
	public static final String BOUNDARY = "boundary";

	/** Length of the <code>boundary</code> parameter name. */
	public static final int BOUNDARY_NAME_LENGTH = 8;

	/** Standard string for part begin. */
	public static final String PART_START = "--";

	/** Insert token. */
	public static final String INSERT_TOKEN = "<insert.token>";

	/** Converts the <code>X-MMS-Delivery-Report</code> value. */
	public static String getDeliveryReportValue(int code) {
		// Reads the code-to-text table without checking the code first. Code 128 gives "yes" and
		// 129 gives "no"; these are the only two entries the static block stores for this header.
		return (String) DeliveryReportCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Delivery-Report</code> value. */
	public static int getDeliveryReportCode(String val) {
		// Starts as null so the assignment inside the condition below can serve as both the lookup
		// and the found test.
		Integer code = null;
		// Every key in DeliveryReportValToCode is stored in lower case, so the input is run
		// through Utils.toASCIILowerCase before the lookup. Reassigning the parameter only changes
		// the local copy, not the caller's string.
		val = Utils.toASCIILowerCase(val);
		// A missing key yields -1. Every stored code is 128 or above, so -1 can never be mistaken
		// for a real code. For example, "no" returns 129, and an unknown value such as "maybe"
		// returns -1.
		if ((code = (Integer) DeliveryReportValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Message-Class</code> value. */
	public static String getMessageClassValue(int code) {
		// The message-class table holds four codes, 128 to 131, in the order personal,
		// advertisement, informational, auto. So a code of 130 gives "informational".
		return (String) MessageClassCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Message-Class</code> value. */
	public static int getMessageClassCode(String val) {
		// Follows the same pattern as the delivery-report lookup: lowercase the value, look it up,
		// and fall back to -1 when there is no entry.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		// For example, "auto" returns 131. The key table has exactly the four names stored by the
		// static block.
		if ((code = (Integer) MessageClassValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Message-Type</code> value. */
	public static String getMessageTypeValue(int code) {
		// Message types run from 128 for "m-send-req" up to 134 for "m-delivery-ind". For example,
		// getMessageTypeValue(132) returns "m-retrieve-conf".
		return (String) MessageTypeCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Message-Type</code> value. */
	public static int getMessageTypeCode(String val) {
		// The text-to-code direction for message types. It accepts only the seven hyphenated names
		// stored in the static block.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		// For example, "m-notification-ind" returns 130. Any name outside the seven gives -1.
		if ((code = (Integer) MessageTypeValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Priority</code> value. */
	public static String getPriorityValue(int code) {
		// Priority has three codes: 128 for "low", 129 for "normal" and 130 for "high".
		return (String) PriorityCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Priority</code> value. */
	public static int getPriorityCode(String val) {
		// For example, getPriorityCode("high") looks up the key "high" and returns 130.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		// Any string that is not one of the three priority names falls through to -1.
		if ((code = (Integer) PriorityValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Read-Reply</code> value. */
	public static String getReadReplyValue(int code) {
		// Read-reply uses the same numbering as delivery-report, 128 for "yes" and 129 for "no".
		// It keeps its own table, though, so changing one header's entries does not affect the
		// other.
		return (String) ReadReplyCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Read-Reply</code> value. */
	public static int getReadReplyCode(String val) {
		// Same lowercase-then-lookup steps as the other code getters; the only result other than
		// -1 is 128 or 129.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		if ((code = (Integer) ReadReplyValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Report-Allowed</code> value. */
	public static String getReportAllowedValue(int code) {
		// Report-allowed also maps 128 to "yes" and 129 to "no", stored in its own table pair.
		return (String) ReportAllowedCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Report-Allowed</code> value. */
	public static int getReportAllowedCode(String val) {
		// Returns 128 for "yes", 129 for "no", and -1 for anything else.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		if ((code = (Integer) ReportAllowedValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Response-Status</code> value. */
	public static String getResponseStatusValue(int code) {
		// Response status has the largest table, codes 128 to 136. Code 128 is "ok" and every code
		// from 129 up is an "error-" value.
		return (String) ResponseStatusCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Response-Status</code> value. */
	public static int getResponseStatusCode(String val) {
		// The lookup needs the full hyphenated status name. For example, "error-network-problem"
		// returns 134.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		// A name that is not one of the nine stored status names gives -1.
		if ((code = (Integer) ResponseStatusValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/** Converts the <code>X-MMS-Status</code> value. */
	public static String getStatusValue(int code) {
		// Status codes run from 128 for "expired" to 132 for "unrecognized".
		return (String) StatusCodeToVal.get(code);
	}

	/** Converts the <code>X-MMS-Status</code> value. */
	public static int getStatusCode(String val) {
		// For example, "deferred" returns 131.
		Integer code = null;
		val = Utils.toASCIILowerCase(val);
		// Because every real code is at least 128, callers can treat a negative result as "not
		// recognised".
		if ((code = (Integer) StatusValToCode.get(val)) != null)
			return code.intValue();
		else
			return -1;
	}

	/**
	 * These declarations must stay above the static block. Static initialisers run in textual
	 * order, and the block refers to these tables by simple name. If the block came first, that
	 * would be an illegal forward reference, and the tables would also not yet exist when the
	 * block ran.
	 */
	private static IntHashtable DeliveryReportCodeToVal = new IntHashtable();
	/**
	 * The text-to-code table uses String keys holding Integer objects, and the getters unwrap them
	 * with intValue. Every key stored in it is lower case.
	 */
	private static Hashtable DeliveryReportValToCode = new Hashtable();
	private static IntHashtable MessageClassCodeToVal = new IntHashtable();
	private static Hashtable MessageClassValToCode = new Hashtable();
	private static IntHashtable MessageTypeCodeToVal = new IntHashtable();
	private static Hashtable MessageTypeValToCode = new Hashtable();
	/**
	 * Each header's two tables must be kept as exact mirrors. If an entry is added to only one
	 * side, lookups in the other direction miss: getXxxCode returns -1, or getXxxValue finds
	 * nothing.
	 */
	private static IntHashtable PriorityCodeToVal = new IntHashtable();
	private static Hashtable PriorityValToCode = new Hashtable();
	private static IntHashtable ReadReplyCodeToVal = new IntHashtable();
	private static Hashtable ReadReplyValToCode = new Hashtable();
	private static IntHashtable ReportAllowedCodeToVal = new IntHashtable();
	private static Hashtable ReportAllowedValToCode = new Hashtable();
	private static IntHashtable ResponseStatusCodeToVal = new IntHashtable();
	private static Hashtable ResponseStatusValToCode = new Hashtable();
	private static IntHashtable StatusCodeToVal = new IntHashtable();
	/**
	 * These are the last of the sixteen tables, two for each of the eight headers that have
	 * getters.
	 */
	private static Hashtable StatusValToCode = new Hashtable();

	static {
		// Each value is added as a pair of puts, one into each direction's table, so that the two
		// directions always agree.
		DeliveryReportCodeToVal.put(128, "yes");
		// Keys must be written in lower case here, because the code getters lowercase their input
		// before looking it up.
		DeliveryReportValToCode.put("yes", new Integer(128));

		DeliveryReportCodeToVal.put(129, "no");
		DeliveryReportValToCode.put("no", new Integer(129));

		// Message-class codes continue upward from 128 in steps of one, in the same way as every
		// other header in this block.
		MessageClassCodeToVal.put(128, "personal");
		MessageClassValToCode.put("personal", new Integer(128));

		MessageClassCodeToVal.put(129, "advertisement");
		MessageClassValToCode.put("advertisement", new Integer(129));

		MessageClassCodeToVal.put(130, "informational");
		MessageClassValToCode.put("informational", new Integer(130));

		MessageClassCodeToVal.put(131, "auto");
		MessageClassValToCode.put("auto", new Integer(131));

		// Message-type entries take codes 128 to 134, one for each of the seven values.
		MessageTypeCodeToVal.put(128, "m-send-req");
		MessageTypeValToCode.put("m-send-req", new Integer(128));

		MessageTypeCodeToVal.put(129, "m-send-conf");
		MessageTypeValToCode.put("m-send-conf", new Integer(129));

		MessageTypeCodeToVal.put(130, "m-notification-ind");
		MessageTypeValToCode.put("m-notification-ind", new Integer(130));

		MessageTypeCodeToVal.put(131, "m-notifyresp-ind");
		MessageTypeValToCode.put("m-notifyresp-ind", new Integer(131));

		MessageTypeCodeToVal.put(132, "m-retrieve-conf");
		MessageTypeValToCode.put("m-retrieve-conf", new Integer(132));

		MessageTypeCodeToVal.put(133, "m-acknowledge-ind");
		MessageTypeValToCode.put("m-acknowledge-ind", new Integer(133));

		MessageTypeCodeToVal.put(134, "m-delivery-ind");
		MessageTypeValToCode.put("m-delivery-ind", new Integer(134));

		// Priority codes increase with urgency: low is 128 and high is 130.
		PriorityCodeToVal.put(128, "low");
		PriorityValToCode.put("low", new Integer(128));

		PriorityCodeToVal.put(129, "normal");
		PriorityValToCode.put("normal", new Integer(129));

		PriorityCodeToVal.put(130, "high");
		PriorityValToCode.put("high", new Integer(130));

		// The same "yes"/"no" strings go into separate tables for each header. A text key only
		// needs to be unique within its own header's table.
		ReadReplyCodeToVal.put(128, "yes");
		ReadReplyValToCode.put("yes", new Integer(128));

		ReadReplyCodeToVal.put(129, "no");
		ReadReplyValToCode.put("no", new Integer(129));

		ReportAllowedCodeToVal.put(128, "yes");
		ReportAllowedValToCode.put("yes", new Integer(128));

		ReportAllowedCodeToVal.put(129, "no");
		ReportAllowedValToCode.put("no", new Integer(129));

		// "ok" takes the lowest response-status code, 128, and the error values follow in sequence
		// from 129.
		ResponseStatusCodeToVal.put(128, "ok");
		ResponseStatusValToCode.put("ok", new Integer(128));

		ResponseStatusCodeToVal.put(129, "error-unspecified");
		ResponseStatusValToCode.put("error-unspecified", new Integer(129));

		ResponseStatusCodeToVal.put(130, "error-service-denied");
		ResponseStatusValToCode.put("error-service-denied", new Integer(130));

		ResponseStatusCodeToVal.put(131, "error-message-format-corrupt");
		ResponseStatusValToCode.put("error-message-format-corrupt", new Integer(131));

		// The strings here must exactly match what callers pass in, apart from letter case, since
		// the lookup uses them as exact keys.
		ResponseStatusCodeToVal.put(132, "error-sending-address-unresolved");
		ResponseStatusValToCode.put("error-sending-address-unresolved", new Integer(132));

		ResponseStatusCodeToVal.put(133, "error-message-not-found");
		ResponseStatusValToCode.put("error-message-not-found", new Integer(133));

		ResponseStatusCodeToVal.put(134, "error-network-problem");
		ResponseStatusValToCode.put("error-network-problem", new Integer(134));

		ResponseStatusCodeToVal.put(135, "error-content-not-accepted");
		ResponseStatusValToCode.put("error-content-not-accepted", new Integer(135));

		// 136 is the highest response-status code stored. Any code above it has no entry in the
		// table.
		ResponseStatusCodeToVal.put(136, "error-unsupported-message");
		ResponseStatusValToCode.put("error-unsupported-message", new Integer(136));

		// The status entries, five of them from 128 to 132, are the last values filled in by the
		// static block.
		StatusCodeToVal.put(128, "expired");
		StatusValToCode.put("expired", new Integer(128));

		StatusCodeToVal.put(129, "retrieved");
		StatusValToCode.put("retrieved", new Integer(129));

		StatusCodeToVal.put(130, "rejected");
		StatusValToCode.put("rejected", new Integer(130));

		StatusCodeToVal.put(131, "deferred");
		StatusValToCode.put("deferred", new Integer(131));

		StatusCodeToVal.put(132, "unrecognized");
		// "unrecognized" is the final entry. After this point the tables are only read by the
		// getters, and nothing else writes to them.
		StatusValToCode.put("unrecognized", new Integer(132));
	}
}
