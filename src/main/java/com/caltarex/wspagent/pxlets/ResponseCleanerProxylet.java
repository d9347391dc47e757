/*
 * Repairs upstream responses whose Content-Type is missing or lists several types. accept asks for
 * the buffered response only in those two cases. doResponse then looks for a "<wml>" tag in the
 * body through checkWML, which narrows the header to the single WML type when the tag is found.
 * Otherwise a missing type becomes application/octet-stream, optionally gated by the request's
 * Accept header. An unresolved list turns the response into an error through respondCode.
 */
package com.caltarex.wspagent.pxlets;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.proxylet.http.HttpUtils;

import java.util.Enumeration;

public class ResponseCleanerProxylet implements BufferedHttpResponseProxylet {
	private static final int WML_OK = 1;
	private static final int WML_NOK = -1;
	private static final int UNDEF = 0;
	private static final String APP_OCTET_STREAM = "application/octet-stream";
	private String info;
	private ProxyletContext context;
	/**
	 * Read from "responseCleaner.checkAcceptHeader" with a default of false; when true, a guessed
	 * type is set only if the client's Accept header allows it.
	 */
	private boolean checkAcceptHeader;

	public void init(ProxyletConfig config) throws ProxyletException {
		info = this.getClass().getName();
		context = config.getProxyletContext();
		checkAcceptHeader = config.getBooleanParameter(
				"responseCleaner.checkAcceptHeader", false);
	}

	public void destroy() {
	}

	public String getProxyletInfo() {
		return info;
	}

	/**
	 * Quotes toggle a flag so commas inside quoted parameters don't count: "text/html;
	 * charset=\"a,b\"" gives 0, while "text/html, text/vnd.wap.wml" gives 3.
	 */
	public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
		// We parse only if no content-type has been sent
		// or if there are several content-types.
		String ct = headers.getHeader("Content-Type");
		if (ct != null) {
			int nb = ct.length();
			boolean quote = false;
			for (int i = 0; i < nb; i++) {
				char ch = ct.charAt(i);
				if (ch == '"') {
					quote = !quote;
					continue;
				}
				if ((ch == ',') && !quote) {
					return 3;
				}
			}
			return 0;
		}
		return 3;
	}

	public int doResponse(HttpResponse response) throws ProxyletException {
		HttpHeaders headers = response.getHeaders();
		String ct = headers.getHeader("Content-Type");
		int res;
		context.log("Found Invalid content-type: " + ct);
		if (ct == null) {
			res = checkWML("text/vnd.wap.wml", response);
			switch (res) {
			case WML_OK:
				context.log("Assuming that the content-type (" + ct + ") is actually text/vnd.wap.wml");
				return 10001;
			case WML_NOK:
				String gt = guessContentType(response.getRequest().getProlog().getURL());
				context.log("Assuming that the content-type is " + gt);
				boolean setct = true;
				if (checkAcceptHeader) {
					HttpHeaders rHeaders = response.getRequest().getHeaders();
					Enumeration e = rHeaders.getHeaders("Accept");
					setct = false;
					while (e != null && e.hasMoreElements()) {
						String ct2 = (String) e.nextElement();
						if (ct2.equalsIgnoreCase("*/*")
								|| ct2.equalsIgnoreCase("application/*")
								|| ct2.equalsIgnoreCase(APP_OCTET_STREAM)) {
							setct = true;
							break;
						}
					}
				}
				if (setct) {
					headers.setHeader("Content-Type", gt);
					return 10001;
				}
				return respondCode(406, gt, response);
			default:
				break;
			}
		}
		int nb = ct.length();
		boolean quote = false;
		int startIdx = 0;
		// Each unquoted comma closes a segment. Non-WML segments return UNDEF and are skipped, and
		// the first WML segment decides the outcome: "<wml>" in the body keeps it, otherwise the
		// response becomes 500.
		for (int i = 0; i < nb; i++) {
			char ch = ct.charAt(i);
			if (ch == '"') {
				quote = !quote;
				continue;
			}
			if ((ch == ',') && !quote) {
				// We can try to checkWML() between startIdx and i
				res = checkWML(ct.substring(startIdx, i), response);
				switch (res) {
				case WML_OK:
					context.log("Assuming that the content-type (" + ct + ") is actually text/vnd.wap.wml");
					return 10001;
				case WML_NOK:
					return respond500(ct, response);
				default:
					startIdx = i + 1;
				}
			}
		}
		// The text after the last comma, or the whole value if there is no comma, is checked the
		// same way; any result but WML_OK, including no WML segment at all, generates 500.
		res = checkWML(ct.substring(startIdx), response);
		if (res == WML_OK) {
			context.log("Assuming that the content-type (" + ct + ") is actually text/vnd.wap.wml");
			return 10001;
		}
		return respond500(ct, response);
	}

	private int respond500(String ct, HttpResponse response) {
		return respondCode(500, ct, response);
	}

	/**
	 * Turns the response into a bodiless error by setting the status and its standard reason,
	 * removing every header and clearing the body, then returns 1002 instead of 10001.
	 */
	private int respondCode(int code, String ct, HttpResponse response) {
		context.warn("The content-type (" + ct
				+ ") is not recoverable - generating error " + code);
		response.getProlog().setStatus(code);
		response.getProlog().setReason(HttpUtils.getHttpReason(code));
		response.getHeaders().removeHeaders();
		response.getBody().clearContent();
		return 1002;
	}

	/**
	 * Returns UNDEF unless the trimmed type starts with text/vnd.wap.wml, so "text/vnd.wap.wml;
	 * charset=utf-8" also qualifies.
	 */
	private int checkWML(String ct, HttpResponse response) {
		int nb;
		byte[] content;
		ct = ct.trim();
		if (!ct.startsWith("text/vnd.wap.wml")) {
			return UNDEF;
		}
		content = response.getBody().getContent();
		// Stopping 4 bytes short keeps content[i + 4] in range: for a 10-byte body i runs from 0
		// to 5, and a body under 5 bytes yields WML_NOK.
		nb = content.length - 4;
		for (int i = 0; i < nb; i++) {
			if ((content[i] == '<') && (content[(i + 1)] == 'w')
					&& (content[(i + 2)] == 'm') && (content[(i + 3)] == 'l')
					&& (content[(i + 4)] == '>')) {
				// We have found a wml=OK content-type
				response.getHeaders().setHeader("Content-Type", ct);
				// The header now holds only the trimmed segment, parameters included, so the other
				// listed types are dropped.
				return WML_OK;
			}
		}
		return WML_NOK;
	}

	/**
	 * The URL is ignored; the result is always application/octet-stream.
	 */
	private String guessContentType(HttpURL url) {
		return APP_OCTET_STREAM;
	}

}
