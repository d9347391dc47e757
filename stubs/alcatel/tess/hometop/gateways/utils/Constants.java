// Stand-in for the Alcatel hometop gateway platform interface of the same name.
package alcatel.tess.hometop.gateways.utils;

public interface Constants {
  public static final byte[] CRLF_B = { 13, 10 };
}
