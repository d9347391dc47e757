// Stand-in for the Caltarex licence manager: it always refuses.
package com.caltarex.licensemgr.interfaces;

public interface LicenseMgrEvent {
  /** 1: the licence expired, 2: a warning. */
  public int getEventType();

  public Object getEventLicenseId();

  public String getEventMsg();
}
