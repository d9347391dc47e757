// Stand-in for the Alcatel hometop gateway platform class of the same name: reads an HTTP message from a stream.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpInputStream {
  private final InputStream in;

  public HttpInputStream(InputStream in) {
    this.in = in;
  }

  private String readLine() throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) >= 0 && c != '\n')
      if (c != '\r')
        line.write(c);
    if (c < 0 && line.size() == 0)
      return null;
    return line.toString("ISO-8859-1");
  }

  /** Reads "HTTP/1.x status reason", the headers and the body into the response. */
  public void readResponse(HttpResponseFacade resp) throws IOException {
    String status = readLine();
    if (status == null || !status.startsWith("HTTP/"))
      throw new IOException("not an HTTP response: " + status);
    String[] t = status.split(" ", 3);
    resp.getProlog().setProtocol(t[0]);
    try {
      resp.getProlog().setStatus(Integer.parseInt(t[1].trim()));
    } catch (RuntimeException e) {
      throw new IOException("bad status line: " + status);
    }
    resp.getProlog().setReason(t.length > 2 ? t[2] : "");
    readHeadersAndBody(resp, resp.getProlog().getStatus() >= 200 && resp.getProlog().getStatus() != 204
      && resp.getProlog().getStatus() != 304);
  }

  /** Reads header lines up to the blank line, then the body by its Content-Length, chunks, or to the end. */
  public void readHeadersAndBody(HttpMessage msg, boolean hasBody) throws IOException {
    String line;
    String last = null;
    while ((line = readLine()) != null && line.length() > 0) {
      if ((line.startsWith(" ") || line.startsWith("\t")) && last != null) {
        String v = msg.getHeaders().removeHeader(last);
        msg.getHeaders().addHeader(last, v + " " + line.trim());
        continue;
      }
      int colon = line.indexOf(':');
      if (colon <= 0)
        throw new IOException("bad header line: " + line);
      last = line.substring(0, colon).trim();
      msg.getHeaders().addHeader(last, line.substring(colon + 1).trim());
    }
    if (!hasBody)
      return;
    String te = msg.getHeaders().getHeader("Transfer-Encoding");
    String cl = msg.getHeaders().getHeader("Content-Length");
    InputStream src = in;
    if (te != null && te.toLowerCase().contains("chunked")) {
      ChunkedInputStream cis = new ChunkedInputStream(in);
      cis.init(true);
      src = cis;
      msg.getHeaders().removeHeader("Transfer-Encoding");
    } else if (cl != null) {
      byte[] b = in.readNBytes(Integer.parseInt(cl.trim()));
      msg.getBody().setContent(b, false);
      return;
    }
    msg.getBody().setContent(src.readAllBytes(), false);
  }
}
