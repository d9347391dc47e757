/*
 * Exposes what code needs from one client's session, such as security, client and server SDU
 * sizes, default headers, an HTTP client, client identity, encoding version and session id, and
 * lets it send WSP messages.
 */
package com.caltarex.wspagent.common;

import alcatel.tess.hometop.gateways.proxylet.http.HttpClient;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wspcodec.WSPMessage;

public interface UserContext {
	public boolean isSecure();

	public int getClientSduSize();

	public int getServerSduSize();

	public Headers getDefaultHeaders();

	public HttpClient getHttpClient();

	public void sendWspMessage(WSPMessage message, int ssi, String method,
			HttpRequest request, String url);

	public String getClientIp();

	public String getClientId();

	public int getEncodingVersion();

	public int getSessionId();

}
