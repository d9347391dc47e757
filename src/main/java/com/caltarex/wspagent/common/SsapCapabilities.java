package com.caltarex.wspagent.common;

import java.util.ArrayList;

/**
 * The SsapCapabilities class represents the current SSAP capabilities.
 */
public class SsapCapabilities {

	/** Confirmed Push facility bit mask. */
	public static final int CONFIRMED_PUSH_FACILITY = 0x80;

	/** Push facility bit mask. */
	public static final int PUSH_FACILITY = 0x40;

	/** Session Resume facility bit mask. */
	public static final int SESSION_RESUME_FACILITY = 0x20;

	/** Acknowledgment headers facility bit mask. */
	public static final int ACK_HEADERS_FACILITY = 0x10;

	/** Large Data facility bit mask. */
	public static final int LARGE_DATA_FACILITY = 8;

	/** Indicates that no specific SDU size is requested. */
	public static final int MODF_CLIENT_SDU_SIZE = 0;

	/** Constructs a new SsapCapabilities instance. */
	public SsapCapabilities() {
		// The lists start empty rather than null. Later setters may replace them with
		// caller-supplied lists, and reset() and the flush methods then clear those lists in
		// place.
		this.extendedMethods = new ArrayList();
		this.headerCodePages = new ArrayList();
		this.clientAliases = new ArrayList();
		this.serverAliases = new ArrayList();
	}

	/** Clears the whole content of this SsapCapabilities instance. */
	public void reset() {
		// clear() empties the current list objects themselves. A caller still holding a list from
		// a getter, or one passed to a setter, sees it emptied. A list set to null makes this
		// throw NullPointerException.
		this.extendedMethods.clear();
		this.headerCodePages.clear();
		this.clientAliases.clear();
		this.serverAliases.clear();
		// All sizes and counts go back to 0 (MODF_CLIENT_SDU_SIZE), and modified goes back to
		// false, so a reset instance reports no change.
		this.protocolOptions = 0;
		this.serverSduSize = MODF_CLIENT_SDU_SIZE;
		this.clientSduSize = MODF_CLIENT_SDU_SIZE;
		this.serverMsgSize = MODF_CLIENT_SDU_SIZE;
		this.clientMsgSize = MODF_CLIENT_SDU_SIZE;
		this.pushTransactions = 0;
		this.methodTransactions = 0;
		this.modified = false;
	}

	/**
	 * Sets the protocol options for this capabilities instance.
	 * 
	 * @param options
	 *            The bitfield describing the protocol options.
	 * @see #CONFIRMED_PUSH_FACILITY
	 * @see #PUSH_FACILITY
	 * @see #SESSION_RESUME_FACILITY
	 * @see #ACK_HEADERS_FACILITY
	 * @see #LARGE_DATA_FACILITY
	 */
	public void setProtocolOptions(int options) {
		// Replaces the whole bitfield rather than merging into it. For example, PUSH_FACILITY |
		// LARGE_DATA_FACILITY gives 0x48, which enables those two and clears the other three.
		this.protocolOptions = options;
		this.modified = true;
	}

	/**
	 * The maximum number of headers and data bytes that can be received, as
	 * defined by the client.
	 * 
	 * @return The size, or 0.
	 */
	public int getClientSDUSize() {
		return this.clientSduSize;
	}

	/**
	 * Sets the maximum number of headers and data bytes that can be received,
	 * as defined by the client. This method can only be used to decrease the
	 * size.
	 * 
	 * @param size
	 *            The new SDU size.
	 * @throws IllegalArgumentException
	 *             If the requested size is not positive or greater than the
	 *             previous one.
	 */
	public void decreaseClientSDUSize(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("bad size: " + size);
		}
		// 0 means no limit, so from 0 any positive size is accepted. After that only an equal or
		// smaller size passes. For example, with 1400 current, 1000 is accepted and 1500 throws.
		if (this.clientSduSize != 0 && size > this.clientSduSize) { // 0: no limit
			throw new IllegalArgumentException("Can not set size greater than the current one");
		}
		this.clientSduSize = size;
		// Marks the change even when the new size equals the current one.
		this.modified = true;
	}

	/**
	 * The maximum number of headers and data bytes that can be received, as
	 * defined by the server.
	 * 
	 * @return The size, or 0.
	 */
	public int getServerSDUSize() {
		return this.serverSduSize;
	}

	/**
	 * Sets the maximum number of headers and data bytes that can be received,
	 * as defined by the server. This method can only be used to decrease the
	 * size.
	 * 
	 * @param size
	 *            The new SDU size.
	 * @throws IllegalArgumentException
	 *             If the requested size is not positive or greater than the
	 *             previous one.
	 */
	public void decreaseServerSDUSize(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("bad size: " + size);
		}
		// There is no 0 exemption here as in decreaseClientSDUSize. With the current value 0,
		// every positive size throws, so a starting value must come from setServerSDUSize. The
		// same rule holds for the other decrease methods below.
		if (size > this.serverSduSize) {
			throw new IllegalArgumentException("Can not set size greater than the current one");
		}
		this.serverSduSize = size;
		this.modified = true;
	}

	/**
	 * The maximum number of octets that can be used for a Headers field, as
	 * defined by the client.
	 * 
	 * @return The size, or 0.
	 */
	public int getClientMessageSize() {
		return this.clientMsgSize;
	}

	/**
	 * Sets the maximum number of octets that can be used for a Headers field,
	 * as defined by the client. This method can only be used to decrease the
	 * size.
	 * 
	 * @param size
	 *            The new message size.
	 * @throws IllegalArgumentException
	 *             If the requested size is not positive or greater than the
	 *             previous one.
	 */
	public void decreaseClientMessageSize(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("bad size: " + size);
		}
		// Only sizes up to the current client message size pass. From 0, every call throws.
		if (size > this.clientMsgSize) {
			throw new IllegalArgumentException("Can not set size greater than the current one");
		}
		this.clientMsgSize = size;
		this.modified = true;
	}

	/**
	 * The maximum number of octets that can be used for a Headers field, as
	 * defined by the server.
	 * 
	 * @return The size, or 0.
	 */
	public int getServerMessageSize() {
		return this.serverMsgSize;
	}

	/**
	 * Sets the maximum number of octets that can be used for a Headers field,
	 * as defined by the server. This method can only be used to decrease the
	 * size.
	 * 
	 * @param size
	 *            The new message size.
	 * @throws IllegalArgumentException
	 *             If the requested size is not positive or greater than the
	 *             previous one.
	 */
	public void decreaseServerMessageSize(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("bad size: " + size);
		}
		if (size > this.serverMsgSize) {
			throw new IllegalArgumentException("Can not set size greater than the current one");
		}
		this.serverMsgSize = size;
		this.modified = true;
	}

	/**
	 * The number of concurrent Method transactions allowed.
	 * 
	 * @return The number, or 0.
	 */
	public int getMethodTransactions() {
		return this.methodTransactions;
	}

	/**
	 * Sets the number of concurrent method transactions allowed. This method
	 * can only be used to decrease the number.
	 * 
	 * @param size
	 *            The new number of transactions.
	 * @throws IllegalArgumentException
	 *             If the requested number is not positive or greater than the
	 *             previous one.
	 */
	public void decreaseMethodTransactions(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("bad size: " + size);
		}
		// Only counts up to the current count pass. From 0, every call throws.
		if (size > this.methodTransactions) {
			throw new IllegalArgumentException("Can not set size greater than the current one");
		}
		this.methodTransactions = size;
		this.modified = true;
	}

	/**
	 * The number of concurrent Push transactions allowed.
	 * 
	 * @return The number, or 0.
	 */
	public int getPushTransactions() {
		return this.pushTransactions;
	}

	/**
	 * Sets the number of concurrent Push or Confirmed Push transactions allowed
	 * by the server. This method can only be used to decrease the number.
	 * 
	 * @param size
	 *            The new number of transactions.
	 * @throws IllegalArgumentException
	 *             If the requested number is not positive or greater than the
	 *             previous one.
	 */
	public void decreasePushTransactions(int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("bad size: " + size);
		}
		if (size > this.pushTransactions) {
			throw new IllegalArgumentException("Can not set size greater than the current one");
		}
		this.pushTransactions = size;
		this.modified = true;
	}

	/**
	 * Gets the Confirmed Push facility option.
	 * 
	 * @return <code>true</code> if the Confirmed Push facility is available,
	 *         <code>false</code> otherwise.
	 * @see #CONFIRMED_PUSH_FACILITY
	 */
	public boolean isConfirmedPushEnabled() {
		// The five masks are distinct single bits (0x80, 0x40, 0x20, 0x10, 0x08), so each test
		// reads its own facility regardless of the others.
		return (this.protocolOptions & CONFIRMED_PUSH_FACILITY) != 0;
	}

	/**
	 * Enables or disables the Confirmed Push facility.
	 * 
	 * @param enabled
	 *            <code>true</code> if the facility should be enabled,
	 *            <code>false</code> otherwise.
	 * @see #CONFIRMED_PUSH_FACILITY
	 */
	public void setConfirmedPush(boolean enabled) {
		if (enabled) {
			// OR sets this bit only; other facilities keep their state.
			this.protocolOptions |= CONFIRMED_PUSH_FACILITY;
		} else {
			// AND with the complement clears this bit only.
			this.protocolOptions &= (~CONFIRMED_PUSH_FACILITY);
		}
		// modified becomes true even if the bit already had the requested value.
		this.modified = true;
	}

	/**
	 * Gets the Push facility option.
	 * 
	 * @return <code>true</code> if the Push facility is available,
	 *         <code>false</code> otherwise.
	 * @see #PUSH_FACILITY
	 */
	public boolean isPushEnabled() {
		return (this.protocolOptions & PUSH_FACILITY) != 0;
	}

	/**
	 * Enables or disables the Push facility.
	 * 
	 * @param enabled
	 *            <code>true</code> if the facility should be enabled,
	 *            <code>false</code> otherwise.
	 * @see #PUSH_FACILITY
	 */
	public void setPush(boolean enabled) {
		if (enabled) {
			this.protocolOptions |= PUSH_FACILITY;
		} else {
			this.protocolOptions &= (~PUSH_FACILITY);
		}
		this.modified = true;
	}

	/**
	 * Gets the Session Resume facility option.
	 * 
	 * @return <code>true</code> if the Session Resume facility is available,
	 *         <code>false</code> otherwise.
	 * @see #SESSION_RESUME_FACILITY
	 */
	public boolean isSessionResumeEnabled() {
		return (this.protocolOptions & SESSION_RESUME_FACILITY) != 0;
	}

	/**
	 * Enables or disables the Session Resume facility.
	 * 
	 * @param enabled
	 *            <code>true</code> if the facility should be enabled,
	 *            <code>false</code> otherwise.
	 * @see #SESSION_RESUME_FACILITY
	 */
	public void setSessionResume(boolean enabled) {
		if (enabled) {
			this.protocolOptions |= SESSION_RESUME_FACILITY;
		} else {
			this.protocolOptions &= (~SESSION_RESUME_FACILITY);
		}
		this.modified = true;
	}

	/**
	 * Gets the Facility Headers Acknowledgement option.
	 * 
	 * @return <code>true</code> if the Acknowledgement facility is available,
	 *         <code>false</code> otherwise.
	 * @see #ACK_HEADERS_FACILITY
	 */
	public boolean isAcknowledgementEnabled() {
		return (this.protocolOptions & ACK_HEADERS_FACILITY) != 0;
	}

	/**
	 * Enables or disables the Facility Headers Acknowledgement facility.
	 * 
	 * @param enabled
	 *            <code>true</code> if the facility should be enabled,
	 *            <code>false</code> otherwise.
	 * @see #ACK_HEADERS_FACILITY
	 */
	public void setAcknowledgement(boolean enabled) {
		if (enabled) {
			this.protocolOptions |= ACK_HEADERS_FACILITY;
		} else {
			this.protocolOptions &= (~ACK_HEADERS_FACILITY);
		}
		this.modified = true;
	}

	/**
	 * Gets the Large Data facility option.
	 * 
	 * @return <code>true</code> if the Large Data facility is available,
	 *         <code>false</code> otherwise.
	 * @see #LARGE_DATA_FACILITY
	 */
	public boolean isLargeDataEnabled() {
		return (this.protocolOptions & LARGE_DATA_FACILITY) != 0;
	}

	/**
	 * Enables or disables the Large Data facility.
	 * 
	 * @param enabled
	 *            <code>true</code> if the facility should be enabled,
	 *            <code>false</code> otherwise.
	 * @see #LARGE_DATA_FACILITY
	 */
	public void setLargeData(boolean enabled) {
		if (enabled) {
			this.protocolOptions |= LARGE_DATA_FACILITY;
		} else {
			this.protocolOptions &= (~LARGE_DATA_FACILITY);
		}
		this.modified = true;
	}

	/**
	 * Gets the list of the Extended Methods.
	 * 
	 * @return The list of the Extended Methods.
	 */
	public ArrayList getExtendedMethods() {
		// Returns the live list. Edits made through it do not set modified.
		return this.extendedMethods;
	}

	/**
	 * Removes all extended methods from the list.
	 */
	public void flushExtendedMethods() {
		this.extendedMethods.clear();
		this.modified = true;
	}

	/**
	 * Sets the list of the Extended Methods.
	 * 
	 * @param methods
	 *            The list of the Extended Methods.
	 */
	public void setExtendedMethods(ArrayList methods) {
		// Keeps the given reference rather than a copy, so later edits by the caller show through.
		// A null here makes reset() and flushExtendedMethods() throw NullPointerException.
		this.extendedMethods = methods;
		this.modified = true;
	}

	/**
	 * Gets the header Code Pages.
	 * 
	 * @return A list of all known Code Pages.
	 */
	public ArrayList getHeaderCodePages() {
		return this.headerCodePages;
	}

	/**
	 * Removes all header code pages known.
	 */
	public void flushHeaderCodePages() {
		this.headerCodePages.clear();
		this.modified = true;
	}

	/**
	 * Sets the list of the header Code Pages.
	 * 
	 * @param codePages
	 *            The list of the header Code Pages.
	 */
	public void setHeaderCodePages(ArrayList codePages) {
		this.headerCodePages = codePages;
		this.modified = true;
	}

	/**
	 * Gets the list of the Client Aliases, as defined by the client in the
	 * capabilities.
	 * 
	 * @return A list of all known client aliases.
	 */
	public ArrayList getClientAliases() {
		return this.clientAliases;
	}

	/**
	 * Sets this list of client aliases.
	 * 
	 * @param clientAliases
	 *            The list of client alias UriPairs.
	 */
	public void setClientAliases(ArrayList clientAliases) {
		this.clientAliases = clientAliases;
		this.modified = true;
	}

	/**
	 * Gets the list of the Server Aliases, as defined by the server in the
	 * capabilities.
	 * 
	 * @return A list of all known server aliases.
	 */
	public ArrayList getServerAliases() {
		return this.serverAliases;
	}

	/**
	 * Sets this list of server aliases.
	 * 
	 * @param serverAliases
	 *            The list of server alias UriPairs.
	 */
	public void setServerAliases(ArrayList serverAliases) {
		this.serverAliases = serverAliases;
		this.modified = true;
	}

	/**
	 * These plain setters accept any value, including 0 or negative, skip the decrease checks and
	 * leave modified unchanged.
	 */
	public void setClientSDUSize(int size) {
		this.clientSduSize = size;
	}

	public void setServerSDUSize(int size) {
		this.serverSduSize = size;
	}

	public void setClientMessageSize(int size) {
		this.clientMsgSize = size;
	}

	public void setServerMessageSize(int size) {
		this.serverMsgSize = size;
	}

	public void setMethodTransactions(int number) {
		this.methodTransactions = number;
	}

	public void setPushTransactions(int number) {
		this.pushTransactions = number;
	}

	/**
	 * Besides reset(), this is the only way to clear the flag.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Indicates that the <B>SSAP</B> capabilities have been changed through
	 * one of the modifying methods of this class.
	 * 
	 * @return <code>true</code> if the capabilities have been changed,
	 *         <code>false</code> otherwise.
	 */
	public boolean isModified() {
		return this.modified;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Internal Use

	private int clientSduSize = MODF_CLIENT_SDU_SIZE;
	/**
	 * A value of 0 means no size is set. The getters document this as "or 0".
	 */
	private int serverSduSize = MODF_CLIENT_SDU_SIZE;
	private int methodTransactions;
	private int pushTransactions;
	private int clientMsgSize = MODF_CLIENT_SDU_SIZE;
	private int serverMsgSize = MODF_CLIENT_SDU_SIZE;
	private int protocolOptions = 0;
	private ArrayList extendedMethods;
	private ArrayList headerCodePages;
	private ArrayList clientAliases;
	private ArrayList serverAliases;
	private boolean modified = false;
}
