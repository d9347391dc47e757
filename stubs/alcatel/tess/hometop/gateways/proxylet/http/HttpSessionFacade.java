// Stand-in for the Alcatel hometop gateway platform class of the same name: the engine's session, its attributes kept in memory.
package alcatel.tess.hometop.gateways.proxylet.http;

import com.caltarex.proxylet.http.HttpSession;

import java.util.HashMap;

public class HttpSessionFacade implements HttpSession {
  private final HashMap attributes = new HashMap();
  private String remoteId;
  private String remoteAddr;

  /** A session for the client id (null for a session of no client). */
  public HttpSessionFacade(Object remoteId) {
    this.remoteId = remoteId == null ? null : remoteId.toString();
  }

  public synchronized Object getAttribute(Object name) {
    return attributes.get(name);
  }

  public synchronized void setAttribute(Object name, Object value) {
    attributes.put(name, value);
  }

  public synchronized Object removeAttribute(Object name) {
    return attributes.remove(name);
  }

  public String getRemoteId() {
    return remoteId;
  }

  public void setRemoteId(String id) {
    remoteId = id;
  }

  public String getRemoteAddr() {
    return remoteAddr;
  }

  public void setRemoteAddr(String addr) {
    remoteAddr = addr;
  }

  /** The attribute; the flag (fetch from the session database) has no effect here. */
  public Object getAttribute(Object name, boolean fetch) {
    return getAttribute(name);
  }

  /** Marks the session to be saved; sessions are kept in memory here. */
  public void setModified(boolean modified) {
  }

  /** Reads the session back from the session database; sessions are kept in memory here. */
  public void deserialize() {
  }

  public void setRemoteHost(String host) {
    setRemoteAddr(host);
  }

  /** How long sessions are kept in the session database, in seconds. */
  public static void setDbMaxAge(int seconds) {
    dbMaxAge = seconds;
  }

  private static int dbMaxAge;
}
