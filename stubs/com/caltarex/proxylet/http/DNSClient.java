// Stand-in for the Caltarex proxylet API of the gateway platform: a name service client.
package com.caltarex.proxylet.http;

public interface DNSClient {
  public String[] getHostByAddr(String addr);

  public String[] getHostByName(String name);
}
