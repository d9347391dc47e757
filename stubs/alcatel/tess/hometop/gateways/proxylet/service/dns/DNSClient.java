// Stand-in for the Alcatel hometop gateway platform class of the same name: names of addresses, with the JDK's resolver.
package alcatel.tess.hometop.gateways.proxylet.service.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSClient implements com.caltarex.proxylet.http.DNSClient {
  /** The names of the address, or an empty array. */
  public String[] getHostByAddr(String addr) {
    try {
      String name = InetAddress.getByName(addr).getCanonicalHostName();
      return name.equals(addr) ? new String[0] : new String[] { name };
    } catch (UnknownHostException e) {
      return new String[0];
    }
  }

  /** The addresses of the name, or an empty array. */
  public String[] getHostByName(String name) {
    try {
      InetAddress[] a = InetAddress.getAllByName(name);
      String[] r = new String[a.length];
      for (int i = 0; i < a.length; i++)
        r[i] = a[i].getHostAddress();
      return r;
    } catch (UnknownHostException e) {
      return new String[0];
    }
  }
}
