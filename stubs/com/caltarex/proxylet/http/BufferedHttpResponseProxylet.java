// Stand-in for the Caltarex proxylet API of the gateway platform: a proxylet that gets the whole response.
// accept: 0 ignore, 3 accept (7 may block); doResponse: 10000 or 10001 next proxylet, others respond.
package com.caltarex.proxylet.http;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletException;

public interface BufferedHttpResponseProxylet extends Proxylet {
  public int accept(HttpResponseProlog prolog, HttpHeaders headers);

  public int doResponse(HttpResponse response) throws ProxyletException;
}
