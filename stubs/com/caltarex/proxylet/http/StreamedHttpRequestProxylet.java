// Stand-in for the Caltarex proxylet API of the gateway platform: a proxylet that gets the request's headers, then its body.
// accept: 0 ignore, 3 accept (7 may block); doRequestHeaders: 10000 or 10001 next proxylet, others respond.
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletException;

public interface StreamedHttpRequestProxylet extends Proxylet {
  public int accept(HttpRequestProlog prolog, HttpHeaders headers);

  public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) throws ProxyletException;

  public void doRequestBody(HttpBody body, boolean last) throws ProxyletException;
}
