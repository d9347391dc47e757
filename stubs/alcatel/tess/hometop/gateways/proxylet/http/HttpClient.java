// Stand-in for the Alcatel hometop gateway platform class of the same name: the HTTP client of one client session.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;

public interface HttpClient {
  public HttpRequest makeHttpRequest(int id);

  public void releaseHttpRequest(HttpRequest request);

  /** Runs the request through the proxylets and to the server; the handler is told the end. */
  public void send(HttpRequest request, HttpClientHandler handler, boolean async);

  /** Stops the fetch of the request with that id. */
  public void abort(int id);

  public HttpSession getSession();
}
