package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.LongInt;
import com.caltarex.wspcodec.Parameter;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for parsing multi-purposed headers which are defined in the following
 * format:<br>
 * wsp:
 * <code>
 * <P>Header            = Field-name : [Header-value] CRLF
 * <br>Field-name        = Token
 * <br>Token             = 1*<any OCTET except CTLs or separators>
 * <br>Header-value      = *TEXT (SP TEXT)              
 * <br>TEXT              = <any OCTET except CTLs but including LWS>
 * </code>
 * <br>mms as the following:
 * <code>
 * <P>Header            = Field-name : Value (where Value is only one byte - specified by Field-name)            
 * <br>Field-name        = one Byte
 * </code>
 * HTTP
 * <code>
 * <P>Header            = Field-name : Value (where Value is only one byte - specified by Field-name)        </P>
 * <br>- the Date header
 * <BR> - Age
 * </code>
 * <BR>Example of a http header
 * <code>
 * <br>Age: 
 * <br>Date: Date
 * <br>From: MailboxList
 * </code>
 */
class MMSDate extends Header {

	private LongInt lint;

	private Date dt = null;

	private static SimpleDateFormat sdf;

	/**
	 * Number of millisecond for an hour
	 */
	private static int hour;

	/**
	 * for quickly formatting GMT dates in traces
	 */
	private static SimpleDateFormat gmt;

	/** short month words */
	private final static String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	static {
		// US symbols keep day names in English whatever the default locale is.
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.US);
		dfs.setMonths(MONTHS);
		sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", dfs);
		hour = 1000 * 60 * 60;
		gmt = new SimpleDateFormat();
		gmt.setDateFormatSymbols(dfs);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Creates a new instance of MMSDate class.
	 * 
	 * @param parameter the parsed parameter (header name).
	 * @param headerName the current header name.
	 */
	MMSDate(Parameter parameter, String headerName) {
		super(parameter, headerName);

		lint = new LongInt();

	}

	/**
	 * Parse the remaining part of the message.
	 * @param data the bytes of body we are trying to parse form.
	 */
	protected void parseValueData(byte[] data, int offset, int limit,
			int valueOffset) {
		int start = offset;
		int index;

		if ((index = lint.parse(data, start, limit)) > start) {
			long val = lint.getVal().longValue();
			// the value is in seconds
			dt = new Date(val * 1000);
			String date;
			// the formatters are shared by the parsers of all threads
			synchronized (sdf) {
				if (Logger.isEnabled(3))
					Logger.log(this, 3,
							"MMSDate.parseValueData: parsing date: "
									+ gmt.format(dt)
									);
				date = sdf.format(dt);
			}

			// attach the well formatted date to this part
			builder.header(headerName, date + get822TZ(dt));
		} else
			throw new IllegalArgumentException("bad " + headerName
					+ " encoding at offset " + start);
	}

	/**
	 * Retrieves a tz formatted according to RFC822. eg -0400
	 */
	private String get822TZ(Date date) {
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset();
		// Daylight saving time adds one hour to the raw offset.
		if (tz.inDaylightTime(date))
			offset += hour;
		// The offset in milliseconds becomes hhmm. 19800000 gives 530, formatted "+0530".
		// -14400000 gives -400, formatted "-0400", because DecimalFormat adds the minus sign
		// itself.
		int val = (offset / hour) * 100 + (offset % hour) / (hour / 60);
		String off = new DecimalFormat("0000").format(val);
		if (val >= 0)
			off = "+" + off;
		return off;
	}
}
