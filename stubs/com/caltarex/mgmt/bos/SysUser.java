// Stand-in for the Caltarex management platform: a connected user's record in the session
// database (kept in memory here), found again by its address and access points.
package com.caltarex.mgmt.bos;

import java.io.IOException;
import java.util.HashMap;

public class SysUser {
  private static final HashMap<String, SysUser> users = new HashMap<>();

  private String clid;
  private String ip;
  private boolean secure;
  private SysUserInterface ui;
  private SysUserKey key;

  /** A record read back from the database. */
  public SysUser(byte[] key, byte[] data) throws IOException {
    this.clid = new String(key, "UTF-8");
  }

  /**
   * @param clid the user's id
   * @param ip the user's address
   * @param secure whether the user came over WTLS
   */
  public SysUser(String clid, String ip, boolean secure) {
    this.clid = clid;
    this.ip = ip;
    this.secure = secure;
  }

  /** Stores the record under the user's address and "clientPort/serverPort", for maxAge seconds. */
  public SysUserKey store(String sap, int maxAge) {
    key = new SysUserKey(ip + "/" + sap, maxAge);
    synchronized (users) {
      users.put(key.key, this);
    }
    return key;
  }

  /** The record of the user at that address and "clientPort/serverPort", or null. */
  public static SysUser getUserByIp(String ip, String sap) {
    synchronized (users) {
      SysUser u = users.get(ip + "/" + sap);
      if (u != null && u.key.expiry < System.currentTimeMillis()) {
        users.remove(u.key.key);
        return null;
      }
      return u;
    }
  }

  public static void remove(SysUserKey key) {
    synchronized (users) {
      users.remove(key.key);
    }
  }

  public SysUserKey getKey() {
    return key;
  }

  public String getClid() {
    return clid;
  }

  public String getUserDesc() {
    return clid + "@" + ip;
  }

  public SysUserInterface getUserInterface() {
    return ui;
  }

  public void setUserInterface(SysUserInterface ui) {
    this.ui = ui;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("clid=").append(clid).append(",ip=").append(ip).append(",secure=").append(secure);
    if (ui != null)
      ui.toString(sb);
    return sb.toString();
  }
}
