// Stand-in for the Alcatel hometop gateway platform class of the same name: a MIME multipart body,
// split from its bytes and written back with its boundary.
package alcatel.tess.hometop.gateways.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Multipart {
  private final ArrayList<Part> parts = new ArrayList<>();
  private String boundary = "boundary";

  public Multipart() {
  }

  /** Splits the body of a multipart content type; IllegalArgumentException when it has no boundary. */
  public Multipart(String contentType, byte[] body) {
    this(contentType, body, 0, body.length);
  }

  /** Splits len bytes of the body from off. */
  public Multipart(String contentType, byte[] data, int off, int len) {
    byte[] body = java.util.Arrays.copyOfRange(data, off, off + len);
    boundary = Part.getParam(contentType, "boundary");
    if (boundary == null)
      throw new IllegalArgumentException("no boundary in " + contentType);
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
        break;
      start = skipLine(body, start);
      int next = indexOf(body, delim, start);
      if (next < 0)
        next = body.length;
      int end = next;
      if (end > start && body[end - 1] == '\n')
        end--;
      if (end > start && body[end - 1] == '\r')
        end--;
      Part p = new Part();
      int dataStart = p.parseHeaders(body, start, end);
      p.setData(body, dataStart, Math.max(0, end - dataStart), true);
      parts.add(p);
      pos = next < body.length ? next : -1;
    }
  }

  static int indexOf(byte[] b, byte[] what, int from) {
    outer: for (int i = from; i <= b.length - what.length; i++) {
      for (int j = 0; j < what.length; j++)
        if (b[i + j] != what[j])
          continue outer;
      return i;
    }
    return -1;
  }

  static int skipLine(byte[] b, int i) {
    while (i < b.length && b[i] != '\n')
      i++;
    return Math.min(i + 1, b.length);
  }

  public void setBoundary(String boundary) {
    this.boundary = boundary;
  }

  public String getBoundary() {
    return boundary;
  }

  public int getPartsSize() {
    return parts.size();
  }

  public Part getPart(int i) {
    return parts.get(i);
  }

  public void addPart(Part p) {
    parts.add(p);
  }

  public void reset(boolean keepBoundary) {
    parts.clear();
  }

  public void writeData(OutputStream out) throws IOException {
    for (Part p : parts) {
      out.write(("--" + boundary + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      for (int i = 0; i < p.names.size(); i++)
        out.write((p.names.get(i) + ": " + p.values.get(i) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.write(Constants.CRLF_B);
      p.writeData(out);
      out.write(Constants.CRLF_B);
    }
    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
  }

  /** One part: its headers, in order, and its data. */
  public static class Part {
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>();
    protected byte[] data = new byte[0];
    protected int dataOff;
    protected int dataLen;

    /** Reads the header lines from start; returns the offset of the data after the blank line. */
    int parseHeaders(byte[] b, int start, int end) {
      int i = start;
      while (i < end) {
        int eol = i;
        while (eol < end && b[eol] != '\n')
          eol++;
        String line = new String(b, i, eol - i, StandardCharsets.ISO_8859_1).trim();
        i = Math.min(eol + 1, end);
        if (line.length() == 0)
          break;
        int colon = line.indexOf(':');
        if (colon > 0)
          addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
      return i;
    }

    private int find(String name) {
      for (int i = 0; i < names.size(); i++)
        if (names.get(i).equalsIgnoreCase(name))
          return i;
      return -1;
    }

    public Enumeration getHeaderNames() {
      return new Vector(names).elements();
    }

    public String getHeader(String name) {
      int i = find(name);
      return i < 0 ? null : values.get(i);
    }

    public void addHeader(String name, String value) {
      names.add(name);
      values.add(value);
    }

    public void setHeader(String name, String value) {
      int i = find(name);
      if (i < 0)
        addHeader(name, value);
      else
        values.set(i, value);
    }

    public String removeHeader(String name) {
      int i = find(name);
      if (i < 0)
        return null;
      names.remove(i);
      return values.remove(i);
    }

    /** Adds or replaces the parameter of a header: "name: value; param=v". */
    public void setHeaderParam(String name, String param, String value) {
      String h = getHeader(name);
      setHeader(name, h == null ? param + "=" + value : setParam(h, param, value));
    }

    static String setParam(String h, String param, String value) {
      StringBuilder sb = new StringBuilder();
      String[] t = h.split(";");
      sb.append(t[0].trim());
      for (int i = 1; i < t.length; i++) {
        String p = t[i].trim();
        int eq = p.indexOf('=');
        if (!(eq > 0 ? p.substring(0, eq).trim() : p).equalsIgnoreCase(param))
          sb.append("; ").append(p);
      }
      return sb.append("; ").append(param).append('=').append(value).toString();
    }

    /** The unquoted value of a header parameter, or null. */
    static String getParam(String h, String param) {
      if (h == null)
        return null;
      QuotedStringTokenizer st = new QuotedStringTokenizer(h, ";");
      while (st.hasMoreTokens()) {
        String p = st.nextToken().trim();
        int eq = p.indexOf('=');
        if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(param)) {
          String v = p.substring(eq + 1).trim();
          if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
            v = v.substring(1, v.length() - 1);
          return v;
        }
      }
      return null;
    }

    public String getContentType() {
      return getHeader("Content-Type");
    }

    public void setContentType(String ctype) {
      setHeader("Content-Type", ctype);
    }

    public String getCharacterEncoding() {
      return getParam(getContentType(), "charset");
    }

    /** The data: when copy is false, buf is kept and used as it is. */
    public void setData(byte[] buf, int off, int len, boolean copy) {
      if (copy) {
        data = new byte[len];
        System.arraycopy(buf, off, data, 0, len);
        dataOff = 0;
      } else {
        data = buf;
        dataOff = off;
      }
      dataLen = len;
    }

    /** The data in an array of its own. */
    public byte[] getData() {
      if (dataOff == 0 && dataLen == data.length)
        return data;
      byte[] r = new byte[dataLen];
      System.arraycopy(data, dataOff, r, 0, dataLen);
      return r;
    }

    /** The data as text in the part's charset (ISO-8859-1 when it names none), or null when the charset is unknown. */
    public String getDataAsString() {
      String cs = getCharacterEncoding();
      try {
        return new String(data, dataOff, dataLen, cs != null ? cs : "ISO-8859-1");
      } catch (java.io.UnsupportedEncodingException e) {
        return null;
      }
    }

    public int getDataSize() {
      return dataLen;
    }

    public void writeData(OutputStream out) throws IOException {
      out.write(data, dataOff, dataLen);
    }
  }
}
