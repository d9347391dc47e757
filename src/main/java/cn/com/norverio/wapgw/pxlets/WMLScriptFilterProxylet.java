package cn.com.norverio.wapgw.pxlets;

import alcatel.tess.hometop.gateways.utils.Charset;
import alcatel.tess.hometop.gateways.utils.IPv6Utils;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
* A proxylet that replaces the WMLScript response content with a warning page.
* This proxylet accepts only http response carrying a wmlscript script page(content_type is equals
* 'text/vnd.wap.wmlscript' or 'application/vnd.wap.wmlscriptc')
* This proxylet uses two configuration file named "WMLScriptFilter.html" and "WMLScriptFilter.wml"
 * to generate warning message. You have to modit all these two files
 * to suit you server site environment.
 * URLs starting with an entry of the white-list are left untouched.
*/
public class WMLScriptFilterProxylet implements BufferedHttpResponseProxylet, ProxyletConfigListener {

    static final private String HTML_REDIRECTION = "resource/wmlscript/WMLScriptFilter.html";
    static final private String WML_REDIRECTION = "resource/wmlscript/WMLScriptFilter.wml";
    static final private String DEFAULT_WMLSCRIPT_WARNING_URL = "http://localhost:2080/nxAuthent/displayServlet?page=nxDefaultWMLScriptWarning.jsp";
    private static final String STR_NULL = "";

    private ProxyletContext context;

    private Vector whitelist = new Vector(); // vector of white site names
    private String warningURL = null;

  /**
   * Applies a response transformation.
   * the wml script content is replaced by the 
   * content of the local file WMLScriptFilter.wml/WMLScriptFilter.html(Which one to use is based on the HTTP Accept header).
   * @param httpresponse the buffered response
   * @return the proxylet return code
   * @throws ProxyletException
   */
  public int doResponse (HttpResponse httpresponse) throws ProxyletException {
    debug("##################WMLScriptFilterProxylet###################");
    debug("whitelist: " + whitelist);
    if (whitelist != null && whitelist.size() > 0) {
    	HttpURL url = httpresponse.getRequest().getProlog().getURL();
    	debug("URL: " + url);
    	String urlString = url.toString();
    	for (int i = 0; i < whitelist.size(); i++) {
    		String whitesite = (String) whitelist.elementAt(i);
                // compare the IPv6-normalized forms of the URLs
    		if (IPv6Utils.formartIPv6Url(urlString).startsWith(IPv6Utils.formartIPv6Url(whitesite))) {
    			return 10001;
    		}
    	}
    }

    String warningcontent = null;
    try {
    	String accept_value = httpresponse.getRequest().getHeaders().getHeader("Accept");
    	debug("Accept: " + accept_value);

    	if (accept_value == null) {
    		warningcontent = this.getWebPageContent(HTML_REDIRECTION);
    		httpresponse.getHeaders().setContentType("text/html");
    	} else if (accept_value.indexOf("text/vnd.wap.wml") >= 0 ) {
    		warningcontent = this.getWebPageContent(WML_REDIRECTION);
    		httpresponse.getHeaders().setContentType("text/vnd.wap.wml");
    	} else {
    		warningcontent = this.getWebPageContent(HTML_REDIRECTION);
    		httpresponse.getHeaders().setContentType("text/html");
    	}

    	debug("warningcontent:\n" + warningcontent);
    	httpresponse.getBody().clearContent(); 
    	debug("clearcontent");
      httpresponse.getBody().setContent(warningcontent); 
      debug("setcontent");
    	httpresponse.setContentLength(); 
      debug("setContentLength");
    } catch (Exception e) {
      debug("ERROR: when read wml script alarm page", e);
    }
    return 10001;   // there is no further more processing to do
  }

/**
 * accepts response which content type is wmlscript
 * @param prolog the http response prolog
 * @param headers the http response headers
 * @return 7 for wmlscript content, 0 (ignore) otherwise
 */
  public int accept (HttpResponseProlog prolog, HttpHeaders headers) {
	debug("##################WMLScriptFilterProxylet.accept()###################");
	String contentType = headers.getContentType();
	debug("Content-Type=" + contentType);
	//for script content type, just accept.
    if (!"text/vnd.wap.wmlscript".equals(contentType) && !"application/vnd.wap.wmlscriptc".equals(contentType)) {
    	return 0;
    }
    else {
    	return 7;
    }
  }

  public void init (ProxyletConfig config) throws ProxyletException {
    context = config.getProxyletContext();
    // initial load
    loadParameters(config);
    config.registerProxyletConfigListener(this);
  }

  public void destroy () {
  }

  public String getProxyletInfo () {
    return getClass ().getName ();
  }

	public void configEvent(ProxyletConfigEvent ev) throws ProxyletException {
	    loadParameters(ev.getProxyletConfig());
	}

	void loadParameters(ProxyletConfig proxylet_config) throws ProxyletException {
	    debug("loading dynamic parameters ...");
	    // load the white list
	    String whitelist_str = proxylet_config.getStringParameter("wapgw.wml.script.whitelist", STR_NULL);
	    try {
	    	Vector new_whitelist = new Vector();
	    	String client_address_line = null;
	    	BufferedReader in = new BufferedReader(new StringReader(whitelist_str));
	    	debug("DEBUGing whiltelist:");
	    	while ((client_address_line = in.readLine()) != null) {
	    		client_address_line = client_address_line.trim();
	    		if (	client_address_line.equalsIgnoreCase(STR_NULL) || //IGNORE empty line
	    				client_address_line.startsWith("#") // IGNORE comment lines
	    				) continue;

	    			new_whitelist.addElement(client_address_line);
	    			debug("whitelist add "+ client_address_line);
	    	}
	    	new_whitelist.trimToSize();
	    	whitelist = new_whitelist; // hot change
	    } catch (IOException e) {
	    	warn("property \"wapgw.wml.script.whitelist\" error - ", e);
	    }
	}
    /**
     * no need to modary webpage for each case, just modify html wml pages' content
     * @param filename the file to read
     * @return the file content, or null if it can't be read
     */
    public String getWebPageContent (String filename) {

    	try {
    		File 	f= new File(filename);
    		int		size=(int)f.length();

    		byte[] buff = new byte[size];

    		FileInputStream in = new FileInputStream(filename);
    		in.read(buff);
    		in.close();

    		return Charset.makeString(buff, 0, size);
    	} catch (Exception e) {
    		err("ERROR: when read webpage from file " + filename, e);
    		return null;
    	}
    }


  public static String getWMLRedirectContent() {
	StringBuffer buf = new StringBuffer();
	buf.append("<?xml version=\"1.0\"?>\n");
	buf.append("<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\"\n");
	buf.append("\"http://www.wapforum.org/DTD/wml_1.1.xml\" >\r\n");
	buf.append("<wml>\n");
	buf.append("<head>\n");
    buf.append("<meta http-equiv=\"Cache-Control\" content=\"no-cache\"/>\n");
	buf.append("</head>\r\n");
	buf.append("<card id=\"card1\">\n");
	buf.append("<p>The page you requested contains unsecured content which has been filtered.</p>\r\n");
	buf.append("</card>\r\n");
	buf.append("</wml>\r\n");

	return buf.toString();
  }
  public static String getHTMLRedirectContent() {
    return new StringBuffer().append("<HTML>\n")
      .append("<HEAD>\n")
      .append("<TITLE>WML Script Warning Page</TITLE>\n")
      .append("</HEAD>\n")
      .append("<BODY>\n")
      .append("<H1>WML Script Warning page</H1>\n")
      .append("The page you requested contains unsecured content which has been filtered.\n")
      .append("</BODY>\n")
      .append("</HTML>")
      .toString();
  }

  // to print debug message easily, you should use these simple methods
  public void debug (String message) {
    if (Traces.pxlet.isEnabled(7)) {
      Traces.pxlet.logDebug(message);
    }
  }

  // to print debug message easily, you should use these simple methods
  public void debug (String message, Throwable thr) {
    if (Traces.pxlet.isEnabled(7)) {
      Traces.pxlet.logDebug(message, thr);
    }
  }

  // to print warning message easily
  public void warn (String message) {
    if (Traces.pxlet.isEnabled(4)) {
      Traces.pxlet.logWarn(message);
    }
  }

  // to print warning message easily
  public void warn (String message, Throwable thr) {
    if (Traces.pxlet.isEnabled(4)) {
      Traces.pxlet.logWarn(message, thr);
    }
  }

  // to print error message easily
  public void err (String message, Throwable thr) {
    Traces.pxlet.logErr(message, thr);
  }
public static void main(String[] args)
  {
}
  
}
