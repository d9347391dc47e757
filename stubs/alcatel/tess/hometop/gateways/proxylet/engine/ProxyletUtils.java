// Stand-in for the Alcatel hometop gateway platform class of the same name: helpers of the proxylet engine.
package alcatel.tess.hometop.gateways.proxylet.engine;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.ProxyletConfig;

public class ProxyletUtils {
  /** The application settings behind a proxylet's settings. */
  public static Config getConfig(ProxyletConfig config) {
    return config.getConfig();
  }
}
