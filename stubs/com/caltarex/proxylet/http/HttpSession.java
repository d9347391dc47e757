// Stand-in for the Caltarex proxylet API of the gateway platform: the state the gateway keeps for one client.
package com.caltarex.proxylet.http;

public interface HttpSession {
  public Object getAttribute(Object name);

  public void setAttribute(Object name, Object value);

  public Object removeAttribute(Object name);

  /** The client's id (its MSISDN or address). */
  public String getRemoteId();

  public String getRemoteAddr();
}
