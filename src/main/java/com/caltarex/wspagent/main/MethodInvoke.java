/*
 * Turns one WSP method invocation into an HTTP request, sends it through the user context's HTTP
 * client, and turns the HTTP answer back into a WSP message for the context under the same
 * transaction id. Instances come from a shared object pool: get binds a context and tid, execute
 * builds and sends the request with this object as the client's handler, and handleHttpResponse or
 * handleHttpError finishes the transaction. Every path that ends the transaction calls release,
 * and recycled clears the instance for reuse. Codecs are borrowed from Agent for each conversion
 * and returned in finally blocks.
 */
package com.caltarex.wspagent.main;

import alcatel.tess.hometop.gateways.proxylet.http.HttpClientHandler;
import alcatel.tess.hometop.gateways.proxylet.service.client.PxletClientConstants;
import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Recyclable;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import cn.com.norverio.wapgw.pxlets.stat.LogObject;
import cn.com.norverio.wapgw.pxlets.stat.LogProxylet;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpUtils;
import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.common.TransactionLog;
import com.caltarex.wspagent.common.UserContext;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.WmlError;
import com.caltarex.wspcodec.EncodingVersion;
import com.caltarex.wspcodec.HTTPBuilder;
import com.caltarex.wspcodec.HTTPParser;
import com.caltarex.wspcodec.WSPBuilder;
import com.caltarex.wspcodec.WSPCodec;
import com.caltarex.wspcodec.WSPMessage;
import com.caltarex.wspcodec.WSPParser;

import java.net.MalformedURLException;

/**
 * This class handle an http method invocation. At initialization, it creates an
 * HTTP request, converts wsp message in it, and send it to the http client.
 * When receiving the answer, it sends it back to the user context
 *
 */
public class MethodInvoke implements Constants, Recyclable, HttpClientHandler {

	/**
	 * Starts as the client's request for this tid; execute replaces it with the builder's result,
	 * and recycled hands it back to the client.
	 */
	private HttpRequest req = null;

	/**
	 * WSP transaction id, passed back with the reply so the context can match it; -1 once
	 * recycled.
	 */
	private int tid;

	private UserContext ctx;

	private String userName;

	private String url;

	/**
	 * Resolved in execute and used by parseHttpResponse to encode the reply.
	 */
	private int encodingVersion = 1;

	/**
	 * The request is obtained from the context's client for this tid, so ctx must be non-null.
	 */
	public static MethodInvoke get(UserContext ctx, int tid) {
		MethodInvoke instance = (MethodInvoke) pool.acquire();
		instance.tid = tid;
		instance.ctx = ctx;
		instance.req = ctx.getHttpClient().makeHttpRequest(tid);
		return instance;
	}

	public static void release(MethodInvoke instance) {
		if (instance != null)
			pool.release(instance);
	}

	public final boolean isValid() {
		return true;
	}

	/**
	 * The request is released before ctx is cleared, because the client that takes it back is
	 * reached through ctx.
	 */
	public final void recycled() {
		if (req != null) {
			ctx.getHttpClient().releaseHttpRequest(req);
			req = null;
		}
		tid = -1;
		ctx = null;
		userName = null;
		url = null;
		encodingVersion = 1;
	}

	/**
	 * The cleaned URL is kept in a field because the response handlers in the callbacks and error
	 * paths use it later.
	 */
	public void execute(String method, String requestUrl, byte[] headers, int headersLength, byte[] body, int bodyLength) {
		this.url = com.caltarex.wspagent.utils.Utils.cleanURL(requestUrl);

		int log_status_code = 0;
		String statusdesc = null;
		long m_startTime = System.currentTimeMillis();
		// A null method is the only input rejected up front; it is logged and answered as an error
		// without acquiring a codec.
		if (method == null) {
			log_status_code = LogObject.LOG_STATUS_CODE_CLIENT_MESSAGE_CURRUPT;
			statusdesc = "null method in MethodInvoke";
		}
		if (log_status_code != 0) {

			TransactionLog.store(req.getId(), req, m_startTime);
			LogObject lo = LogObject.getLogObject(req);
			lo.setExtendStatusCode(log_status_code);
			lo.setUrl(requestUrl);
			Headers reqheaders = ctx.getDefaultHeaders();
			// Header names are compared case-sensitively, and if several match, the last
			// User-Agent wins.
			for (int x = 0; reqheaders != null && x < reqheaders.size(); x++) {
				if (reqheaders.getHeaderName(x).equals("User-Agent")) {
					lo.setUserAgent(reqheaders.getHeaderValue(x));
				}
			}
			sendError(req, new MalformedURLException(statusdesc));
			TransactionLog.done(req.getId());

			release(this);
			return;
		}
		// The codec goes back to Agent in finally on every path, including failures.
		WSPCodec codec = Agent.acquireCodec();
		try {
			HTTPBuilder httpb = codec.getHTTPBuilder();
			WSPParser parser = codec.getWSPParser();

			httpb.reset(this.req);
			Agent.getRequestHandler().handleDefaultHeaders(ctx, req);
			httpb.method(method);
			httpb.url(url);
			// Header and body parse errors are only logged, so a partly parsed request is still
			// sent.
			try {
				parser.parseHeaders(httpb, headers, headersLength, bodyLength, method.equalsIgnoreCase("POST"));
			} catch (Throwable t) {
				Traces.def.logNotice("Wsp parsing error for url: " + url, t);
			}
			try {
				parser.parseBody(httpb, body, 0, bodyLength);
			} catch (Throwable t) {
				Traces.def.logNotice("Wsp parsing error for url: " + url, t);
			}

			// From here req is the built request, and only now is it stored in the transaction
			// log.
			this.req = httpb.getResult();
			TransactionLog.store(this.req.getId(), this.req, m_startTime);
			// Example: builder gives -1 and context gives -1, so 1 is used; a builder value of 2
			// is kept as is.
			this.encodingVersion = httpb.getEncodingVersion();
			if (this.encodingVersion == -1) {
				this.encodingVersion = ctx.getEncodingVersion();
			}
			if (this.encodingVersion == -1)
				this.encodingVersion = 1;
			req.setAttribute(WSP_ENCODING_VERSION, EncodingVersion.getEncodingVersionAsString(this.encodingVersion));
			Agent.getRequestHandler().handleRequest(ctx, req);
			this.userName = httpb.getUserName();
			// The instance is not released here because the client holds it as handler until it
			// calls back.
			ctx.getHttpClient().send(req, this, true);
		} catch (Throwable t) {
			LogObject.setExtendStatusCode(req, LogObject.LOG_STATUS_CODE_CLIENT_URL_CURRUPT);
			sendError(req, t);
			release(this);
		} finally {
			Agent.releaseCodec(codec);
		}
	}

	/**
	 * Release runs in finally, so the instance returns to the pool even if error handling throws.
	 */
	public void handleHttpError(HttpRequest request, Throwable t) {
		try {
			LogObject.setExtendStatusCode(request, LogObject.LOG_STATUS_CODE_SERVER_DATA_FAILED);
			sendError(request, t);
		} finally {
			release(this);
		}
	}

	public void handleHttpResponse(HttpResponse response) {
		try {
			Agent.getResponseHandler().handleResponse(url, response, null);
			// Removed before conversion so this header is not forwarded to the WSP client.
			response.getHeaders().removeHeader(LogProxylet.HEADERNAME_NATLOCALIP); // remove
			// natlocalip
			// header
			sendResponse(response);
		} catch (Throwable t) {
			LogObject.setExtendStatusCode(req, LogObject.LOG_STATUS_CODE_SERVER_DATA_FERROR);
			sendError(response, t);
		} finally {
			release(this);
		}
	}

	/**
	 * Sets the content length on the response before converting it, then passes the tid, URL,
	 * originating request and user name recorded in execute to the context.
	 */
	private void sendResponse(HttpResponse response) throws Exception {

		WSPMessage m = null;
		WSPCodec codec = Agent.acquireCodec();

		try {
			Integer orig_clen = (Integer) response.getAttribute(PxletClientConstants.RSPATTR_ORIG_SIZE);
			int origSize = orig_clen != null ? orig_clen.intValue() : -1;
			response.setContentLength();
			m = parseHttpResponse(response, codec);
			int receive_size = m.getBody().getLength();
			ctx.sendWspMessage(m, tid, url, response.getRequest(), userName);

		} finally {
			Agent.releaseCodec(codec);
		}
	}

	/**
	 * The response handler decides whether an error reply is sent; any failure is only logged, so
	 * callers still reach their release.
	 */
	private void sendError(HttpResponse response, Throwable e) {
		try {
			if (Agent.getResponseHandler().handleResponse(url, response, e)) {
				sendResponse(response);
			}
		} catch (Throwable t) {
			Traces.def.logNotice("Failed to handle http error", t);
		}
	}

	private void sendError(HttpRequest request, Throwable e) {
		try {
			// The error reply is built from the response attached to the request.
			if (Agent.getResponseHandler().handleResponse(url, request.getResponse(), e)) {
				sendResponse(request.getResponse());
			}
		} catch (Throwable t) {
			Traces.def.logNotice("Failed to handle http error", t);
		}
	}

	/**
	 * Converts the response using the request's Accept-Charset and the resolved encoding version;
	 * if the body exceeds the client SDU size, replaces it with a WML error page and converts it
	 * again.
	 */
	private WSPMessage parseHttpResponse(HttpResponse response, WSPCodec codec) throws Exception {
		WSPBuilder builder = codec.getWSPBuilder();
		HTTPParser parser = codec.getHTTPParser();
		builder.reset(req.getHeaders().getHeader("Accept-Charset"), this.encodingVersion);
		parser.parse(builder, response);
		WSPMessage m = builder.getResult();

		int receive_size = m.getBody().getLength();
		if (receive_size > ctx.getClientSduSize()) {
			String statusdesc = null;
			int http_status = m.getHttpStatus();
			// Example: status 200, 401 or 407 becomes a 500 "too large" page; 400 or 404 keeps its
			// status with a page showing its reason phrase.
			if (http_status != 400 && (http_status <= 401 || http_status == 407)) {
				http_status = 500;
				String statusline = "web server returned a too large message: " + response.getBody().getSize();
				response.getProlog().setStatus(500);
				response.getHeaders().setContentType("text/vnd.wap.wml");
				response.getBody().setContent(WmlError.getPageBytes(statusline), false);
				Agent.getResponseHandler().handleWml(response);
				// This second reset passes no encoding version, unlike the first.
				builder.reset(req.getHeaders().getHeader("Accept-Charset"));
				parser.parse(builder, response);
				m = builder.getResult();
			} else {
				statusdesc = HttpUtils.getHttpReason(http_status);
				byte[] statusline = WmlError.getPageBytes(statusdesc);
				response.getProlog().setStatus(http_status);
				response.getHeaders().setContentType("text/vnd.wap.wml");
				response.getBody().setContent(statusline, false);
				Agent.getResponseHandler().handleWml(response);
				builder.reset(req.getHeaders().getHeader("Accept-Charset"));
				parser.parse(builder, response);
				m = builder.getResult();
			}
		}
		LogObject lo = LogObject.getLogObject(response);
		// receive_size is still the size from the first conversion, so the too-large code is
		// logged even after the body was replaced.
		if (receive_size > ctx.getClientSduSize()) {
			lo.setExtendStatusCode(LogObject.LOG_STATUS_CODE_MESSAGE_TOO_LARGE);
		}
		return m;
	}

	// ======== pool stuff =================

	private static ObjectPool pool;
	static {
		// A pool that cannot be built makes class initialization fail, so the class cannot be
		// used.
		try {
			pool = new ObjectPool(MethodInvoke.class);
		} catch (Exception e) {
			throw new ExceptionInInitializerError("could not initialize the worker pool, exception=" + Utils.parse(e));
		}
	}

	private int getTid() {
		return tid;
	}
}
