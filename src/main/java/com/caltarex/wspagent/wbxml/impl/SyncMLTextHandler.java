/*
 * Encodes and decodes the text content of WBXML elements for SyncML. When the last tag written is
 * DATA (0xf), character data becomes an opaque block: the token 0xc3, then a length, then the
 * bytes in the encoder's charset, with each "\n" turned into "\r\n". Other text goes to the
 * default handler. On decoding opaque data, a first byte above 0x2 means plain text in the
 * document charset. Any other first byte means the block is a nested WBXML document, which the
 * shared local decoder turns back into markup.
 */
package com.caltarex.wspagent.wbxml.impl;

import com.caltarex.wspagent.wbxml.WBXMLDecoder;
import com.caltarex.wspagent.wbxml.WBXMLEncoder;
import com.caltarex.wspagent.wbxml.WBXMLException;
import com.caltarex.wspagent.wbxml.WBXMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SyncMLTextHandler extends DefaultTextHandler {

	/**
	 * Shared by every call on this handler; decodeWBXML synchronizes on it so only one nested
	 * document is decoded at a time.
	 */
	private WBXMLDecoder localDecoder = new WBXMLDecoder();
	private static int DATA = 0xf;

	public SyncMLTextHandler() {
		// Nested documents are decoded without an XML prolog so their markup can be spliced inline
		// into the outer output.
		localDecoder.addProlog(false);
	}

	public boolean processPCDATA(char[] pcdata, int i, WBXMLEncoder encoder) {
		if (encoder.getLastTag() == DATA) {
			encoder.add((byte) 0xc3);
			String data = new String(pcdata, 0, i);
			data = WBXMLUtils.replace(data, "\n", "\r\n");
			byte[] encodedData = encoder.getCharset().getBytes(data);
			// The length counts encoded bytes, not chars: "a\nb" becomes "a\r\nb", which is 4
			// bytes in a one-byte charset.
			encoder.add((long) encodedData.length);
			encoder.add(encodedData, 0, encodedData.length);
			return true;
		}
		return super.processPCDATA(pcdata, i, encoder);
	}

	public void decode_OPAQUE_PCDATA(WBXMLDecoder decoder) throws IOException {
		int c;
		int i = 0;
		int len = decoder.readInt();

		// A zero-length block returns without adding anything to the output.
		if (len == 0)
			return;
		if (len < 0)
			throw new IOException("Invalid opaque data length: " + len);

		// method A : fast, non XML
		int b = decoder.readByte() & 0xff;
		// The first byte has already been read, so it counts toward len in both branches.
		if (b > 0x2) {
			ByteArrayOutputStream chars = new ByteArrayOutputStream();
			chars.write(b);
			i++;

			while (i < len) {
				chars.write(decoder.readByte());
				i++;
			}

			// the text in the document's charset
			String s = decoder.getDocumentCharset().getString(chars.toByteArray(), 0, chars.size());
			decoder.add(s);
			decoder.decoderHandler.characters(s);
			return;
		}
		// method B : slower, only XML
		else {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(b);
			i++;

			while (i < len) {
				c = decoder.readByte() & 0xff;
				bytes.write(c);
				i++;

			}
			// The nested markup is added to the output but, unlike the text branch, is not passed
			// to the decoder handler's characters callback.
			decoder.add(decodeWBXML(bytes.toByteArray()));
		}
	}

	private String decodeWBXML(byte[] bytes) throws IOException {
		String s = null;
		synchronized (localDecoder) {
			try {
				s = localDecoder.decodeToString(
						new ByteArrayInputStream(bytes, 0, bytes.length))
						.toString();
			} catch (WBXMLException e) {
				throw new IOException(e.getMessage());
			}
		}
		return s;
	}
}
