// Stand-in for the Caltarex proxylet API of the gateway platform: a proxylet's failure.
package com.caltarex.proxylet;

public class ProxyletException extends Exception {
  public ProxyletException(String msg) {
    super(msg);
  }

  public ProxyletException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
