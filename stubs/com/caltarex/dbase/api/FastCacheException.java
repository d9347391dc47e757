// Stand-in for the Caltarex FastCache session database: tables of keyed records kept in memory, with lifetimes.
package com.caltarex.dbase.api;

public class FastCacheException extends Exception {
  public FastCacheException(String msg) {
    super(msg);
  }
}
