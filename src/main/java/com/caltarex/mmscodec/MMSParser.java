/*
 * Decodes binary MMS headers by giving the inherited WSP header parser a table of MMS field
 * decoders, indexed by field code, and switches back to the plain WSP decoders for the body. The
 * table is built once per instance in the constructor and installed before each header parse.
 * parseBody installs the WSP decoders again, so the active table is instance state that follows
 * whichever of the two methods ran last. Coded fields map byte values from 128 upward to text, and
 * string, date, time, size and version fields each get their own decoder type.
 */
package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.utils.GWException;

import com.caltarex.wspcodec.ContentType;
import com.caltarex.wspcodec.HTTPBuilderIF;
import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.TextHeader;
import com.caltarex.wspcodec.WSPParser;

public class MMSParser
    extends WSPParser {

  /**
   * Decoder table indexed by MMS field code; slots that are never assigned stay null. It is built
   * once and reused by every parseHeaders call on this instance.
   */
  private Header[] mmsParsers;

  public MMSParser () {
    super();
    // Runs after super(), so the inherited paramParser has been initialised before every decoder
    // built here captures it.
    mmsParsers = buildMMSParsers();
  }

  /**
   * Installs the MMS table before delegating, so a parseBody call that switched to the WSP
   * decoders cannot affect header decoding; the false argument goes unchanged to the WSP parser.
   */
  public int parseHeaders(HTTPBuilderIF builder, byte[] buf, int offset) throws GWException {
    setParsers(mmsParsers);
    return super.parseHeaders(builder, buf, offset, false);
  }

  /**
   * Restores the WSP decoders first so the body is decoded with them rather than with the MMS
   * table; a later parseHeaders call installs the MMS table again.
   */
  public void parseBody(HTTPBuilderIF builder, byte[] buf, int offset, int length) throws GWException {
    setWspParsers();
    super.parseBody(builder, buf, offset, length);
  }

  /**
   * Each index comes from an MMSUtils field code, except bcc, which uses the literal slot 1; every
   * index must be below 25 or the constructor throws ArrayIndexOutOfBoundsException. For coded
   * fields, the addCodeValue calls pair each byte value with its text; for example, X-Mms-Priority
   * 130 maps to High.
   */
  private Header[] buildMMSParsers() {
    Header[] parsers = new Header[25];
    // The boolean is true for the address fields bcc, cc and To and false for Subject and
    // X-Mms-Response-Text.
    parsers[1] = new EncodedStringHeader(paramParser, "bcc", true);
    parsers[MMSUtils.CC] = new EncodedStringHeader(paramParser, "cc", true);
    parsers[MMSUtils.CONTENT_LOCATION] = new TextHeader(paramParser, "X-Mms-Content-Location");
    parsers[MMSUtils.CONTENT_TYPE] = new ContentType(paramParser, "Content-Type");
    parsers[MMSUtils.DATE] = new MMSDate(paramParser, "Date");
    parsers[MMSUtils.DELIVERY_REPORT] = new CodedHeader(paramParser, "X-Mms-Delivery-Report");
    ((CodedHeader) parsers[MMSUtils.DELIVERY_REPORT]).addCodeValue(128, "Yes");
    ((CodedHeader) parsers[MMSUtils.DELIVERY_REPORT]).addCodeValue(129, "No");
    parsers[MMSUtils.DELIVERY_TIME] = new MMSTimeHandlingHeader(paramParser, "X-Mms-Delivery-Time");
    parsers[MMSUtils.EXPIRY] = new MMSTimeHandlingHeader(paramParser, "X-Mms-Expiry");
    parsers[MMSUtils.FROM] = new MMSFrom(paramParser, "From");
    // MMSMessageClass is cast to CodedHeader, so the four class codes below are registered on it
    // in the same way as on the plain coded fields.
    parsers[MMSUtils.MESSAGE_CLASS] = new MMSMessageClass(paramParser, "X-Mms-Message-Class");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_CLASS]).addCodeValue(128, "Personal");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_CLASS]).addCodeValue(129, "Advertisement");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_CLASS]).addCodeValue(130, "Informational");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_CLASS]).addCodeValue(131, "Auto");
    parsers[MMSUtils.MESSAGE_ID] = new TextHeader(paramParser, "Message-Id");
    parsers[MMSUtils.MESSAGE_TYPE] = new CodedHeader(paramParser, "X-Mms-Message-Type");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(128, "m-send-req");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(129, "m-send-conf");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(130, "m-notification-ind");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(131, "m-notifyresp-ind");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(132, "m-retrieve-conf");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(133, "m-acknowledge-ind");
    ((CodedHeader) parsers[MMSUtils.MESSAGE_TYPE]).addCodeValue(134, "m-delivery-ind");
    parsers[MMSUtils.VERSION] = new MMSVersion(paramParser, "X-Mms-Mms-Version");
    parsers[MMSUtils.MESSAGE_SIZE] = new MMSMessageSize(paramParser, "X-Mms-Message-Size");
    parsers[MMSUtils.PRIORITY] = new CodedHeader(paramParser, "X-Mms-Priority");
    ((CodedHeader) parsers[MMSUtils.PRIORITY]).addCodeValue(128, "Low");
    ((CodedHeader) parsers[MMSUtils.PRIORITY]).addCodeValue(129, "Normal");
    ((CodedHeader) parsers[MMSUtils.PRIORITY]).addCodeValue(130, "High");
    parsers[MMSUtils.READ_REPLY] = new CodedHeader(paramParser, "X-Mms-Read-Reply");
    ((CodedHeader) parsers[MMSUtils.READ_REPLY]).addCodeValue(128, "Yes");
    ((CodedHeader) parsers[MMSUtils.READ_REPLY]).addCodeValue(129, "No");
    parsers[MMSUtils.REPORT_ALLOWED] = new CodedHeader(paramParser, "X-Mms-Report-Allowed");
    ((CodedHeader) parsers[MMSUtils.REPORT_ALLOWED]).addCodeValue(128, "Yes");
    ((CodedHeader) parsers[MMSUtils.REPORT_ALLOWED]).addCodeValue(129, "No");
    // Status codes run from 128 (Ok) to 136; a byte value that is not registered has no text in
    // this table.
    parsers[MMSUtils.RESPONSE_STATUS] = new CodedHeader(paramParser, "X-Mms-Response-Status");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(128, "Ok");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(129, "Error-unspecified");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(130, "Error-service-denied");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(131, "Error-message-format-corrupt");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(132, "Error-sending-address-unresolved");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(133, "Error-message-not-found");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(134, "Error-network-problem");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(135, "Error-content-not-accepted");
    ((CodedHeader) parsers[MMSUtils.RESPONSE_STATUS]).addCodeValue(136, "Error-unsupported-message");
    parsers[MMSUtils.RESPONSE_TEXT] = new EncodedStringHeader(paramParser, "X-Mms-Response-Text", false);
    parsers[MMSUtils.SENDER_VISIBILITY] = new CodedHeader(paramParser, "X-Mms-Sender-Visibility");
    ((CodedHeader) parsers[MMSUtils.SENDER_VISIBILITY]).addCodeValue(128, "Hide");
    ((CodedHeader) parsers[MMSUtils.SENDER_VISIBILITY]).addCodeValue(129, "Show");
    parsers[MMSUtils.STATUS] = new CodedHeader(paramParser, "X-Mms-Status");
    ((CodedHeader) parsers[MMSUtils.STATUS]).addCodeValue(128, "Expired");
    ((CodedHeader) parsers[MMSUtils.STATUS]).addCodeValue(129, "Retrieved");
    ((CodedHeader) parsers[MMSUtils.STATUS]).addCodeValue(130, "Rejected");
    ((CodedHeader) parsers[MMSUtils.STATUS]).addCodeValue(131, "Deferred");
    ((CodedHeader) parsers[MMSUtils.STATUS]).addCodeValue(132, "Unrecognized");
    parsers[MMSUtils.SUBJECT] = new EncodedStringHeader(paramParser, "Subject", false);
    parsers[MMSUtils.TO] = new EncodedStringHeader(paramParser, "To", true);
    parsers[MMSUtils.TRANSACTION_ID] = new TextHeader(paramParser, "X-Mms-Transaction-Id");
    return parsers;
  }
}
