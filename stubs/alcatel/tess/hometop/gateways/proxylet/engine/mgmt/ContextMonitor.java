// Stand-in for the Alcatel hometop gateway platform class of the same name: where the proxylet contexts report; it keeps what it is told.
package alcatel.tess.hometop.gateways.proxylet.engine.mgmt;

public class ContextMonitor {
  private static String host, instance, dbAddr;
  private static int pid, dbPort;

  public static void init(String host, String instance, int pid, String dbAddr, int dbPort) {
    ContextMonitor.host = host;
    ContextMonitor.instance = instance;
    ContextMonitor.pid = pid;
    ContextMonitor.dbAddr = dbAddr;
    ContextMonitor.dbPort = dbPort;
  }
}
