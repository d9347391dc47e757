/*
 * Converts quality values from 0 to 1 to and from WSP bytes through UintVar; main prints the
 * result of parsing a two-byte sample.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

class QValue extends Syntax {

	private UintVar uintvar;
	private float val;

	QValue() {
		uintvar = new UintVar();
	}

	/**
	 * Up to two decimals are written as val*100+1 in one byte, so "0.5" gives 51; longer values as
	 * 100+val*1000 through UintVar, so "0.125" gives 225.
	 */
	protected void build(Bytes dest, String value) {
		float val = 0;
		int pos = value.indexOf(".");
		int decimal = 0;
		if (pos != -1)
			decimal = value.substring(pos + 1).length();
		try {
			val = new Float(value).floatValue();
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("cannot decode quality value:" + value);
		}
		if (val < 0 || val > 1)
			throw new IllegalArgumentException("cannot decode quality value:" + value);
		if (decimal <= 2)
			dest.addByte((byte) (val * 100 + 1));
		else
			uintvar.build(dest, (int) (100 + val * 1000));
	}

	/**
	 * The byte count tells the forms apart: one gives (v-1)/100, two give (v-100)/1000, more
	 * throw. When nothing is consumed, val keeps its previous value.
	 */
	int parse(byte[] buf, int offset, int limit) throws IllegalArgumentException {
		int pos = offset;
		int newpos = uintvar.parse(buf, pos, limit);
		if (newpos > pos) {
			if (newpos - pos > 2)
				throw new IllegalArgumentException("bad QValue at offset " + pos);
			if (newpos - pos == 1)
				val = (uintvar.getVal() - 1) / 100f;
			else
				val = (uintvar.getVal() - 100) / 1000f;
		}
		return newpos;
	}

	float getVal() {
		return val;
	}

	public static void main(String[] args) throws Exception {
		QValue q = new QValue();
		byte[] buf = new byte[] { (byte) 0x83, (byte) 0x31 };
		System.out.println("offset=" + q.parse(buf, 0, buf.length));
		System.out.println("val=" + q.getVal());
	}
}
