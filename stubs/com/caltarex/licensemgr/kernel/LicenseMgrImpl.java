// Stand-in for the Caltarex licence manager: it always refuses.
package com.caltarex.licensemgr.kernel;

import com.caltarex.licensemgr.interfaces.LicenseMgr;
import com.caltarex.licensemgr.interfaces.LicenseMgrListener;

public class LicenseMgrImpl implements LicenseMgr {
  /** No licence server can be reached: no product is licensed. */
  public Object haveLicenseFor(String domain, String subDomain, LicenseMgrListener listener) {
    return null;
  }

  public void releaseLicenseFor(Object licenseId) {
  }
}
