// Stand-in for the Alcatel hometop gateway platform class of the same name: the engine's response, which writes itself out.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HttpResponseFacade extends HttpResponse {
  public HttpResponseFacade(HttpRequest request) {
    this.request = request;
  }

  /** The status line, headers and body. */
  public void writeTo(OutputStream out) throws IOException {
    out.write((prolog.getProtocol() + " " + prolog.getStatus() + " " + prolog.getReason() + "\r\n" + headers + "\r\n")
      .getBytes(StandardCharsets.ISO_8859_1));
    out.write(body.getInternalContent(), 0, body.getSize());
    out.flush();
  }
}
