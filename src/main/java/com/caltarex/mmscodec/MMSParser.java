package com.caltarex.mmscodec;

import alcatel.tess.hometop.gateways.utils.GWException;

import com.caltarex.wspcodec.ContentType;
import com.caltarex.wspcodec.HTTPBuilderIF;
import com.caltarex.wspcodec.Header;
import com.caltarex.wspcodec.TextHeader;
import com.caltarex.wspcodec.WSPParser;

public class MMSParser
    extends WSPParser {

  private Header[] mmsParsers;

  public MMSParser () {
    super();
    mmsParsers = buildMMSParsers();
  }

  public int parseHeaders(HTTPBuilderIF builder, byte[] buf, int offset) throws GWException {
    setParsers(mmsParsers);
    return super.parseHeaders(builder, buf, offset, false);
  }

  public void parseBody(HTTPBuilderIF builder, byte[] buf, int offset, int length) throws GWException {
    setWspParsers();
    super.parseBody(builder, buf, offset, length);
  }

  private Header[] buildMMSParsers() {
    Header[] parsers = new Header[25];
    parsers[1] = new EncodedStringHeader(paramParser, "bcc", true);
    parsers[2] = new EncodedStringHeader(paramParser, "cc", true);
    parsers[3] = new TextHeader(paramParser, "X-Mms-Content-Location");
    parsers[4] = new ContentType(paramParser, "Content-Type");
    parsers[5] = new MMSDate(paramParser, "Date");
    parsers[6] = new CodedHeader(paramParser, "X-Mms-Delivery-Report");
    ((CodedHeader) parsers[6]).addCodeValue(128, "Yes");
    ((CodedHeader) parsers[6]).addCodeValue(129, "No");
    parsers[7] = new MMSTimeHandlingHeader(paramParser, "X-Mms-Delivery-Time");
    parsers[8] = new MMSTimeHandlingHeader(paramParser, "X-Mms-Expiry");
    parsers[9] = new MMSFrom(paramParser, "From");
    parsers[10] = new MMSMessageClass(paramParser, "X-Mms-Message-Class");
    ((CodedHeader) parsers[10]).addCodeValue(128, "Personal");
    ((CodedHeader) parsers[10]).addCodeValue(129, "Advertisement");
    ((CodedHeader) parsers[10]).addCodeValue(130, "Informational");
    ((CodedHeader) parsers[10]).addCodeValue(131, "Auto");
    parsers[11] = new TextHeader(paramParser, "Message-Id");
    parsers[12] = new CodedHeader(paramParser, "X-Mms-Message-Type");
    ((CodedHeader) parsers[12]).addCodeValue(128, "m-send-req");
    ((CodedHeader) parsers[12]).addCodeValue(129, "m-send-conf");
    ((CodedHeader) parsers[12]).addCodeValue(130, "m-notification-ind");
    ((CodedHeader) parsers[12]).addCodeValue(131, "m-notifyresp-ind");
    ((CodedHeader) parsers[12]).addCodeValue(132, "m-retrieve-conf");
    ((CodedHeader) parsers[12]).addCodeValue(133, "m-acknowledge-ind");
    ((CodedHeader) parsers[12]).addCodeValue(134, "m-delivery-ind");
    parsers[13] = new MMSVersion(paramParser, "X-Mms-Mms-Version");
    parsers[14] = new MMSMessageSize(paramParser, "X-Mms-Message-Size");
    parsers[15] = new CodedHeader(paramParser, "X-Mms-Priority");
    ((CodedHeader) parsers[15]).addCodeValue(128, "Low");
    ((CodedHeader) parsers[15]).addCodeValue(129, "Normal");
    ((CodedHeader) parsers[15]).addCodeValue(130, "High");
    parsers[16] = new CodedHeader(paramParser, "X-Mms-Read-Reply");
    ((CodedHeader) parsers[16]).addCodeValue(128, "Yes");
    ((CodedHeader) parsers[16]).addCodeValue(129, "No");
    parsers[17] = new CodedHeader(paramParser, "X-Mms-Report-Allowed");
    ((CodedHeader) parsers[17]).addCodeValue(128, "Yes");
    ((CodedHeader) parsers[17]).addCodeValue(129, "No");
    parsers[18] = new CodedHeader(paramParser, "X-Mms-Response-Status");
    ((CodedHeader) parsers[18]).addCodeValue(128, "Ok");
    ((CodedHeader) parsers[18]).addCodeValue(129, "Error-unspecified");
    ((CodedHeader) parsers[18]).addCodeValue(130, "Error-service-denied");
    ((CodedHeader) parsers[18]).addCodeValue(131, "Error-message-format-corrupt");
    ((CodedHeader) parsers[18]).addCodeValue(132, "Error-sending-address-unresolved");
    ((CodedHeader) parsers[18]).addCodeValue(133, "Error-message-not-found");
    ((CodedHeader) parsers[18]).addCodeValue(134, "Error-network-problem");
    ((CodedHeader) parsers[18]).addCodeValue(135, "Error-content-not-accepted");
    ((CodedHeader) parsers[18]).addCodeValue(136, "Error-unsupported-message");
    parsers[19] = new EncodedStringHeader(paramParser, "X-Mms-Response-Text", false);
    parsers[20] = new CodedHeader(paramParser, "X-Mms-Sender-Visibility");
    ((CodedHeader) parsers[20]).addCodeValue(128, "Hide");
    ((CodedHeader) parsers[20]).addCodeValue(129, "Show");
    parsers[21] = new CodedHeader(paramParser, "X-Mms-Status");
    ((CodedHeader) parsers[21]).addCodeValue(128, "Expired");
    ((CodedHeader) parsers[21]).addCodeValue(129, "Retrieved");
    ((CodedHeader) parsers[21]).addCodeValue(130, "Rejected");
    ((CodedHeader) parsers[21]).addCodeValue(131, "Deferred");
    ((CodedHeader) parsers[21]).addCodeValue(132, "Unrecognized");
    parsers[22] = new EncodedStringHeader(paramParser, "Subject", false);
    parsers[23] = new EncodedStringHeader(paramParser, "To", true);
    parsers[24] = new TextHeader(paramParser, "X-Mms-Transaction-Id");
    return parsers;
  }
}
