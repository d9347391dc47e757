/*
 * Converts content-type style parameters between "name=value" strings and their WSP binary form.
 * Encoding splits each string, picks an encoder by case-insensitive name, and each encoder writes
 * the parameter's assigned code through Int, then the value through a codec chosen by
 * encodingVersion, or falls back to a token name plus value. Decoding tries the assigned-code form
 * first and the token form second, reporting each pair to an HTTPBuilderIF under the header key.
 * All calls reuse one set of codec objects, and the last charset built or parsed is kept for
 * getCharset. Call setEncodingVersion and reset before building.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.utils.Constants;

/**
 * Parameter is Not a Syntax class (it does not have several build methods) because parameters and
 * content-types are defined in a context: if the previous token in the content-type was
 * 'multipart/related', the next parameter is supposed to have the 'type' name. Such values are not
 * parsed in the same way.
 */
public class Parameter implements Constants {
    /**
     * Parameter names by assigned code: the entry at index i is the name for code 0x80+i, as the
     * inline labels show, and the CODE_* constants below are these indexes. Index 4 is empty and
     * parseTypedParameters rejects it; indexes 23 to 29 repeat earlier names and are the codes the
     * encoders use at encoding version 3.
     */
    private final static String[] HEADER_PARAM_ASSIGNMENTS =
    /*
     * assigned numbers for the Content-Type headers parameters
     */
    {
    /* [0x80] */"q", /* [0x81] */"Charset", /* [0x82] */"Level", /* [0x83] */"Type",
    /* [0x84] */"", "Name", "Filename", /* [0x87] */"Differences",
    /* [0x88] */"Padding", "Type", /* [0x8A] */"Start", /* [0x8B] */"Start-info",
    /* [0x8C] */"Comment", /* [0x8D] */"Domain", /* [0x8E] */"Max-Age",
    /* [0x8F] */"Path", /* [0x90] */"Secure", /* [0x91] */"SEC",
    /* [0x92] */"MAC", /* [0x93] */"Creation-date", /* [0x94] */"Modification-date",
    /* [0x95] */"Read-date", /* [0x96] */"Size", /* [0x97] */"Name",
    /* [0x98] */"Filename", /* [0x99] */"Start", /* [0x9A] */"Start-info",
    /* [0x9B] */"Comment", /* [0x9C] */"Domain", /* [0x9D] */"Path" };
    /**
     * Each constant is used both as the index into HEADER_PARAM_ASSIGNMENTS when parsing and as
     * the value handed to integer.build when encoding, so the two must stay in step; for example
     * CODE_NAME is 5, where the table holds "Name".
     */
    private final static int CODE_Q = 0;
    private final static int CODE_CHARSET = 1;
    private final static int CODE_LEVEL = 2;
    private final static int CODE_TYPE = 3;
    private final static int CODE_UNASSIGNED = 4;
    private final static int CODE_NAME = 5;
    private final static int CODE_FILENAME = 6;
    private final static int CODE_DIFFERENCES = 7;
    private final static int CODE_PADDING = 8;
    private final static int CODE_TYPE2 = 9;
    private final static int CODE_START = 10;
    private final static int CODE_START_INFO = 11;
    private final static int CODE_COMMENT = 12;
    private final static int CODE_DOMAIN = 13;
    private final static int CODE_MAX_AGE = 14;
    private final static int CODE_PATH = 15;
    private final static int CODE_SECURE = 16;
    private final static int CODE_SEC = 17;
    private final static int CODE_MAC = 18;
    private final static int CODE_CREATION_DATE = 19;
    private final static int CODE_MODIFICATION_DATE = 20;
    private final static int CODE_READ_DATE = 21;
    private final static int CODE_SIZE = 22;
    private final static int CODE_NAME_14 = 23;
    private final static int CODE_FILENAME_14 = 24;
    private final static int CODE_START_14 = 25;
    private final static int CODE_START_INFO_14 = 26;
    private final static int CODE_COMMENT_14 = 27;
    private final static int CODE_DOMAIN_14 = 28;
    private final static int CODE_PATH_14 = 29;
    /**
     * Value codecs created once and reused by every build and parse; after a parse the decoded
     * result is read back with getVal on the same object, so a parse and its getVal must not be
     * separated by another use of that codec.
     */
    private QValue qval;
    private VersionValue ver;
    private Int integer;
    private LongInt lint;
    private Text txt;
    private Text qtxt;
    private TextValue vtxt;
    private ConstrainedEncoding constr;
    private Token token;
    private FieldName fname;
    /**
     * Charset of the last charset parameter built or parsed; build(Bytes, String[], int) clears it
     * to null first.
     */
    private String charset;
    /**
     * Lower-cased list set by reset; null turns off the charset filter in encodeCharset.
     */
    private String acceptCharset;
    /**
     * Selects the wire form: below 2, max-age and secure go untyped; below 3, name, filename,
     * start and start-info use the earlier codes with Text, while sec, mac, size and the dates go
     * untyped or by token; comment, domain and path have typed forms only at exactly 2 and 3.
     */
    private int encodingVersion;

    /**
     * Starts at encoding version 1. Two Text codecs are kept: txt, built with 1, for plain values,
     * and qtxt, built with 2, which encodeUntyped uses for values starting with a double quote.
     */
    public Parameter() {
        setEncodingVersion(1);
        qval = new QValue();
        ver = new VersionValue();
        integer = new Int();
        lint = new LongInt();
        txt = new Text(1);
        qtxt = new Text(2);
        vtxt = new TextValue();
        constr = new ConstrainedEncoding();
        token = new Token();
        fname = new FieldName();
    }

    public void setEncodingVersion(int encodingVersion) {
        this.encodingVersion = encodingVersion;
    }

    /**
     * The list is lower-cased because encodeCharset lower-cases each value before its substring
     * test against it.
     */
    public void reset(String acceptCharset) {
        if (acceptCharset != null)
            this.acceptCharset = Utils.toASCIILowerCase(acceptCharset);
        else
            this.acceptCharset = null;
    }

    /**
     * params[0] is the content type, consulted only by encodeType; parameters are read from offset
     * on. Each is split at its first '=', so "a=b=c" gives name "a" and value "b=c", and a string
     * with no '=' gives a null value.
     */
    public void build(Bytes dest, String[] params, int offset) {
        String contentType = params[0];
        String name = null;
        String value = null;
        // Cleared so getCharset reports only a charset written during this call.
        charset = null;
        for (int i = offset; i < params.length; i++) {
            if (Logger.isEnabled(3))
                Logger.log(this, 3, "params[" + i + "]=" + params[i]);
            int index = params[i].indexOf('=');
            if (index != -1) {
                name = params[i].substring(0, index);
                value = params[i].substring(index + 1);
            } else {
                name = params[i];
                value = null;
            }
            build(dest, contentType, name, value);
        }
    }

    public void build(Bytes dest, String contentType, String name, String value) {
        // Empty names are dropped without writing anything.
        if (name.length() == 0)
            return; // ignore empty param name
        value = WSPUtils.unquoteWhenNoSpecialChar(value);
        // Names are matched without regard to case; any name not listed here is written in untyped
        // form by encodeUntyped.
        if (name.equalsIgnoreCase("q"))
            encodeQ(dest, value);
        else if (name.equalsIgnoreCase("charset"))
            encodeCharset(dest, value);
        else if (name.equalsIgnoreCase("level"))
            encodeLevel(dest, value);
        else if (name.equalsIgnoreCase("type"))
            encodeType(dest, contentType, value);
        else if (name.equalsIgnoreCase("name"))
            encodeName(dest, value);
        else if (name.equalsIgnoreCase("filename"))
            encodeFilename(dest, value);
        else if (name.equalsIgnoreCase("differences"))
            encodeDifferences(dest, value);
        else if (name.equalsIgnoreCase("padding"))
            encodePadding(dest, value);
        else if (name.equalsIgnoreCase("start"))
            encodeStart(dest, value);
        else if (name.equalsIgnoreCase("start-info"))
            encodeStartInfo(dest, value);
        else if (name.equalsIgnoreCase("comment"))
            encodeComment(dest, value);
        else if (name.equalsIgnoreCase("domain"))
            encodeDomain(dest, value);
        else if (name.equalsIgnoreCase("max-age"))
            encodeMaxAge(dest, value);
        else if (name.equalsIgnoreCase("path"))
            encodePath(dest, value);
        else if (name.equalsIgnoreCase("secure"))
            encodeSecure(dest);
        else if (name.equalsIgnoreCase("sec"))
            encodeSEC(dest, value);
        else if (name.equalsIgnoreCase("mac"))
            encodeMAC(dest, value);
        else if (name.equalsIgnoreCase("creation-date"))
            encodeCreationDate(dest, value);
        else if (name.equalsIgnoreCase("modification-date"))
            encodeModificationDate(dest, value);
        else if (name.equalsIgnoreCase("read-date"))
            encodeReadDate(dest, value);
        else if (name.equalsIgnoreCase("size"))
            encodeSize(dest, value);
        else
            encodeUntyped(dest, name, value);
    }

    /**
     * Writes the name as a Token, then the value: null becomes a single 0x00 byte, a string
     * Integer.parseInt accepts goes through Int, and anything else through Text, using qtxt if it
     * begins with a double quote. For example name "x" with "42" writes the token then Int 42,
     * while "abc" writes the token then plain text.
     */
    void encodeUntyped(Bytes dest, String name, String value) {
        if (Logger.isEnabled(3))
            Logger.log(this, 3, "encoding untyped parameter: " + name + "=" + value);
        int intValue;
        token.build(dest, name);
        if (value == null)
            dest.addByte((byte) 0x00);
        else {
            try {
                intValue = Integer.parseInt(value);
                integer.build(dest, intValue);
            } catch (NumberFormatException e) {
                if (value.length() > 0 && value.charAt(0) == '"')
                    qtxt.build(dest, value);
                else
                    txt.build(dest, value);
            }
        }
    }

    /**
     * Code 0 followed by the quality value; QValue.build throws IllegalArgumentException for text
     * that is not a number from 0 to 1.
     */
    void encodeQ(Bytes dest, String value) {
        integer.build(dest, CODE_Q);
        qval.build(dest, value);
    }

    /**
     * When a filter is set, a value not found as a substring of it is skipped entirely, writing no
     * bytes and leaving charset unchanged: with filter "utf-8,iso-8859-1", "utf-8" is written and
     * "big5" is dropped.
     */
    void encodeCharset(Bytes dest, String value) {
        if (value != null) {
            value = Utils.toASCIILowerCase(value);
            if (acceptCharset != null && acceptCharset.indexOf(value) == -1) {
                if (Logger.isEnabled(3))
                    Logger.log(this, 3, "do not encoding charset parameter because mobile do not support it (" + value + ")");
                return;
            }
        }
        // charset is recorded first and replaced below when the lookup fails, so getCharset
        // reports the charset actually written; an unknown "x-foo" that passes the filter is
        // written and reported as iso-8859-1.
        this.charset = value;
        integer.build(dest, CODE_CHARSET);
        int intValue = WSPUtils.getCharSet(value);
        if (intValue == - 1) { // value is null or unknown
            charset = "iso-8859-1"; // force ISO 8859-1
            integer.build(dest, WSPUtils.getCharSet(charset));
        } else
            integer.build(dest, intValue);
    }
    
    void encodeLevel(Bytes dest, String value) {
        integer.build(dest, CODE_LEVEL);
        ver.build(dest, value);
    }

    /**
     * The content type decides the form: for multipart/related or
     * application/vnd.wap.multipart.related the value is a text media type under code 9; otherwise
     * code 3 with the value string passed to Int.
     */
    void encodeType(Bytes dest, String contentType, String value) {
        if (contentType != null && (contentType.equalsIgnoreCase("multipart/related") || contentType.equalsIgnoreCase("application/vnd.wap.multipart.related"))) {
            integer.build(dest, CODE_TYPE2);
            txt.build(dest, value);
        } else {
            integer.build(dest, CODE_TYPE);
            integer.build(dest, value);
        }
    }

    /**
     * Below version 3, the earlier code 5 with Text; from 3 on, code 23 with TextValue.
     * encodeFilename, encodeStart and encodeStartInfo follow the same split with their own codes.
     */
    void encodeName(Bytes dest, String value) {
        if (encodingVersion < 3) {
            integer.build(dest, CODE_NAME);
            txt.build(dest, value);
        } else {
            integer.build(dest, CODE_NAME_14);
            vtxt.build(dest, value);
        }
    }

    void encodeFilename(Bytes dest, String value) {
        if (encodingVersion < 3) {
            integer.build(dest, CODE_FILENAME);
            txt.build(dest, value);
        } else {
            integer.build(dest, CODE_FILENAME_14);
            vtxt.build(dest, value);
        }
    }

    /**
     * Code 7 with the value written as a FieldName.
     */
    void encodeDifferences(Bytes dest, String value) {
        integer.build(dest, CODE_DIFFERENCES);
        fname.build(dest, value);
    }

    /**
     * The value must be a decimal integer below 128 and goes out as one byte with the high bit
     * set: 5 becomes 133 (0x85). A null or non-numeric value throws NumberFormatException from the
     * Integer constructor after the code is already written.
     */
    void encodePadding(Bytes dest, String value) {
        integer.build(dest, CODE_PADDING);
        int val = new Integer(value);
        if (val >= 128)
            throw new IllegalArgumentException("value too large for padding: " + value);
        dest.addByte((byte) (val + 128));
    }

    void encodeStart(Bytes dest, String value) {
        if (encodingVersion < 3) {
            integer.build(dest, CODE_START);
            txt.build(dest, value);
        } else {
            integer.build(dest, CODE_START_14);
            vtxt.build(dest, value);
        }
    }

    void encodeStartInfo(Bytes dest, String value) {
        if (encodingVersion < 3) {
            integer.build(dest, CODE_START_INFO);
            txt.build(dest, value);
        } else {
            integer.build(dest, CODE_START_INFO_14);
            vtxt.build(dest, value);
        }
    }

    /**
     * Typed only when encodingVersion is exactly 2 (code 12 with Text) or 3 (code 27 with
     * TextValue); any other version, the default 1 included, writes the untyped form. encodeDomain
     * and encodePath work the same way.
     */
    void encodeComment(Bytes dest, String value) {
        switch (encodingVersion) {
            case 2:
                integer.build(dest, CODE_COMMENT);
                txt.build(dest, value);
                break;
            case 3:
                integer.build(dest, CODE_COMMENT_14);
                vtxt.build(dest, value);
                break;
            default:
                encodeUntyped(dest, "comment", value);
        }
    }

    void encodeDomain(Bytes dest, String value) {
        switch (encodingVersion) {
            case 2:
                integer.build(dest, CODE_DOMAIN);
                txt.build(dest, value);
                break;
            case 3:
                integer.build(dest, CODE_DOMAIN_14);
                vtxt.build(dest, value);
                break;
            default:
                encodeUntyped(dest, "domain", value);
        }
    }

    /**
     * Before version 2 untyped; otherwise code 14 with the value string passed to Int.
     */
    void encodeMaxAge(Bytes dest, String value) {
        if (encodingVersion < 2) {
            encodeUntyped(dest, "max-age", value);
        } else {
            integer.build(dest, CODE_MAX_AGE);
            integer.build(dest, value);
        }
    }

    void encodePath(Bytes dest, String value) {
        switch (encodingVersion) {
            case 2:
                integer.build(dest, CODE_PATH);
                txt.build(dest, value);
                break;
            case 3:
                integer.build(dest, CODE_PATH_14);
                vtxt.build(dest, value);
                break;
            default:
                encodeUntyped(dest, "path", value);
        }
    }

    /**
     * Secure has no value: from version 2 it is code 16 followed by a 0x00 byte, which
     * parseTypedParameters requires; earlier it is the token "secure" followed by 0x00 through
     * encodeUntyped.
     */
    void encodeSecure(Bytes dest) {
        if (encodingVersion < 2) {
            encodeUntyped(dest, "secure", null);
        } else {
            integer.build(dest, CODE_SECURE);
            dest.addByte((byte) 0x00);
        }
    }

    /**
     * Before version 3 untyped; otherwise code 17 with the value string passed to Int.
     */
    void encodeSEC(Bytes dest, String value) {
        if (encodingVersion < 3) {
            encodeUntyped(dest, "sec", value);
        } else {
            integer.build(dest, CODE_SEC);
            integer.build(dest, value);
        }
    }

    /**
     * Below version 3 the name is written as the token "mac", otherwise as code 18; either way the
     * value follows as raw bytes from encodeHexString.
     */
    void encodeMAC(Bytes dest, String value) {
        if (encodingVersion < 3)
            token.build(dest, "mac");
        else
            integer.build(dest, CODE_MAC);
        encodeHexString(dest, value);
    }

    /**
     * encode a String holding a hex value
     */
    private void encodeHexString(Bytes dest, String value) {
        // Each pair of hex digits becomes one byte, then a 0x00 terminator: "0aFF" writes 0x0A,
        // 0xFF, 0x00. Null or odd-length values throw IllegalArgumentException; non-hex digits
        // throw NumberFormatException from Integer.parseInt, possibly after some bytes are
        // written.
        if (value == null || (value.length() & 0x01) == 1)
            throw new IllegalArgumentException("cannot encode illegal MAC (null or not even): " + value);
        for (int i = 0; i < value.length(); i += 2)
            dest.addByte((byte) Integer.parseInt(value.substring(i, i + 2), 16));
        dest.addByte((byte) 0x00);
    }

    /**
     * From version 3, code 19 with the value string passed to LongInt; earlier untyped.
     * encodeModificationDate and encodeReadDate follow the same split with codes 20 and 21.
     */
    void encodeCreationDate(Bytes dest, String value) {
        if (encodingVersion < 3) {
            encodeUntyped(dest, "creation-date", value);
        } else {
            integer.build(dest, CODE_CREATION_DATE);
            lint.build(dest, value);
        }
    }

    void encodeModificationDate(Bytes dest, String value) {
        if (encodingVersion < 3) {
            encodeUntyped(dest, "modification-date", value);
        } else {
            integer.build(dest, CODE_MODIFICATION_DATE);
            lint.build(dest, value);
        }
    }

    void encodeReadDate(Bytes dest, String value) {
        if (encodingVersion < 3) {
            encodeUntyped(dest, "read-date", value);
        } else {
            integer.build(dest, CODE_READ_DATE);
            lint.build(dest, value);
        }
    }

    /**
     * From version 3, code 22 with the value string passed to Int; earlier untyped.
     */
    void encodeSize(Bytes dest, String value) {
        if (encodingVersion < 3) {
            encodeUntyped(dest, "size", value);
        } else {
            integer.build(dest, CODE_SIZE);
            integer.build(dest, value);
        }
    }
    
    /**
     * Null when the last build(Bytes, String[], int) encoded no charset; otherwise the charset
     * from the most recent encodeCharset or parsed charset parameter, which may be the iso-8859-1
     * fallback.
     */
    public String getCharset() {
    	return charset;
    }

    /**
     * Parse a Parameter runs several parsers. Note the 'Type' parameter is also a valid 'untyped'
     * parameter.
     */
    public int parse(HTTPBuilderIF headers, String key, byte[] buf, int offset, int limit) {
        // Returns the position after one parameter, or offset when neither form matches, so a
        // caller can loop until the position stops moving.
        int pos = offset;
        pos = parseTypedParameters(headers, key, buf, pos, limit);
        // The untyped form is tried only when the typed parser consumed nothing, which includes a
        // code outside the table or code 4.
        if (pos == offset) {
            pos = parseUntypedParameter(headers, key, buf, pos, limit);
        }
        return pos;
    }

    /**
     * Reads an Int code and then its value with the codec that code calls for, and reports name
     * and value to headers. Returns offset without reporting when the bytes do not start with an
     * Int or the code has no name; once a known code is read, a value that cannot be parsed throws
     * IllegalArgumentException instead of falling back.
     */
    private int parseTypedParameters(HTTPBuilderIF headers, String key, byte[] buf,
            int offset, int limit) {
        int pos = offset;
        if (pos >= limit)
            return pos;
        int newpos = integer.parse(buf, pos, limit);
        if (newpos == pos)
            return pos;
        pos = newpos;
        int field = integer.getVal().intValue();
        // Returning offset rather than pos discards the code already read, so
        // parseUntypedParameter starts again at the same byte.
        if (field >= HEADER_PARAM_ASSIGNMENTS.length || field == CODE_UNASSIGNED)
            return offset;
        String name = HEADER_PARAM_ASSIGNMENTS[field];
        String value = "";
        switch (field) {
            case CODE_Q:
                newpos = qval.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for Q parameter at offset " + pos);
                value = String.valueOf(qval.getVal());
                pos = newpos;
                break;
            // The value code is mapped to a charset name by WSPUtils.getCharSet and also stored in
            // charset.
            case CODE_CHARSET:
                newpos = integer.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for charset param at offset " + pos);
                value = WSPUtils.getCharSet(new Integer(integer.getValInt()));
                if (value == null)
                    throw new IllegalArgumentException("bad character set code at offset " + pos);
                pos = newpos;
                charset = value;
                break;
            case CODE_LEVEL:
                newpos = ver.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for level parameter at offset " + pos);
                pos = newpos;
                value = ver.getVal();
                break;
            // Codes whose value is a plain integer, reported as its decimal string.
            case CODE_TYPE:
            case CODE_PADDING:
            case CODE_MAX_AGE:
            case CODE_SEC:
            case CODE_SIZE:
                newpos = integer.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for " + name + " parameter at offset " + pos);
                pos = newpos;
                value = String.valueOf(integer.getVal());
                break;
            // Earlier-version text codes, decoded with plain Text.
            case CODE_NAME:
            case CODE_FILENAME:
            case CODE_START:
            case CODE_START_INFO:
            case CODE_COMMENT:
            case CODE_DOMAIN:
            case CODE_PATH:
                newpos = txt.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for " + name + " parameter at offset " + pos);
                value = txt.getVal();
                pos = newpos;
                break;
            case CODE_DIFFERENCES:
                newpos = fname.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for Differences parameter at offset " + pos);
                value = fname.getVal();
                pos = newpos;
                break;
            // Type inside multipart/related, the counterpart of the code 9 branch in encodeType,
            // decoded through ConstrainedEncoding.
            case CODE_TYPE2:
                newpos = constr.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for type parameter at offset " + pos);
                value = constr.getVal().toString();
                pos = newpos;
                break;
            // Secure must be followed by a single 0x00 byte and is reported with a null value.
            case CODE_SECURE:
                if (buf[pos] == 0x00) {
                    pos++;
                    value = null;
                } else
                    throw new IllegalArgumentException("invalid Secure parameter at offset " + pos);
                break;
            // MAC and the later-version text codes are decoded with TextValue.
            case CODE_MAC:
            case CODE_NAME_14:
            case CODE_FILENAME_14:
            case CODE_START_14:
            case CODE_START_INFO_14:
            case CODE_COMMENT_14:
            case CODE_DOMAIN_14:
            case CODE_PATH_14:
                newpos = vtxt.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for " + name + " parameter at offset " + pos);
                value = vtxt.getVal();
                pos = newpos;
                break;
            // Date codes are decoded as LongInt and reported in the number's string form.
            case CODE_CREATION_DATE:
            case CODE_MODIFICATION_DATE:
            case CODE_READ_DATE:
                newpos = lint.parse(buf, pos, limit);
                if (newpos == pos)
                    throw new IllegalArgumentException("cannot parse value for " + name + " parameter at offset " + pos);
                value = lint.getVal().toString();
                pos = newpos;
                break;
        }
        // Reported under the table name, so codes 3 and 9 both report "Type" and each
        // later-version code reports the same name as its earlier counterpart.
        headers.headerParam(key, name, value);
        return pos;
    }

    /**
     * Reads a Token name and then an optional value: a 0x00 byte or the end of the buffer gives an
     * empty value, otherwise an Int is tried before Text. Returns offset when no token can be
     * read.
     */
    private int parseUntypedParameter(HTTPBuilderIF headers, String key, byte[] buf, int offset,
            int limit) {
        int pos = offset;
        if (pos >= limit)
            return pos;
        int newpos = token.parse(buf, pos, limit);
        if (newpos == pos)
            return pos; // no valid untyped parameter: return
        pos = newpos;
        String name = token.getVal();
        String value = "";
        // A 0x00 byte marks a parameter without a value; it is consumed in the else branch and the
        // value stays "".
        if (pos < limit && buf[pos] != 0x00) {
        	// try an integer value first
            newpos = integer.parse(buf, pos, limit);
            if (newpos > pos)
                value = String.valueOf(integer.getVal());
            else {
            	// otherwise a text value
                newpos = txt.parse(buf, pos, limit);
                if (newpos > pos)
                    value = txt.getVal();
            }
            // If neither codec consumed anything, newpos equals pos, so the position stays just
            // past the name and the value stays "".
            pos = newpos;
        } else if (pos < limit)
            pos++;
        headers.headerParam(key, name, value);
        return pos;
    }

    public static void main(String[] args) throws Exception {
    }
}
