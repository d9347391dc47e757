package com.caltarex.wspagent.wbxml;

import alcatel.tess.hometop.gateways.proxylets.encoding.CharsetWrapper;
import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.sax.Driver;
import com.caltarex.wspagent.wbxml.impl.DefaultErrorHandler;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The <code>WBXMLEncoder</code> encodes XML documents into WBXML.
 */
public class WBXMLEncoder extends Driver implements EntityResolver {

	private static int BUFFER_SIZE = 16384;
	// deck size set to 16KB
	private static int MAX_DECK_SIZE = 16384;

	private InputSource xml; // the input xml
	private byte[] wbxml; // the output wbxml
	private byte[] wbxml_tmp = new byte[MAX_DECK_SIZE]; // temporary buffer for
	// processing
	private byte[] currentArray; // the array we're currently writing into
	private byte[] stringTableBytes = new byte[MAX_DECK_SIZE]; // the string
	// table
	// representation
	// (without
	// length)
	private Hashtable stringTableHash = new Hashtable(); // to check for
	// string's
	// existence
	private Hashtable stringOptimizationTable = new Hashtable(); // to keep
	// the
	// string
	// optimization
	// data
	private ArrayList stringOptimizationList = new ArrayList(100);
	private Hashtable metaHash;

	private int index; // the next write position in currentArray
	private int stringTableIndex; // the next write position in stringTableBytes
	private int charBufferIndex; // the next write position in charactersBuffer
	private int lastTagIndex = -1; // the last tag index in wbxml buffer

	private int code_page_tag;
	private int code_page_attribute;

	private boolean hasContent; // has characters set in the element
	private boolean getMeta;
	private boolean sizeOverflow;
	private boolean literalId; // public identifier specified as a string
	// element

	private char[] charactersBuffer = new char[BUFFER_SIZE];

	private ErrorHandler errorHandler;

	private WBXMLEnv wbxmlEnv;
	private WBXMLEnv defaultWbxmlEnv;
	private boolean loadEnv = true; // get the wbxmlEnv from EntityResolver
	// interface?

	private WBXMLUtils.Charset charset;
	private boolean originalEncoding; // use the encoding read from the input
	private int version;

	private boolean defaultForua = false;

	/**
	 * Creates a new <code>WBXMLEncoder</code> with WBXML version 1 and UTF-8
	 * charset.
	 */
	public WBXMLEncoder() {
		setVersion(1);
		setCharset(WBXMLUtils.CHARSET_UTF_8);
		setErrorHandler(new DefaultErrorHandler());
		setEntityResolver(this);
	}

	/**
	 * Gets the WBXML version.
	 * 
	 * @return The WBXML version.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Sets the WBXML version.
	 * 
	 * @param version
	 *            The WBXML version.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Sets the WBXML encoding charset.
	 * 
	 * @param charset
	 *            The charset. If <code>null</code>, then a charset read from
	 *            the input is used (otherwise the UTF-8 charset is used).
	 */
	public void setCharset(WBXMLUtils.Charset charset) {
		originalEncoding = charset == null;
		this.charset = charset;
	}

	/**
	 * Gets the WBXML encoding charset.
	 * 
	 * @return The charset (<code>null</code> means "automatic" - a charset
	 *         read from the input is used).
	 */
	public WBXMLUtils.Charset getCharset() {
		// In automatic mode the field holds the charset of the last input, but null is reported.
		return originalEncoding ? null : charset;
	}

	/**
	 * Sets the error handler used by the encoder to process errors during
	 * encoding.
	 * 
	 * @param handler
	 *            The error handler.
	 */
	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler != null ? handler : new DefaultErrorHandler();
	}

	/**
	 * Sets the WBXML environment.
	 * 
	 * @param wbxmlEnv
	 *            The WBXML environment ( <code>null</code> means "automatic" -
	 *            the encoder will look for the proper environment according to
	 *            the DOCTYPE of the input).
	 */
	public void setWBXMLEnv(WBXMLEnv wbxmlEnv) {
		// Null switches back to DOCTYPE lookup and also drops the default environment.
		if (wbxmlEnv == null) {
			loadEnv = true;
			defaultWbxmlEnv = null;
		} else {
			this.wbxmlEnv = wbxmlEnv;
			loadEnv = false;
		}
	}

	/**
	 * Sets the default WBXML environment.
	 */
	public void setDefaultWBXMLEnv(WBXMLEnv defaultWBXMLEnv) {
		loadEnv = true;
		defaultWbxmlEnv = defaultWBXMLEnv;
	}

	public void setDefaultForua(boolean forua) {
		defaultForua = forua;
	}

	public boolean getDefaultForua() {
		return defaultForua;
	}

	/**
	 * Creates WBXML from file.
	 * 
	 * @param file
	 *            The file with XML contents.
	 * @return The WBXML data.
	 * @throws WBXMLException
	 *             If a WBXML encoding error occured.
	 * @throws IOException
	 *             If an I/O error occured.
	 */
	public byte[] encode(String file) throws WBXMLException, IOException {
		return encode(new File(file));
	}

	/**
	 * Creates WBXML from file.
	 * 
	 * @param file
	 *            The file with XML contents.
	 * @return The WBXML data.
	 * @throws WBXMLException
	 *             If a WBXML encoding error occured.
	 * @throws IOException
	 *             If an I/O error occured.
	 */
	public byte[] encode(File file) throws WBXMLException, IOException {
		xml = new InputSource(file.toURL().toString());
		// The parser reads the file itself, so no encoding is detected here and automatic mode
		// falls back to UTF-8.
		if (originalEncoding) // no charset read from the input here
			charset = WBXMLUtils.CHARSET_UTF_8;
		getMeta = false;
		metaHash = null;
		return encode();
	}

	/**
	 * Creates WBXML from an array of bytes.
	 * 
	 * @param xml
	 *            The XML contents in an array of bytes.
	 * @return The WBXML data.
	 * @throws WBXMLException
	 *             If a WBXML encoding error occured.
	 */
	public byte[] encode(byte[] xml) throws WBXMLException {
		return encode(xml, 0, xml.length, null, null);
	}

	/**
	 * Creates WBXML from an array of bytes.
	 * 
	 * @param xml
	 *            The XML contents in an array of bytes.
	 * @param offset
	 *            The start of the data we're going to read.
	 * @param length
	 *            The length of the data in xml.
	 * @param charset
	 *            The charset name (the set that will be assumed in the absence
	 *            of a header).
	 * @param metaHash
	 *            Receives the meta http-equiv values, or <code>null</code>.
	 * @return The WBXML data.
	 * @throws WBXMLException
	 *             If a WBXML encoding error occured.
	 */
	public byte[] encode(byte[] xml, int offset, int length, String charset,
			Hashtable metaHash) throws WBXMLException {
		this.xml = getInputSource(xml, offset, length, charset != null ? charset
				: "UTF-8");
		getMeta = metaHash != null;
		if (getMeta) {
			this.metaHash = metaHash;
		} else {
			this.metaHash = null;
		}
		return encode();
	}

	/**
	 * Parse errors go to the error handler. If the handler returns instead of throwing, the result
	 * is null unless endDocument already ran.
	 */
	private byte[] encode() throws WBXMLException {
		reset();
		try {
			parse(xml);
		} catch (SAXParseException ex) {
			errorHandler.saxError(ex);
		} catch (Exception ex) {
			errorHandler.internalError(ex);
		}
		return wbxml;
	}

	private void reset() {
		currentArray = null;
		wbxml = null;
		stringTableHash.clear();
		code_page_tag = code_page_attribute = 0;
		charBufferIndex = stringTableIndex = lastTagIndex = index = 0;
		hasContent = literalId = false;
		if (sizeOverflow) {
			wbxml_tmp = new byte[MAX_DECK_SIZE];
			stringTableBytes = new byte[MAX_DECK_SIZE];
			sizeOverflow = false;
		}

		// With a fixed environment whose public id is a literal, that id must be string table
		// entry 0, because setHeader writes index 0. The table was just cleared, so it lands
		// there.
		if (loadEnv) { // if new WBXML environment from DOCTYPE, it is set in
			// resolveEntity()

			wbxmlEnv = null;
		} else if (wbxmlEnv.publicKey == 1 && wbxmlEnv.publicId != null) {
			literalId = true;
			addToStringTable(wbxmlEnv.publicId);
		}

		stringOptimizationTable.clear();
		if (stringOptimizationList.size() > 100) {
			stringOptimizationList = new ArrayList(100);
		} else {
			stringOptimizationList.clear();
		}
	}

	private void setHeader() {
		add(version);
		if (literalId) { // public identifier is specified in a string table
			// element
			add((byte) 0); // public identifier with 0 value means that the
			// string table element follows
			add((byte) 0); // string table with 0 index means that it is the
			// first element in the table
		} else {
			add((long) wbxmlEnv.publicKey);
		}
		// The charset is written as its MIBenum, then the string table length, then the table
		// bytes.
		add((long) charset.getMIBEnum());
		add((long) stringTableIndex);
		if (stringTableIndex > 0) {
			add(stringTableBytes, 0, stringTableIndex);
		}
	}

	public long addToStringTable(String s) {
		Object obj = stringTableHash.get(s);
		if (obj != null) // the string exists in the table
		{
			return ((Integer) obj).intValue();
		}
		int ret = stringTableIndex;
		stringTableHash.put(s, new Integer(stringTableIndex));
		byte[] data = charset.getBytes(s);
		checkBuffer(stringTableBytes, stringTableIndex, data.length);
		System.arraycopy(data, 0, stringTableBytes, stringTableIndex,
				data.length);
		stringTableIndex += data.length;
		checkBuffer(stringTableBytes, stringTableIndex,
				charset.NULL_STRING.length);
		System.arraycopy(charset.NULL_STRING, 0, stringTableBytes,
				stringTableIndex, charset.NULL_STRING.length);
		stringTableIndex += charset.NULL_STRING.length;
		return ret;
	}

	/**
	 * Writes the tag value (code page if needed) directly into the wbxml
	 * array.
	 */
	private void setTag(String tag, int numOfAttrs) {
		// 0x80 marks attributes and 0x40 marks content. The content bit is set at first and
		// cleared in endElement if the element stays empty. The top byte of the identity holds the
		// code page.
		int mask = (numOfAttrs > 0) ? 0xc0 : 0x40;
		int value = wbxmlEnv.getTagIdentity(tag, code_page_tag);

		if (value != WBXMLEnv.LITERAL) {
			int codePage = value >> 24;
			if (code_page_tag != codePage) {
				code_page_tag = codePage;
				// add SWITCH_PAGE tag and index
				add((byte) 0x0);
				add((byte) code_page_tag);
			}
		}
		// Recorded before the tag byte is written so endElement and getLastTag can find that byte.
		lastTagIndex = index;
		add(mask | value);

		if (value == WBXMLEnv.LITERAL) {
			add(addToStringTable(tag));
		}
	}

	/**
	 * Writes an attribute and its value.
	 */
	private void setAttribute(String name, String value) {
		int attr = wbxmlEnv.getAttributeId(name, value, code_page_attribute);
		if (attr != WBXMLEnv.LITERAL) {
			int codePage = attr >> 24;
			if (code_page_attribute != codePage) {
				code_page_attribute = codePage;
				// add SWITCH_PAGE tag and index
				add((byte) 0x0);
				add((byte) code_page_attribute);
			}
		}

		add(attr);
		if (attr == WBXMLEnv.LITERAL) {
			add(addToStringTable(name));
		} else {
			// Bits 16-23 of the attribute token give how many leading value characters the token
			// already covers, so only the rest is encoded.
			int pLen = (attr >> 16) & 0x000000ff;
			if (pLen > 0) {
				value = value.substring(pLen);
			}
		}
		if (value.length() == 0) {
			return;
		}

		int val = wbxmlEnv.getAttributeValueId(value, code_page_attribute);
		if (val == -1) {
			wbxmlEnv.textHandler.processAttrValue(name, value, this);
		} else {
			add(val);
		}
	}

	private void unloadCharactersBuffer() {
		if (charBufferIndex == 0) {
			return;
		}
		// processPCDATA is called first so it runs even when hasContent is already true. The OR
		// keeps earlier content.
		hasContent = wbxmlEnv.textHandler.processPCDATA(charactersBuffer,
				charBufferIndex, this)
				|| hasContent;
		charBufferIndex = 0;
	}

	public void add(byte b) {
		checkBuffer(1);
		currentArray[index++] = b;
	}

	public void add(int i) {
		checkBuffer(1);
		currentArray[index++] = (byte) i;
	}

	/**
	 * Writes l as a WBXML multi-byte integer: 7 bits per byte, high-order group first, 0x80 set on
	 * every byte but the last. The recursion writes the higher groups and then marks the byte just
	 * written as continued. Example: 300 gives 300 >> 7 = 2 and 300 & 0x7f = 44, written as 0x82
	 * 0x2C.
	 */
	public void add(long l) {
		int i = (int) l;

		int next = i >> 7;
		int cur = i & 0x7f;
		if ((i > cur)) {
			add((long) next);
			currentArray[index - 1] |= 0x80;
		}
		checkBuffer(1);
		currentArray[index++] = (byte) cur;
	}

	public void add(byte[] b, int offset, int len) {
		checkBuffer(len);
		System.arraycopy(b, offset, currentArray, index, len);
		index += len;
	}

	public void add(String s, boolean terminate) {
		if (s == null) {
			return;
		}
		byte[] b = charset.getBytes(s);
		add(b, 0, b.length);
		if (terminate) {
			add(charset.NULL_STRING, 0, charset.NULL_STRING.length);
		}
	}

	public void addInlineString(String s) {
		add((byte) 3);
		add(s, true);
	}

	public void addTableString(String s) {
		add((byte) 0x83);
		add(addToStringTable(s));
	}

	/**
	 * First use of a string is written inline and its byte range recorded. A repeat is written as
	 * a table reference, and endDocument rewrites the first copy.
	 */
	public void addString(String s) {
		Object obj = stringOptimizationTable.get(s);
		if (obj == null) {
			OptimizedString os = new OptimizedString(s);
			os.index1 = index;
			addInlineString(s);
			os.index2 = index;
			stringOptimizationTable.put(s, os);
			stringOptimizationList.add(os);
		} else {
			OptimizedString os = (OptimizedString) obj;
			if (os.tableIndex == -1) {
				os.tableIndex = addToStringTable(s);
			}
			add((byte) 0x83);
			add(os.tableIndex);
		}
	}

	private static class OptimizedString {
		String s;
		int index1;
		int index2;
		long tableIndex = -1;

		private OptimizedString(String s) {
			this.s = s;
		}
	}

	public int getLastTag() {
		// Strips the attribute and content bits, leaving the tag code.
		return lastTagIndex == -1 ? -1 : currentArray[lastTagIndex] & 0x3f;
	}

	public int getTagCodePage() {
		return code_page_tag;
	}

	public int getAttributeCodePage() {
		return code_page_attribute;
	}

	private void checkBuffer(int delta) {
		checkBuffer(currentArray, index, delta);
	}

	/**
	 * Grows by BUFFER_SIZE steps, recursing until delta bytes fit. The index parameter hides the
	 * field. Only currentArray and stringTableBytes are replaced; sizeOverflow makes reset() start
	 * again from default-size buffers.
	 */
	private void checkBuffer(byte[] array, int index, int delta) {
		if ((array.length - index) < delta) {
			byte[] tmp = new byte[array.length + BUFFER_SIZE];
			System.arraycopy(array, 0, tmp, 0, array.length);
			if (array == currentArray) {
				currentArray = tmp;
				checkBuffer(currentArray, index, delta);
			} else if (array == stringTableBytes) {
				stringTableBytes = tmp;
				checkBuffer(stringTableBytes, index, delta);
			}
			sizeOverflow = true;
		}
	}

	/**
	 * Number of bytes add(long) uses for value: 127 gives 1, 128 gives 2, 16383 gives 2, 16384
	 * gives 3.
	 */
	private int getLength(int value) {
		int res = 1;
		for (int i = 0x7f; value > i; i = i << 7 | 0x7f) {
			res++;
		}
		return res;
	}

	// >>> parser callbacks
	public void startElement(StartElementEvent event) throws SAXException,
			WBXMLException {
		if (wbxmlEnv == null) {
			if (defaultWbxmlEnv == null) {
				throw new WBXMLException(null, WBXMLEncodingProxyletException.UNKNOWN_PUBLIC_ID);
			}
			wbxmlEnv = defaultWbxmlEnv;

			// No DOCTYPE was resolved, so the default environment applies. This runs on the first
			// element, before anything else enters the string table, so the public id gets index
			// 0.
			if (wbxmlEnv.publicKey == 1 && wbxmlEnv.publicId != null) {
				literalId = true;
				addToStringTable(wbxmlEnv.publicId);
			}
		}
		unloadCharactersBuffer();
		hasContent = false;

		String tagName = event.getName();
		int numOfAttrs = event.getAttributeCount();
		setTag(tagName, numOfAttrs);
		for (int i = 0; i < numOfAttrs; i++) {
			setAttribute(event.getAttributeName(i), event.getAttributeValue(i));
		}

		if (numOfAttrs > 0) {
			add((byte) 0x1);
		}

		// Meta values are collected only until the first card element. forua falls back to
		// defaultForua when the attribute is absent.
		if (getMeta) {
			if ("meta".equalsIgnoreCase(tagName)) {
				String name = null;
				String content = null;
				boolean forua = defaultForua;
				for (int i = 0; i < numOfAttrs; i++) {
					String attr = event.getAttributeName(i);
					if ("http-equiv".equalsIgnoreCase(attr)) {
						name = WBXMLUtils.toASCIILowerCase(event.getAttributeValue(i));
					} else if ("content".equalsIgnoreCase(attr)) {
						content = event.getAttributeValue(i);
					} else if ("forua".equalsIgnoreCase(attr)) {
						forua = "true".equalsIgnoreCase(event.getAttributeValue(i));
					}
				}
				if (forua && name != null && content != null) {
					metaHash.put(name, content);
				}
			} else if ("card".equalsIgnoreCase(tagName)) {
				getMeta = false;
				metaHash = null;
			}
		}
	}

	public void endElement(EndElementEvent event) throws SAXException {
		unloadCharactersBuffer();
		if (!hasContent) {
			// No text or child elements: clears the content bit (0x40) set in setTag.
			currentArray[lastTagIndex] &= 0xbf;
		} else {
			add((byte) 0x1);
		}
		// The closed element counts as content of its parent.
		hasContent = true;
		lastTagIndex = -1;
	}

	public void characterData(CharacterDataEvent event) {
		// Text from consecutive events is collected and handed over in one piece at the next tag
		// boundary. The buffer grows to twice the needed size.
		if (charBufferIndex + event.getLength() > charactersBuffer.length)
			charactersBuffer = java.util.Arrays.copyOf(charactersBuffer, 2 * (charBufferIndex + event.getLength()));
		int res = event.copyChars(charactersBuffer, charBufferIndex);
		charBufferIndex += res;
	}

	public void startDocument() throws SAXException {
		index = 0;
		currentArray = wbxml_tmp;
	}

	/**
	 * The header goes in front of the body and is written last because the string table is only
	 * complete here. size counts the length of the string table length field, 1 version byte, the
	 * public id (2 bytes for the 0 marker plus table index 0), the charset field and the table
	 * bytes.
	 */
	public void endDocument() throws SAXException {
		int size = getLength(stringTableIndex) + 1
				+ (literalId ? 2 : getLength(wbxmlEnv.publicKey))
				+ getLength(charset.getMIBEnum()) + stringTableIndex;

		int optIndex = 0;
		int correction = 0;
		// Strings that were used again got a table index, so their first inline copy is replaced
		// by 0x83 plus that index. Entries are in ascending body order, so correction (the total
		// shift from earlier rewrites) gives each current position. Example: "abc" inline in UTF-8
		// is 5 bytes; as 0x83 0x00 it is 2, so delta is -3.
		while (optIndex < stringOptimizationList.size()) {
			OptimizedString os = (OptimizedString) stringOptimizationList.get(optIndex);
			if (os.tableIndex != -1) {
				os.index1 += correction;
				os.index2 += correction;
				int curLen = os.index2 - os.index1;
				int newLen = 1 + getLength((int) os.tableIndex);
				int delta = newLen - curLen;
				checkBuffer(delta);
				// Moves the rest of the body to just after the shorter reference before writing
				// it; index is saved and restored around the write.
				System.arraycopy(currentArray, os.index2, currentArray,
						os.index1 + newLen, index - os.index2);
				correction += delta;
				index += delta;
				int tmpIndex = index;
				index = os.index1;
				currentArray[index++] = (byte) 0x83;
				add(os.tableIndex);
				index = tmpIndex;
			}
			optIndex++;
		}

		wbxml = new byte[size + index];
		System.arraycopy(currentArray, 0, wbxml, size, index);
		index = 0;
		currentArray = wbxml;

		setHeader();
	}

	// >>> EntityResolver
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException {
		if (loadEnv) {
			wbxmlEnv = WBXMLEnvBroker.getByPublicId(publicId);
			if (wbxmlEnv == null) {
				wbxmlEnv = defaultWbxmlEnv;
				if (wbxmlEnv == null) {
					throw new WBXMLException(publicId, WBXMLEncodingProxyletException.UNKNOWN_PUBLIC_ID);
				}
			}

			// Runs before the root element, so the literal public id becomes string table index 0.
			if (wbxmlEnv.publicKey == 1 && wbxmlEnv.publicId != null) {
				literalId = true;
				addToStringTable(wbxmlEnv.publicId);
			}
		}

		if (wbxmlEnv.dtd == null) {
			return new InputSource();
		}
		return new InputSource(new ByteArrayInputStream(wbxmlEnv.dtd));
	}

	/**
	 * Creates an input source for the parser.
	 * 
	 * @param buf
	 *            The buffer holding the XML data.
	 * @param offset
	 *            The start of the data in buf.
	 * @param len
	 *            The length of the data in buf.
	 * @param charset
	 *            The charset name assumed in the absence of a header.
	 * @return InputSource
	 */
	public InputSource getInputSource(byte[] buf, int offset, int len,
			String charset) throws WBXMLException {

		// Inputs shorter than 5 bytes are rejected before any byte probing.
		if (len < 5) {
			throw new WBXMLException("Empty document", WBXMLEncodingProxyletException.INVALID_XML);
		}

		// check for BOM on UNICODE
		String encoding = "";
		InputSource is = null;
		int i = offset;
		WBXMLUtils.Charset cs = null;
		boolean useInputStream = false;

		// The first two bytes may be a UTF-16 byte order mark: FEFF is big-endian, FFFE
		// little-endian. The mark is skipped before the data is passed on.
		int firstTag = ((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff);

		switch (firstTag) {
			case 0xFEFF : // UTF-16, big-endian
				encoding = "UTF-16BE";
				cs = WBXMLUtils.CHARSET_UTF_16BE;
				useInputStream = true;
				i += 2; // past the byte order mark
				break;
			case 0xFFFE : // utf-16,little-endian
				encoding = "UTF-16LE";
				cs = WBXMLUtils.CHARSET_UTF_16LE;
				useInputStream = true;
				i += 2; // past the byte order mark
				break;
			default : // other encoding than UTF-16, try to get it from the <?xml.. tag
				try {
					// Bytes before the first START_TAG and any leading comments are skipped.
					// Running past the end of buf is reported as an empty document.
					while (buf[i] != WBXMLUtils.START_TAG)
						i++;
				} catch (ArrayIndexOutOfBoundsException ex) {
					throw new WBXMLException("Empty document", WBXMLEncodingProxyletException.INVALID_XML);
				}

				try {
					// >>> Skip comments
					while (buf[i + 1] == WBXMLUtils.EXCL && buf[i + 2] == WBXMLUtils.HYPHEN
							&& buf[i + 3] == WBXMLUtils.HYPHEN) {
						i += 4;
						while (buf[i] != WBXMLUtils.HYPHEN || buf[i + 1] != WBXMLUtils.HYPHEN
								|| buf[i + 2] != WBXMLUtils.END_TAG)
							i++;
						i += 3;
						while (buf[i] != WBXMLUtils.START_TAG)
							i++;
					}
					// <<< Skip comments
				} catch (ArrayIndexOutOfBoundsException ex) {
					throw new WBXMLException("Empty document", WBXMLEncodingProxyletException.INVALID_XML);
				}

				try {
					if (buf[i + 1] == WBXMLUtils.Q_MARK && buf[i + 2] == WBXMLUtils.X
							&& buf[i + 3] == WBXMLUtils.M && buf[i + 4] == WBXMLUtils.L) {

						i = i + 5;
						int count = 0;
						boolean name = false;
						int indexStart = 0, indexEnd = 0;
						// Once a WBXMLUtils.G byte has been seen, the first and second quote bytes
						// bound the encoding name. If none is seen, the given charset is used. i
						// ends past the declaration, so the parser never sees it.
						while (buf[i] != WBXMLUtils.END_TAG) {
							name = ((name == false) && (buf[i] != WBXMLUtils.G)) ? false : true;
							if (name == false) {
								i++;
								continue;
							}
							if (buf[i] == WBXMLUtils.S_QUOTE || buf[i] == WBXMLUtils.D_QUOTE) {
								if (++count == 1) {
									indexStart = i + 1;
								} else if (count == 2) {
									indexEnd = i;
								}
							}
							i++;
						}
						i++; // '>'
						encoding = (name == false) ? charset : new String(buf, indexStart,
								indexEnd - indexStart);
					} else {
						encoding = charset;
					}
				} catch (ArrayIndexOutOfBoundsException ex) {
					throw new WBXMLException("Invalid XML document", WBXMLEncodingProxyletException.INVALID_XML);
				}
				cs = WBXMLUtils.getCharset(encoding);
				if (cs != null) { // the charset is found
					// ISO-8859-1, UTF-8 and US-ASCII bytes go to the parser with the encoding set.
					// Other known charsets are decoded to chars here.
					useInputStream = (cs == WBXMLUtils.CHARSET_ISO_8859_1
							|| cs == WBXMLUtils.CHARSET_UTF_8 || cs == WBXMLUtils.CHARSET_US_ASCII);
				} else { // unsupported charset - try the CharsetWrapper converter
					// Charsets that WBXMLUtils does not know are decoded by CharsetWrapper. This
					// returns early, so this.charset is not updated in automatic mode.
					char[] chars = CharsetWrapper.getChars(encoding, buf, i, len
							- i + offset);
					if (chars != null) {
						return new InputSource(new CharArrayReader(chars));
					} else {
						throw new WBXMLException(encoding, WBXMLEncodingProxyletException.UNSUPPORTED_ENCODING);
					}
				}
				break;
		}
		if (originalEncoding) { // the charset read from the input, with or without a byte order mark
			this.charset = cs;
		}

		if (useInputStream) {
			is = new InputSource(new ByteArrayInputStream(buf, i, len - i + offset));
			is.setEncoding(cs.getName());
		} else {
			char[] chars = cs.getChars(buf, i, len - i + offset);
			is = new InputSource(new CharArrayReader(chars));
		}
		return is;
	}
	// <<< EntityResolver
}
