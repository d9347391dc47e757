// Stand-in for the Alcatel hometop gateway platform class of the same name: a server that the platform starts and monitors.
// start() reads the settings file, calls init(config), then run() on a thread of its own; the platform's
// notifications (applUpdated, applCommand) and its reporter reach the server in this process.
package alcatel.tess.hometop.gateways.mgmt.client;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.concurrent.ThreadPool;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.mgmt.reporter.Reporter;

public abstract class MonitorableServer {
  protected MonitorableServerParams monParams;
  private Config config;
  private final Reporter reporter;

  public MonitorableServer(MonitorableServerParams params) throws Exception {
    monParams = params;
    reporter = new Reporter(this);
  }

  public void start() throws Exception {
    String file = monParams.getConfigFile();
    if (file == null)
      throw new IllegalArgumentException("usage: SETTINGS-FILE [INSTANCE]");
    init(config = new Config(file));
    Thread t = new Thread(this::run, monParams.getApplInstance());
    t.start();
  }

  public abstract void init(Config config) throws ConfigException;

  public abstract void run();

  public void stop() {
  }

  /** An application (a WAP stack: state 1; an HTTP stack: 257) started or stopped. */
  public void applUpdated(String addr, String applName, int state, String instance, String[] serviceHosts,
      int[] servicePorts, boolean applStarted) {
  }

  /** A command of the management, with its arguments. */
  public void applCommand(int cmd, int[] portIds, String[] usernames) {
  }

  public int[] getStatInfo() {
    return new int[0];
  }

  protected String[] getExternalPropertyModules() {
    return new String[0];
  }

  public ThreadPool getThreadPool() {
    return GWUtils.getThreadPool();
  }

  public MonitorableServerParams getMonParams() {
    return monParams;
  }

  public MonitorableServerParams getParams() {
    return monParams;
  }

  /** The settings start() read (or that init was given by its caller). */
  public Config getConfig() {
    return config;
  }

  public Reporter getReporter() {
    return reporter;
  }

  /** Raises an alarm: here it goes to the log. */
  public void sendAlarm(int code, int gravity, String message) {
    Traces.def.logWarn("ALARM " + code + " (gravity " + gravity + "): " + message);
  }
}
