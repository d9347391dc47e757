/*
 * Maps the Encoding-Version header between three forms: the text "1.1" to "1.5", the encoded bytes
 * 0x91 to 0x95, and the builder's index 0 to 4. parse and parseValueEncoded turn text or an
 * encoded byte into the index, and the two static methods turn an index back into a byte or text.
 * Unknown values are logged at level 3 when that level is enabled and are otherwise ignored,
 * without setting any version.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;

public class EncodingVersion extends Header
{
	/**
	 * Each encoded byte is 0x90 plus the minor number, so 1.3 is 0x93.
	 */
	public static final int ENCODING_VERSION_11 = 0x91;
	public static final int ENCODING_VERSION_12 = 0x92;
	public static final int ENCODING_VERSION_13 = 0x93;
	public static final int ENCODING_VERSION_14 = 0x94;
	public static final int ENCODING_VERSION_15 = 0x95;

	EncodingVersion(Parameter pp, String s)
	{
		super(pp, s);
	}

	public void parse(HTTPBuilderIF builder, String hdrValue)
	{
		if ("1.3".equals(hdrValue))
			builder.encodingVersion(2);
		else if ("1.4".equals(hdrValue))
			builder.encodingVersion(3);
		else if ("1.5".equals(hdrValue))
			builder.encodingVersion(4);
		else if ("1.2".equals(hdrValue))
			builder.encodingVersion(1);
		else if ("1.1".equals(hdrValue))
			builder.encodingVersion(0);
		else if (Logger.isEnabled(3))
			Logger.log(this, 3, "Unknown encoding version: " + hdrValue);
	}

	protected void parseValueEncoded(int v)
	{
		switch (v) {
			case ENCODING_VERSION_11:
				builder.encodingVersion(0);
				break;
			case ENCODING_VERSION_12:
				builder.encodingVersion(1);
				break;
			case ENCODING_VERSION_13:
				builder.encodingVersion(2);
				break;
			case ENCODING_VERSION_14:
				builder.encodingVersion(3);
				break;
			case ENCODING_VERSION_15:
				builder.encodingVersion(4);
				break;
			default:
				if (Logger.isEnabled(3))
					Logger.log(this, 3, "Unknown encoding version: " + v);
				break;
		}
	}

	/**
	 * Reverses parseValueEncoded, so index 2 gives 0x93, and any index outside 0 to 4 gives -1.
	 */
	public static final int getEncodingVersionAsWSP(int version)
	{
		switch (version) {
			case 0:
				return ENCODING_VERSION_11;
			case 1:
				return ENCODING_VERSION_12;
			case 2:
				return ENCODING_VERSION_13;
			case 3:
				return ENCODING_VERSION_14;
			case 4:
				return ENCODING_VERSION_15;
			default:
				return -1;
		}
	}

	/**
	 * Reverses parse, so index 4 gives "1.5", and any index outside 0 to 4 gives null, which
	 * callers must check.
	 */
	public static final String getEncodingVersionAsString(int version)
	{
		switch (version) {
			case 0:
				return "1.1";
			case 1:
				return "1.2";
			case 2:
				return "1.3";
			case 3:
				return "1.4";
			case 4:
				return "1.5";
			default:
				return null;
		}
	}
}
