// Stand-in for the Alcatel hometop gateway platform class of the same name: what the platform tells a server it starts.
// Its arguments here: SETTINGS [INSTANCE], the settings file and the instance name (wapagent1).
package alcatel.tess.hometop.gateways.mgmt.client;

import java.net.InetAddress;

public class MonitorableServerParams {
  private int version;
  private String[] args = new String[0];
  private String applName = "Wap Agent";

  public void setVersion(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

  public void setArgs(String[] args) {
    this.args = args;
  }

  /** Whether the server wants the addresses of the applications it is told of; they are always given here. */
  public void setAddressNotifNeeded(boolean wanted, boolean all) {
  }

  /** The settings file (the first argument), or null. */
  public String getConfigFile() {
    return args.length > 0 ? args[0] : null;
  }

  public String getApplInstance() {
    return args.length > 1 ? args[1] : "wapagent1";
  }

  public String getApplName() {
    return applName;
  }

  public int getApplId() {
    return 1;
  }

  public int getApplPid() {
    return (int) ProcessHandle.current().pid();
  }

  public String getApplHost() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "localhost";
    }
  }

  /** The session database is in this process: it has no address of its own. */
  public String getDbAddr() {
    return "127.0.0.1";
  }

  public int getDbPort() {
    return 0;
  }
}
