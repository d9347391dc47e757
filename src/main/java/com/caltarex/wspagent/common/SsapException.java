package com.caltarex.wspagent.common;

/**
 * The SsapException represents an inability to complete or establish a session.
 * The cause is given by one of the reason codes defined in this class.
 */
public class SsapException extends Exception {

	/** Indicates this exception was not raised. */
	public static final int NO_ERROR = 0;

	/** SSAP Provider is not available. */
	public static final int PROVIDER_ACCESS = 1;

	/** SSAP Properties not properly set. */
	public static final int API_PROPERTIES = 2;

	/** The session is not in a state to perform this requested operation. */
	public static final int INVALID_STATE = 3;

	/** A format error occurred in a received WSP primitive. */
	public static final int PRIMITIVE_FORMAT = 4;

	/** Attempt to Generate an invalid primitive. */
	public static final int INVALID_PRIMITIVE = 5;

	/** Attempt to retrieve a non-existent primitive. */
	public static final int NOT_FOUND = 6;

	/** Confirmed Push not allowed in the capabilities. */
	public static final int NO_CONFIRMED_PUSH = 7;

	/** Outstanding Push transactions already at the allowed limit. */
	public static final int MAX_PUSH = 8;

	/** Mapping of the reason descriptions of the reason code in the exception. */
	private static final String[] reasonStrings = { "No error reported",
			"Unable to access session service provider",
			"Unable to retrieve WSP API properties",
			"Invalid state for this request", "Format error in received primitive",
			"Attempt to generate or retrieve an invalid primitive",
			"Requested primitive not found",
			"Confirmed Push facility not allowed",
			"Maximum number of outstanding Confirmed Push transactions exceeded" };

	/** The cause of this exception. */
	private int reason = NO_ERROR;

	/**
	 * Constructs a new SSAP Exception with the specified reason code.
	 * 
	 * @param reason
	 *            The reason code
	 */
	public SsapException(int reason) {
		super();
		this.reason = reason;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Public User Interface

	/**
	 * Returns a detailed reason code for this exception.
	 * 
	 * @return The reason code (NO_ERROR, ...).
	 * @see #NO_ERROR
	 * @see #PROVIDER_ACCESS
	 * @see #API_PROPERTIES
	 * @see #INVALID_STATE
	 * @see #PRIMITIVE_FORMAT
	 * @see #INVALID_PRIMITIVE
	 * @see #MAX_PUSH
	 */
	public int getReasonCode() {
		return this.reason;
	}

	/**
	 * Returns a human-readable description of this exception reason.
	 * 
	 * @return The corresponding description.
	 */
	public String getReasonString() {
		return reasonStrings[this.reason];
	}

	/**
	 * Returns a human-readable description of this exception, ie the return of
	 * the getReasonString method.
	 * 
	 * @return The corresponding description.
	 */
	@Override
	public String toString() {
		if (this.reason >= reasonStrings.length) {
			return reasonStrings[NO_ERROR];
		}
		return getReasonString();
	}
}
