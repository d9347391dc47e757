// Stand-in for the Alcatel hometop gateway platform class of the same name: saves objects (such as cookies) between runs.
package alcatel.tess.hometop.gateways.utils;

public interface Serializer {
  public void init(Config config) throws Exception;

  public void close();
}
