// Stand-in for the Caltarex proxylet API of the gateway platform: the headers of an HTTP message, in order, names
// compared without case. Cookies are kept apart: Cookie and Set-Cookie values become HttpCookie objects.
package com.caltarex.proxylet.http;

import alcatel.tess.hometop.gateways.proxylet.http.CookieParser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Vector;

public class HttpHeaders {
  private final ArrayList<String> names = new ArrayList<>();
  private final ArrayList<String> values = new ArrayList<>();
  private final Vector cookies = new Vector();
  private final HttpMessage message;

  public HttpHeaders(HttpMessage message) {
    this.message = message;
  }

  public HttpRequest getRequest() {
    return message.getBody().getRequest();
  }

  public HttpResponse getResponse() {
    return message.getBody().getResponse();
  }

  /** All the values of the header joined with ", ", or null. */
  public String getHeader(String name) {
    StringBuilder sb = null;
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(name)) {
        if (sb == null)
          sb = new StringBuilder(values.get(i));
        else
          sb.append(", ").append(values.get(i));
      }
    }
    return sb == null ? null : sb.toString();
  }

  /** The values of the header one by one, or null when it is absent. */
  public Enumeration getHeaders(String name) {
    Vector v = new Vector();
    for (int i = 0; i < names.size(); i++)
      if (names.get(i).equalsIgnoreCase(name))
        v.add(values.get(i));
    return v.isEmpty() ? null : v.elements();
  }

  /** The header names, each once. */
  public Enumeration getHeaderNames() {
    LinkedHashSet<String> seen = new LinkedHashSet<>();
    ArrayList<String> out = new ArrayList<>();
    for (String n : names)
      if (seen.add(n.toLowerCase()))
        out.add(n);
    return new Vector(out).elements();
  }

  /** Adds a value of the header, trimmed (a Cookie or Set-Cookie value goes to the cookies). */
  public void addHeader(String name, String value) {
    if (name.equalsIgnoreCase("Cookie") || name.equalsIgnoreCase("Set-Cookie")) {
      for (HttpCookie c : CookieParser.parse(value, name.length() > 6))
        cookies.add(c);
      return;
    }
    names.add(name);
    values.add(value.trim());
  }

  public void setHeader(String name, String value) {
    removeHeader(name);
    addHeader(name, value);
  }

  /** Removes every value of the header; returns them joined, or null. */
  public String removeHeader(String name) {
    String old = getHeader(name);
    for (int i = names.size() - 1; i >= 0; i--) {
      if (names.get(i).equalsIgnoreCase(name)) {
        names.remove(i);
        values.remove(i);
      }
    }
    return old;
  }

  public void removeHeaders() {
    names.clear();
    values.clear();
  }

  /** Adds or replaces a parameter of the header: "value; param=v". */
  public void addParameter(String name, String param, String value) {
    String h = getHeader(name);
    setHeader(name, h == null ? param + "=" + value : h + "; " + param + "=" + value);
  }

  public Enumeration getCookies() {
    return cookies.elements();
  }

  public void addCookie(HttpCookie c) {
    cookies.add(c);
  }

  public void removeCookies() {
    cookies.clear();
  }

  /** The media type of Content-Type, without its parameters, or null. */
  public String getContentType() {
    String ct = getHeader("Content-Type");
    if (ct == null)
      return null;
    int semi = ct.indexOf(';');
    return (semi < 0 ? ct : ct.substring(0, semi)).trim();
  }

  /** Sets the media type of Content-Type; its parameters stay. */
  public void setContentType(String type) {
    String ct = getHeader("Content-Type");
    int semi = ct == null ? -1 : ct.indexOf(';');
    setHeader("Content-Type", semi < 0 || type.indexOf(';') >= 0 ? type : type + ct.substring(semi));
  }

  /** The charset parameter of Content-Type, or null. */
  public String getCharacterEncoding() {
    String ct = getHeader("Content-Type");
    if (ct == null)
      return null;
    for (String p : ct.split(";")) {
      int eq = p.indexOf('=');
      if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase("charset"))
        return p.substring(eq + 1).trim().replace("\"", "");
    }
    return null;
  }

  /** The headers as "Name: value" lines, the cookies last (Set-Cookie in a response, else one Cookie). */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < names.size(); i++)
      sb.append(names.get(i)).append(": ").append(values.get(i)).append("\r\n");
    if (message instanceof HttpResponse) {
      for (Object c : cookies)
        sb.append("Set-Cookie: ").append(CookieParser.toString((HttpCookie) c, 1)).append("\r\n");
    } else if (!cookies.isEmpty()) {
      sb.append("Cookie: ");
      for (int i = 0; i < cookies.size(); i++) {
        HttpCookie c = (HttpCookie) cookies.get(i);
        sb.append(i > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
      }
      sb.append("\r\n");
    }
    return sb.toString();
  }
}
