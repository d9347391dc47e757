// Stand-in for a WAP 2.0 gateway, for the tries of the WAP 2.0 probe: an HTTP proxy on 127.0.0.1 that
// takes requests in absolute form, forwards them with the subscriber's MSISDN added as the X-Msisdn
// header, and hands back the answer.
// Arguments: PORT MSISDN.
package com.caltarex.wapstack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Wap20Gateway {
  private final HttpServer server;

  public Wap20Gateway(int port, String msisdn) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", x -> forward(x, msisdn));
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void close() {
    server.stop(0);
  }

  private static void forward(HttpExchange x, String msisdn) throws IOException {
    String url = x.getRequestURI().toString();
    int status = 502;
    byte[] body;
    try {
      if (!url.startsWith("http://"))
        throw new IOException("not a proxy request: " + url);
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setRequestMethod(x.getRequestMethod());
      for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet())
        if (!h.getKey().equalsIgnoreCase("Host") && !h.getKey().toLowerCase().startsWith("proxy-"))
          for (String v : h.getValue())
            c.addRequestProperty(h.getKey(), v);
      c.setRequestProperty("X-Msisdn", msisdn);
      byte[] sent = x.getRequestBody().readAllBytes();
      if (sent.length > 0) {
        c.setDoOutput(true);
        c.getOutputStream().write(sent);
      }
      status = c.getResponseCode();
      try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
        body = in == null ? new byte[0] : in.readAllBytes();
      }
      if (c.getContentType() != null)
        x.getResponseHeaders().set("Content-Type", c.getContentType());
    } catch (IOException e) {
      body = e.toString().getBytes();
    }
    System.out.println("WAP 2.0 gateway: " + x.getRequestMethod() + " " + url + " for " + msisdn + ": " + status);
    x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = x.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: Wap20Gateway PORT MSISDN");
      System.exit(2);
    }
    System.out.println("WAP 2.0 gateway on 127.0.0.1:" + new Wap20Gateway(Integer.parseInt(args[0]), args[1]).getPort());
  }
}
