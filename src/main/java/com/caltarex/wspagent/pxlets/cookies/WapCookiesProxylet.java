package com.caltarex.wspagent.pxlets.cookies;

import alcatel.tess.hometop.gateways.proxylet.engine.ProxyletUtils;
import alcatel.tess.hometop.gateways.proxylet.engine.http.HttpProxyletUtils;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.proxylets.cookies.Cookies;
import alcatel.tess.hometop.gateways.utils.Serializer;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.StreamedHttpResponseProxylet;
import com.caltarex.proxylet.http.event.HttpSessionEvent;
import com.caltarex.proxylet.http.event.HttpSessionListener;

/**
 * Keeps a cookie cache per remote id on the proxy. It adds stored cookies to requests and records
 * Set-Cookie from responses, following the X-Wap-Proxy-Cookie mode the client sends.
 */
public class WapCookiesProxylet implements StreamedHttpRequestProxylet,
		StreamedHttpResponseProxylet, HttpSessionListener,
		ProxyletConfigListener {

	/**
	 * Constant intended to be used as a <tt>HttpSession</tt> attribute name. The
	 * attribute specifies whether we should automatically process cookies on a
	 * per user basis. If the attribute is present and its value equals to the
	 * string type "OFF" ({@link #OFF}), cookies processing will be disabled,
	 * otherwise, the default behaviour will be used.
	 */
	public static final String COOKIES_ONOFF = "COOKIES_ONOFF";

	/**
	 * The value used for the {@link #COOKIES_ONOFF} attribute to turn off
	 * cookies processing.
	 */
	public static final String OFF = "OFF";

	private ProxyletConfig cnf;
	private ProxyletContext ctx;
	private static boolean initialized = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.Proxylet#init(com.caltarex.proxylet.ProxyletConfig)
	 */
	public void init(ProxyletConfig cnf) throws ProxyletException {
		this.cnf = cnf;
		this.ctx = cnf.getProxyletContext();
		// Response-side instances only keep the config and context; the shared parameters are
		// loaded on the request side.
		if (HttpProxyletUtils.isResponseProxylet(cnf)) {
			return;
		}
		// These parameters set static fields of Cookies that every instance shares. So only the
		// first request-side instance loads them and registers for changes, with the class lock
		// guarding the flag.
		synchronized (WapCookiesProxylet.class) {
			if (!initialized) {
				init(cnf, "cookiesSerClassName");
				init(cnf, "cookDbSerMaxPersLife");
				init(cnf, "cookiesIgnoreSecure");
				init(cnf, "cookiesStrongDomainChecking");
				cnf.registerProxyletConfigListener(this);
				initialized = true;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void configEvent(ProxyletConfigEvent event)
			throws ProxyletException {
		String[] changed = event.getChangedParameters();
		ProxyletConfig cfg = event.getProxyletConfig();
		// Each changed parameter is reloaded on its own. Names unknown to init(cfg, String) are
		// ignored.
		for (int i = 0; i < changed.length; i++) {
			init(cfg, changed[i]);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.Proxylet#getProxyletInfo()
	 */
	public String getProxyletInfo() {
		return this.getClass().getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.http.HttpRequestProxylet#accept(com.caltarex.proxylet.http.HttpRequestProlog,
	 *      com.caltarex.proxylet.http.HttpHeaders)
	 */
	public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
		HttpSession sess = prolog.getSession();
		String onOff = (String) sess.getAttribute(COOKIES_ONOFF);
		// Only the exact string OFF disables processing, since equals is case-sensitive. A missing
		// attribute leaves processing on.
		if (OFF.equals(onOff)) {
			// cookies processing is disabled for this session
			return 0;
		}
		if (prolog.getURL() == null) {
			ctx.warn("CookiesProxylet: Can not accept null URL for remote id "
					+ sess.getRemoteId());
			return 0;
		}
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.http.HttpResponseProxylet#accept(com.caltarex.
	 * proxylet.http.HttpResponseProlog, com.caltarex.proxylet.http.HttpHeaders)
	 */
	public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
		String onOff = (String) prolog.getSession().getAttribute(COOKIES_ONOFF);
		if (OFF.equals(onOff)) {
			return 0;
		}
		return 3;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.http.HttpRequestProxylet#doRequestHeaders(com.
	 * caltarex.proxylet.http.HttpRequestProlog,
	 * com.caltarex.proxylet.http.HttpHeaders)
	 */
	public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers)
			throws ProxyletException {
		HttpSessionFacade sess = (HttpSessionFacade) prolog.getSession();
		State state = getState(sess);
		boolean modifiedSession = false;
		boolean stateful = false;
		// Reset on every request so a flag from an earlier request in the same session cannot make
		// this response report state.
		state.cookiesAddedInReq = false;
		String xwpc = headers.getHeader("X-Wap-Proxy-Cookie");
		if (xwpc != null) {
			// delete and none only store the mode and return before any cached cookie is added to
			// the request.
			if (xwpc.equalsIgnoreCase("delete")) {
				if (state.xwpc != DELETE) {
					state.xwpc = DELETE;
					modifiedSession = true;
				}
				if (modifiedSession) {
					sess.setModified(true);
				}
				return 10000;
			}
			if (xwpc.equalsIgnoreCase("none")) {
				if (state.xwpc != NONE) {
					state.xwpc = NONE;
					modifiedSession = true;
				}
				if (modifiedSession) {
					sess.setModified(true);
				}
				return 10000;
			}
			// Only cache and session request stateful handling from applyRelevantCookies. An
			// unrecognised value, like a missing header, keeps the session's previous mode.
			if (xwpc.equalsIgnoreCase("cache")) {
				if (state.xwpc != CACHE) {
					state.xwpc = CACHE;
					modifiedSession = true;
				}
				stateful = true;
			} else if (xwpc.equalsIgnoreCase("session")) {
				if (state.xwpc != SESSION) {
					state.xwpc = SESSION;
					modifiedSession = true;
				}
				stateful = true;
			} else if (xwpc.equalsIgnoreCase("cache-has-state")) {
				if (state.xwpc != CACHE_HAS_STATE) {
					state.xwpc = CACHE_HAS_STATE;
					modifiedSession = true;
				}
			} else if (xwpc.equalsIgnoreCase("session-has-state")) {
				if (state.xwpc != SESSION_HAS_STATE) {
					state.xwpc = SESSION_HAS_STATE;
					modifiedSession = true;
				}
			}
		}
		// The session is marked modified only when the mode actually changed.
		if (modifiedSession) {
			sess.setModified(true);
		}
		state.cookiesAddedInReq = state.cache.applyRelevantCookies(prolog,
				headers, stateful, false);
		return 10000;
	}

	public void doRequestBody(HttpBody prevChunk, boolean last)
			throws ProxyletException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.http.HttpResponseProxylet#doResponseHeaders(com
	 * .caltarex. proxylet.http.HttpResponseProlog,
	 * com.caltarex.proxylet.http.HttpHeaders)
	 */
	public int doResponseHeaders(HttpResponseProlog prolog, HttpHeaders res)
			throws ProxyletException {
		HttpSessionFacade sess = (HttpSessionFacade) prolog.getSession();
		State state = getState(sess);
		Cookies cache = state.cache;
		boolean modifiedSession = false;
		switch (state.xwpc) {
		case UNKNOWN:
			// In the default mode the proxy keeps cookies to itself: they are recorded, then
			// removed before the client sees them.
			if (cache.recordAnyCookies(prolog, res) || state.cookiesAddedInReq) {
				// There may also be no Set-Cookie in the response, though the
				// proxy-client sent Cookies. In this case it is reasonable to
				// assume that the client has state. Otherwise it wouldn't send
				// Cookies after something which didn't Set-Cookie in the first
				// place:-)
				res.setHeader("X-Wap-Proxy-Set-Cookie", "state");
				sess.setModified(true);
			}
			res.removeCookies(); // strip cookies from response
			break;
		case CACHE_HAS_STATE:
		case SESSION_HAS_STATE:
			// If the response set no cookie and the request carried none, the client is told
			// "error". Otherwise control falls through, where the same condition sends "state".
			modifiedSession = cache.recordAnyCookies(prolog, res);
			if (modifiedSession) {
				sess.setModified(true);
			}
			if (!modifiedSession && !state.cookiesAddedInReq) {
				res.setHeader("X-Wap-Proxy-Set-Cookie", "error");
				break;
			}
			// falls through
		case CACHE:
		// For CACHE and SESSION, modifiedSession is still false, so "state" depends only on
		// cookies added to the request. Set-Cookie is neither recorded nor removed in these modes,
		// and NONE leaves the response untouched.
		case SESSION:
			if (modifiedSession || state.cookiesAddedInReq) {
				res.setHeader("X-Wap-Proxy-Set-Cookie", "state");
			}
			break;
		case DELETE:
			res.removeCookies(); // strip cookies from response
			break;
		default:
			break;
		}
		return 10000;
	}

	public void doResponseBody(HttpBody body, boolean last)
			throws ProxyletException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.Proxylet#destroy()
	 */
	public void destroy() {
		if (cnf != null) {
			cnf.deregisterProxyletConfigListener(this);
		}
		// Close the cookies serializer if any
		try {
			// The serializer is static and shared. Errors while closing are ignored so destroy
			// always completes.
			if (Cookies.serializer != null) {
				Cookies.serializer.close();
			}
		} catch (Throwable t) {
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.http.event.HttpSessionListener#sessionCreated(com.
	 * caltarex.proxylet.http.event.HttpSessionEvent)
	 */
	public void sessionCreated(HttpSessionEvent se) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.caltarex.proxylet.http.event.HttpSessionListener#sessionDestroyed(com
	 * .caltarex.proxylet.http.event.HttpSessionEvent)
	 */
	public void sessionDestroyed(HttpSessionEvent se) {
		HttpSession sess = se.getSession();
		// Releases the cache acquired in the State constructor; a session that never got a State
		// acquired none.
		State state = (State) sess.removeAttribute(COOKIES_STATE);
		if (state != null) {
			Cookies.release(state.cache);
		}
	}

	/**
	 * Load properties
	 */
	protected void init(ProxyletConfig cfg, String str)
			throws ProxyletException {
		if (str.equalsIgnoreCase("cookiesSerClassName")) {
			Traces.pxlet.logInfo("loading " + this.getClass() + " properties: "
					+ str + "=" + cfg.getStringParameter(str, null));
			String serClassName = cfg.getStringParameter("cookiesSerClassName",
					null);
			Serializer str_tmp = null;
			// An absent value or "none" disables serialization. Otherwise the class is created by
			// name with its no-arg constructor, and Cookies.serializer changes only after ser.init
			// succeeds, so a failure keeps the previous serializer.
			if ((serClassName != null) && (!serClassName.equals("none"))) {
				try {
					Class c = Class.forName(serClassName);
					Serializer ser = (Serializer) c.newInstance();
					ser.init(ProxyletUtils.getConfig(cfg));
					Cookies.serializer = ser;
				} catch (Exception e) {
					throw new ProxyletException(
							"Exception while loading the Cookies serializer: "
									+ e);
				}
			} else
				Cookies.serializer = null;
		} else if (str.equalsIgnoreCase("cookDbSerMaxPersLife")) {
			Traces.pxlet.logInfo("loading " + this.getClass() + " properties: "
					+ str + "=" + cfg.getStringParameter(str, null));
			// Defaults to 0 when the parameter is absent.
			Cookies.maxPersCookieLife = cfg.getIntParameter(
					"cookDbSerMaxPersLife", 0);
		} else if (str.equalsIgnoreCase("cookiesIgnoreSecure")) {
			Cookies.ignoreSecure = cfg.getBooleanParameter(str, false);
		} else if (str.equalsIgnoreCase("cookiesStrongDomainChecking")) {
			Cookies.strongDomainChecking = cfg.getBooleanParameter(str, false);
		}
	}

	/**
	 * Get the cookies state for this session or new one if it does not exists
	 * yet
	 */
	private State getState(HttpSession sess) {
		HttpSessionFacade facades = (HttpSessionFacade) sess;
		State state = (State) (facades.getAttribute(COOKIES_STATE, false));
		// Rechecked under the session monitor so concurrent requests of one session create a
		// single State. Each State acquires a cache, and only the stored one is released in
		// sessionDestroyed.
		if (state == null) // checked again under the session lock
		{
			synchronized (sess) {
				state = (State) (facades.getAttribute(COOKIES_STATE, false));
				if (state == null) {
					state = new State(sess);
					sess.setAttribute(COOKIES_STATE, state);
				}
			}
		}
		return state;
	}

	/**
	 * Key of the session attribute in which the cookies State is stored.
	 */
	final static Object COOKIES_STATE = new Object();

	/**
	 * Constants for the values of the X-Wap-Proxy-Cookie header.
	 */
	static final int UNKNOWN = 0;
	static final int CACHE = 1;
	static final int CACHE_HAS_STATE = 2;
	static final int DELETE = 3;
	static final int NONE = 4;
	static final int SESSION = 5;
	static final int SESSION_HAS_STATE = 6;

	/**
	 * A wrapper class for storing in a session the cookies cache and the
	 * X-Wap-Proxy-Cookie value for the session.
	 */
	private static class State {
		/**
		 * Construct a new state. Acquires the cookie cache for the session's
		 * remote id.
		 */
		State(HttpSession sess) {
			// A new state starts with xwpc 0, which is UNKNOWN, and cookiesAddedInReq false.
			this.cache = Cookies.acquire(sess.getRemoteId());
		}

		/**
		 * The value of the X-Wap-Proxy-Cookie request header valid for this
		 * session.
		 */
		int xwpc;

		/** true if at least one Cookie was added to the current HTTP request. */
		boolean cookiesAddedInReq;

		/** The cache of cookies used by the current session. */
		Cookies cache;
	}
}
