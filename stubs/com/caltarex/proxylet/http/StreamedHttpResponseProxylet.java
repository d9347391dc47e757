// Stand-in for the Caltarex proxylet API of the gateway platform: a proxylet that gets the response's headers, then its body.
// accept: 0 ignore, 3 accept (7 may block); doResponseHeaders: 10000 or 10001 next proxylet, others respond.
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletException;

public interface StreamedHttpResponseProxylet extends Proxylet {
  public int accept(HttpResponseProlog prolog, HttpHeaders headers);

  public int doResponseHeaders(HttpResponseProlog prolog, HttpHeaders headers) throws ProxyletException;

  public void doResponseBody(HttpBody body, boolean last) throws ProxyletException;
}
