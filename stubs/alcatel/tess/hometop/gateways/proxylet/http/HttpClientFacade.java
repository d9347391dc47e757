// Stand-in for the Alcatel hometop gateway platform class of the same name: an HttpClient that runs each request through the
// proxylet engine and fetches it with HTTP/1.1 over a socket, from the origin server or the proxy.
package alcatel.tess.hometop.gateways.proxylet.http;

import alcatel.tess.hometop.gateways.GWUtils;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.HttpURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;

public class HttpClientFacade implements HttpClient {
  private static int timeout = 60000;
  private final HttpSessionFacade session;
  private final HashMap<Integer, Socket> fetches = new HashMap<>();
  private final HashMap<Integer, Boolean> aborted = new HashMap<>();

  public HttpClientFacade(HttpSessionFacade session) {
    this.session = session;
  }

  /** Sets the fetch time-out, in milliseconds ("http.timeout" system property, 60 s by default). */
  public static void init() {
    timeout = Integer.getInteger("http.timeout", 60000).intValue();
  }

  public HttpRequest makeHttpRequest(int id) {
    return new HttpRequestFacade(session, id);
  }

  public void releaseHttpRequest(HttpRequest request) {
  }

  public HttpSession getSession() {
    return session;
  }

  public void send(HttpRequest request, HttpClientHandler handler, boolean async) {
    Runnable job = () -> {
      try {
        handler.handleHttpResponse(GWUtils.getHttpProxyletContainer().process(request, this));
      } catch (Throwable t) {
        handler.handleHttpError(request, t);
      }
    };
    try {
      if (async)
        GWUtils.getThreadPool().start(job);
      else
        job.run();
    } catch (InterruptedException e) {
      handler.handleHttpError(request, e);
    }
  }

  public void abort(int id) {
    Socket s;
    synchronized (fetches) {
      aborted.put(id, Boolean.TRUE);
      s = fetches.get(id);
    }
    try {
      if (s != null)
        s.close();
    } catch (IOException e) {
      // closed already
    }
  }

  /** Closes every fetch. */
  public void close() {
    synchronized (fetches) {
      for (Integer id : fetches.keySet().toArray(new Integer[0]))
        abort(id);
    }
  }

  /** Fetches the request: its response is read into request.getResponse(). */
  public HttpResponse fetch(HttpRequest request) throws IOException, InterruptedException {
    HttpURL url = request.getProlog().getURL();
    String proxy = GWUtils.getProxyAddress();
    String host = proxy != null ? proxy.substring(0, proxy.lastIndexOf(':')) : url.getHost();
    int port = proxy != null ? Integer.parseInt(proxy.substring(proxy.lastIndexOf(':') + 1))
      : url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
    if (proxy == null && !"http".equals(url.getProtocol()))
      throw new IOException("unsupported protocol: " + url.getProtocol());
    Socket socket = new Socket();
    int id = request.getId();
    synchronized (fetches) {
      if (aborted.remove(id) != null)
        throw new InterruptedException("request " + id + " aborted");
      fetches.put(id, socket);
    }
    try {
      socket.connect(new InetSocketAddress(host, port), timeout);
      socket.setSoTimeout(timeout);
      OutputStream out = socket.getOutputStream();
      StringBuilder sb = new StringBuilder();
      sb.append(request.getProlog().getMethod()).append(' ')
        .append(proxy != null ? url.toString() : url.getPath()).append(" HTTP/1.1\r\n");
      request.getHeaders().setHeader("Host", url.getAuthority());
      request.getHeaders().setHeader("Connection", "close");
      request.getHeaders().removeHeader("Proxy-Connection");
      if (request.getBody().getSize() > 0 || request.getHeaders().getHeader("Content-Length") != null)
        request.getHeaders().setHeader("Content-Length", String.valueOf(request.getBody().getSize()));
      sb.append(request.getHeaders()).append("\r\n");
      out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
      out.write(request.getBody().getInternalContent(), 0, request.getBody().getSize());
      out.flush();
      InputStream in = socket.getInputStream();
      HttpResponse response = request.getResponse();
      new HttpInputStream(in).readResponse((HttpResponseFacade) response);
      if ("HEAD".equalsIgnoreCase(request.getProlog().getMethod()))
        response.getBody().clearContent();
      return response;
    } catch (IOException e) {
      synchronized (fetches) {
        if (aborted.remove(id) != null)
          throw new InterruptedException("request " + id + " aborted");
      }
      throw e;
    } finally {
      synchronized (fetches) {
        fetches.remove(id);
      }
      socket.close();
    }
  }
}
