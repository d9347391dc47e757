// Stand-in for the Alcatel hometop gateway platform class of the same name: helpers of the HTTP proxylet engine.
package alcatel.tess.hometop.gateways.proxylet.engine.http;

import com.caltarex.proxylet.ProxyletConfig;

public class HttpProxyletUtils {
  /**
   * Whether the settings are those of a response-only proxylet context: here one context serves both
   * chains, and a proxylet in both chains is one instance, initialised once.
   */
  public static boolean isResponseProxylet(ProxyletConfig config) {
    return false;
  }
}
