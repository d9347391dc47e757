// Stand-in for the Alcatel hometop gateway platform class of the same name: a growable byte buffer.
package alcatel.tess.hometop.gateways.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteBuffer extends ByteArrayOutputStream {
  public void append(InputStream in) throws IOException {
    in.transferTo(this);
  }

  /** The content; the copy flag is ignored, a copy is always made. */
  public byte[] toByteArray(boolean copy) {
    return toByteArray();
  }

  public java.io.OutputStream getOutputStream() {
    return this;
  }

  /** Empties the buffer. */
  public void init() {
    reset();
  }

  /** Empties the buffer (the size hint is not needed). */
  public void init(int size) {
    reset();
  }
}
