// Stand-in for the Alcatel hometop gateway platform interface of the same name.
package alcatel.tess.hometop.gateways.utils;

public interface ConfigListener {
  public void propertyChanged(Config cfg, String[] propertyNames) throws ConfigException;
}
