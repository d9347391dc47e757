package com.caltarex.wspagent.wmlscript.compiler;

/**
 * Growable byte buffer of the bytecode, written big-endian. The code lies
 * from start to end; the write position (current) may be moved back to
 * patch bytes before the end without losing it.
 */
public class Encoder {

  private byte[] buffer;
  private int start;
  private int current;
  private int end;

  public Encoder(int size) {
    buffer = new byte[Math.max(size, 16)];
  }

  public void reset() {
    start = current = end = 0;
  }

  /**
   * Leaves n bytes free at the write position.
   */
  public void reserve(int n) {
    ensure(n);
    current += n;
    end = Math.max(end, current);
  }

  private void ensure(int n) {
    if (current + n > buffer.length) {
      byte[] b = new byte[Math.max(buffer.length * 2, current + n)];
      System.arraycopy(buffer, 0, b, 0, end);
      buffer = b;
    }
  }

  public void put_8(int v) {
    ensure(1);
    buffer[current++] = (byte) v;
    end = Math.max(end, current);
  }

  public void put_88(int a, int b) {
    put_8(a);
    put_8(b);
  }

  public void put_16(int v) {
    put_8(v >> 8);
    put_8(v);
  }

  public void put_32(int v) {
    put_16(v >> 16);
    put_16(v);
  }

  /**
   * Writes a multi-byte integer: 7 bits an octet, most significant first,
   * the continuation bit 0x80 set on all octets but the last.
   */
  public void put_mb(int v) {
    for (int shift = (size_mb(v) - 1) * 7; shift > 0; shift -= 7)
      put_8(((v >>> shift) & 0x7f) | 0x80);
    put_8(v & 0x7f);
  }

  /**
   * @return the number of octets of v as a multi-byte integer
   */
  public int size_mb(int v) {
    int n = 1;
    while ((v >>>= 7) != 0)
      n++;
    return n;
  }

  /** An IEEE 754 single precision float. */
  public void put_float(float f) {
    put_32(Float.floatToIntBits(f));
  }

  public void put_data(byte[] data) {
    ensure(data.length);
    System.arraycopy(data, 0, buffer, current, data.length);
    current += data.length;
    end = Math.max(end, current);
  }

  public int code_size() {
    return end - start;
  }

  /**
   * @return a copy of the code, from start to end
   */
  public byte[] code() {
    byte[] c = new byte[end - start];
    System.arraycopy(buffer, start, c, 0, c.length);
    return c;
  }

  public byte[] buffer() {
    return buffer;
  }

  public int start() {
    return start;
  }

  public void start(int start) {
    this.start = start;
  }

  public int current() {
    return current;
  }

  public void current(int current) {
    this.current = current;
  }
}
