package com.caltarex.wspagent.utils;

import com.caltarex.wspagent.common.Headers;

import java.io.InputStream;
import java.util.Vector;

/**
 * This interface defines the methods an instance of the class implementing this
 * interface will offer to the connect event.
 */
public interface WspConnectEvent {
	abstract InputStream getClientHeaders();

	abstract Headers getDecodedClientHeaders();

	abstract Vector getHeaderCodePages();

	abstract void setServerHeaders(byte[] headers);
}
