package cn.com.norverio.wapgw.pxlets.stat;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.StreamedHttpResponseProxylet;

/**
 * The access-log proxylet: last of the request chain, it stamps the time the
 * request leaves the gateway; first of the response chain, the time the
 * response comes in, on the transaction's LogObject.
 */
public class LogProxylet implements StreamedHttpRequestProxylet, StreamedHttpResponseProxylet {

	/** Response header carrying the client's local address behind a NAT; it is not sent to the phone. */
	public static final String HEADERNAME_NATLOCALIP = "X-Nat-Local-Ip";

	public void init(ProxyletConfig config) {
	}

	public void destroy() {
	}

	public String getProxyletInfo() {
		return "LogProxylet";
	}

	public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
		return 3;
	}

	public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) {
		LogObject log = LogObject.getLogObject(prolog.getRequest());
		if (log != null)
			log.setRequestOutgoingTime(System.currentTimeMillis());
		return 10000;
	}

	public void doRequestBody(HttpBody body, boolean last) {
	}

	public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
		return 3;
	}

	public int doResponseHeaders(HttpResponseProlog prolog, HttpHeaders headers) {
		LogObject log = LogObject.getLogObject(prolog.getRequest());
		if (log != null)
			log.setResponseIncomingTime(System.currentTimeMillis());
		return 10000;
	}

	public void doResponseBody(HttpBody body, boolean last) {
	}
}
