/*
 * Compiles WMLScript source in HTTP responses into WMLScript bytecode. A request is claimed when
 * its Accept header lists the compiled type but not the source type, and the source type is then
 * added to Accept. A response is claimed when its type is WMLScript or multipart. Its body is
 * fully buffered, and each WMLScript body or part is compiled with the current optimize flag and
 * retyped as compiled, and the Content-Length is recomputed. The optimize flag is read in init and
 * again on each configuration event, while the compiler is created only once, in init.
 */
package com.caltarex.wspagent.wmlscript;

import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.wspagent.utils.NxWmlScriptCompiler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * a proxylet compiling WMLScript files into WMLScript Bytecode
 */
public class WmlScriptEncodingProxylet implements
			StreamedHttpRequestProxylet,
			BufferedHttpResponseProxylet,
			ProxyletConfigListener					{

	public static String MIME_WMLSCRIPT = "text/vnd.wap.wmlscript";
	public static String MIME_WMLSCRIPTC = "application/vnd.wap.wmlscriptc";

	/**
	 * When this parameter is absent, optimization defaults to true.
	 */
	private static final String CNF_OPTIMIZE = "wmlscript.comp.optimize";

	/**
	 * Reassigned on each configuration event and read by every compile call in doResponse.
	 */
	private boolean optimize = true;

	private ProxyletContext ctx;

	//info for monitoring
	private String info;

	//init
	public void init( ProxyletConfig pc ) throws ProxyletException {

		ctx = pc.getProxyletContext();
		info = getClass().getName();

		try {
			// Any Throwable thrown here is caught so that init still completes, and the compiler
			// stays null.
			compiler = new NxWmlScriptCompiler(null);
		}
		catch (Throwable e)	 {
			//compiler unavailable: left null
			ctx.warn("WMLScript compiler unavailable", e);
		}

		// Read before the listener is registered, so a configured value is in place before any
		// event arrives.
		setOptimize(pc);

		//register for configuration changes
		pc.registerProxyletConfigListener(this);

	} //init()


	//destroy
	public void destroy() {
	} //destroy()


	//getProxyletInfo
	public String getProxyletInfo() { return info; } //getProxyletInfo()


	//-------- ProxyletConfigListener interface -------------------

	public void configEvent(ProxyletConfigEvent ev) {
		setOptimize(ev.getProxyletConfig());
	}


	private void setOptimize(ProxyletConfig pc) {
		optimize = pc.getBooleanParameter(CNF_OPTIMIZE, true);
	}


	//------- StreamedHttpRequestProxylet interface -----------------------------

	public int accept(HttpRequestProlog req, HttpHeaders headers) {
		String ha = headers.getHeader( "Accept" );
		if ( ha == null )
			return 0;
		// Claims the request only for clients that accept bytecode but not source, e.g.
		// "application/vnd.wap.wmlscriptc" alone returns 3, while an Accept listing both types
		// returns 0.
		if ( ha.indexOf( MIME_WMLSCRIPTC ) != -1	&&
			 ha.indexOf( MIME_WMLSCRIPT	 ) == -1	)
			return 3;

		return 0;
	}

	//doRequestHeaders
	public int doRequestHeaders( HttpRequestProlog req, HttpHeaders headers)
		 throws ProxyletException										{

		// add MIME_WMLSCRIPT to any Accept: header
		headers.addHeader("Accept", MIME_WMLSCRIPT) ;
		return 10000;

	} //doRequestHeaders()


	//doRequestBody
	public void doRequestBody( HttpBody body, boolean last)
		throws ProxyletException								{
	} //doRequestBody()

	//-------- BufferedHttpResponseProxylet interface ------------------------

	public int accept(HttpResponseProlog res, HttpHeaders headers) {

		String ct = headers.getContentType();

		if ( ct == null )
			return 0;
		// A substring match, so a type with parameters such as a charset still matches.
		if ( ct.indexOf( MIME_WMLSCRIPT ) != -1 )
			return 3;

		//multipart responses may contain WMLScript parts
		return ct.startsWith("multipart/") ? 3 : 0;

	} //accept()

	/**
	 * Compiles WMLScript response bodies, including multipart parts, into bytecode.
	 */
	public int doResponse(HttpResponse res)
		throws ProxyletException						{

		//indicate full body buffering
		res.setAttribute("FullBody", "true");

		String contentType = res.getHeaders().getContentType();

		HttpRequest req = res.getRequest();
		String method = req.getProlog().getMethod();
		if ("HEAD".equalsIgnoreCase(method)) {//response is empty
			// A HEAD response has no body to compile, so only the type is rewritten, and multipart
			// types are left as they are.
			if ( !contentType.startsWith("multipart/") ) //a multipart keeps its type
				res.getHeaders().setHeader("Content-Type", MIME_WMLSCRIPTC);
			return 10001;
		}

		//compile every WMLScript part of a multipart body
		if ( contentType.startsWith("multipart/") ) {

			Multipart m = null;
			try {
				// The full Content-Type header is passed along with the buffered body, and a parse
				// failure is reported as a ProxyletException.
				m = new Multipart(res.getHeaders().getHeader("Content-Type"),
								  res.getBody().getContent());
			} catch (IllegalArgumentException e) {
				throw new ProxyletException("Invalid Multipart data: "+e.getMessage());
			}

			int len = m.getPartsSize();
			byte[] b;
			int size;

			for (int i = 0 ; i < len ; i++){

				Multipart.Part p = m.getPart(i);
				contentType = p.getContentType();

				// Parts with no type or with a non-WMLScript type are kept unchanged.
				if ( contentType == null	||
					 contentType.indexOf(MIME_WMLSCRIPT)	== -1 )
					continue;

				size = p.getDataSize();
				b = p.getData();
				ByteArrayOutputStream o = new ByteArrayOutputStream();

				try {
					// A failure in any single part aborts the whole response; parts already
					// converted are not written out.
					compiler.compile(b, 0, size, o, optimize);
				} catch (Throwable e) {
					throw new WmlScriptEncodingProxyletException(e.getMessage());
				}

				p.setContentType(MIME_WMLSCRIPTC);
				// The stored length describes the source, which no longer matches the bytecode.
				p.removeHeader("Content-Length");

				b = o.toByteArray();
				p.setData(b, 0, b.length, false);
			}

			//write the parts back into the body
			res.getBody().clearContent();

			try {
				// The body was cleared just above, so the rewritten multipart replaces the
				// original rather than being appended to it.
				m.writeData(res.getBody().getOutputStream());
			} catch (IOException ioex) {
				throw new ProxyletException("Cannot write Multipart data: "+ioex.getMessage());
			}
		}
		else {
			//we handle only one part
			byte[] original = res.getBody().getInternalContent();
			// The source bytes and their size are captured before the body is cleared; compile
			// then reads from them while writing bytecode into the body's stream.
			int size = res.getBody().getSize();

			OutputStream out = res.getBody().getOutputStream();
			res.getBody().clearContent();

			try {
				compiler.compile(original, 0, size, out, optimize);
			} catch (Throwable e) {
				throw new WmlScriptEncodingProxyletException(e.getMessage());
			}

			// The type is changed only after compilation succeeds.
			res.getHeaders().setHeader (
				"Content-Type", MIME_WMLSCRIPTC);
		}

		// Runs after both branches, so Content-Length always reflects the rewritten body.
		res.setContentLength();

		return 10001;

	} //doResponse()

	//null when the compiler could not be created
	private NxWmlScriptCompiler compiler;

} //class WmlScriptEncodingProxylet
