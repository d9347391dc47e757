/*
 * Checked exception that carries one of nine reason codes (0 to 8) for a malformed bearer address
 * string, and maps each code to a fixed message.
 */
package com.caltarex.wspagent.common;

public class AddressException extends Exception
{
    public static final int NO_ERROR             = 0;
    public static final int NO_BEARER_ADDRESS    = 1;
    public static final int NO_PORT_NUMBER       = 2;
    public static final int INV_PORT_NUMBER      = 3;
    public static final int OUT_PORT_NUMBER      = 4;
    public static final int NO_BEARER_TYPE       = 5;
    public static final int INV_BEARER_TYPE      = 6;
    public static final int OUT_BEARER_TYPE      = 7;
    public static final int INV_BEARER_ADDRESS   = 8;

    /**
     * Indexed by reason code, so the order must match the constants above, from NO_ERROR (0) to
     * INV_BEARER_ADDRESS (8).
     */
    private static final String[] reasonStrings =
    {
	"No error reported",
	"No bearer address specified in the full address",
	"No port number specified in the full address",
	"Port number is not numeric",
	"Port number is out of range (0-65535)",
	"No bearer type specified in the full address",
	"Bearer type is not numeric",
	"Bearer type is out of range (0-255)",
	"Bearer address is not a valid IP address"
    };

    private int reason = AddressException.NO_ERROR;

    public AddressException(int reason)
    {
	this.reason = reason;
    }

    public int getReasonCode()
    {
	return reason;
    }

    /**
     * A code outside 0..8 throws ArrayIndexOutOfBoundsException here rather than returning a
     * message.
     */
    public String getReasonString()
    {
	return reasonStrings[reason];
    }
}
