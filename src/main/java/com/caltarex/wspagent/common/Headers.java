/*
 * Ordered list of name/value header pairs kept in two parallel arrays, with duplicates allowed. It
 * serialises in two wire forms: object serialisation through Externalizable, and a count followed
 * by UTF pairs through writeTo/readFrom. Each writer must be read back by its own reader. Both
 * readers append through addHeader, so reading into a non-empty instance adds to the existing
 * pairs.
 */
package com.caltarex.wspagent.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Headers implements Externalizable
{
    private String[] hNames;
    private String[] hValues;
    /**
     * Number of pairs in use; the array slots from size onward are unused.
     */
    private int size;
    
    public void addHeader(String name, String value)
    {
	// The arrays are allocated lazily on the first add, with room for 5 pairs.
	if (this.hNames == null) {
	    this.size = 0;
	    this.hNames = new String[5];
	    this.hValues = new String[5];
	}
	else {
	    // When full, both arrays grow by 5; for example, the 6th add grows them from 5 to 10
	    // slots.
	    if (this.size == this.hNames.length) {
		String[] newList = new String[this.hNames.length+5];
		System.arraycopy(this.hNames, 0, newList, 0, this.hNames.length);
		this.hNames = newList;

		newList = new String[this.hValues.length+5];
		System.arraycopy(this.hValues, 0, newList, 0, this.hValues.length);
		this.hValues = newList;
	    }
	}    

	this.hNames[this.size] = name;
	// The post-increment stores the value at the same index as the name, then advances size.
	this.hValues[this.size++] = value;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("[");
	for (int i = 0; i < size; i++) {
	    sb.append(hNames[i]);
	    sb.append("=");
	    sb.append(hValues[i]);
	    if (i < size-1) sb.append(",");
	}
	sb.append("]");
	return sb.toString();
    }

    public int size() { return this.size; }

    /**
     * The index is not checked against size: slots past size return null, and calling this before
     * any add throws NullPointerException.
     */
    public String getHeaderName(int i)
    {
	return this.hNames[i];
    }

    public String getHeaderValue(int i)
    {
	return this.hValues[i];
    }

    public void writeExternal(ObjectOutput out)
        throws IOException
    {
	out.writeInt(this.size);
	for (int i=0; i<this.size; i++) {
	    out.writeObject(this.hNames[i]);
	    out.writeObject(this.hValues[i]);
	}
    }

    public void writeTo(DataOutputStream out)
        throws IOException
    {
	out.writeInt(this.size);
	for (int i=0; i<this.size; i++) {
	    // writeUTF throws NullPointerException for a null name or value, so only non-null pairs
	    // can be written this way.
	    out.writeUTF(this.hNames[i]);
	    out.writeUTF(this.hValues[i]);
	}
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
	int size = in.readInt();
	for (int i=0; i<size; i++)
	    this.addHeader((String) in.readObject(), (String) in.readObject());
    }

    public void readFrom(DataInputStream in) throws IOException {
	int size = in.readInt();
	for (int i=0; i<size; i++)
	    this.addHeader(in.readUTF(), in.readUTF());
    }

    /**
     * Adds 7 pairs so that the growth step from 5 to 10 slots runs, then prints them in insertion
     * order.
     */
    public static void main(String[] argv) {
	Headers h = new Headers();
	h.addHeader("h1", "v1");
	h.addHeader("h2", "v2");
	h.addHeader("h3", "v3");
	h.addHeader("h4", "v4");
	h.addHeader("h5", "v5");
	h.addHeader("h6", "v6");
	h.addHeader("h7", "v7");

	for (int i = 0; i < h.size(); i++) {
	    System.out.println(h.getHeaderName(i) + ":" + h.getHeaderValue(i));
	}
    
    }	

}
