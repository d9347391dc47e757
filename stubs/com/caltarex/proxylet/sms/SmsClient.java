// Stand-in for the Caltarex SMS proxylet API: a client of the SMS centre. The SMS centre here is a
// stand-in in this process that keeps the messages it receives (getReceived); it refuses a message
// without a source or a destination.
package com.caltarex.proxylet.sms;

import java.util.ArrayList;
import java.util.List;

public class SmsClient {
  private static final List<ShortMessage> received = new ArrayList<>();

  public SubmitMessage newSubmitMessage() {
    return new SubmitMessage();
  }

  public DeliverMessage newDeliverMessage() {
    return new DeliverMessage();
  }

  public void submitMessage(ShortMessage msg) throws Exception {
    if (msg.get("SourceAddress") == null)
      throw new Exception("SMS centre: no source address");
    if (msg.get("DestinationAddress") == null && msg.get("DestinationAddresses") == null)
      throw new Exception("SMS centre: no destination address");
    synchronized (received) {
      received.add(msg);
    }
    System.out.println("SMS centre: message " + msg.get("AppliRef") + " of " + msg.get("AppliName") + " received");
  }

  /** What the SMS centre received. */
  public static List<ShortMessage> getReceived() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }
}
