/*
 * Turns decoded WSP request pieces into an HttpRequest. reset binds the target request and clears
 * per-request state, so it must be called before any other method, which would otherwise
 * dereference a null request. Method, URL, header, cookie and body calls then fill that request,
 * and getResult finishes the body last. When multipart processing is enabled, header, headerParam
 * and body go to the part most recently created by addPart rather than to the request, and
 * getResult writes all parts out under a shared boundary.
 */
package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.proxylet.http.ChunkedInputStream;
import alcatel.tess.hometop.gateways.utils.ByteBuffer;
import alcatel.tess.hometop.gateways.utils.Coder;
import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.proxylet.http.HttpCookie;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.Traces;

import java.net.MalformedURLException;
import java.util.Random;

public class HTTPBuilder implements Constants, HTTPBuilderIF
{
	public HTTPBuilder()
	{
		// partBoundary is static, so every instance shares one boundary: "Nx" followed by the hex
		// form of a random long, chosen once when the class loads.
		this.multipart.setBoundary(this.partBoundary);
	}

	public void reset(HttpRequest req)
	{
		this.req = req;
		this.bodyData = null;
		this.bodyDataOffset = 0;
		this.bodyDataLength = 0;
		this.userName = null;
		this.encodingVersion = -1;
		// resetParts also turns multipart processing off, so each reset starts in plain header
		// mode with no parts.
		resetParts();
	}

	public boolean needsMoreHeaders()
	{
		return true;
	}

	public String getUserName()
	{
		return this.userName;
	}

	public void method(String s)
	{
		req.getProlog().setMethod(s);
	}

	public String getMethod()
	{
		return req.getProlog().getMethod();
	}

	public void encodingVersion(int version)
	{
		String str = EncodingVersion.getEncodingVersionAsString(version);
		if (Logger.isEnabled(3)) {
			Logger.log(this, 3, "Setting the encoding version to :" + str);
		}
		// The version is kept as an int for getEncodingVersion and also sent through header(), so
		// in multipart mode the Encoding-Version header lands on the current part.
		this.encodingVersion = version;
		this.header("Encoding-Version", str);
	}

	public int getEncodingVersion()
	{
		return this.encodingVersion;
	}

	public void url(String s) throws MalformedURLException
	{
		req.getProlog().setURL(new HttpURL(s));
	}

	public void contentRange(int begin, int end, int total)
	{
		// For example, contentRange(0, 99, 1000) produces "bytes 0-99/1000".
		header("Content-Range", "bytes " + String.valueOf(begin) + DASH +
				String.valueOf(end) + SLASH + total);
	}

	public void authorization(boolean proxyAuth, String usr, String pwrd)
	{
		this.userName = usr;
		if (Logger.isEnabled(3))
			Logger.log(this, 3, new StringBuilder().append("basicAuthorization: user=")
					.append(usr).append(",").append("password=").append("****").toString());
		StringBuffer sb = new StringBuffer();
		sb.append("Basic");
		sb.append(" ");
		// The credential is "Basic " followed by Coder.uuencode of user and password joined by a
		// colon; the password is masked in the log above.
		sb.append(Coder.uuencode(usr + ':' + pwrd));
		if (proxyAuth)
			header("Proxy-Authorization", sb.toString());
		else
			header("Authorization", sb.toString());
	}

	public final void header(String name, String value)
	{
		// Any header whose name ends in "Authorization" has its value masked in the log.
		if (Logger.isEnabled(3))
			Logger.log(this, 3,
					new StringBuilder().append("Processing header [").append(name)
							.append("] with value [").append(name.endsWith("Authorization") ? "****" : value).append("]").toString());
		// With multipart enabled but no addPart call yet, the header is dropped and only logged.
		if (this.isMultipartEnabled()) {
			if (this.curPart != null)
				this.curPart.addHeader(name, value);
			else if (Logger.isEnabled(1))
				Logger.log(this,
						1,
						new StringBuilder()
								.append("Trying to add a header with multipart enabled but no curPart defined. Header not added (")
								.append(name).append(":").append(value).append(")").toString());
		}
		else
			req.getHeaders().addHeader(name, value);
	}

	public final void headerParam(String header, String paramId, String value)
	{
		if (Logger.isEnabled(3))
			Logger.log(this, 3,
					new StringBuilder().append("Processing header param [").append(header)
							.append("/").append(paramId).append("] with value [").append(value)
							.append("]").toString());
		// The value is passed through WSPUtils.quoteOnSpecialChars before it reaches either the
		// part or the request.
		String val = WSPUtils.quoteOnSpecialChars(value);
		if (this.isMultipartEnabled()) {
			if (this.curPart != null)
				this.curPart.setHeaderParam(header, paramId, val);
			else if (Logger.isEnabled(1))
				Logger.log(this, 1,
						new StringBuilder()
								.append("Trying to add a parameter header with multipart enabled but no curPart defined. Header not added (")
								.append(header).append(':').append(paramId).append('=').append(val)
								.append(')').toString());
		}
		else
			req.getHeaders().addParameter(header, paramId, val);
	}

	public void body(byte[] data, int offset, int length)
	{
		if (this.isMultipartEnabled()) {
			if (this.curPart != null)
				this.curPart.setData(data, offset, length, false);
			else if (Logger.isEnabled(1))
				Logger.log(
						this,
						1,
						"Trying to set body with multipart enabled but no curPart defined. Body not set.");
		}
		else {
			// Only the array reference and bounds are kept, and getResult applies them only to
			// POST requests, so the caller's buffer must stay unchanged until then.
			this.bodyData = data;
			this.bodyDataOffset = offset;
			this.bodyDataLength = length;
		}
	}

	public String getHeader(String name)
	{
		return req.getHeaders().getHeader(name);
	}

	public HttpRequest getResult() throws Exception
	{
		// Any added part takes precedence over the single body; the boundary goes on Content-Type
		// through headerParam, and the parts are written to the request body stream.
		if (this.multipart.getPartsSize() > 0) {
			this.headerParam("Content-Type", "boundary", partBoundary);
			this.multipart.writeData(req.getBody().getOutputStream());
		}
		else if ("POST".equals(req.getProlog().getMethod())) {
			if (bodyData != null)
				req.getBody().setContent(bodyData, bodyDataOffset, bodyDataLength, false);
			// A POST without a Content-Type gets the form-urlencoded type as a default.
			if (req.getHeaders().getHeader("Content-Type") == null) {
				// add the url-encoded form content type for POST methods without a
				// content-type
				if (Logger.isEnabled(3))
					Logger.log(this, 3, "Adding POST_URL_CTYPE");
				req.getHeaders().setHeader("Content-Type",
						"application/x-www-form-urlencoded");
			}

			// decodes the body data source if encoded with 'chunked' headers
			String chkString = req.getHeaders().removeHeader(
					"Transfer-Encoding");
			// Transfer-Encoding is removed whatever its value; only "chunked" (any case) causes
			// the body to be re-read through ChunkedInputStream and replaced with the decoded
			// bytes.
			if (chkString != null && chkString.equalsIgnoreCase("chunked")) {
				ChunkedInputStream cis = new ChunkedInputStream(req.getBody()
						.getInputStream());
				cis.init(true);
				ByteBuffer bb = new ByteBuffer();
				bb.append(cis);
				req.getBody().setContent(bb.toByteArray(false), 0, bb.size(),
						false);
			}
		}
		return req;
	}

	public void profileDiff(String diff)
	{
		HttpHeaders hdrs = req.getHeaders();
		String current = null;
		// Repeated diffs are joined with "&&": an existing "a" plus a new "b" gives "a&&b". This
		// always writes to the request headers, even in multipart mode.
		if ((current = hdrs.getHeader("19-Profile-Diff")) != null)
			diff = current + "&&" + diff;
		hdrs.setHeader("19-Profile-Diff", diff);
	}

	public void cookie(String name, String value, String path, String domain)
	{
		HttpCookie cookie = new HttpCookie(name, value);

		// The Cookie parser passes null for an absent path or domain, which leaves those
		// attributes unset; cookies always go to the request headers, never to a part.
		if (path != null) {
			cookie.setPath(path);
		}
		if (domain != null) {
			cookie.setDomain(domain);
		}

		Traces.def.logDebug("Parsed wsp cookie: " + cookie.toString());

		req.getHeaders().addCookie(cookie);
	}

	public void setMultipartProcessing(boolean enable)
	{
		this.bMultipartEnabled = enable;
	}

	public boolean isMultipartEnabled()
	{
		return this.bMultipartEnabled;
	}

	public boolean isMultipartSupported()
	{
		return true;
	}

	public void resetParts()
	{
		this.multipart.reset(false);
		this.curPart = null;
		this.bMultipartEnabled = false;
	}

	public void addPart()
	{
		// The new part becomes the target of later header and body calls; earlier parts keep what
		// they already received.
		this.curPart = new Multipart.Part();
		this.multipart.addPart(this.curPart);
	}

	protected Multipart multipart = new Multipart();
	protected Multipart.Part curPart = null;
	protected boolean bMultipartEnabled = false;
	protected static String partBoundary = "Nx"
			+ Long.toHexString(new Random().nextLong());
	protected byte[] bodyData;
	protected int bodyDataOffset;
	protected int bodyDataLength;
	protected String userName;
	protected HttpRequest req;
	/**
	 * -1 means that no encoding version has been set since the last reset.
	 */
	protected int encodingVersion = -1;
	protected static final String DASH = "-";
	protected static final String SLASH = "/";
}
