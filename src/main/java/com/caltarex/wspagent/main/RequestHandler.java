/*
 * Rewrites an incoming HTTP request before it goes to the HTTP client. It copies the user
 * context's default headers onto it, makes sure the WML and WMLScript types are accepted, and
 * marks secure sessions with the configured WTLS header. It turns the X-WAP.TOD and X-Wap-Tod
 * headers into request attributes and drops the headers that Connection names. Last, it rewrites
 * the 19-Profile and 19-Profile-Diff headers into numbered diff headers with MD5 digests. The one
 * digest and the one splitter are shared by all calls on a handler and are used only inside
 * synchronized blocks.
 */
package com.caltarex.wspagent.main;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Coder;
import alcatel.tess.hometop.gateways.utils.Splitter;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.common.UserContext;
import com.caltarex.wspagent.utils.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

/**
 * This class handle an HTTP request before sending to the http client This
 * includes transforming profiles, adding headers like wtls if needed, etc ...
 */
public class RequestHandler implements Constants {

	/**
	 * MD5 engine shared across calls; every use resets it and holds its lock, so concurrent
	 * requests do not mix their bytes.
	 */
	private MessageDigest digest;

	/**
	 * Create a new request handler
	 */
	public RequestHandler() {
		try {
			this.digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			Traces.def.logErr("fatal: could not instanciate md5 digest encoder", ex);
			// Without MD5 the profile digests cannot be computed, so the process ends instead of
			// leaving the field null.
			System.exit(1);
		}
		this.splitter = new Splitter();
	}

	/**
	 * Add the default headers of the user context to the request
	 */
	public void handleDefaultHeaders(UserContext context, HttpRequest request) {
		if (Logger.isEnabled(3)) {
			Logger.log(3, "RequestHandler: adding default headers");
		}
		Headers default_headers = context.getDefaultHeaders();
		// A null header set is treated as empty, so only X-Hts_user is added.
		for (int i = 0; default_headers != null && i < default_headers.size(); i++) {
			if (Logger.isEnabled(3))
				Logger.log(this, 3, "Adding " + default_headers.getHeaderName(i) + " " + default_headers.getHeaderValue(i));
			request.getHeaders().setHeader(default_headers.getHeaderName(i), default_headers.getHeaderValue(i));
		}
		request.getHeaders().setHeader("X-Hts_user", "true");
	}

	/**
	 * Handle the request, and adjust it depending on client context: add the
	 * wtls header if msg comes in secured transport remove the headers which
	 * are named in the "connection" header
	 */
	public void handleRequest(UserContext context, HttpRequest request) {
		if (Logger.isEnabled(3)) {
			Logger.log(3, "RequestHandler: adding missing accept header");
		}
		HttpHeaders headers = request.getHeaders();
		String accept = headers.getHeader("Accept");
		// The regex wants wml as a whole media type, so an Accept of only "text/vnd.wap.wmlscript"
		// still gets "text/vnd.wap.wml" added.
		if (accept == null || !accept.matches("(?s)(.*[,\\s])?text/vnd\\.wap\\.wml\\s*([;,].*)?")) {
			headers.addHeader("Accept", "text/vnd.wap.wml");
		}
		// A plain substring test; "text/vnd.wap.wmlscript;q=0.5" counts as present.
		if (accept == null || accept.indexOf("text/vnd.wap.wmlscript") == -1) {
			headers.addHeader("Accept", "text/vnd.wap.wmlscript");
		}

		if (context.isSecure()) {
			if (Logger.isEnabled(3)) {
				Logger.log(3, "RequestHandler: adding wtls header");
			}
			String wtlsheader = Agent.getWtlsHeaderName();
			if (wtlsheader != null) {
				headers.setHeader(wtlsheader, "true");
			}
		}
		// The header is taken off the request and only its presence is kept, as an attribute whose
		// key and value are the same constant.
		if (request.getHeaders().removeHeader("X-WAP.TOD") != null) {
			request.setAttribute(X_WAP_TOD_11, X_WAP_TOD_11);
		}
		if (request.getHeaders().removeHeader("X-Wap-Tod") != null) {
			request.setAttribute(X_WAP_TOD_13, X_WAP_TOD_13);
		}

		// Connection is removed itself, and each header it names is removed after it.
		String connection = headers.removeHeader("Connection");
		if (connection != null) {
			if (Logger.isEnabled(3)) {
				Logger.log(3, "RequestHandler: handling Connection header: " + connection);
			}
			String[] names = null;
			String remove = null;
			synchronized (splitter) {
				names = splitter.splitrim(connection, ",");
				for (int i = 0; i < names.length; i++) {
					// Only the trimmed text before any ';' names a header; "Foo; x, , Bar" removes
					// Foo and Bar and skips the empty item.
					remove = splitter.splitrim(names[i], ";")[0];
					if (remove.length() > 0) {
						if (Logger.isEnabled(3)) {
							Logger.log(3, "RequestHandler: removing header " + remove + " as specified in Connection header");
						}
						headers.removeHeader(remove);
					}
				}
			}
		}
		// Runs last, so profile headers named in Connection are already gone.
		setProfileHeaders(request);
	}

	private Splitter splitter;

	/**
	 * Handle nexwap profiles by putting them in the right headers for the
	 * server, from the wsp headers
	 */
	private void setProfileHeaders(HttpRequest request) {
		String profile = request.getHeaders().getHeader("19-Profile");
		String profileDiff = request.getHeaders().getHeader("19-Profile-Diff");
		if (profile == null && profileDiff == null) {
			return;
		}
		if (Logger.isEnabled(3)) {
			Logger.log(3, "RequestHandler: setting profile headers");
		}
		// Added whenever either profile header is present, even with no diff to process.
		request.getHeaders().setHeader("Opt", "\"http://www.w3.org/1999/06/24-CCPPexchange\"; ns=19");
		if (profileDiff == null) {
			return;
		}
		// calculate profile header
		StringTokenizer tokenizer = new StringTokenizer(profileDiff, "&&", false);
		int nb = 0;
		while (tokenizer.hasMoreElements()) {
			String diff = tokenizer.nextToken();
			byte[] diffDigest = null;
			synchronized (this.digest) {
				this.digest.reset();
				this.digest.update(diff.getBytes());
				diffDigest = this.digest.digest();
			}
			String sdiffDigest = Coder.uuencode(diffDigest);
			nb++;
			// For diffs "a&&b" and no 19-Profile, this sets 19-Profile-Diff-1 to a,
			// 19-Profile-Diff-2 to b, and 19-Profile to "1-<digest of a>,2-<digest of b>".
			String key = "19-Profile-Diff-" + nb;
			String value = nb + "-" + sdiffDigest;
			if (profile == null) {
				profile = value;
			} else {
				profile = profile + "," + value;
			}
			request.getHeaders().setHeader(key, diff);
		}
		request.getHeaders().setHeader("19-Profile", profile);
		// The combined diff header is dropped once its parts have been written as numbered
		// headers.
		request.getHeaders().removeHeader("19-Profile-Diff");
		return;
	}

}
