/*
 * The proxylet checks each buffered HTTP request in two passes that doRequest runs in order.
 * First, when a User-Agent value appears in a configured list, each configured header that occurs
 * more than once is reduced to its last value. Second, for multipart bodies, text/plain UTF-8
 * parts whose decoded text ends in a NUL character are re-encoded without it, and the whole body
 * is rewritten. init must run first, because it loads the lowercased agent list, the header names
 * and the context used for logging.
 */
package com.caltarex.wspagent.pxlets;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * The {@link RequestCleanerProxylet} cleans up problems found in HTTP requests.<br>
 * This proxylet fixes the following problems:
 * <ol>
 * <li>double headers
 * <li>invalid null-terminated multipart string
 * </ol>
 */
public class RequestCleanerProxylet implements BufferedHttpRequestProxylet {
	private String info;
	private ProxyletContext context;
  /** lower-cased list of user-agents to check for doubled headers */
  private String uasToCheckDblHdr;
  /** headers to check if uas is correct */
  private String[] hdrsCheckDblHdr = new String[0];

	public void init(ProxyletConfig config) throws ProxyletException {
		info = this.getClass().getName();
		context = config.getProxyletContext();
    // Without this parameter the field stays null, and checkDoubledHeaders skips the whole header
    // pass.
    uasToCheckDblHdr = config.getStringParameter("requestCleaner.uasCheckDblHdr", null);
    if (uasToCheckDblHdr != null) {
      uasToCheckDblHdr = uasToCheckDblHdr.toLowerCase();   // convert once at init
    }
    String hdrs = config.getStringParameter("requestCleaner.hdrsCheckDblHdr", null);
    if (hdrs != null) {
      // comma-separated header names are split into a String array
      StringTokenizer st = new StringTokenizer(hdrs, ",");
      // The array is sized from countTokens before the loop, so it holds exactly one entry per
      // token. StringTokenizer drops empty tokens between adjacent commas, and names are not
      // trimmed, so "A, B" yields " B".
      hdrsCheckDblHdr = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreTokens()) {
        hdrsCheckDblHdr[i++] = st.nextToken();
      }
    }
	}

	public void destroy() {
	}
	
	public String getProxyletInfo() {
		return info;
	}

	public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
		return 3;
	}

	public int doRequest(HttpRequest request) throws ProxyletException {
		checkDoubledHeaders(request);
		checkMultipartContentStrings(request);
		return 10001;
	}

  /** If a User-Agent matches the configured list, check the configured headers for doubles */
  private void checkDoubledHeaders(HttpRequest request) {
    if (uasToCheckDblHdr == null) {
      return;
    }
    HttpHeaders headers = request.getHeaders();
    
    Enumeration uas = headers.getHeaders("User-Agent");
    if(uas == null) {
      return;
    }
    boolean match = false;
    while ( uas.hasMoreElements() ) {
      String ua = (String) uas.nextElement();
      ua = ua.toLowerCase(); 
      // An agent matches when its lowercased text occurs anywhere inside the configured string.
      // For example, the list "foo/1.0,bar/2.0" matches the agent "Bar/2.0". One matching value
      // among several User-Agent headers is enough.
      if (uasToCheckDblHdr.indexOf(ua) != -1) {
        match = true;
      }
    }
    if (match == false) {
      return;
    }
    
    for (int i = 0; i < hdrsCheckDblHdr.length; i++) {
      checkDoubledHeaders(hdrsCheckDblHdr[i], headers);
    }
  }
  
	/** Check for doubled headers and remove all but the last one */
  private void checkDoubledHeaders(String headerName, HttpHeaders headers) {
		Enumeration values = headers.getHeaders(headerName);
		if (values != null) { // if headers are not null
			int nValues = 0;
			String thelast = null;
			// All values are counted, and after the loop thelast holds the final value in
			// enumeration order.
			while (values.hasMoreElements()) {
				nValues++;
				thelast = (String) values.nextElement();
			}
			if (nValues > 1) {
				// The log line is built before setHeader, so it records the header as it was
				// before the single last value is written back under the same name.
				context.log("Found doubled " + headerName + ": " + headers.getHeader(headerName));
				headers.setHeader(headerName, thelast);	
			}
		}
	}
	
	private void checkMultipartContentStrings(HttpRequest request) {
		HttpHeaders headers = request.getHeaders();
		String ct = headers.getContentType();
		if (ct == null)
			return;
		// Only the prefix is compared, ignoring case, so "Multipart/Form-Data; boundary=x" passes.
		if (!ct.regionMatches(true, 0, "multipart/", 0, "multipart/".length()))
			return;
		try {
			Multipart mp = new Multipart(headers.getHeader("Content-Type"), request.getBody().getInternalContent(), 0,
					request.getBody().getSize());
			boolean modified = false;
			int size = mp.getPartsSize();
			for (int i = 0; i < size; i++) {
				Multipart.Part part = mp.getPart(i);
				String partct = part.getContentType();
				if (partct == null)
					continue;
				if (!partct.regionMatches(true, 0, "text/plain", 0, 10))
					continue;
				String charset = part.getCharacterEncoding();
				if (charset == null)
					continue;
				// the charset comparison is quite weak:
				if (!charset.regionMatches(true, 0, "utf-8", 0, 5))
					continue;
				String value = part.getDataAsString();
				if (value == null)
					continue;
				// A value such as "abc\0" becomes the bytes of "abc" in the part's own charset. An
				// empty value makes charAt throw, which is handled by the catch below.
				if (value.charAt(value.length() - 1) == 0) {
					log("Fixing invalid multipart content", request, null);
					byte[] b = Charset.makeBytes(value.substring(0, value.length() - 1), charset);
					part.setData(b, 0, b.length, false);
					modified = true;
				}
			}
			if (modified) {
				// The body is rewritten only when some part changed, and its old content is
				// cleared before the multipart is serialized into the body's output stream.
				request.getBody().clearContent();
				mp.writeData(request.getBody().getOutputStream());
			}
		}
		catch (Throwable t) {
			log("Could not parse multipart data", request, t);
		}
	}
	
	/**
	 * The message is prefixed with the class name and suffixed with the request URL. The throwable
	 * overload is used only when t is non-null.
	 */
	private void log(final String message, final HttpRequest request, final Throwable t) {
		if (t != null) {
			context.log("RequestCleanerProxylet: " + message + " (url="
					+ request.getProlog().getURL() + ")", t);
		} else {
			context.log("RequestCleanerProxylet: " + message + " (url="
					+ request.getProlog().getURL() + ")");
		}
	}

}
