// Stand-in for the Alcatel hometop gateway platform class of the same name: a proxylet that failed in the engine.
package alcatel.tess.hometop.gateways.proxylet.engine;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletContext;

public class ProxyletEngineException extends Exception {
  public static final int REQUEST = 1;
  public static final int RESPONSE = 2;

  private final ProxyletContext context;
  private final Proxylet proxylet;
  private final int type;

  public ProxyletEngineException(ProxyletContext context, Proxylet proxylet, int type, Throwable t) {
    super(proxylet.getProxyletInfo() + ": " + t, t);
    this.context = context;
    this.proxylet = proxylet;
    this.type = type;
  }

  public ProxyletContext getContext() { return context; }
  public Proxylet getProxylet() { return proxylet; }
  /** REQUEST or RESPONSE. */
  public int getType() { return type; }
  public Throwable getThrowable() { return getCause(); }
}
