// Stand-in for the Caltarex proxylet API of the gateway platform: the body of an HTTP message.
package com.caltarex.proxylet.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpBody {
  private byte[] content = new byte[0];
  private int size;
  private HttpMessage message;

  public HttpBody(HttpMessage message) {
    this.message = message;
  }

  public HttpRequest getRequest() {
    return message instanceof HttpRequest ? (HttpRequest) message : ((HttpResponse) message).getRequest();
  }

  public HttpResponse getResponse() {
    return message instanceof HttpResponse ? (HttpResponse) message : ((HttpRequest) message).getResponse();
  }

  public int getSize() {
    return size;
  }

  /** The internal array; only the first getSize() bytes are the content. */
  public byte[] getInternalContent() {
    return content;
  }

  public byte[] getContent() {
    byte[] r = new byte[size];
    System.arraycopy(content, 0, r, 0, size);
    return r;
  }

  public String getContentAsString() {
    String cs = message.getHeaders().getCharacterEncoding();
    try {
      return new String(content, 0, size, cs != null ? cs : "ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException e) {
      return new String(content, 0, size, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
  }

  public void setContent(byte[] b) {
    setContent(b, 0, b.length, true);
  }

  public void setContent(byte[] b, boolean copy) {
    setContent(b, 0, b.length, copy);
  }

  public void setContent(byte[] b, int off, int len, boolean copy) {
    if (copy || off != 0) {
      content = new byte[len];
      System.arraycopy(b, off, content, 0, len);
    } else {
      content = b;
    }
    size = len;
  }

  /** The string in the message's charset (ISO-8859-1 when it names none). */
  public void setContent(String s) {
    String cs = message.getHeaders().getCharacterEncoding();
    try {
      setContent(s.getBytes(cs != null ? cs : "ISO-8859-1"), false);
    } catch (java.io.UnsupportedEncodingException e) {
      setContent(s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), false);
    }
  }

  public void clearContent() {
    content = new byte[0];
    size = 0;
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(content, 0, size);
  }

  /** A stream that appends to the content. */
  public OutputStream getOutputStream() {
    return new OutputStream() {
      public void write(int b) {
        write(new byte[] { (byte) b }, 0, 1);
      }

      public void write(byte[] b, int off, int len) {
        if (size + len > content.length) {
          byte[] n = new byte[Math.max(content.length * 2, size + len)];
          System.arraycopy(content, 0, n, 0, size);
          content = n;
        }
        System.arraycopy(b, off, content, size, len);
        size += len;
      }
    };
  }
}
