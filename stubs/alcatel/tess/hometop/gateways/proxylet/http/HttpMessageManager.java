// Stand-in for the Alcatel hometop gateway platform class of the same name: makes requests (each with its response).
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpRequest;

public class HttpMessageManager {
  public static HttpRequest makeRequest(HttpSessionFacade session, int id) {
    return new HttpRequestFacade(session, id);
  }
}
