/*
 * Turns buffered HTTP response bodies from XML into WBXML, either whole or part by part inside
 * multipart bodies. init applies the charset, default-forua and SI expires-offset settings, builds
 * one shared WBXMLEncoder, initializes WBXMLEnvBroker from the configured directory and registers
 * for config changes so configEvent can reapply those three settings. accept scores a response by
 * content type; doResponse then handles whitespace-only bodies, compiles each matching body or
 * part through encode, copies any http-equiv headers the encoder collected and rewrites
 * Content-Type and Content-Length. The encoder and the httpEquiv table are shared by all calls and
 * guarded by locks on those objects.
 */
package com.caltarex.wspagent.wbxml;

import alcatel.tess.hometop.gateways.utils.Hashtable;
import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.wspagent.wbxml.impl.SITextHandler;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This Proxylet compiles from XML to WBXML.
 *
 */
public class WBXMLEncodingProxylet implements BufferedHttpResponseProxylet, ProxyletConfigListener {

  /*
   * Name of the wbxml environments directory.
   */
  public static final String WBXML_DIR = "wbxml.directory";

  /*
   * Name of the output charset.
   */
  public static final String CHARSET = "wbxml.comp.encoding";  

  /*
   * Name of the 'default for ua' parameter.
   */
  public static final String DEF_FORUA = "wbxml.comp.forua";
  
  /*
   * Name of the expires offset parameter.
   */
  public static final String WBXML_SI_OFFSET = "wbxml.si.offset";

  /*
   * Value for the CHARSET parameter.
   */
  public static final String CHARSET_ORIGINAL = "original";

  private ProxyletContext ctx;
  private WBXMLEncoder encoder;
  /**
   * Filled by the encoder with header names and values during an encode call and cleared at the
   * start of each one, so it must be read before the lock on it, taken around encode, is released.
   */
  private Hashtable httpEquiv = new Hashtable();
  private String info;

  /**
   * ctx and encoder must be set before the setters run, because setCharset logs through ctx and
   * every setter locks on encoder.
   */
  public void init(ProxyletConfig cfg) throws ProxyletException {
    ctx = cfg.getProxyletContext();
    encoder = new WBXMLEncoder();
    info = WBXMLEncodingProxylet.this.getClass().getName();
    setCharset(cfg);
    setForua(cfg);
    setSIOffset(cfg);
    try {
      // A broker failure is rethrown as ProxyletException so init fails instead of leaving the
      // proxylet without environments.
      WBXMLEnvBroker.init(cfg.getStringParameter(WBXML_DIR));
    }
    catch (WBXMLException e) {
      throw new ProxyletException(e.getMessage());
    }

    // listening to config changes.
    cfg.registerProxyletConfigListener(this);
  }  

  public void destroy() {
  }

  public String getProxyletInfo() {
    // Locked because configEvent may replace the charset concurrently; a null charset is reported
    // as "original".
    synchronized (encoder) {
      WBXMLUtils.Charset charset = encoder.getCharset();
      return info + " (charset=" + ((charset != null ? charset.getName()  : CHARSET_ORIGINAL)) + ")";
    }
  }
  
  /**
   * Only the three settings are reapplied; the broker directory is read once, in init.
   */
  public void configEvent(ProxyletConfigEvent evt) {
    setCharset(evt.getProxyletConfig());
    setForua(evt.getProxyletConfig());
    setSIOffset(evt.getProxyletConfig());
  }

  private void setCharset(ProxyletConfig cfg) {
    // A missing parameter means "UTF-8"; "original" in any letter case clears the charset so the
    // encoder keeps the input encoding.
    String param = cfg.getStringParameter(CHARSET, "UTF-8");
    if (param.equalsIgnoreCase(CHARSET_ORIGINAL)) {
      if (ctx.isDebugEnabled()) 
        ctx.debug("wbxml compiler keeps original encoding");
      
      synchronized (encoder) {
        encoder.setCharset(null);
      }
      return;
    }
    // An unrecognized name is only logged, and the previously set charset stays in effect.
    WBXMLUtils.Charset charset = WBXMLUtils.getCharset(param);
    if (charset != null) {
      if (ctx.isDebugEnabled()) 
        ctx.debug("encoding used by wbxml compiler: " + charset.getName());
      
      synchronized (encoder) {
        encoder.setCharset(charset);
      }
    }
    else
      ctx.log("Invalid encoding: " + param);
  }

  private void setForua(ProxyletConfig cfg) {
    synchronized (encoder) {
      encoder.setDefaultForua(cfg.getBooleanParameter(DEF_FORUA, false));
    }
  }

  private void setSIOffset(ProxyletConfig cfg) {
    // Set through a static method on SITextHandler rather than on this instance's encoder; a
    // missing parameter means 0.
    SITextHandler.setExpiresOffset(cfg.getIntParameter(WBXML_SI_OFFSET, 0));
  }

  public int accept(HttpResponseProlog serverProlog,
                    HttpHeaders serverHead) {
    String contentType = serverHead.getContentType();
    if (contentType == null) return 0;

    // Returns 3 for a content type with a WBXML environment or for any multipart type, and 0
    // otherwise, including when there is no content type.
    boolean match = WBXMLEnvBroker.getByXMLContentType(contentType) != null;
    if (match)
      return 3;

    if (contentType.startsWith("multipart/")) {
      return 3;
    }

    return 0;
  }  
  
  public int doResponse(HttpResponse response) throws ProxyletException {
    response.setAttribute("FullBody", "true");
    String contentType = response.getHeaders().getContentType();
    byte[] toCompile = response.getBody().getInternalContent();
    int start = 0;
    int length = response.getBody().getSize();

    boolean contentEmpty = (length == 0);
    // Bytes 0 to 32 count as whitespace, while negative byte values stop the scan; a body of
    // space, newline and tab has length 3, start reaches 3 and the body is cleared as empty.
    if (!contentEmpty) {
      // check if there is any non-whitespace byte in this array
      while ((start < length) 
             && (toCompile[start] <= 32) 
             && (toCompile[start] >= 0)) start++;
      if (start == length) {
        contentEmpty = true;
        response.getBody().clearContent();
      }
    }
    
    // An empty body is not compiled but still gets the WBXML content type when an environment
    // matches.
    if (contentEmpty) {
      WBXMLEnv wbxmlEnv = WBXMLEnvBroker.getByXMLContentType(contentType);
      if (wbxmlEnv != null)
        response.getHeaders().setHeader("Content-Type", wbxmlEnv.contentTypeWBXML);
      response.setContentLength();
      return 10001;
    }
    
    // Only parts whose content type maps to an environment are compiled; all other parts are
    // written back unchanged.
    if (contentType.startsWith("multipart/")) {

      Multipart multipart = null;
      try {
        multipart = new Multipart(response.getHeaders().getHeader("Content-Type"),
                                  response.getBody().getContent());
      }
      catch(IllegalArgumentException e) {
        throw new ProxyletException("Invalid Multipart data: " + e.getMessage());
      }
      int size = multipart.getPartsSize();
      for (int i = 0 ; i < size ; i ++) {
        
        Multipart.Part part = multipart.getPart(i);
        String partContentType = part.getContentType();
        WBXMLEnv wbxmlEnv = (partContentType != null
                             ? WBXMLEnvBroker.getByXMLContentType(partContentType)
                             : null);
        if (wbxmlEnv != null) {
          byte[] result = null;
          byte[] content = part.getData();
          String charset = part.getCharacterEncoding();

          // Holding this lock from encode through the header copy keeps another request from
          // clearing the table in between.
          synchronized (httpEquiv) {
            result = encode(content, 0, content.length, partContentType, charset, wbxmlEnv, response);

            if (httpEquiv.size() > 0) {
              Enumeration enu = httpEquiv.keys();
              while (enu.hasMoreElements()) {
                String header = (String)enu.nextElement();
                part.setHeader(header, (String) httpEquiv.get(header));
              }
            }
          }
          
          // The content type is derived from the compiled bytes when possible, otherwise taken
          // from the environment.
          contentType = WBXMLUtils.getWBXMLContentType(result);
          if (contentType == null) contentType = wbxmlEnv.contentTypeWBXML;
          part.setContentType(contentType);
          // The old Content-Length no longer matches the compiled data, so it is dropped.
          part.removeHeader("Content-Length");
          part.setData(result, 0, result.length, false);
        }
      }
      
      // The body is emptied first so the rewritten multipart replaces the original bytes.
      response.getBody().clearContent();
      try {
        multipart.writeData(response.getBody().getOutputStream());
      }
      catch (IOException e) {
        throw new ProxyletException("Cannot write Multipart data: " + e.getMessage());
      }
    }
    
    else {
      // May be null, in which case encode compiles the body as ISO-8859-1.
      String charset = response.getHeaders().getCharacterEncoding();
      WBXMLEnv wbxmlEnv = WBXMLEnvBroker.getByXMLContentType(contentType);
      byte[] result = null;
      
      // compile it
      synchronized (httpEquiv) {
        result = encode(toCompile, 0, length, contentType, charset, wbxmlEnv, response);
        
        if (httpEquiv.size() > 0) {
          Enumeration enu = httpEquiv.keys();
          while (enu.hasMoreElements()) {
            String header = (String)enu.nextElement();
            String value = (String) httpEquiv.get(header);
            response.getHeaders().setHeader(header, value);
          }
        }
      }

      contentType = WBXMLUtils.getWBXMLContentType(result);
      if (contentType == null) contentType = wbxmlEnv.contentTypeWBXML;
      response.getHeaders().setHeader("Content-Type", contentType);
      response.getBody().setContent(result, false);
    }

    // The length is recomputed because the body was replaced.
    response.setContentLength();
    return 10001;
  }

  /**
   * Callers hold the httpEquiv lock, so the lock order is always httpEquiv then encoder. The
   * environment and version are set on every call because the encoder is shared and the previous
   * call may have used a different environment. A WBXMLException is rethrown with its message and
   * error id.
   */
  private byte[] encode(byte[] toCompile, 
                        int start,
                        int length,
                        String contentType,
                        String charset,
                        WBXMLEnv wbxmlEnv,
                        HttpResponse response) throws ProxyletException {

    if (ctx.isDebugEnabled()) 
      ctx.debug("Ready to compile " + contentType + " for URL " + response.getRequest().getProlog().getURL());
    
    httpEquiv.clear();
    try {
      byte[] result = null;
      synchronized (encoder) {
        encoder.setDefaultWBXMLEnv(wbxmlEnv);
        encoder.setVersion(wbxmlEnv.getWbxmlVersion());
        result = encoder.encode(toCompile, start, length, charset != null ? charset : "ISO-8859-1", httpEquiv);
      }
      return result;
    }
    catch (WBXMLException e) {
      throw new WBXMLEncodingProxyletException(e.getMessage(), e.getErrorId());
    }
  }
}
