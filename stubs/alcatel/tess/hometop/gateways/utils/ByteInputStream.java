// Stand-in for the Alcatel hometop gateway platform class of the same name: an input stream over a part of a byte array, set anew for each message.
package alcatel.tess.hometop.gateways.utils;

import java.io.InputStream;

public class ByteInputStream extends InputStream {
  private byte[] buf = new byte[0];
  private int pos;
  private int end;

  public void init(byte[] b, int off, int len) {
    buf = b;
    pos = off;
    end = off + len;
  }

  public int read() {
    return pos < end ? buf[pos++] & 0xff : -1;
  }

  public int read(byte[] b, int off, int len) {
    if (pos >= end)
      return len == 0 ? 0 : -1;
    int n = Math.min(len, end - pos);
    System.arraycopy(buf, pos, b, off, n);
    pos += n;
    return n;
  }

  public int available() {
    return end - pos;
  }
}
