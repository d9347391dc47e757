// Stand-in for the Alcatel hometop gateway platform class of the same name: a table whose String keys ignore case.
package alcatel.tess.hometop.gateways.utils;

public class StringCaseHashtable extends java.util.Hashtable {
  public synchronized Object get(Object key) {
    return super.get(fold(key));
  }

  public synchronized Object put(Object key, Object value) {
    return super.put(fold(key), value);
  }

  public synchronized Object remove(Object key) {
    return super.remove(fold(key));
  }

  public synchronized boolean containsKey(Object key) {
    return super.containsKey(fold(key));
  }

  public Object getObject(String key) {
    return get(key);
  }

  public Object putObject(String key, Object value) {
    return put(key, value);
  }

  private static Object fold(Object key) {
    return key instanceof String ? Utils.toASCIILowerCase((String) key) : key;
  }
}
