/*
 * Converts WBXML HTTP request and response bodies into textual XML using one shared WBXMLDecoder.
 * init builds the decoder, applies the charset and fancy-output settings, and loads the WBXML
 * environments from the configured directory; configEvent applies the two settings again when
 * configuration changes. accept picks messages whose Content-Type WBXMLEnvBroker knows. doMessage
 * then decodes the body with this object as the decoder's handler, so the publicId callback
 * records the XML content type that replaces the message's Content-Type. Every call on the decoder
 * is synchronized on it, so a settings change never interleaves with a decode.
 */
package com.caltarex.wspagent.wbxml;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpMessage;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.wspagent.utils.WbxmlDecompilationHandler;
import com.caltarex.wspagent.wbxml.impl.DefaultDecoderHandler;

import java.io.InputStream;

public class WBXMLDecodingProxylet
  extends DefaultDecoderHandler
  implements BufferedHttpRequestProxylet, BufferedHttpResponseProxylet, ProxyletConfigListener, WbxmlDecompilationHandler
{
    public static final String CHARSET = "wbxml.decomp.encoding" ;
    public static final String FANCY = "wbxml.decomp.fancy";
    public static final String WBXML_DIR = "wbxml.directory";

    public static final String CHARSET_ORIGINAL = "original";

    /**
     * Single decoder shared by all messages, with a mutable handler, charset and fancy flag, so
     * each caller locks on it.
     */
    private WBXMLDecoder decoder ;
    private String info;
    /**
     * Set by publicId during a decode and read right after it in the same locked block, so it
     * holds the value from the last decoded document.
     */
    private String handlerCType;


    public void init(ProxyletConfig config) throws ProxyletException {

        decoder = new WBXMLDecoder();

        info = getClass().getName() ;

        setCharset(config);

        setFancy(config);

        try {
            // A failure to load the environments aborts initialisation as a ProxyletException that
            // carries only the message.
            WBXMLEnvBroker.init(config.getStringParameter(WBXML_DIR));
        } catch (WBXMLException ex) {
            throw new ProxyletException(ex.getMessage());
        }

        // Registered after the settings are applied; each later config event runs setCharset and
        // setFancy again.
        config.registerProxyletConfigListener(this);
    }

	public void destroy(){}

	public String getProxyletInfo(){
        String descr ;
        synchronized (decoder) {
            WBXMLUtils.Charset charset = decoder.getCharset();
            descr = info + " (charset="
                    + (charset != null ? charset.getName() : CHARSET_ORIGINAL)
                    + ")";
        }
        return descr;
    }

    public void configEvent(ProxyletConfigEvent e) {
        setCharset(e.getProxyletConfig());
        setFancy(e.getProxyletConfig());
    }

    private void setCharset(ProxyletConfig c) {

        // The value "original", in any case, clears the decoder charset so output keeps the
        // document's own encoding; any other value is looked up by name, and UTF-8 is used when
        // the parameter is unset.
        String s = c.getStringParameter(CHARSET, "UTF-8");
        if (s.equalsIgnoreCase(CHARSET_ORIGINAL)) {
            if (Logger.isEnabled(10))
              Logger.log(10, "wbxml decompiler keeps original encoding");
            synchronized (decoder) {
                decoder.setCharset(null);
            }
            return;
        }

        WBXMLUtils.Charset cs = WBXMLUtils.getCharset(s);
        if (cs != null) {
            if (Logger.isEnabled(10))
              Logger.log(10, "encoding used by wbxml decompiler: "+cs.getName());
            synchronized (decoder) {
                decoder.setCharset(cs);
            }
        } else {
            // An unknown name leaves the decoder's previous charset in place, so a bad value in a
            // config event keeps the encoding set earlier.
            Logger.log(1, "Invalid encoding: "+s);
        }
    }

    private void setFancy(ProxyletConfig c) {
        boolean fancy = c.getBooleanParameter(FANCY, false);
        if (Logger.isEnabled(10))
          Logger.log(10, "wbxml decompiler will "
                     + (fancy ? " " : "NOT ") + "generate fancy XML");
        synchronized (decoder) {
            decoder.setFancyOutput(fancy);
        }
    }

    public int accept(HttpRequestProlog prolog,
                        HttpHeaders headers) {
        String contentType = headers.getContentType();
        return accept(contentType) ? 3 : 0;
    }


    public int accept(HttpResponseProlog prolog,
                        HttpHeaders headers) {
        String contentType = headers.getContentType();
        return accept(contentType) ? 3 : 0;
    }

    /**
     * A null content type is rejected; any other is accepted only if the broker maps it to a WBXML
     * environment, and the public accept methods turn that into 3 or 0.
     */
    private boolean accept(String contentType)
    {
        if (contentType == null)
            return false;

        return (WBXMLEnvBroker.getByWBXMLContentType(contentType) != null);
    }

    public int doRequest(HttpRequest request) throws ProxyletException {
        doMessage(request);
        return 10001;
    }

    public int doResponse(HttpResponse response) throws ProxyletException {
        doMessage(response);
        return 10001;
    }

    private void doMessage(HttpMessage message) throws ProxyletException {
        String contentType = message.getHeaders().getContentType() ;
        if (Logger.isEnabled(3))
          Logger.log(3, "Ready to decompile "+contentType);

        byte[] source ;
        try {
          // The handler is set to this so that decodeHeader's publicId call fills handlerCType;
          // the header is set inside the same lock so that no other decode can overwrite the field
          // first.
          synchronized (decoder) {
            decoder.setHandler(this);
            source = decoder.decodeToBytes(message.getBody().getInputStream());
        	message.getHeaders().setHeader("Content-Type", handlerCType);
          }
        }
        catch (WBXMLException ex) {
            // Error ids are mapped to ProxyletException messages, and the body is not replaced
            // when decoding throws.
            switch (ex.getErrorId()) {
                case WBXMLEncodingProxyletException.UNSUPPORTED_ENCODING:
                    throw new ProxyletException("Unsupported encoding: " + ex.getMessage());
                case WBXMLEncodingProxyletException.UNKNOWN_PUBLIC_ID:
                    throw new ProxyletException("Unknown publicId: " + ex.getMessage());
                default:
                    throw new ProxyletException(ex.getMessage());
            }
        }

        // The new body holds the XML bytes in the configured charset, or in the document's own
        // when "original" is set.
        message.getBody().setContent( source, false );
    }


    /**
     * Decodes with a caller-supplied handler under the same lock; unless h is this object, this
     * object's publicId callback never runs and handlerCType stays as it was.
     */
    public byte[] decompile(InputStream in, WbxmlDecompilationHandler h)
    throws WBXMLException {

        byte[] source;

        synchronized (decoder) {
            decoder.setHandler(h);
            source = decoder.decodeToBytes(in);
        }
        return source;
    }

    @Override
    public void publicId(String publicId) {
      // Looks up the environment again by the public id the decoder reported and keeps its XML
      // content type.
      handlerCType = WBXMLEnvBroker.getByPublicId(publicId).contentTypeXML;
    }

}
