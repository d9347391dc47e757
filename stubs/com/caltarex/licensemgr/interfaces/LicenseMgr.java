// Stand-in for the Caltarex licence manager: it always refuses.
package com.caltarex.licensemgr.interfaces;

public interface LicenseMgr {
  /** The licence's id, or null when the product is not licensed. */
  public Object haveLicenseFor(String domain, String subDomain, LicenseMgrListener listener);

  public void releaseLicenseFor(Object licenseId);
}
