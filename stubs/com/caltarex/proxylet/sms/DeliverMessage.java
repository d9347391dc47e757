// Stand-in for the Caltarex SMS proxylet API: a message the SMS centre delivers to an application.
package com.caltarex.proxylet.sms;

public class DeliverMessage extends ShortMessage {
}
