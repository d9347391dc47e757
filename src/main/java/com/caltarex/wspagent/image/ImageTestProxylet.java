/*
 * Rewrites outgoing request Accept headers and converts buffered response bodies to GIF. init
 * fills the static list of preferred content types and the colour flag from configuration.
 * doRequestHeaders saves the terminal's original Accept value as a request attribute. It then
 * either marks the request SKIP on a wildcard entry or appends every converter format the terminal
 * did not list. doResponse converts each response body from "jpeg" to "gif" and relabels it.
 * getDestinationContentType combines MIME stripping, the converter's supported transformations and
 * the configured preference rank to choose a target type.
 */
package com.caltarex.wspagent.image;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.converter.ConverterImplementations;
import com.caltarex.converter.interfaces.ImageConverterItf;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;

import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ImageTestProxylet implements StreamedHttpRequestProxylet, BufferedHttpResponseProxylet, ProxyletConfigListener {

  /**
   * Distinct Object instances serve as request-attribute keys, so they cannot equal any string
   * key.
   */
  private static final Object ORIGINAL_ACCEPT = new Object();
  private static final Object SKIP = new Object();

  private static final String ACCEPT_HEADER = "accept";
  private static final String ACCEPTED_CONTENT_TYPES = "imageConverter.acceptedContentTypes";
  private static final String DEFAULT_COLOR_SET = "imageConverter.defaultColorSet";
  private static final boolean BAW = false;
  private static final boolean COLOR = true;

  private static Tracer getTracer() {
    return Traces.pxlet;
  }

  private static Tracer tracer = getTracer();

  /**
   * Shared by all instances; a type's position in this list is its preference rank, with index 0
   * the most preferred.
   */
  private static Vector acceptedContentTypes = new Vector();
  private static boolean defaultColorSet;

  @Override
  public void destroy() {
    // Do nothing.
  }

  @Override
  public String getProxyletInfo() {
    return "[ImageTestProxylet] ";
  }

  @Override
  public void init(ProxyletConfig config) throws ProxyletException {
    config.registerProxyletConfigListener(this);
    // Falls back to COLOR (true) when the parameter is absent.
    defaultColorSet = config.getBooleanParameter(DEFAULT_COLOR_SET, COLOR);
    String tmp = config.getStringParameter(ACCEPTED_CONTENT_TYPES);
    // Tokens split on whitespace, so "image/gif image/png" gives ranks 0 and 1.
    StringTokenizer st = new StringTokenizer(tmp);
    while (st.hasMoreElements()) {
      String tmp2 = (String) st.nextElement();
      acceptedContentTypes.addElement(tmp2);
      if (tracer.isEnabled(7)) {
        tracer.logDebug("supported content types " + tmp2);
      }
    }
    tracer.logNotice("image converter proxylet initialized");
  }

  public void configEvent(ProxyletConfigEvent event) throws ProxyletException {
    if (this.tracer.isEnabled(7)) {
      this.tracer.logDebug("Config event");
    }
  }

  public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
    return 3;
  }

  public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) throws ProxyletException {
    String original = headers.getHeader(ACCEPT_HEADER);
    if (tracer.isEnabled(7)) {
      tracer.logDebug("received accept " + original);
    }
    // Stored before any rewriting so later stages can still see what the terminal actually sent.
    prolog.getRequest().setAttribute(ORIGINAL_ACCEPT, original);
    Vector vect = new Vector();
    // The null check covers requests whose enumeration is null.
    for (Enumeration e = headers.getHeaders(ACCEPT_HEADER); e != null && e.hasMoreElements();) {
      String elt = (String) e.nextElement();
      if (elt.startsWith("image/*") || elt.startsWith("*/*")) {
        tracer.logInfo("all image formats accepted by terminal");
        prolog.getRequest().setAttribute(SKIP, SKIP);
        return 10000;
      } else if (elt.startsWith("image/")) {
        vect.addElement(elt);
      }
    }
    // Each supported format the terminal's image entries do not already start with is appended.
    // For example, Accept "image/png" with supported formats [image/png, image/gif] becomes
    // "image/png,image/gif".
    for (String format : (Vector<String>) (Vector) ConverterImplementations.getImageConverter().getSupportedFormats()) {
      boolean formatFound = false;
      for (int i = 0; i < vect.size(); i++) {
        if (((String) vect.elementAt(i)).startsWith(format)) {
          formatFound = true;
          break;
        }
      }
      if (formatFound == false) {
        if (original == null) {
          original = format;
        } else {
          original += "," + format;
        }
      }
    }
    // original is still null here only when there was no Accept value and the converter reported
    // no formats.
    if (original != null) {
      headers.setHeader(ACCEPT_HEADER, original);
      if (tracer.isEnabled(7)) {
        tracer.logDebug("accept header set to " + original);
      }
    }
    return 10000;
  }

  public void doRequestBody(HttpBody body, boolean last) throws ProxyletException {
  }

  public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
    return 3;
  }

  /**
   * Drops parameters, so "image/png; q=0.5" becomes "image/png". Surrounding whitespace is kept.
   */
  private String getImageMimeType(String value) {
    String mimeType = null;
    int idx = value.indexOf(';');
    if (idx == -1) {
      mimeType = value;
    } else {
      mimeType = value.substring(0, idx);
    }
    return mimeType;
  }

  private boolean isConversionSupported(String fromType, String toType) {
    if (fromType == null || toType == null) {
      return false;
    }
    // The match is exact and case-sensitive against the targets the converter reports for
    // fromType.
    List transforrm = ConverterImplementations.getImageConverter().getSupportedTransformation(fromType);
    for (int i = 0; i < transforrm.size(); i++) {
      System.out.println("asking for conversion from " + fromType + " to " + transforrm.get(i));
      if (toType.equals(transforrm.get(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Case-insensitive lookup; null or unlisted types get Integer.MAX_VALUE so they rank last.
   */
  private int getPreferenceOrder(String targetType) {
    if (targetType == null) {
      return Integer.MAX_VALUE;
    }
    for (int i = 0; i < acceptedContentTypes.size(); i++) {
      String type = (String) acceptedContentTypes.elementAt(i);
      if (targetType.equalsIgnoreCase(type)) {
        return i;
      }
    }
    return Integer.MAX_VALUE;
  }

  /**
   * Returns accept only if the converter can go from source to accept and accept's rank is at most
   * prefOrder. With list [image/gif, image/png] and accept "image/png;q=1", prefOrder 0 gives null
   * and prefOrder 1 gives "image/png".
   */
  public String getDestinationContentType(String sourceType, String accept, int prefOrder) {
    accept = getImageMimeType(accept);
    sourceType = getImageMimeType(sourceType);
    if (isConversionSupported(sourceType, accept)) {
      System.out.println("conversion supported " + sourceType + " / " + accept);
      if (getPreferenceOrder(accept) <= prefOrder) {
        return accept;
      }
    }
    return null;
  }

  /**
   * Converts every buffered body with the fixed pair "jpeg" to "gif", whatever its declared
   * content type.
   */
  public int doResponse(HttpResponse response) throws ProxyletException {
    ImageConverterItf converter = ConverterImplementations.getImageConverter();
    converter.setBwColor(COLOR);
    byte[] result = converter.convert(response.getBody().getContent(), "jpeg", "gif");
    // The old content is cleared before the converted bytes replace it, and the Content-Type is
    // then set to match.
    response.getBody().clearContent();
    response.getBody().setContent(result, false);
    response.getHeaders().setContentType("image/gif");
    return 10001;
  }

}
