// Stand-in for the Alcatel hometop gateway platform class of the same name: a table keyed by int.
package alcatel.tess.hometop.gateways.utils;

import java.util.HashMap;

public class IntHashtable {
  private final HashMap<Integer, Object> map = new HashMap<>();

  public synchronized Object put(int key, Object value) {
    return map.put(key, value);
  }

  public synchronized Object get(int key) {
    return map.get(key);
  }

  public synchronized Object remove(int key) {
    return map.remove(key);
  }

  public synchronized java.util.Enumeration elements() {
    return new java.util.Vector(map.values()).elements();
  }

  public synchronized int size() {
    return map.size();
  }
}
