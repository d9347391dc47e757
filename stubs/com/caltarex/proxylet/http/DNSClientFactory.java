// Stand-in for the Caltarex proxylet API of the gateway platform: makes the DNS client that the
// "com.caltarex.proxylet.DNSClient.class" system property names.
package com.caltarex.proxylet.http;

public class DNSClientFactory {
  public static DNSClient newDNSClient() {
    String cl = System.getProperty("com.caltarex.proxylet.DNSClient.class",
      "alcatel.tess.hometop.gateways.proxylet.service.dns.DNSClient");
    try {
      return (DNSClient) Class.forName(cl).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalStateException("cannot make the DNS client " + cl, e);
    }
  }
}
