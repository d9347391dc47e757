// Stand-in for the Alcatel hometop gateway platform class of the same name: names of the attributes the engine sets.
package alcatel.tess.hometop.gateways.proxylet.service.client;

public interface PxletClientConstants {
  /** Response attribute: the body size (Integer) before the proxylets changed it. */
  public static final String RSPATTR_ORIG_SIZE = "pxlet.orig.size";
}
