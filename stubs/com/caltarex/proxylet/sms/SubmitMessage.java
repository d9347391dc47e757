// Stand-in for the Caltarex SMS proxylet API: a message submitted to the SMS centre.
package com.caltarex.proxylet.sms;

public class SubmitMessage extends ShortMessage {
  public void setDestinationAddresses(String[] v) { fields.put("DestinationAddresses", v); }
  public void setStatusReportRequest(boolean v) { fields.put("StatusReportRequest", v); }
  public void setMaxPartsToSend(int v) { fields.put("MaxPartsToSend", v); }
  public void setConcatenationMethod(int v) { fields.put("ConcatenationMethod", v); }
}
