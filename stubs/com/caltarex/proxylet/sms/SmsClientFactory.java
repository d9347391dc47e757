// Stand-in for the Caltarex SMS proxylet API: makes the SMS clients.
package com.caltarex.proxylet.sms;

public class SmsClientFactory {
  public static SmsClient newSmsClient() {
    return new SmsClient();
  }
}
