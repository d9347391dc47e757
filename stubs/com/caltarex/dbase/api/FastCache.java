// Stand-in for the Caltarex FastCache session database: tables of keyed records kept in memory, with lifetimes.
package com.caltarex.dbase.api;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;

public class FastCache {
  private static final FastCache instance = new FastCache();
  private final HashMap<Integer, HashMap<String, Object[]>> tables = new HashMap<>();
  private final SecureRandom random = new SecureRandom();

  /** The database of this process. */
  public static FastCache getInstance() {
    return instance;
  }

  private HashMap<String, Object[]> table(int table) {
    return tables.computeIfAbsent(table, t -> new HashMap<>());
  }

  /**
   * Stores the value under a new random key of len bytes, for ttl seconds.
   *
   * @return the key
   */
  public synchronized byte[] getKey(int table, int len, byte[] value, int ttl) throws FastCacheException {
    if (len <= 0)
      throw new FastCacheException("bad key length " + len);
    byte[] key = new byte[len];
    do {
      random.nextBytes(key);
    } while (get(table, key) != null);
    put(table, key, value, ttl);
    return key;
  }

  /** Stores the value under the key for ttl seconds (0: no end). */
  public synchronized void put(int table, byte[] key, byte[] value, int ttl) {
    table(table).put(HexFormat.of().formatHex(key),
      new Object[] { value == null ? new byte[0] : value, ttl > 0 ? System.currentTimeMillis() + ttl * 1000L : Long.MAX_VALUE });
  }

  /** The value stored under the key, or null when there is none or it has expired. */
  public synchronized byte[] get(int table, byte[] key) throws FastCacheException {
    if (key == null)
      throw new FastCacheException("null key");
    String k = HexFormat.of().formatHex(key);
    Object[] e = table(table).get(k);
    if (e == null)
      return null;
    if ((Long) e[1] < System.currentTimeMillis()) {
      table(table).remove(k);
      return null;
    }
    return (byte[]) e[0];
  }
}
