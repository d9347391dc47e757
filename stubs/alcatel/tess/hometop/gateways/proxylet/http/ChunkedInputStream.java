// Stand-in for the Alcatel hometop gateway platform class of the same name: reads a body sent with the chunked transfer coding.
package alcatel.tess.hometop.gateways.proxylet.http;

import java.io.IOException;
import java.io.InputStream;

public class ChunkedInputStream extends InputStream {
  private final InputStream in;
  private int left;
  private boolean eof;
  private boolean first;

  public ChunkedInputStream(InputStream in) {
    this.in = in;
  }

  /** Starts a new chunked body (the flag is kept for the platform's API and has no effect here). */
  public void init(boolean flag) {
    left = 0;
    eof = false;
    first = true;
  }

  private String readLine() throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = in.read()) >= 0 && c != '\n')
      if (c != '\r')
        sb.append((char) c);
    if (c < 0 && sb.length() == 0)
      throw new IOException("truncated chunked body");
    return sb.toString();
  }

  private boolean nextChunk() throws IOException {
    if (!first)
      readLine();
    first = false;
    String line = readLine();
    int semi = line.indexOf(';');
    try {
      left = Integer.parseInt((semi < 0 ? line : line.substring(0, semi)).trim(), 16);
    } catch (NumberFormatException e) {
      throw new IOException("bad chunk size: " + line);
    }
    if (left == 0) {
      while (readLine().length() > 0)
        ;
      eof = true;
    }
    return !eof;
  }

  public int read() throws IOException {
    byte[] b = new byte[1];
    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (eof || (left == 0 && !nextChunk()))
      return -1;
    int n = in.read(b, off, Math.min(len, left));
    if (n < 0)
      throw new IOException("truncated chunk");
    left -= n;
    return n;
  }
}
