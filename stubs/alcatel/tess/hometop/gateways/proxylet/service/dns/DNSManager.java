// Stand-in for the Alcatel hometop gateway platform class of the same name: sets up the name service of the proxylets.
package alcatel.tess.hometop.gateways.proxylet.service.dns;

import alcatel.tess.hometop.gateways.utils.Config;

public class DNSManager {
  /** The JDK's resolver does the work: there is nothing to set up. */
  public static void init(Config config) {
  }
}
