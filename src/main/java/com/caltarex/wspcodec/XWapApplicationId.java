/*
 * Turns an X-Wap-Application-Id header value into a textual application URI and hands it to the
 * inherited builder under the inherited header name. Three entry points cover the forms the value
 * may take: a text value is passed through unchanged, a one-byte code from 0x00 to 0x06 picks a
 * fixed name, and a multi-byte integer read by the shared Int parser picks one of five further
 * names. Integer codes outside the known set add no header, while bad short codes throw.
 */
package com.caltarex.wspcodec;

/**
 * This class handles the X-Wap-Application-Id header.
 */
class XWapApplicationId extends Header {

    /**
     * Reused by every parseValueData call: parse must run first, and getVal then reads the number
     * it just decoded.
     */
    private Int integer = new Int();

    XWapApplicationId(Parameter param, String name) {
        super(param, name);
    }

    /**
     * Text values need no lookup and are recorded exactly as received.
     */
    protected void parseValueString(String val) {
        builder.header(headerName, val);
    }

    protected void parseValueData(byte[] buf, int offset, int len, int encoding) {
        int start = offset;
        // Int.parse returns the offset just past the integer, so an unchanged offset means nothing
        // was read; for example, a call at offset 10 that returns 10 throws "bad Application-id at
        // offset 10".
        if ((offset = integer.parse(buf, offset, len)) > start) {
            // Only 0x8000 to 0x8004 are matched; any other parsed number falls through without
            // adding a header or throwing.
            switch (integer.getVal().intValue()) {
                case 0x08000: // microsoft
                    builder.header(headerName, XWAP_MICROSOFT_LOCALCONTENT_UA);
                    break;
                case 0x08001: // microsoft
                    builder.header(headerName, XWAP_MICROSOFT_IMCLIENT_UA);
                    break;
                case 0x08002: // docomo
                    builder.header(headerName, XWAP_DOCOMO_IMODE_MAIL_UA);
                    break;
                case 0x08003: // docomo
                    builder.header(headerName, XWAP_DOCOMO_IMODE_MAR_UA);
                    break;
                case 0x08004: // docomo
                    builder.header(headerName, XWAP_DOCOMO_IMODE_MF_UA);
                    break;

            }
        } else {
            throw new IllegalArgumentException("bad Application-id at offset " + start);
        }
    }

    private static final String XWAP_MICROSOFT_LOCALCONTENT_UA = "x-wap-microsoft:localcontent.ua";
    private static final String XWAP_MICROSOFT_IMCLIENT_UA = "x-wap-microsoft:IMclient.ua";
    private static final String XWAP_DOCOMO_IMODE_MAIL_UA = "x-wap-docomo:imode.mail.ua";
    private static final String XWAP_DOCOMO_IMODE_MAR_UA = "x-wap-docomo:imode.mar.ua";
    private static final String XWAP_DOCOMO_IMODE_MF_UA = "x-wap-docomo:imode.mf.ua";

    protected void parseValueEncoded(int code) {
        // For example, code 0x04 records "x-wap-application:mms.ua"; any code above 0x06 raises
        // IllegalArgumentException.
        switch (code) {
            case 0x00: // *
                builder.header(headerName, XWAP_APPLICATION_ANY);
                break;

            case 0x01: // push
                builder.header(headerName, XWAP_APPLICATION_PUSH_SIA);
                break;

            case 0x02: // wml
                builder.header(headerName, XWAP_APPLICATION_WML);
                break;

            case 0x03: // wta
                builder.header(headerName, XWAP_APPLICATION_WTA);
                break;

            case 0x04: // mms
                builder.header(headerName, XWAP_APPLICATION_MMS);
                break;

            case 0x05: // push-sync
                builder.header(headerName, XWAP_APPLICATION_PUSH_SYNCML);
                break;

            case 0x06: // Loc.ua
                builder.header(headerName, XWAP_APPLICATION_LOC_UA);
                break;

            default:
                throw new IllegalArgumentException("bad Application-id : " + code);
        }
    }

    private static final String XWAP_APPLICATION_ANY = "x-wap-application:*";
    private static final String XWAP_APPLICATION_PUSH_SIA = "x-wap-application:push.sia";
    private static final String XWAP_APPLICATION_WML = "x-wap-application:wml.ua";
    private static final String XWAP_APPLICATION_WTA = "x-wap-application:wta.ua";
    private static final String XWAP_APPLICATION_MMS = "x-wap-application:mms.ua";
    private static final String XWAP_APPLICATION_PUSH_SYNCML = "x-wap-application:push.syncml";
    private static final String XWAP_APPLICATION_LOC_UA = "x-wap-application:loc.ua";
}
