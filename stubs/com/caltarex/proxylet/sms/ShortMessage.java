// Stand-in for the Caltarex SMS proxylet API: a short message, as its fields were set.
package com.caltarex.proxylet.sms;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShortMessage {
  protected final Map<String, Object> fields = new LinkedHashMap<>();

  public Object get(String field) {
    return fields.get(field);
  }

  public void setAppliName(String v) { fields.put("AppliName", v); }
  public void setAppliRef(String v) { fields.put("AppliRef", v); }
  public void setSourceAddress(String v) { fields.put("SourceAddress", v); }
  public void setDestinationAddress(String v) { fields.put("DestinationAddress", v); }
  public void setBillingNumber(String v) { fields.put("BillingNumber", v); }
  public void setType(int v) { fields.put("Type", v); }
  public void setUserDataHeaderIndicator(boolean v) { fields.put("UserDataHeaderIndicator", v); }
  public void setDCS(short v) { fields.put("DCS", v); }
  public void setPID(short v) { fields.put("PID", v); }
  public void setPriceCode(String v) { fields.put("PriceCode", v); }
  public void setChannel(String v) { fields.put("Channel", v); }
  public void setUseCDMA(boolean v) { fields.put("UseCDMA", v); }
  public void setSMPPServiceType(String v) { fields.put("SMPPServiceType", v); }
  public void setSMPPSourcePort(Short v) { fields.put("SMPPSourcePort", v); }
  public void setSMPPDestinationPort(Short v) { fields.put("SMPPDestinationPort", v); }
  public void setSMPPPayloadType(Byte v) { fields.put("SMPPPayloadType", v); }
  public void setUserData(String v) { fields.put("UserData", v); }

  public String toString() {
    StringBuilder s = new StringBuilder(getClass().getSimpleName());
    for (Map.Entry<String, Object> e : fields.entrySet())
      s.append("\n  ").append(e.getKey()).append(": ").append(e.getValue() instanceof String[] ? String.join(",", (String[]) e.getValue()) : e.getValue());
    return s.toString();
  }
}
