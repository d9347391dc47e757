// Stand-in for the Alcatel hometop gateway platform class of the same name: hands out byte arrays of a given size.
package alcatel.tess.hometop.gateways.utils;

public class ByteArrayManager {
  public static byte[] getByteArray(int size) {
    return new byte[size];
  }

  /** Gives an array back; the garbage collector takes it here. */
  public static void releaseByteArray(byte[] b) {
  }
}
