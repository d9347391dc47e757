package com.caltarex.wspagent.utils;

/**
 * This interface defines the method that will be called by the
 * WspConnectEvents broadcaster.
 */
public interface WspConnectHandler {

	/**
	 * The handler has to implement the way the decoded and
	 * decompiled clients headers are converted in server headers in order to
	 * set them using the setServerHeaders() method of the events object.
	 * 
	 * @param event
	 *            an instance of the WspConnectEvent containing the raw client
	 *            headers, the decoded and decompiled client headers (Headers
	 *            instance), the headers code pages to use to encode server
	 *            headers.
	 */
	void handleConnect(WspConnectEvent event);
}
