/*
 * Post-processes an HTTP response before it returns to a WAP client. Authentication failures,
 * error statuses, missing content types and redirects become WML pages, WMLScript bodies are
 * compiled, and thrown errors become gateway error pages with a chosen status. handleResponse runs
 * the checks as a short-circuit chain in which each check returns true when it left the response
 * alone. Every generated page is passed to the WML encoding proxylet through handleWml and
 * runBufferedProxylet, which fetch a buffered response proxylet from the container by class name.
 */
package com.caltarex.wspagent.main;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.engine.ProxyletEngineException;
import alcatel.tess.hometop.gateways.proxylet.engine.http.HttpProxyletContainer;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpUtils;
import com.caltarex.uaprof.wap.WapProfile;
import com.caltarex.uaprof.wap.WapProfileProxylet;
import com.caltarex.wspagent.utils.CompilerException;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.Utils;
import com.caltarex.wspagent.utils.WmlError;
import com.caltarex.wspagent.utils.WmlScriptCompiler;
import com.caltarex.wspagent.wbxml.WBXMLEncodingProxyletException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Classe permettant d'effectuer des traitements sur une réponse.
 */
public class ResponseHandler implements Constants {

	public boolean handleResponse(String url, HttpResponse response, Throwable error) throws Exception {
		// Without a prolog or request the response cannot be inspected, so it is handled only as
		// an internal error.
		if (null == response || (null == response.getProlog()) || (null == response.getRequest())) {
			boolean ret = handleInternalError(url, response, error);
			return ret;
		}

		boolean handleSubs = true;
		// The && chain stops at the first check that rewrites the response. For example, a 401 is
		// rewritten by handleHttpAuth, which returns false, so handleHttpError, handleRedirect and
		// the error argument are never examined and handleSubs stays true.
		if (handleHttpAuth(response) && handleHttpError(response) && handleRedirect(response)) {
			// If the response has not been canceled yet
			if (error != null) {
				handleSubs = handleInternalError(url, response, error);
			}
			else {
				// The result of handleWmlScript is ignored; a compile failure does not change
				// handleSubs.
				handleWmlScript(response);
			}
		}

		// Ajout d'un header : X-WAP.TOD
		HttpRequest request = response.getRequest();
		// These headers are added whether or not an earlier step replaced the response.
		if (request.getAttribute(Constants.X_WAP_TOD_11) != null) {
			response.getHeaders().setHeader("X-WAP.TOD", "X-WAP.TOD");
		}
		// Ajout d'un header : X-Wap-Tod
		if (request.getAttribute(Constants.X_WAP_TOD_13) != null) {
			response.getHeaders().setHeader("X-Wap-Tod", "X-Wap-Tod");
		}

		return handleSubs;
	}

	protected boolean handleHttpAuth(HttpResponse response) throws Exception {
		int status = response.getProlog().getStatus();
		// Both statuses keep their code; only the body and content type are replaced by a prebuilt
		// WML message.
		if ((status == 401) || (status == 407)) {
			response.getHeaders().setContentType("text/vnd.wap.wml");
			if (status == 401) {
				// HTTP authentication required
				response.getBody().setContent(httpAuthMessage, false);
			}
			else if (status == 407) {
				// HTTP proxy authentication required
				response.getBody().setContent(proxyAuthMessage, false);
			}
			// The content length must be recomputed after swapping the body, before handing it to
			// the WML proxylet.
			response.setContentLength();

			// process the page
			handleWml(response);
			return false;
		}
		return true;
	}

	protected boolean handleHttpError(HttpResponse response) throws Exception {
		int status = response.getProlog().getStatus();
		// Success, redirect and authentication statuses pass through, except a 200 whose content
		// type is missing or the literal "null", which becomes a 502 page.
		if ((status < 400) || (status == 401) || (status == 407)) {
			if (status == 200) {
				String ct = response.getHeaders().getContentType();
				if ((ct == null) || (ct.equals("null"))) {
					Utils.formatResponse(response, 502, "Bad content type", "text/vnd.wap.wml", WmlError
							.getPageBytes("Bad content type"));
					handleWml(response);
					return false;
				}
			}
			return true;
		}
		String ct = response.getHeaders().getHeader("Content-Type");
		// An error status keeps its own body only when it is already WML or WMLScript. For
		// example, a 404 with text/html keeps status 404 but gets a WML page whose text is the
		// reason from getHttpReason.
		if ((ct == null) ||
				((ct.indexOf("text/vnd.wap.wml") == -1) && (ct.indexOf("text/vnd.wap.wmlscript") == -1))) {
			Utils.formatResponse(response, status, HttpUtils.getHttpReason(status), "text/vnd.wap.wml", WmlError
					.getPageBytes(HttpUtils.getHttpReason(status)));
			handleWml(response);
			return false;
		}
		return true;
	}

	protected boolean handleRedirect(HttpResponse response) throws Exception {
		int status = response.getProlog().getStatus();
		String location = response.getHeaders().getHeader("Location");
		// Rewriting needs status 300 to 303 or 307, a Location header and a configured redirect
		// page. For example, 304 passes through because it is above 303 and not 307, while 302
		// with a Location is replaced by the redirect WML and keeps its status.
		if ((status < 300) || !((status <= 303) || (status == 307)) || (location == null) || !Agent.hasRedirectWml()) {
			return true;
		}
		if (Traces.def.isEnabled(7)) {
			Traces.def.logDebug("ResponseHandler: handling redirect (location=" + location + ")");
		}
		response.getHeaders().setContentType("text/vnd.wap.wml");
		response.getBody().setContent(Agent.getRedirectWml(location, true), false);
		handleWml(response);
		return false;
	}

	protected boolean handleWmlScript(HttpResponse response) throws Exception {
		String ct = response.getHeaders().getHeader("Content-Type");
		// Returns true only when the body is not WMLScript; otherwise it returns false after
		// compiling or after building an error page.
		if ((ct == null) || (ct.indexOf("text/vnd.wap.wmlscript") == -1)) {
			return true;
		}
		// The version defaults to 1. Any profile entry starting with "1.2" raises it to 2, so
		// ["1.1", "1.2"] compiles as version 2, while ["1.1"] or no profile stays at 1.
		int wmlScriptVersionUsed = 1;
		WapProfile wProfile = (WapProfile) ((HttpSessionFacade) response.getSession()).getAttribute(
				WapProfileProxylet.WAP_PROFILE_ATTR, false);
		if (wProfile != null) {
			String[] wmlScriptVersions = wProfile.getWapCharacteristics().getWmlScriptVersion();
			if (wmlScriptVersions != null) {
				for (int i = 0; i < wmlScriptVersions.length; i++) {
					// Found from profile the WMLScriptVersion for this device
					// Version 1.2 > Version 1.1, Version 1.2 > Version 1.0
					if (Traces.pxlet.isEnabled(7)) {
						Traces.pxlet.logDebug("WmlScript: Found wmlscript version from profile for url "
								+ response.getRequest().getProlog().getURL() + " : Version=" + wmlScriptVersions[i]);
					}
					if (wmlScriptVersions[i].startsWith("1.2")) {
						wmlScriptVersionUsed = 2;
					}
				}
			}
		}
		if (Traces.pxlet.isEnabled(7)) {
			Traces.pxlet.logDebug("WmlScript: Compiling url " + response.getRequest().getProlog().getURL()
					+ " in wmlscript version " + wmlScriptVersionUsed);
		}
		WmlScriptCompiler compiler = Agent.getWmlScriptCompiler();
		// The source array, its size and the output stream are taken before the body is cleared,
		// and the compiled bytes are then written back into the body through os.
		byte[] content = response.getBody().getInternalContent();
		int size = response.getBody().getSize();
		OutputStream os = response.getBody().getOutputStream();
		response.getBody().clearContent();
		try {
			// A missing compiler is raised as a CompilerException so it gets the same 502 error
			// page as a compile failure.
			if (compiler == null)
				throw new CompilerException("no WMLScript compiler");
			compiler.compile(content, 0, size, os, Agent.getWmlScriptOptimizationFlag(), wmlScriptVersionUsed);
		}
		catch (CompilerException e) {
			Traces.pxlet.logNotice("WmlScript: Can not compile WMLSCRIPT for user "
					+ response.getSession().getRemoteId()
					+ ", URL="
					+ response.getRequest().getProlog().getURL(), e);
			// On failure the response becomes an HTTP/1.1 502 WML page. If WML encoding of that
			// page fails, the body falls back to plain text.
			response.getProlog().setProtocol("HTTP/1.1");
			response.getProlog().setStatus(502);
			response.getProlog().setReason(HttpUtils.getHttpReason(502));
			response.getHeaders().setContentType("text/vnd.wap.wml");
			String errMsg = "Can not compile WMLSCRIPT";
			byte[] errBytes = WmlError.getPageBytes(errMsg);
			response.getBody().setContent(errBytes, false);
			try {
				handleWml(response);
			} catch (Exception ex) {
				Traces.pxlet.logNotice("Failed to build wml error message", ex);
				response.getBody().setContent(errMsg);
				response.getHeaders().setContentType("text/plain");
			}
			return false;
		}
		// After a successful compile the length is recomputed and the content type is set to the
		// compiled form.
		response.setContentLength();
		response.getHeaders().setHeader("Content-Type", "application/vnd.wap.wmlscriptc");
		return false;
	}

	/**
	 * Picks a status by exception type, testing branches in order. InterruptedIOException,
	 * UnknownHostException, ConnectException and MalformedURLException are all IOException
	 * subclasses, so they must come before the generic IOException branch, or they would all
	 * receive 502.
	 */
	public boolean handleInternalError(String url, HttpResponse response, Throwable t) {
		String errMsg = "Internal Server Error";
		int status = 500;
		String message = "A problem occurred while processing request id: "
				+ (response != null && response.getRequest() != null ? response.getRequest().getId() : -1);
		message += (" URL: " + url);
		// An interrupted operation leaves the response untouched and returns false. It is logged
		// only when pxlet tracing at level 7 is on.
		if (t instanceof InterruptedException) {
			if (Traces.pxlet.isEnabled(7)) {
				message += " (Operation interrupted)";
				Traces.http.logDebug(message, t);
			}
			return false;
		}
		else if (t instanceof InterruptedIOException) {
			message += " (Gateway timeout)";
			Traces.http.logNotice(message, t);
			errMsg = "Gateway timeout";
			status = 504;

		}
		else if ((t instanceof UnknownHostException) || (t instanceof ConnectException)) {
			message += " (Service unavailable)";
			Traces.http.logNotice(message, t);
			errMsg = "Service unavailable";
			status = 503;
		}
		else if (t instanceof MalformedURLException) {
			message += " (Bad request: invalid url)";
			Traces.http.logNotice(message, t);
			errMsg = "Bad request (invalid url)";
			status = 400;
		}
		else if (t instanceof IOException) {
			message += " (No response from server)";
			Traces.http.logNotice(message, t);
			errMsg = "No response from server";
			status = 502;
		}
		else if (t instanceof ProxyletEngineException) {
			ProxyletEngineException ex = (ProxyletEngineException) t;
			message += (" Context-id: " + ex.getContext().getId());
			message += (" Proxylet: " + ex.getProxylet().getProxyletInfo());
			// REQUEST-type engine errors are only logged and keep the default 500 status and
			// message. RESPONSE-type errors get 502, with WBXML encoding failures reported as "Can
			// not compile WML" and their error id detail added to the log. Any other type is not
			// logged and stays at 500.
			switch (ex.getType()) {
				case ProxyletEngineException.REQUEST:
					Traces.pxlet.logNotice(message, ex);
					break;
				case ProxyletEngineException.RESPONSE:
					if (ex.getThrowable() instanceof WBXMLEncodingProxyletException) {
						WBXMLEncodingProxyletException e = (WBXMLEncodingProxyletException) ex.getThrowable();
						switch (e.getErrorId()) {
							case WBXMLEncodingProxyletException.UNKNOWN_PUBLIC_ID:
								message += (" Unknown publicId: " + e.getMessage());
								break;
							case WBXMLEncodingProxyletException.WBXMLENV_LOADING:
								message += (" WBXMLEnv loading: " + e.getMessage());
								break;
							case WBXMLEncodingProxyletException.UNSUPPORTED_ENCODING:
								message += (" Unsupported encoding: " + e.getMessage());
								break;
							case WBXMLEncodingProxyletException.SAX_ERROR:
								message += (" SAX ERROR: " + e.getMessage());
								break;
							case WBXMLEncodingProxyletException.INVALID_XML:
								message += (" Invalid XML: " + e.getMessage());
						}
						errMsg = "Can not compile WML";
					}
					else {
						errMsg = "Internal server error";
					}
					status = 502;
					Traces.pxlet.logNotice(message, ex.getThrowable());
					break;
			}
		}
		else {
			Traces.http.logNotice(message, t);
		}
		// The error page is built with the chosen status and its standard reason phrase. Every
		// path that reaches here returns true.
		Utils.formatResponse(response, status, HttpUtils.getHttpReason(status), "text/vnd.wap.wml", WmlError
				.getPageBytes(errMsg));

		try {
			handleWml(response);
		} catch (Exception e) {
			Traces.pxlet.logNotice("Failed to build wml error message", e);
			// If WML encoding of the error page fails, a plain-text reason phrase is sent instead.
			response.getBody().setContent(HttpUtils.getHttpReason(status));
			response.getHeaders().setContentType("text/plain");
		}
		return true;
	}

	protected boolean handleBmp(HttpResponse response) throws Exception {
		return runBufferedProxylet(BMPPXLET, response);
	}

	public boolean handleWml(HttpResponse response) throws Exception {
		return runBufferedProxylet(WMLPXLET, response);
	}

	/**
	 * Returns true when the proxylet is not registered or its accept returns 0, which leaves the
	 * response as it was. Returns false after the proxylet rewrote it and the content length was
	 * recomputed.
	 */
	protected boolean runBufferedProxylet(String proxyletName, HttpResponse response) throws Exception {
		HttpProxyletContainer container = GWUtils.getHttpProxyletContainer();
		if (container == null)
			throw new RuntimeException("proxylet container not initialized");
		// 2: buffered http response proxylet
		BufferedHttpResponseProxylet resp = (BufferedHttpResponseProxylet) container.getProxylet(null, proxyletName,
				2);

		if (resp == null)
			return true;
		if (resp.accept(response.getProlog(), response.getHeaders()) == 0)
			return true;
		resp.doResponse(response);
		response.setContentLength();
		return false;

	}

	/**
	 * The error pages are built once when the class loads and are reused for every response.
	 */
	private static final byte[] httpAuthMessage = WmlError
			.getPageBytes("This server needs your password. Either you supplied wrong password, "
					+ "or your browser doesn't understand how to supply user/password required.");
	private static final byte[] proxyAuthMessage = WmlError
			.getPageBytes("The proxy needs your password. Either you supplied wrong password, "
					+ "or your browser doesn't understand how to supply user/password required.");
	/**
	 * Fully qualified class names serve as the lookup keys for the proxylet container.
	 */
	private static final String WMLPXLET = "com.caltarex.wspagent.wbxml.WBXMLEncodingProxylet";
	private static final String BMPPXLET = "com.caltarex.wspagent.image.BmpToWbmpProxylet";
}
