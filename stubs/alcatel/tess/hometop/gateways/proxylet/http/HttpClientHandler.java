// Stand-in for the Alcatel hometop gateway platform class of the same name: told how a request sent by an HttpClient ended.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;

public interface HttpClientHandler {
  public void handleHttpResponse(HttpResponse response);

  public void handleHttpError(HttpRequest request, Throwable t);
}
