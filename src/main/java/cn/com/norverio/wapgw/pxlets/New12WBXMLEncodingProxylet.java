package cn.com.norverio.wapgw.pxlets;

import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponseProlog;

/**
 * A subclass of WBXmlEncodingProxylet that can be switched off per session
 * and skips responses which are already content-encoded.
*/

public class New12WBXMLEncodingProxylet extends WBXmlEncodingProxylet
{

  /**
   *  session param;
   *  If the value of this param is "OFF", the new WBXMLEncodingProxylet should be diabled and just pass the response data through;
   **/
  public static final String WBXML_ENCODING_12_ONOFF="WBXML_ENCODING_12_ONOFF";

  public static final String OFF="OFF";      

  public New12WBXMLEncodingProxylet()
  {
    super();
  }

  /**
   * Ignores the response when the session switch is "OFF".
   * WBXML encoded steams don't have the HTTP Content-Encoding header. So we
   * check its value. If it is non null, it's refused. Otherwise the decision
   * is left to the superclass.
   * 
   * @param prolog the http response prolog
   * @param headers the http response headers
   * @return 0 (ignore) if this proxylet should be skipped, otherwise the
   * result of the superclass accept
   */
  public int accept (HttpResponseProlog prolog, HttpHeaders headers)
  { 
    String onoff=(String)prolog.getSession().getAttribute(New12WBXMLEncodingProxylet.WBXML_ENCODING_12_ONOFF);
    if(OFF.equals(onoff))
      return 0;               
    if (headers.getHeader ("Content-Encoding") != null)
     { // already encoded
       if (Traces.pxlet.isEnabled (7))
         Traces.pxlet.logDebug (getClass ().getName () + ": accept=IGNORE");
       return 0;
     } else
     if (Traces.pxlet.isEnabled (7))
       Traces.pxlet.logDebug (getClass ().getName () + ": accept=WBXmlEncodingProxylet.accept");
     return super.accept(prolog,headers);
  }
  
public static void main(String[] args)
  {
}
  
}
