// Stand-in for the Alcatel hometop gateway platform class of the same name: a missing or bad setting.
package alcatel.tess.hometop.gateways.utils;

public class ConfigException extends Exception {
  public ConfigException(String msg) {
    super(msg);
  }

  public ConfigException(String cfgName, String param, String msg) {
    super(cfgName + ": " + param + ": " + msg);
  }
}
