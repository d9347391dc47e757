/*
 * Encodes WML character data and attribute values into a WBXML encoder and decodes them back into
 * text. On the encoding side, processPCDATA trims and normalizes text and processAttrValue
 * normalizes attribute values. Both pass the result to process, which recursively splits the
 * string at non-breaking spaces, soft hyphens and $ references: plain runs go out through write,
 * and each variable goes out as a mode byte plus a string-table index. On the decoding side,
 * variable turns those mode bytes back into $(name:e), $(name:u) or $(name:n), and plain text has
 * each $ doubled.
 */
package com.caltarex.wspagent.wbxml.impl;

import com.caltarex.wspagent.wbxml.WBXMLDecoder;
import com.caltarex.wspagent.wbxml.WBXMLEncoder;
import com.caltarex.wspagent.wbxml.WBXMLUtils;

import java.io.IOException;
import java.util.HashMap;

public class WMLTextHandler extends DefaultTextHandler {

	public static final String ESCAPE = "escape";
	public static final String NOESC = "noesc";
	public static final String UNESC = "unesc";

	private static final String DUMMY = "dummy";

	/**
	 * Only key presence is consulted. Listed attribute names are encoded with mode -128 and may
	 * get a trailing slash.
	 */
	public static HashMap hrefAttributes = new HashMap(7, 0.99f);
	static {
		hrefAttributes.put("onenterforward", DUMMY);
		hrefAttributes.put("onenterbackward", DUMMY);
		hrefAttributes.put("ontimer", DUMMY);

		hrefAttributes.put("href", DUMMY);
		hrefAttributes.put("onpick", DUMMY);
		hrefAttributes.put("src", DUMMY);
	}

	private static final char NBSP = 160; // non-breaking space
	private static final char SHY = 173; // soft hyphen
	private static final char[] specialChars = { NBSP, SHY };
	private static final String NAME = "name";
	private static final int SETVAR = 0x3e;

	/**
	 * Uses only the first i characters and overwrites control characters in place. Example: " a\tb
	 * " with i=5 gives first=1 and last=3, and encodes "a b".
	 */
	public boolean processPCDATA(char[] pcdata, int i, WBXMLEncoder encoder) {
		int first = 0;
		int last = i - 1;
		int counter = 0;
		while (counter < i && pcdata[counter] <= ' ') { // skip leading white
														// space
			++counter;
			++first;
		}
		counter = i - 1;
		while (counter >= first && pcdata[counter] <= ' ') { // skip trailing
																// white space
			--counter;
			--last;
		}

		if (first > last) {
			// only whitespace: nothing to encode
			return false;
		}

		// Turns last into an exclusive end for both the loop and the substring length.
		last++;

		// remaining non-printable characters become spaces
		for (i = first; i < last; i++) {
			if (pcdata[i] < ' ')
				pcdata[i] = ' ';
		}

		String encoded = new String(pcdata, first, last - first);
		process(encoded, encoder, -126);
		return true;
	}

	public void processAttrValue(String attr, String value,
			WBXMLEncoder encoder) {
		// stripping white space in value
		value = value.trim();

		attr = WBXMLUtils.toASCIILowerCase(attr);

		// A value ending in .net with no '/', '?' or '#' gets '/' appended.
		if (hrefAttributes.containsKey(attr)) {
			// add a trailing slash to these attributes if the value
			// contains no slash, hash or question mark, and ends with
			// a DNS portion (.com/.net/.org/.edu)
			if (value.indexOf('/') == -1 && value.indexOf('?') == -1
					&& value.indexOf('#') == -1) {
				if (value.endsWith(".com") || value.endsWith(".net")
						|| value.endsWith(".org") || value.endsWith(".edu")) {
					value += '/';
				}
			}
			process(value, encoder, -128);
		}
		else {
			// Under the SETVAR tag, a name attribute must itself be a valid variable name, or
			// checkVariableName throws.
			if ((encoder.getLastTag() == SETVAR) && NAME.equals(attr)) {
				checkVariableName(value);
			}
			process(value, encoder, -126);
		}
	}

	/**
	 * Encodes a String representing a text with variables.
	 */
	private void process(String val, WBXMLEncoder encoder, int strMode) {
		// 1. special characters
		//
		for (int j = 0; j < specialChars.length; j++) {
			// Each call splits at only one special character, in array order. Recursion on the
			// text before and after it handles the rest.
			int p = val.indexOf(specialChars[j]);
			if (p != -1) {
				if (p != 0)
					process(val.substring(0, p), encoder, strMode);
				// Marker byte 2 is followed by the character code written as a long.
				encoder.add((byte) 2);
				encoder.add((long) specialChars[j]);
				if (p + 1 < val.length())
					process(val.substring(p + 1), encoder, strMode);
				return;
			}
		}

		int dollarIndex = val.indexOf('$');
		if (dollarIndex == -1) {
			// 3. no variable at all
			//
			write(val, encoder);
			return;
		}

		// offset of token with 'dollarIndex' char
		int offset = dollarIndex;
		// for EXT_TO other than '$'
		char token = ' ';
		int l = val.length();

		// For a lone trailing $, token stays ' ', so the last branch rejects the name " ".
		if (++dollarIndex < l)
			token = val.charAt(dollarIndex);

		if (token == '(') {
			// 2. variable, such as : $(n) , $(var) $(n:e) $(foo:u) $(name:n)
			//
			if (offset > 0) {
				write(val.substring(0, offset), encoder);
			}
			// With no closing ')', end is -1 and substring throws.
			int end = val.indexOf(')', dollarIndex + 1);
			String str = val.substring(dollarIndex + 1, end);
			int colon = str.indexOf(':');
			if (colon != -1) {
				// Example: "$(foo:U)" yields the escape "u", byte -127 and name "foo".
				String escape = str.substring(colon + 1).toLowerCase();
				str = str.substring(0, colon);
				if (escape.charAt(0) == 'e')
					encoder.add((byte) -128);
				else if (escape.charAt(0) == 'u')
					encoder.add((byte) -127);
				else if (escape.charAt(0) == 'n')
					encoder.add((byte) -126);
				else
					encoder.add(strMode);
			}
			else {
				encoder.add(strMode);
			}
			checkVariableName(str);
			// The index returned by the string table follows the mode byte.
			encoder.add(encoder.addToStringTable(str));
			if (end + 1 != l) {
				process(val.substring(end + 1), encoder, strMode);
			}
		}
		else if (token == '$') {
			// 3. $$ representing a $
			//
			write(val.substring(0, dollarIndex), encoder);
			if (dollarIndex + 1 != l) {
				process(val.substring(dollarIndex + 1), encoder, strMode);
			}
		}
		else {
			// 4. variable, such as : $n , $var
			//
			if (offset > 0) {
				write(val.substring(0, offset), encoder);
			}
			String str = String.valueOf(token);
			checkVariableName(str);
			// The name grows while characters are letters, digits or '_'. Example: "$ab-c" takes
			// "ab" and continues with "-c".
			for (int i = dollarIndex + 1; i < l && validChar(val.charAt(i)); i++)
				str += val.charAt(i);
			encoder.add(strMode);
			encoder.add(encoder.addToStringTable(str));
			if (!(dollarIndex + str.length() == l)) {
				process(val.substring(dollarIndex + str.length()), encoder,
						strMode);
			}
		}
	}

	private void write(String str, WBXMLEncoder encoder) {
		encoder.addString(str);
	}

	private boolean validChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| (c >= '0' && c <= '9') || c == '_';
	}

	private boolean validStartChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c == '_');
	}

	/**
	 * A valid name is non-empty, starts with a letter or '_', and continues with letters, digits
	 * or '_'. Anything else throws RuntimeException.
	 */
	private void checkVariableName(String name) {
		int l = name.length();
		boolean nameOk = (l > 0);
		if (nameOk) {
			nameOk = validStartChar(name.charAt(0));
			if (nameOk) {
				int i = 1;
				while (i < l && (nameOk = validChar(name.charAt(i))))
					i++;
			}
		}
		if (!nameOk)
			throw new RuntimeException("Invalid variable name : " + name);
	}

	// decoding
	public void decode_EXT_PCDATA(byte b, WBXMLDecoder decoder)
			throws IOException {

		String s = null;
		// With the high bit set, the name comes from the string table by index; otherwise it is
		// read inline.
		if ((b & 0x80) == 0x80) {
			s = decoder.readTableString(decoder.readInt());
		}
		else {
			s = decoder.readInlineString();
		}

		s = variable(b, s);

		// The rebuilt text is recorded on the decoder and also passed to its handler as
		// characters.
		decoder.add(s);
		decoder.decoderHandler.characters(s);
	}

	public void decode_STR_PCDATA(String s, WBXMLDecoder decoder) {
		// Doubling keeps literal $ from being read as a variable, matching the $$ case in process.
		s = WBXMLUtils.replace(s, "$", "$$");
		decoder.add(s);
		decoder.decoderHandler.characters(s);
	}

	public String decode_EXT_AttrValue(byte b, WBXMLDecoder decoder)
			throws IOException {

		String s = null;
		if ((b & 0x80) == 0x80) {
			s = decoder.readTableString(decoder.readInt());
		}
		else {
			s = decoder.readInlineString();
		}

		return variable(b, s);
	}

	/**
	 * -128 or 0x40 gives :e, -127 or 0x41 gives :u, and -126 or 0x42 gives :n. Any other byte
	 * returns s unchanged. Example: 0x41 with "x" gives "$(x:u)".
	 */
	private String variable(byte b, String s) {
		if (b == -128 || b == 0x40) {
			s = "$(" + s + ":e)";
		}
		if (b == -127 || b == 0x41) {
			s = "$(" + s + ":u)";
		}
		if (b == -126 || b == 0x42) {
			s = "$(" + s + ":n)";
		}
		return s;
	}
}
