/*
 * Abstract base for protocol primitives that identify themselves by an int code and are encoded to
 * and decoded from data streams. Recycling resets the code to 0. Subclasses get helpers for
 * zero-terminated strings and fixed-length strings, with one byte per char.
 */
package com.caltarex.wspagent.common;

import alcatel.tess.hometop.gateways.utils.Recyclable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Primitive implements Recyclable
{
    protected int code;

    public int getCode() { return this.code; }

    public abstract void encode(DataOutputStream stream) throws Exception;

    public abstract void decode(DataInputStream stream, int len) throws Exception;

    public void release() {}

    public void recycled() {
	this.code = 0;
    }

    public boolean isValid() {
	return true;
    }

   /**
    * Each byte becomes the char with the same value, so only 8-bit text round-trips.
    */
   protected String getString(DataInputStream in)
        throws IOException
    {
	StringBuffer sb = new StringBuffer();
	int index = 0;
	int c;

	// read up to the terminating zero byte or end of stream
	while ((c = in.read()) != -1 && (c&0xff) != 0)
	    sb.append((char) c);

	return sb.toString();
    }

    protected String getString(DataInputStream in, int count)
        throws IOException
    {
	StringBuffer sb = new StringBuffer();

	// No end-of-stream check: at end of stream read() returns -1, which is appended as char
	// 0xFFFF.
	for (int i=0; i<count; i++)
	    sb.append((char) in.read());

	return sb.toString();
    }

   protected void putString(DataOutputStream out, String label)
        throws IOException
    {
	// write(int) keeps only the low 8 bits of each char, and the trailing zero is the terminator
	// that getString(in) stops on.
	for (int i=0; i<label.length(); i++)
	    out.write(label.charAt(i));
	out.write(0);
    }

}
