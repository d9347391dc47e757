/*
 * Compiles markup text into WBXML bytes through one shared WBXMLEncoder. Each call picks the
 * encoder's environment from the media type in the Content-Type header, takes the charset
 * parameter, encodes, and stores the result in the caller's Bytes buffer. The constructor must run
 * WBXMLEnvBroker.init with the config before any lookup by content type. Encoder errors are mapped
 * to CompilerException, or to ContentTypeException for an unknown public id.
 */
package com.caltarex.wspagent.utils;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.caltarex.wspagent.wbxml.WBXMLEncoder;
import com.caltarex.wspagent.wbxml.WBXMLEncodingProxyletException;
import com.caltarex.wspagent.wbxml.WBXMLEnvBroker;
import com.caltarex.wspagent.wbxml.WBXMLException;

public class NxWbxmlCompiler implements WmlCompiler {

  private WBXMLEncoder encoder;
  
  
  /**
   * Sets up the broker from the config before any compile call can look up an environment.
   */
  public NxWbxmlCompiler (Config config) throws ConfigException {
    encoder = new WBXMLEncoder();
    WBXMLEnvBroker.init(config);
  }
  
  /**
   * Synchronized because the single encoder has its environment set and then used within one call,
   * so two concurrent calls would mix environments.
   */
  public synchronized void compile(byte[] wmltext, int offset, int length, String host, String uaid,  Hashtable headers, Bytes wbxmlbytes) throws CompilerException {
    try {
      String contentType = (String) headers.get("Content-Type");
      String charset = null;
      if (contentType == null) {
        encoder.setWBXMLEnv(null);
      } else {
        int index = contentType.indexOf(';');
        String xmlCT;
        if (index == -1) {
          xmlCT = contentType.trim();
        } else {
          xmlCT = contentType.substring(0, index).trim();
          // Looks for the parameter only after the first ';'. For example, text/vnd.wap.wml;
          // charset="UTF-8"; x=1 gives "UTF-8"; x=1 after the prefix, then UTF-8 after splitting
          // on ';', trimming and removing the quotes.
          int cs = contentType.toLowerCase().indexOf("charset=", index);
          if (cs != -1)
            charset = contentType.substring(cs + 8).split(";")[0].trim().replace("\"", "");
        }
        encoder.setDefaultWBXMLEnv(WBXMLEnvBroker.getByXMLContentType(xmlCT));
      }
      byte[] bytes = encoder.encode(wmltext, offset, length, charset, headers);
      // The target buffer is reset to the full encoded array, so any earlier contents are
      // replaced.
      wbxmlbytes.reset(bytes, bytes.length);
    } catch (WBXMLException e) {
      // Unsupported encodings and unknown public ids get their own messages or exception type;
      // every other encoder error becomes a plain CompilerException.
      switch (e.getErrorId()) {
      case WBXMLEncodingProxyletException.UNSUPPORTED_ENCODING:
        throw new CompilerException("Unsupported encoding: " + e.getMessage());
      case WBXMLEncodingProxyletException.UNKNOWN_PUBLIC_ID:
        throw new ContentTypeException(e.getMessage());
      default:
        throw new CompilerException(e.getMessage());
      }
    }
  }
  
}
