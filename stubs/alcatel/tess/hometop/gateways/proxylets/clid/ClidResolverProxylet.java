// Stand-in for the Alcatel hometop gateway platform class of the same name: finds the client's id (its MSISDN) for the
// session: the header the setting "clid.header" names (X-Msisdn by default), else the client's address.
package alcatel.tess.hometop.gateways.proxylets.clid;

import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.HttpBody;

public class ClidResolverProxylet implements StreamedHttpRequestProxylet {
  private String header = "X-Msisdn";

  public void init(ProxyletConfig config) {
    header = config.getStringParameter("clid.header", header);
  }

  public void destroy() {
  }

  public String getProxyletInfo() {
    return "Client id resolver";
  }

  public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
    return 3;
  }

  public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) {
    HttpSessionFacade session = (HttpSessionFacade) prolog.getSession();
    String clid = headers.getHeader(header);
    session.setRemoteId(clid != null ? clid : session.getRemoteAddr());
    return 10000;
  }

  public void doRequestBody(HttpBody body, boolean last) {
  }
}
