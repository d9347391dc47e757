// Stand-in for the Norverio performance service: the service records, kept in memory.
package cn.com.norverio.performance.config;

import com.caltarex.dbase.api.FastCacheException;

import java.io.IOException;
import java.util.HashMap;

public class ServiceConfigClient {
  private static final ServiceConfigClient instance = new ServiceConfigClient();
  private final HashMap<Integer, ServiceConfig> configs = new HashMap<>();

  public static ServiceConfigClient instance() {
    return instance;
  }

  public void init() throws FastCacheException, IOException {
  }

  public synchronized ServiceConfig get(int id) throws FastCacheException, IOException {
    return configs.get(id);
  }

  public synchronized void add(ServiceConfig c) throws FastCacheException, IOException {
    if (configs.containsKey(c.getId()))
      throw new FastCacheException("service " + c.getId() + " exists");
    configs.put(c.getId(), c);
  }

  public synchronized void update(ServiceConfig c) throws FastCacheException, IOException {
    configs.put(c.getId(), c);
  }
}
