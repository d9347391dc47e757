/*
 * Adapts an Ssap to WspConnectEvent during a connect. Client headers are offered in two forms:
 * decoded, as given to the constructor, and raw, as a stream over the Ssap's client header bytes.
 * Server headers supplied by the handler are written back into the Ssap together with their
 * length.
 */
package com.caltarex.wspagent.wsp;

import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.utils.WspConnectEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

public class WspConnectEventImpl implements WspConnectEvent {

  public WspConnectEventImpl(Ssap ssap, Headers decodedClientHeaders) {
    this.ssap = ssap;
    this.decodedClientHeaders = decodedClientHeaders;
  }

  /**
   * @see com.caltarex.wspagent.utils.WspConnectEvent#getDecodedClientHeaders()
   */
  public Headers getDecodedClientHeaders() {
    return decodedClientHeaders;
  }

  @Override
  public InputStream getClientHeaders() {
    // The stream is built once and cached, so repeated calls return the same stream at its current
    // read position. It covers only the first getClientHeadersLength bytes.
    if (in == null) {
      in = new ByteArrayInputStream(ssap.getClientHeaders(), 0, ssap.getClientHeadersLength());
    }
    return in;
  }

  @Override
  public void setServerHeaders(byte[] serverHeaders) {
    ssap.setServerHeaders(serverHeaders);
    // The length is taken from the whole array, so the array must hold exactly the header bytes.
    ssap.setServerHeadersLength(serverHeaders.length);
  }

  @Override
  public Vector getHeaderCodePages() {
    ArrayList codePages = ssap.getCapabilities().getHeaderCodePages();
    // A null list from the capabilities is passed through as null; otherwise its entries are
    // copied into a new Vector.
    if (codePages == null)
      return null;
    else
      return new Vector<String>(codePages);
  }

  private Ssap ssap;
  private Headers decodedClientHeaders;
  private ByteArrayOutputStream serverHeaders;
  private InputStream in = null;
}
