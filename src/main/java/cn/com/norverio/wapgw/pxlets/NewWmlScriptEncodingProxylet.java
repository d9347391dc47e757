/*
 * Decides whether WmlScript source in a response gets compiled, passing the response to the
 * inherited WmlScript encoding proxylet only when the request's Accept header lists
 * application/vnd.wap.wmlscriptc but not text/vnd.wap.wmlscript, and the response has no
 * Content-Encoding; otherwise it returns 0, which the trace logs as IGNORE.
 */
package cn.com.norverio.wapgw.pxlets;

import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.wspagent.wmlscript.WmlScriptEncodingProxylet;

/**
 * Modify the WmlScriptEncodingProxylet so that WmlScript source is translated into WmlScriptC
 * only when the client accepts WmlScriptC but not WmlScript source;
 * 
 */

public class NewWmlScriptEncodingProxylet extends WmlScriptEncodingProxylet
{


  /*
   *   (non-Javadoc)
   * 
   * @see com.caltarex.proxylet.http.BufferedHttpResponseProxylet#accept(com.caltarex.proxylet.http.HttpResponseProlog,
   *      com.caltarex.proxylet.http.HttpHeaders)
   */
  public int accept (HttpResponseProlog prolog, HttpHeaders headers)
  {
    // The Accept header is read from the originating request, not the response.
    HttpHeaders head=prolog.getRequest().getHeaders();
    String accept=head.getHeader("Accept");
    // Since && binds before ||, a null header short-circuits before indexOf;
    // "application/vnd.wap.wmlscriptc, text/vnd.wap.wml" passes, adding "text/vnd.wap.wmlscript"
    // ignores.
    if(accept==null || (accept!=null) && accept.indexOf("text/vnd.wap.wmlscript")!=-1 || accept.indexOf("application/vnd.wap.wmlscriptc")==-1)
    {
      if (Traces.pxlet.isEnabled (7))
        Traces.pxlet.logDebug (getClass ().getName () + ": accept=IGNORE");
      return 0;
    }
    else
    {
        // A response that already has an encoding is not encoded again.
        if (headers.getHeader ("Content-Encoding") != null)
        { // already encoded
          if (Traces.pxlet.isEnabled (7))
            Traces.pxlet.logDebug (getClass ().getName () + ": accept=IGNORE");
          return 0;
        } else
        if (Traces.pxlet.isEnabled (7))
          Traces.pxlet.logDebug (getClass ().getName () + ": accept=WmlScriptEncodingProxylet.accept");
        return super.accept(prolog, headers);
    }
  }

  public static void main(String[] args)
  {
  }
  
}
