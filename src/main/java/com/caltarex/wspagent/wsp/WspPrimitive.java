/*
 * Base class for WSP primitives. It defines the numeric codes that the factory switches on and
 * holds the Ssap connection a primitive belongs to. Subclasses set the code and the Ssap when an
 * instance is taken from their pool. recycled drops the Ssap before the superclass recycles the
 * rest.
 */
package com.caltarex.wspagent.wsp;

import com.caltarex.wspagent.common.Primitive;
import com.caltarex.wspagent.common.Ssap;

public abstract class WspPrimitive extends Primitive {

  /* WSP primitive codes */
  public static final int S_CONNECT_IND = 4194819;
  public static final int S_CONNECT_RES = 4194563;

  public static final int S_DISCONNECT_REQ = 4194564;
  public static final int S_DISCONNECT_IND = 4194820;

  public static final int S_SUSPEND_IND = 4194821;

  public static final int S_RESUME_IND = 4194822;
  public static final int S_RESUME_RES = 4194565;

  public static final int S_METHOD_INVOKE_IND = 4194823;
  public static final int S_METHOD_INVOKE_RES = 4194566;

  public static final int S_METHOD_RESULT_REQ = 4194567;
  public static final int S_METHOD_RESULT_CNF = 4194824;

  public static final int S_METHOD_ABORT_REQ = 4194568;
  public static final int S_METHOD_ABORT_IND = 4194825;

  // server push primitive codes
  public static final int S_PUSH_REQ = 4194569;

  public static final int S_CONFIRMED_PUSH_REQ = 4194570;
  public static final int S_CONFIRMED_PUSH_CNF = 4194826;

  public static final int S_PUSH_ABORT_REQ = 4194571;
  public static final int S_PUSH_ABORT_IND = 4194827;

  /**
   * Returns the stateful connection (Ssap) associated to this primitive.
   * 
   * @return the associated Ssap, or null if none
   */
  public Ssap getSsap() {
    return ssap;
  }

  @Override
  public void recycled() {
    // Clearing the reference means an idle pooled primitive holds no connection.
    this.ssap = null;
    super.recycled();
  }

  protected void setSsap(Ssap ssap) {
    this.ssap = ssap;
  }

  protected void setCode(int code) {
    // code is inherited from Primitive. Subclasses set it here in acquire, which lets one class
    // serve both codes of a pair.
    this.code = code;
  }

  protected Ssap ssap;

}
