/*
 * Adds an Ssap and the delivery of received WSP primitives to the user context.
 */
package com.caltarex.wspagent.common;

import com.caltarex.wspagent.wsp.WspPrimitive;

public interface WspUserContext extends UserContext {
	public Ssap getSsap();

	/**
	 * Receives the manager that delivered the primitive along with the primitive.
	 */
	public void primitiveReceived(WspUserContextManager manager,
			WspPrimitive primitive);
}
