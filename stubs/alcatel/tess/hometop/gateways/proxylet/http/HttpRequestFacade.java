// Stand-in for the Alcatel hometop gateway platform class of the same name: the engine's request, which writes itself out.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class HttpRequestFacade extends HttpRequest {
  public HttpRequestFacade(HttpSession session, int id) {
    this.session = session;
    this.id = id;
    this.response = new HttpResponseFacade(this);
  }

  /** Empties the request and its response for a new use. */
  public void reset() {
    headers.removeHeaders();
    headers.removeCookies();
    body.clearContent();
    attributes.clear();
    prolog.setMethod("GET");
    prolog.setURL(null);
    response = new HttpResponseFacade(this);
  }

  /** The header lines and the blank line after them. */
  public void writeHeadersTo(OutputStream out) throws IOException {
    out.write((headers.toString() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
  }

  /** The body; flush says whether to flush the stream after it. */
  public void writeBodyTo(OutputStream out, boolean flush) throws IOException {
    out.write(body.getInternalContent(), 0, body.getSize());
    if (flush)
      out.flush();
  }

  /** The whole request: the request line (with the absolute URL when proxy is true), headers and body. */
  public void writeTo(OutputStream out, boolean proxy) throws IOException {
    String url = prolog.getURL() == null ? "/" : proxy ? prolog.getURL().toString() : prolog.getURL().getPath();
    out.write((prolog.getMethod() + " " + url + " " + prolog.getProtocol() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
    writeHeadersTo(out);
    writeBodyTo(out, true);
  }

  /** The request as its text. */
  public String toString() {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    try {
      writeTo(out, true);
    } catch (IOException e) {
      return super.toString();
    }
    return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
  }
}
