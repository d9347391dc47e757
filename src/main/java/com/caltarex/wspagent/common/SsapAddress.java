/*
 * Parses and holds an address of the form "a.b.c.d:port:type". It gives access to the dotted
 * bearer address, the address packed into an int, the port and the bearer type. The string
 * constructor checks each part in order and throws AddressException with the matching reason code.
 * The int constructor rebuilds the same fields from a packed address.
 */
package com.caltarex.wspagent.common;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SsapAddress
{
    // Well known Port numbers
    public static final int PORT_CLNSSESSION  = 9200;
    public static final int PORT_SESSION      = 9201;
    public static final int PORT_SECURECLNSSESSION = 9202;
    public static final int PORT_SECURESESSION = 9203;
    public static final int PORT_VCARD        = 9204;
    public static final int PORT_VCAL         = 9205;
    public static final int PORT_VCARDSECURE  = 9206;
    public static final int PORT_VCALSECURE   = 9207;

    // Bearer types
    public static final int TYPE_IPV4           = 0x00;
    public static final int TYPE_IPV6           = 0x01;
    public static final int TYPE_GSMUSSD        = 0x02;
    public static final int TYPE_GSMSMS         = 0x03;
    public static final int TYPE_IS136TDATA     = 0x04;
    public static final int TYPE_IS637CDMASMS   = 0x05;

    private String fullAddress = null;
    private String bearerAddress = null;
    private int rawAddress = 0;
    private int portNumber = 0;
    private int bearerType = 0;

    public SsapAddress(String fullAddress)
       throws AddressException
    {
	this.fullAddress = fullAddress;
	// StringTokenizer merges adjacent ':' delimiters and skips empty parts, so an empty string
	// yields no token and the code NO_BEARER_ADDRESS.
	StringTokenizer st = new StringTokenizer(this.fullAddress, ":");
	try {
	    this.bearerAddress = st.nextToken();
	}
	catch (Exception e) {
	    throw new AddressException(AddressException.NO_BEARER_ADDRESS);
	}
 	// Only the first four dotted parts are read, and any further parts are ignored.
 	StringTokenizer ip = new StringTokenizer(this.bearerAddress, ".");
	try {
	    this.rawAddress = Integer.parseInt(ip.nextToken())&0xff;
	    this.rawAddress |= (Integer.parseInt(ip.nextToken())&0xff)<<8;
	    this.rawAddress |= (Integer.parseInt(ip.nextToken())&0xff)<<16;
	    this.rawAddress |= (Integer.parseInt(ip.nextToken())&0xff)<<24;
	}
	catch (Exception e) {
            throw new AddressException(AddressException.INV_BEARER_ADDRESS);
	}

	try {
	    // This takes the second ':' part. A non-number gives INV_PORT_NUMBER, and a missing part
	    // gives NO_PORT_NUMBER.
	    this.portNumber = Integer.parseInt(st.nextToken());
	}
	catch (NoSuchElementException e) {
	    throw new AddressException(AddressException.NO_PORT_NUMBER);
	}
	catch (NumberFormatException e) {
	    throw new AddressException(AddressException.INV_PORT_NUMBER);
	}
	// Ports must lie in 0..65535 and bearer types (below) in 0..255; any part after the third is
	// ignored.
	if (this.portNumber < 0 || this.portNumber > 0xffff)
	    throw new AddressException(AddressException.OUT_PORT_NUMBER);

	try {
	    this.bearerType = Integer.parseInt(st.nextToken());
	}
	catch (NoSuchElementException e) {
	    throw new AddressException(AddressException.NO_BEARER_TYPE);
	}
	catch (NumberFormatException e) {
	    throw new AddressException(AddressException.INV_BEARER_TYPE);
	}
	if (this.bearerType < 0 || this.bearerType > 0xff)
	    throw new AddressException(AddressException.OUT_BEARER_TYPE);
    }

    public SsapAddress(int rawAddress, int portNumber, int bearerType)
    {
	this.rawAddress = rawAddress;
	this.bearerAddress = ""+(rawAddress&0xff)+".";
	this.bearerAddress = this.bearerAddress + ((rawAddress>>8)&0xff) + ".";
	this.bearerAddress = this.bearerAddress + ((rawAddress>>16)&0xff) + ".";
	this.bearerAddress = this.bearerAddress + ((rawAddress>>24)&0xff);
	// No range checks are made on port or bearer type here, unlike in the string constructor.
	this.portNumber = portNumber;
	this.bearerType = bearerType;
	this.fullAddress = this.bearerAddress + ":" + this.portNumber + ":" + this.bearerType;
    }

    public String getFullAddress()
    {
        return this.fullAddress;
    }

    public String getBearerAddress()
    {
	return this.bearerAddress;
    }

    public int getRawAddress()
    {
	return this.rawAddress;
    }

    public int getPortNumber()
    {
        return this.portNumber;
    }

    public void setPortNumber(int portNumber)
    {
	// Only portNumber changes; getFullAddress keeps the string built at construction.
	this.portNumber = portNumber;
    }
   
    public int getBearerType()
    {
	return this.bearerType;
    }

}
