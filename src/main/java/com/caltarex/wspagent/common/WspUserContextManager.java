package com.caltarex.wspagent.common;

import com.caltarex.wspagent.mux.StackHandler;

public interface WspUserContextManager {

	/**
	 * Gets the number of WSP contexts in this manager.
	 * 
	 * @return A number >= 0.
	 */
	public int getContextCount();

	/**
	 * This method creates a new context, and attaches the given Ssap object.
	 * The registerContext method must be called afterward, to register this
	 * context into the context manager.
	 * 
	 * @param session
	 *            The Ssap object to attach to the new context.
	 * @return The newly created WspUserContext, not registered in the context
	 *         manager when the call is completed.
	 * @see #registerContext
	 */
	public WspUserContext createContext(Ssap session);

	/**
	 * Gets the WspUserContext registered with the given Id.
	 * 
	 * @param sessionId
	 *            The session id of the requested context.
	 * @return The corresponding context, or null if not found.
	 */
	public WspUserContext getContext(int sessionId);

	/**
	 * Registers a new WSP Context with the given session Id.
	 * <p>
	 * The content of the context should have been previously initialized, ie
	 * attached to its Ssap object.
	 * 
	 * @param context
	 *            The new context to register.
	 * @param sessionId
	 *            The session Id under which the new context will be registered.
	 * @see #deregisterContext
	 */
	public void registerContext(WspUserContext context, int sessionId);

	/**
	 * Deregisters and returns the session registered with the given Id.
	 * 
	 * @param sessionId
	 *            The identifier of the session to remove.
	 * @return The corresponding context that was removed.
	 * @see #registerContext
	 */
	public WspUserContext deregisterContext(int sessionId);

	/**
	 * Closes all contexts currently held by this object. The same operation
	 * of the deregisterContext method is performed, for each context. This
	 * method can be used to quickly reset the context manager.
	 * 
	 * @return The number of closed connections.
	 */
	public int killAllContexts(StackHandler sh, boolean sendDisconnect, int reason);
}
