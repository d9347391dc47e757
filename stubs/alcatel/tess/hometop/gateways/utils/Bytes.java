// Stand-in for the Alcatel hometop gateway platform class of the same name: a growable byte array.
package alcatel.tess.hometop.gateways.utils;

public class Bytes {
  private byte[] buf;
  private int len;

  public Bytes() {
    this(64);
  }

  public Bytes(int capacity) {
    buf = new byte[Math.max(capacity, 16)];
  }

  /** Takes the array as buffer, its first len bytes as content. */
  public Bytes(byte[] b, int len) {
    buf = b;
    this.len = len;
  }

  private void ensure(int more) {
    if (len + more > buf.length) {
      byte[] n = new byte[Math.max(buf.length * 2, len + more)];
      System.arraycopy(buf, 0, n, 0, len);
      buf = n;
    }
  }

  public Bytes addByte(byte b) {
    ensure(1);
    buf[len++] = b;
    return this;
  }

  public Bytes addByte(int b) {
    return addByte((byte) b);
  }

  public Bytes addByte(byte[] b) {
    return addByte(b, 0, b.length);
  }

  /** Adds l bytes of b from off; a length below 1 adds nothing. */
  public Bytes addByte(byte[] b, int off, int l) {
    if (l <= 0)
      return this;
    ensure(l);
    System.arraycopy(b, off, buf, len, l);
    len += l;
    return this;
  }

  public Bytes addByte(Bytes b) {
    return addByte(b.buf, 0, b.len);
  }

  /** The internal array: only the first getLength() bytes are meaningful. */
  public byte[] getBytes() {
    return buf;
  }

  /** The content, copied (or the internal array when its length is exact and copy is false). */
  public byte[] getBytes(boolean copy) {
    return !copy && buf.length == len ? buf : toByteArray();
  }

  /** Shrinks the internal array to the content's length. */
  public void trim() {
    if (buf.length != len)
      buf = toByteArray();
  }

  public int getLength() {
    return len;
  }

  public void setLength(int l) {
    ensure(l - len);
    len = l;
  }

  public void reset() {
    len = 0;
  }

  /** Takes the given array as content. */
  public void reset(byte[] b, int l) {
    buf = b;
    len = l;
  }

  public byte[] toByteArray() {
    byte[] r = new byte[len];
    System.arraycopy(buf, 0, r, 0, len);
    return r;
  }

  public String toString() {
    return Utils.dumpByteArray("Bytes", buf, len);
  }
}
