package cn.com.norverio.wapgw.tester;

import com.theorem.radius3.AttributeList;
import com.theorem.radius3.PacketType;
import com.theorem.radius3.RADIUSClient;
import com.theorem.radius3.VendorSpecific;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Sends one RADIUS accounting packet per call. The no-argument constructor keeps the field
 * defaults, and clientId is never set by a constructor.
 */
public class RadiusTester {

  String radiusServer  = "10.199.4.1"; // The server where we are sending the packet to
  String radiusSecret  = "<radius-secret>";
  String clientAddress = "10.199.4.33";
  String clientId      = "172.24.201.13";

  /**
   * Created on the first SendAcct call and reused by later calls, so server, port and secret are
   * fixed from then on.
   */
  RADIUSClient radiusClient =null;
  
  public RadiusTester(){}
  public RadiusTester(String radiusServer, String radiusSecret, String clientAddress) {
    this.radiusServer = radiusServer;
    this.radiusSecret = radiusSecret;
    this.clientAddress = clientAddress;
  }
  
  public int SendAcctStart(String acctSessionId,String framedAddress){
    return SendAcct(1, acctSessionId,framedAddress); // Acct-Status-Type Start
  }
  public int SendAcctStop(String acctSessionId,String framedAddress){
    return SendAcct(2, acctSessionId,framedAddress); // Acct-Status-Type Stop
  }
  /**
   * Returns 0 when an accounting response comes back, and 1 for any other packet type or an
   * IOException.
   */
  public int SendAcct(int AcctStatus,String acctSessionId,String framedAddress){
    InetAddress clientInet = null;
    long startTime = System.currentTimeMillis();

    String userName        = "testuser";
    int authPort      = 1812; // Standard RADIUS port for authentication
    int acctPort      = 1813; // Standard RADIUS port for accounting
    boolean debug     = false;

    // Create the client
    try {
      if(null==radiusClient){
        // Sends to the accounting port 1813; authPort is not used here.
        radiusClient = new RADIUSClient(radiusServer, acctPort, radiusSecret, 60000);
      }
      // Lookup or socket failures are only printed, and the method still goes on to build and send
      // the packet.
      clientInet = InetAddress.getByName(clientAddress);
      radiusClient.setDebug(debug);
    } catch (UnknownHostException e) {
      e.printStackTrace();
    } catch (SocketException e) {
      e.printStackTrace();
    }

    // Try sending a packet
    try {

      // Set the attributes
      // -------------------------
      AttributeList outAttributeList = new AttributeList();
      // Make an empty list of attributes to send
      outAttributeList.addAttribute(40, AcctStatus); // Acct-Status-Type
      // The session id is the user name plus the current milliseconds, e.g. "testuser" and 1234
      // give "testuser1234". The acctSessionId argument is sent as Calling-Station-Id instead.
      outAttributeList.addAttribute(44, userName
          + new Date().getTime()); // Acct-Session-Id
      outAttributeList.addAttribute(1, userName); // User-Name
      if (clientAddress != null) outAttributeList.addAttribute(4, clientInet); // NAS-IP-Address
      if (clientId != null) outAttributeList.addAttribute(32, clientId); // NAS-Identifier

      //Other Attribute
      outAttributeList.addAttribute(1, userName); // User-Name
      outAttributeList.addAttribute(31, acctSessionId); // Calling-Station-Id
      outAttributeList.addAttribute(8, InetAddress.getByName(framedAddress)); // Framed-IP-Address
     
      
      // Create the vendor specific attribute list for 3GPP2
      VendorSpecific vendorSpecific = new VendorSpecific(5535);
      // Add vendor attribute 16
      vendorSpecific.addAttribute(16, 6);
      
      // Add the attribute to the list
      outAttributeList.addAttribute(vendorSpecific);

      // ------
      // Now send something!
      // Send message
      radiusClient.reset();
      int response = radiusClient.accounting(outAttributeList);

      if (response != PacketType.ACCOUNTING_RESPONSE) {
        System.out.println("Failed to account for things, although a packet was received. Received "
            + new PacketType().getName(response));
        return 1;
      } else {
        if (response == 0) {
          System.out.println("Error: " + radiusClient.getErrorString());
        } else {
          // The delay is in milliseconds and counts from method entry, so on the first call it
          // includes creating the client.
          System.out.println("Accounted delay " + acctSessionId + ":" + (System.currentTimeMillis() - startTime));
        }
        return 0;
      }

    } catch (IOException e) {
      System.err.println("Radius accounting failed: " + acctSessionId + e);
      return 1;
    }

  }
  
  /**
   * args[0] is the server and args[1] the secret; missing arguments fall back to the literals. One
   * Start packet is sent.
   */
  public static void main(String[] args) {
    // the server's address and the shared secret, as arguments
    new RadiusTester(args.length > 0 ? args[0] : "192.168.50.73", args.length > 1 ? args[1] : "<radius-secret>","172.24.201.115").SendAcctStart("8613900000000","172.24.201.115");

  }

}
