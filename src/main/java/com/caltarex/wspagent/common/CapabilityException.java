/*
 * Checked exception that carries one of seven reason codes (0 to 6) for a rejected capability
 * value, and maps each code to a fixed message.
 */
package com.caltarex.wspagent.common;

public class CapabilityException extends Exception
{
    public static final int NO_ERROR = 0;
    public static final int NEGATIVE_VALUE = 1;
    public static final int CAPABILITY_INCREASE = 2;
    public static final int METHOD_NOT_FOUND = 3;
    public static final int CODE_PAGE_NOT_FOUND = 4;
    public static final int NON_NUMERIC = 5;
    public static final int NON_BOOLEAN = 6;

    /**
     * Indexed by reason code, so the order must match the constants 0 to 6; the array is public
     * and mutable.
     */
    public static final String[] reasonStrings =
    {
	"No error reported",
	"Negative or null capability requested when it must be positive",
	"New capability value would increase the level of capability",
	"Extended Method not found",
	"Header Code Page not found",
	"Provided Capability value is not numeric and should have been",
	"Provided Capability value is not boolean and should have been"
    };

    private int reason = CapabilityException.NO_ERROR;

    public CapabilityException(int reason)
    {
	this.reason = reason;
    }

    public int getReasonCode()
    {
	return reason;
    }

    /**
     * A code outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    public String getReasonString()
    {
	return reasonStrings[reason];
    }
}
