// Stand-in for the Caltarex licence manager: it always refuses.
package com.caltarex.licensemgr.interfaces;

public interface LicenseMgrListener {
  public void handleEvent(LicenseMgrEvent event);
}
