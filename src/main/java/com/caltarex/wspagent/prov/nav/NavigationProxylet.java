/*
 * Screens HTTP 300 responses that carry WAP provisioning navigation documents and either lets them
 * through or turns them into a 403. doResponse parses the XML or WBXML body into a
 * ProvisioningBean through this object's own parse callbacks. It then checks the bean against the
 * configured policy, and checks the declared domain against the origin host, the SSL common name
 * and the URL path. The parse callbacks share instance state: provBean, started, dest and the
 * per-tag fields. startDocument resets that state, so doResponse parses and reads provBean under
 * the object's lock. Policy flags are read in init and read again on every configuration event.
 */
package com.caltarex.wspagent.prov.nav;

import alcatel.tess.hometop.gateways.GWUtils;

import com.jclark.xml.parse.CharacterDataEvent;
import com.jclark.xml.parse.EndElementEvent;
import com.jclark.xml.parse.StartElementEvent;
import com.jclark.xml.sax.Driver;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.DNSClient;
import com.caltarex.proxylet.http.DNSClientFactory;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.proxylet.http.HttpUtils;
import com.caltarex.wspagent.prov.ProvisioningBean;
import com.caltarex.wspagent.utils.WbxmlDecompilationHandler;
import com.caltarex.wspagent.wbxml.WBXMLDecoder;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Extending the XML driver lets parse() feed element events straight into the callbacks below, and
 * the decoder is given this same object as its handler.
 */
public class NavigationProxylet extends Driver implements 
						BufferedHttpResponseProxylet,
						EntityResolver, 
						ProxyletConfigListener, 
						WbxmlDecompilationHandler
{
  public final static String CONTENT_TYPE_XML = "text/vnd.wap.connectivity-xml";
  public final static String CONTENT_TYPE_WBXML = "application/vnd.wap.connectivity-wbxml";
  public final static String WAP_PROVISIONING_PUBLIC_ID = "-//WAPFORUM//DTD PROV 1.0//EN";
  /**
   * Every rejection uses this one status, and its reason phrase is looked up once for the class.
   */
  private final static int STATUS_INVALID_POLICY = 403;
  private static String REASON_INVALID_POLICY = HttpUtils.getHttpReason(STATUS_INVALID_POLICY);
  private ProxyletContext ctx;
  private String info;
  private ProvisioningBean provBean;
  private DNSClient dnsClient;
  private WBXMLDecoder decoder;

  public final static String ACCEPT_EMPTY_DOMAIN = "pxnav.ok.nodomain";
  public final static String ACCEPT_NAPDEF = "pxnav.ok.napdef";
  public final static String ACCEPT_MASTER = "pxnav.ok.master";
  public final static String ACCEPT_NO_SSL = "pxnav.ok.nossl";
  public final static String WML_INVALID_POLICY = "pxnav.invalid.wml";
  public final static String CACHE_VALUE = "pxnav.cache";

  private boolean acceptEmptyDomain = false;
  private boolean acceptNAPDEF = false;
  private boolean acceptMASTER = false;
  private boolean acceptNOSSL = false;
  private String wmlInvalid = null;
  /**
   * In config() this defaults to -1, which leaves Cache-Control untouched; 0 sends no-cache and a
   * positive value sends max-age.
   */
  private int cacheValue = 0;
  
  public NavigationProxylet() {}

  /**
   * The decoder handler and the entity resolver must both be set before any response is parsed;
   * the listener lets later configuration changes go through config() again.
   */
  public void init(ProxyletConfig config) throws ProxyletException {
    info = getClass().getName();
    ctx = config.getProxyletContext();	  
    dnsClient = DNSClientFactory.newDNSClient();
    decoder = new WBXMLDecoder();
    decoder.setHandler(this);
    decoder.setFancyOutput(true);
    setEntityResolver(this);
    config.registerProxyletConfigListener(this);
    config(config);
  }
  
  public void destroy() {
  }
  
  public String getProxyletInfo() {
    return info;
  }

  /**
   * Each call replaces all six settings, so a parameter missing from a new configuration goes back
   * to its default rather than keeping its old value.
   */
  private void config(ProxyletConfig config) {
    acceptEmptyDomain = config.getBooleanParameter(ACCEPT_EMPTY_DOMAIN,false);
    acceptNAPDEF = config.getBooleanParameter(ACCEPT_NAPDEF,false);
    acceptMASTER = config.getBooleanParameter(ACCEPT_MASTER,false);
    acceptNOSSL = config.getBooleanParameter(ACCEPT_NO_SSL, false);
    wmlInvalid = config.getStringParameter(WML_INVALID_POLICY, null);
    cacheValue = config.getIntParameter(CACHE_VALUE,-1);
  }
    
  public void configEvent(ProxyletConfigEvent event)
    throws ProxyletException{
    config(event.getProxyletConfig());
  }
  
  /**
   * Only responses with status 300 are selected; every other status gets 0.
   */
  public int accept(HttpResponseProlog prolog,HttpHeaders headers) {
	return (prolog.getStatus() == 300) ? 3 : 0; 
  }
  
  /**
   * A response that fails any check below is rewritten by respond403 rather than passed through
   * unchanged.
   */
  public int doResponse(HttpResponse response) throws ProxyletException {
    HttpHeaders headers = response.getHeaders();
    String contentType = headers.getContentType();
    HttpHeaders requestHeaders = response.getRequest().getHeaders();
    String accept = requestHeaders.getHeader("Accept");
    if (ctx.isDebugEnabled()) {
      ctx.debug("Found 300 status: Content-type="+contentType+" Accept="+accept);
    }    	
    if (null == contentType) {
    	ctx.debug("Content-type is null - cannot process 300");
    	return respond403(response);
    }
    if (null == accept) {
    	ctx.debug("Accept header (in request) is null - cannot process 300");
    	return respond403(response);
    }
    // This is a substring test, so an Accept such as "text/html,
    // application/vnd.wap.connectivity-wbxml;q=0.5" still proceeds.
    boolean proceed = (accept.indexOf(CONTENT_TYPE_WBXML) != -1);
    if (proceed==false) {
    	return respond403(response);      	
    }
    ProvisioningBean bean = null;
    if (contentType.equalsIgnoreCase(CONTENT_TYPE_XML)) {
      try {
      	// The parser state lives in fields and provBean is replaced at each document start, so the
      	// bean is copied to a local before the lock is released.
      	synchronized (this) {
	  parse(new InputSource(response.getBody().getInputStream()));
      		bean = provBean;
      	}
      }
      catch (Exception e) {
        // Parse errors include the RuntimeExceptions thrown by the callbacks, so a document with
        // text content or unknown tags also ends here as a 403.
        ctx.log("Invalid navigation data (invalid XML)",e);
        return respond403(response);   
      }
    } 
    else if (contentType.equalsIgnoreCase(CONTENT_TYPE_WBXML)) {
      try {
		synchronized (this) {
	      if (ctx.isDebugEnabled()) {
	        // With debug on, the WBXML is decoded to text and logged; both branches then read
	        // provBean.
	        String s = decoder.decodeToString(response.getBody().getInputStream()).toString();
	        ctx.debug(s);
	      }
	      else {
	        decoder.parse(response.getBody().getInputStream());
	      }
    	  bean = provBean;
		}
      }
      catch (Exception e) {
        ctx.log("Invalid navigation data (invalid WBXML)",e);
        return respond403(response);
      }
    }
    else {
      ctx.log("Navigation Data with Invalid Content-type: " + contentType);
      return respond403(response);
    }
    // A document passes only with exactly one PXLOGICAL, no BOOTSTRAP and no CLIENTIDENTITY; a
    // TRUST element is then rejected whatever the configuration.
    boolean valid = bean.isValid() && bean.pxlogical.size()==1 && (bean.bootstrap.size()==0) && (bean.clientidentity == null);
    if (valid) {
      // check the whole tree for unsupported features
      ProvisioningBean.PXLOGICAL pxl = (ProvisioningBean.PXLOGICAL) bean.pxlogical.get(0);
      valid = (pxl.trust == null);
      if (bean.napdef.size() > 0) {
        // napdef is only accepted if configured
        valid = valid && acceptNAPDEF;
      }
      if (pxl.master != null) {
        // master is only accepted if configured
        valid = valid && acceptMASTER;
      }
      if (valid) {
        // With no domain, acceptEmptyDomain decides. With one domain and acceptEmptyDomain set, no
        // domain check runs and the document stays valid. Two or more domains are always refused.
        switch (pxl.domain.size()) {
          case 0:
            // Empty domain:: this is valid as long as the admin accepts empty domains
            valid = acceptEmptyDomain;
            break;
          case 1:
            if (acceptEmptyDomain==false) {
              String value = (String) pxl.domain.get(0);
              // The request URL comes from the response prolog, and the SSL header is read from
              // the response headers.
              valid = checkDomain(response.getProlog().getURL(), response.getHeaders().getHeader(GWUtils.getSslHeaderName()), value);
              if (ctx.isDebugEnabled()) {
                ctx.debug(valid ? "The specified domain ("+value+") is accepted" : "The specified domain ("+value+") is rejected");
              }
            }
            break;
          default:
            // more that one domain is not supported
            valid = false;
        }
      }  
    }
    if (valid) {
      if (ctx.isDebugEnabled()) ctx.debug("Navigation data is valid");
      switch (cacheValue) {
        case -1:
          break;
        case 0:
          headers.setHeader("Cache-Control", "no-cache");
          break;
        default:
          headers.setHeader("Cache-Control", "max-age="+cacheValue);
          break;
      }
      // This is the same value respond403 returns, so the outcome lies in the rewritten status and
      // not in the return value.
      return 10001;      
    }
    ctx.log("Invalid navigation data");
    return respond403(response);
    
  }
  
  /**
   * Only called when acceptEmptyDomain is false, so both empty-domain branches below yield false
   * here. Example: "wap.example.com:8080/news" splits into path "/news" and host
   * "wap.example.com", with the port dropped.
   */
  private boolean checkDomain(HttpURL url, String ssl, String domain) {
  	domain = domain.trim();
  	if (domain.length() == 0) {
      // <domain/>  
      return acceptEmptyDomain;
  	}
  	// first remove the path part (if any)
  	int i = domain.indexOf('/');
  	boolean hasPath = (i != -1);
  	String path = hasPath ? domain.substring(i).trim() : null;
  	String host = hasPath ? domain.substring(0,i).trim() : domain;
  	
  	if (host.length() == 0) {
  	  // <domain>/<path></domain>
  	  return hasPath ? (acceptEmptyDomain && checkPath(url.getPath(), path)) : acceptEmptyDomain;
  	}
  	
  	// second remove the port part (if any)
  	int p = host.indexOf(':');
  	boolean hasPort = (p != -1);
  	host = hasPort ? host.substring(0,p).trim() : host;
  	if (host.length() == 0)
  	  return false; // a port with no host
  	
  	// third make sure to have a host name and not an IP address
    char c = host.charAt(0);
    // A host starting with a digit is taken as an IP address and replaced by its lowercased
    // reverse-lookup name.
    if (c >= '0' && c <= '9') {
      String s = getHostName(host);
      if (s == null) {
        // the host is an IP address that could not been resolved
        ctx.debug("The specified domain ("+domain+") refers to an IP address that could not be resolved > navigation doc refused");
        return false;
      }
      host = s.toLowerCase();
    }
    
    // now we can check the domain
  	boolean valid = checkOrigin(url.getHost(), host) 
      && checkSsl(ssl, host);
  	
    return hasPath ? (valid && checkPath(url.getPath(), path)) : valid;
  }
  
  /**
   * Example: declared "a.example.com" with origin "example.com" matches; with origin "ample.com"
   * it fails because the character before the suffix is 'x', not '.'.
   */
  private boolean checkOrigin(String ipAddress, String domain) {
    String host = getHostName(ipAddress);
    if (host == null) {
      // the host is an IP address that could not been resolved... not good
      ctx.debug("Cannot retrieve the originator host name (ip:"+ipAddress+") > navigation doc refused");
      return false;
    }
    return matchesDomain(domain, host);
  }

  /**
   * An empty suffix never matches. Otherwise the match is exact equality, a suffix starting with
   * '.', or a '.' just before the suffix in domain. The comparison is case-sensitive.
   */
  private static boolean matchesDomain(String domain, String suffix) {
    if (suffix.length() == 0 || !domain.endsWith(suffix)) {
      return false;
    }
    int start = domain.length() - suffix.length();
    return start == 0 || suffix.charAt(0) == '.' || domain.charAt(start - 1) == '.';
  }

  private boolean checkSsl(String ssl, String domain) {
    if (acceptNOSSL) {
      ctx.debug("Ignore SSL CN > navigation doc accepted");
      return true;
    }
    if (ssl == null) {
      ctx.debug("Cannot retrieve the SSL CN > navigation doc refused");
      return false;
    }
    // Example: "CN=Example.com" becomes "cn=example.com", and everything after the first '=' gives
    // the CN "example.com". Trimming first guarantees the CN is non-empty once '=' is not the last
    // character.
    ssl = ssl.trim().toLowerCase();
    int i = ssl.indexOf('=');
    if (i == -1 || (i == (ssl.length()-1))) { 
      ctx.debug("Invalid SSL header ("+ssl+") > navigation doc refused");
      return false;
    }
    String cn = ssl.substring(i+1).trim();
    char c = cn.charAt(0);
    if (c >= '0' && c <= '9') {
      ctx.debug("The specified SSL CN is an IP address ("+cn+") > navigation doc refused");
      return false;
    }
    return matchesDomain(domain, cn);
  }
  
  /**
   * Adding trailing slashes makes the match whole segments only: "/newsx/" does not start with
   * "/news/", but "/news/today/" does. domainPath is never empty because it begins with '/'.
   */
  private boolean checkPath(String urlPath, String domainPath) {
    if (urlPath.charAt(urlPath.length()-1) != '/') {
      urlPath += '/';
    }
    if (domainPath.charAt(domainPath.length()-1) != '/') {
      domainPath += '/';
    }
    return urlPath.startsWith(domainPath);
    
  }
  
  /**
   * Names that do not start with a digit come back unchanged. Otherwise the lookup runs under the
   * DNS client's lock and returns the first name, or null when there is none.
   */
  private String getHostName(String ipAddress) {
    char c = ipAddress.charAt(0);
    if (c < '0' || c > '9') {
      return ipAddress;
    }
    synchronized (dnsClient) {
      String[] names = dnsClient.getHostByAddr(ipAddress);
      return names.length == 0 ? null : names[0];
    }
  }
  
  /**
   * All original headers are dropped. The body becomes the configured WML page with its content
   * type, or is emptied when none is configured.
   */
  private int respond403(HttpResponse response) {
    if (ctx.isDebugEnabled()) ctx.debug("Responding 403 to the client");
    HttpResponseProlog prolog = response.getProlog();
    prolog.setStatus(STATUS_INVALID_POLICY);
    prolog.setReason(REASON_INVALID_POLICY);
    HttpHeaders headers = response.getHeaders();
    headers.removeHeaders();
    HttpBody body = response.getBody();
    if (wmlInvalid != null) {
      headers.setHeader("Content-Type", "text/vnd.wap.wml");
      body.setContent(wmlInvalid);
    }
    else
      body.clearContent();
    return 10001;
  }
  
  /**
   * Enforces a single wap-provisioningdoc root that comes before every other tag; startDocument
   * resets it for each parse.
   */
  private boolean started = false;
  
  // SAX2 methods
  public void startElement(StartElementEvent event) throws SAXException{
    String tag = event.getName();
    if (tag.equals("wap-provisioningdoc")) {
      if (started) throw new SAXException("duplicate tag <wap-provisioningdoc>");
      started = true;
      int i = event.getAttributeCount();
      if (i==0) return;
      if (i>1) throw new SAXException("tag <wap-provisioning> with "+i+" attribute(s)");
      String att = event.getAttributeName(0);
      if (att.equals("version")) return;
      throw new SAXException("tag <wap-provisioning> with an attribute named:"+att);
    }
    if (started == false) {
      throw new SAXException("<wap-provisioningdoc> is not the first tag");
    }
    if (tag.equals("characteristic")) {
      int i = event.getAttributeCount();
      if (i != 1) throw new SAXException("tag <characteristic> with "+i+" attribute(s)");
      String att = event.getAttributeName(0);
      if (att.equals("type") == false) {
        throw new SAXException("tag <characteristic> with an attribute named:"+att);
      }
      provBean.characteristic(event.getAttributeValue(0));
      return;
    }
    if (tag.equals("parm") == false) {
      throw new SAXException("unknown tag <"+tag+">");
    }
    int i = event.getAttributeCount();
    String name, value;
    switch (i) {
      case 1:
        String att = event.getAttributeName(0);
        if (att.equals("name")) {
          name = event.getAttributeValue(0);
          value = null;
          provBean.parm(name, value);
          return;
        }
        throw new SAXException("tag <parm> with 1 attribute named:"+att);
      case 2:
        String att1 = event.getAttributeName(0);
        String att2 = event.getAttributeName(1);
        boolean ok;
        int nameIndex;
        if (att1.equals("name")) {
          nameIndex = 0;
          ok = att2.equals("value");
        }
        else {
          nameIndex = 1;
          if (att2.equals("name") == false) {
            throw new SAXException("tag <parm> with no attribute named \"name\"");
          }
          ok = att1.equals("value");
        }
        if (ok==false) {
          throw new SAXException("tag <parm> with invalid attribute names");
        }
        name = event.getAttributeValue(nameIndex);
        value = event.getAttributeValue(1-nameIndex);
        provBean.parm(name, value);
        return;
    }
    throw new SAXException("tag <parm> with more than 2 attributes");
  }   
  
  /**
   * Closing a characteristic ends the bean's current nesting level; other end tags need no action.
   */
  public void endElement(EndElementEvent event) throws SAXException{
    String tag = event.getName();
    if (tag.equals("characteristic")) {
      provBean.closeCharacteristic();
    }
  }
    
  /**
   * Grows to fit the longest text event, and startDocument shrinks it back once it exceeds 128
   * characters.
   */
  private char[] dest = new char[64];
  public void characterData(CharacterDataEvent event){
    int l = event.getLength();
    if (l > dest.length) {
      dest = new char[l];
    }
    l = event.copyChars(dest, 0);
    // Any character above space aborts the parse, so only whitespace may appear between tags.
    for (int i=0 ; i< l ;i++) 
      if (dest[i]>' ') 
        throw new RuntimeException("XML document contains invalid text data");
  }
 
  // SAX1 methods
  
  private String tag;
  /**
   * Per-tag state for the attribute callbacks: att1 holds the parm name and att2 its value.
   */
  private String att1, att2;
  private int attCount;
 
  /**
   * Resets the per-document state and starts a fresh bean, which doResponse reads after parsing.
   */
  public void startDocument(){
    started = false;
    if (dest.length > 128) {
    // reset an enlarged buffer
      dest = new char[64];
    }
    provBean = new ProvisioningBean();
  }

  public void endDocument(){
  }

  /**
   * A document with any other public identifier aborts decoding.
   */
  public void publicId(String publicId){
    if (WAP_PROVISIONING_PUBLIC_ID.equals(publicId) == false) {
      throw new RuntimeException("Unknown publicId:"+publicId);
    }
  }
  
  public void encoding(String encoding){
  }
  
  /**
   * The per-tag fields are cleared before the tag is checked, so no attribute from the previous
   * tag carries over.
   */
  public void startTag(String tag){
    this.tag = null;
    this.att1 = null;
    this.att2 = null;
    this.attCount = 0;

    if (tag.equals("wap-provisioningdoc")) {
      if (started) throw new RuntimeException("duplicate tag <wap-provisioningdoc>");
      started = true;
      this.tag = "wap-provisioningdoc";
    }
    else {
      if (started == false) {
        throw new RuntimeException("<wap-provisioningdoc> is not the first tag");
      }
      if (tag.equals("characteristic")) {
        this.tag = "characteristic";
      } 
      else if (tag.equals("parm")) {
        this.tag = "parm";
      }
      else throw new RuntimeException("unknown tag <"+tag+">");
    }
  }

  public void endTag(String tag){
    if (tag.equals("characteristic")) {
      provBean.closeCharacteristic();
    }
    else if (tag.equals("parm")) {
      // attCount is a bit mask, with 1 for name and 2 for value. 1 passes a null value and 3
      // passes both, while 0 or 2 (a value without a name) is rejected.
      switch (attCount) {
        case 1: // name
        case 3: // name + value
          provBean.parm(att1, att2);
          break;
      	default:
      	  throw new RuntimeException("tag <parm> has invalid attributes");
      }
    }
  }
  
  /**
   * The value parameter is named att1, so it hides the field, and this.att1 has to be written out
   * for the field.
   */
  public void attribute(String attName, String att1){
    if (tag.equals("wap-provisioningdoc")) {
      if (attCount == 0) {
        if (attName.equals("version")) {
          attCount = 1;
          return;
        }
      }
      throw new RuntimeException("tag <wap-characteristic> has an invalid attribute ("+attName+"="+att1+")");  
    }
    else if (tag.equals("characteristic")) {
      if (attCount == 0) {
        if (attName.equals("type")) {
          provBean.characteristic(att1);
          attCount = 1;
          return;
        }
      }
      throw new RuntimeException("tag <characteristic> has an invalid attribute ("+attName+"="+att1+")");
    }
    else if (tag.equals("parm")) {
      // Each of name and value may appear once; a repeat finds its bit already set and falls
      // through to the exception.
      if ((attCount&1)==0 && attName.equals("name")) {
        this.att1 = att1;
        attCount |= 1;
        return;
      }
      if ((attCount&2)==0 && attName.equals("value")) {
        this.att2 = att1;
        attCount |= 2;
        return;
      }
      throw new RuntimeException("tag <parm> has an invalid attribute ("+attName+"="+att1+")");  
    }
  }
  
  public void characters(String characters){
    if (characters.trim().length() > 0) {
      throw new RuntimeException("XML document contains invalid text data");
    } 
  }
  
  // EntityResolver method

  public InputSource resolveEntity (String publicId, String systemId) throws SAXException{
    if (WAP_PROVISIONING_PUBLIC_ID.equals(publicId)) {
      return new InputSource();
    }
    throw new SAXException("Unknown publicId:"+publicId);
  }
  
}
