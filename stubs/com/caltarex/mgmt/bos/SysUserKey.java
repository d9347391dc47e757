// Stand-in for the Caltarex management platform: the key of a user record in the session database.
package com.caltarex.mgmt.bos;

public class SysUserKey {
  final String key;
  long expiry;

  SysUserKey(String key, int maxAge) {
    this.key = key;
    keepAlive(maxAge);
  }

  /** Keeps the record maxAge seconds more. */
  public void keepAlive(int maxAge) {
    expiry = System.currentTimeMillis() + maxAge * 1000L;
  }

  public String toString() {
    return key;
  }
}
