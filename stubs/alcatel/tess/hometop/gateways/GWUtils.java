// Stand-in for the Alcatel hometop gateway platform class of the same name: the platform's shared
// services (tracers, thread pool, HTTP clients, proxylet engine, HTTP proxy).
package alcatel.tess.hometop.gateways;

import alcatel.tess.hometop.gateways.concurrent.ThreadPool;
import alcatel.tess.hometop.gateways.proxylet.engine.http.HttpProxyletContainer;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClient;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClientFacade;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

public class GWUtils {
  private static ThreadPool threadPool;
  private static HttpProxyletContainer container;
  private static Config config;
  private static volatile String proxyAddress;

  /**
   * Sets up the tracers from the settings: "tracer.defaultTracer" names the default tracer and
   * "tracer.NAME.level" (or "tracer.level") its level, a number or err, warn, notice, info, debug.
   */
  public static void initLogger(Config cfg, String label) throws ConfigException {
    String name = cfg.getString("tracer.defaultTracer", label);
    TracerManager.setDefaultTracer(name);
    String level = cfg.getString("tracer." + name + ".level", cfg.getString("tracer.level", null));
    try {
      if (level != null)
        TracerManager.setLevel(parseLevel(level));
    } catch (NumberFormatException e) {
      throw new ConfigException("bad tracer level: " + level);
    }
  }

  static int parseLevel(String s) {
    String[] names = { "emerg", "alert", "crit", "err", "warn", "notice", "info", "debug" };
    for (int i = 0; i < names.length; i++)
      if (s.toLowerCase().startsWith(names[i]))
        return i;
    return Integer.parseInt(s.trim());
  }

  /** The pool of "threadpool.max" workers (100 by default). */
  public static synchronized void initThreadPool(Config cfg) {
    if (threadPool == null)
      threadPool = new ThreadPool(cfg.getInt("threadpool.max", 100));
  }

  public static synchronized ThreadPool getThreadPool() {
    if (threadPool == null)
      threadPool = new ThreadPool(100);
    return threadPool;
  }

  public static void initHttpClient(Config cfg) {
    config = cfg;
  }

  /** Loads the proxylet chains the settings name. */
  public static synchronized void initProxylets(Config cfg) throws ConfigException {
    try {
      container = new HttpProxyletContainer(cfg);
    } catch (Exception e) {
      throw new ConfigException(cfg.getName(), "pxlet.0", "cannot load the proxylets: " + e);
    }
  }

  public static synchronized HttpProxyletContainer getHttpProxyletContainer() {
    return container;
  }

  /** The HTTP client of a client session: ip is the client's address, id the session's. */
  public static HttpClient makeHttpClient(String ip, int id) {
    HttpSessionFacade session = new HttpSessionFacade(ip);
    session.setRemoteAddr(ip);
    return new HttpClientFacade(session);
  }

  /** Ends the client's fetches; with removeState, its session ends too. */
  public static void closeHttpClient(HttpClient client, boolean removeState) {
    ((HttpClientFacade) client).close();
    if (removeState && container != null)
      container.sessionDestroyed(client.getSession());
  }

  /** The header that carries the access point name ("gw.apnHeaderName"), or null. */
  public static String getApnHeaderName() {
    return config == null ? null : config.getString("gw.apnHeaderName", null);
  }

  /** The header that marks a request that came over WTLS ("gw.sslHeaderName"), or null. */
  public static String getSslHeaderName() {
    return config == null ? null : config.getString("gw.sslHeaderName", null);
  }

  /** The HTTP proxy that the HTTP stack announced: its last host and port. */
  public static void setProxyAddress(String addr, String[] hosts, int[] ports) {
    proxyAddress = hosts[hosts.length - 1] + ":" + ports[ports.length - 1];
  }

  /** host:port of the HTTP proxy, or null to fetch from the origin servers. */
  public static String getProxyAddress() {
    return proxyAddress;
  }

  /** The address of the FastCache database's first node. */
  public static String getDbaseAddress() {
    return System.getProperty("fastcache.nodes", "127.0.0.1:7000").split("[:,]")[0];
  }
}
