// Stand-in for the Caltarex FastCache session database: tables of keyed records, with lifetimes. The
// records are kept in memory, or, when the "fastcache.dir" system property names a folder, in it (a
// table is a sub-folder named by its id, a record a file named by its key in hex: its end of life, then
// its value), so that other processes see them. The "fastcache.nodes" system property lists the
// database's nodes as ip:port, separated by commas (127.0.0.1:7000 by default).
package com.caltarex.dbase.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Vector;

public class FastCache {
  private static final FastCache instance = new FastCache(0);
  private static final HashMap<Integer, HashMap<String, byte[]>> tables = new HashMap<>();
  private final SecureRandom random = new SecureRandom();
  private final File dir = System.getProperty("fastcache.dir") == null ? null : new File(System.getProperty("fastcache.dir"));

  private FastCache(int local) {
  }

  /** A connection to the database: it fails when its folder is named and missing. */
  public FastCache() throws FastCacheException {
    if (dir != null && !dir.isDirectory())
      throw new FastCacheException("cannot reach the FastCache database " + dir);
  }

  /** The database of this process. */
  public static FastCache getInstance() {
    return instance;
  }

  /** The nodes of the database, each as ip:port. */
  public Vector getAddressingData() throws FastCacheException {
    Vector nodes = new Vector();
    for (String node : System.getProperty("fastcache.nodes", "127.0.0.1:7000").split(","))
      nodes.add(node.trim());
    return nodes;
  }

  /** The number of live records of the table, which must exist. */
  public synchronized int getTableSize(int table) throws FastCacheException {
    String[] keys = keys(table);
    if (keys == null)
      throw new FastCacheException("no table " + table);
    int size = 0;
    for (String k : keys)
      if (read(table, k) != null)
        size++;
    return size;
  }

  private String[] keys(int table) {
    if (dir != null)
      return new File(dir, String.valueOf(table)).list();
    HashMap<String, byte[]> t = tables.get(table);
    return t == null ? null : t.keySet().toArray(new String[0]);
  }

  /** The record (end of life, then value), or null when there is none or it has expired (it is then removed). */
  private byte[] read(int table, String key) throws FastCacheException {
    byte[] record;
    File f = dir == null ? null : new File(dir, table + File.separator + key);
    try {
      if (f == null)
        record = tables.containsKey(table) ? tables.get(table).get(key) : null;
      else
        record = f.exists() ? Files.readAllBytes(f.toPath()) : null;
    } catch (IOException e) {
      throw new FastCacheException(e.toString());
    }
    if (record != null && ByteBuffer.wrap(record).getLong() < System.currentTimeMillis()) {
      if (f == null)
        tables.get(table).remove(key);
      else
        f.delete();
      return null;
    }
    return record;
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
    } while (read(table, HexFormat.of().formatHex(key)) != null);
    put(table, key, value, ttl);
    return key;
  }

  /** Stores the value under the key for ttl seconds (0: no end). */
  public synchronized void put(int table, byte[] key, byte[] value, int ttl) throws FastCacheException {
    ByteArrayOutputStream record = new ByteArrayOutputStream();
    try {
      new DataOutputStream(record).writeLong(ttl > 0 ? System.currentTimeMillis() + ttl * 1000L : Long.MAX_VALUE);
      record.write(value == null ? new byte[0] : value);
      if (dir == null) {
        tables.computeIfAbsent(table, t -> new HashMap<>()).put(HexFormat.of().formatHex(key), record.toByteArray());
      } else {
        File f = new File(dir, table + File.separator + HexFormat.of().formatHex(key));
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), record.toByteArray());
      }
    } catch (IOException e) {
      throw new FastCacheException(e.toString());
    }
  }

  /** The value stored under the key, or null when there is none, it has expired or it was stored without one. */
  public synchronized byte[] get(int table, byte[] key) throws FastCacheException {
    if (key == null)
      throw new FastCacheException("null key");
    byte[] record = read(table, HexFormat.of().formatHex(key));
    return record == null || record.length == 8 ? null : java.util.Arrays.copyOfRange(record, 8, record.length);
  }
}
