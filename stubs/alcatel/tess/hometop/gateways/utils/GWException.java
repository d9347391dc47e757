// Stand-in for the Alcatel hometop gateway platform class of the same name.
package alcatel.tess.hometop.gateways.utils;

public class GWException extends Exception {
  public GWException(String msg) {
    super(msg);
  }

  public GWException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
