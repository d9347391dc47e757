/*
 * Represents the S_SUSPEND indication, whose only payload is the suspend reason that decode reads
 * as one int. Instances come from a static pool: acquire sets the primitive code and Ssap, release
 * returns the object to the pool, and recycled resets the reason to 0 before the superclass clears
 * the Ssap.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.wspagent.common.Ssap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * WSP API S_SUSPEND indication primitive.
 */
public class SSuspend extends WspPrimitive
{

  /**
   * Gets the reason for the suspension.
   * 
   * @return the reason for the suspension
   */
  public int getReason()
  {
    return reason;
  }

  @Override
  public void encode(DataOutputStream out) throws IOException
  {
  }

  @Override
  public void decode(DataInputStream in, int length) throws IOException
  {
    // Reads exactly four bytes whatever the length argument says.
    reason = in.readInt();
  }

  @Override
  public String toString()
  {
    // Dereferences ssap, so it must have been set, as acquire does.
    int id = ssap.getConnId();
    String s = "WSP API (" + id + "): S_SUSPEND Indication primitive:\n";
    s += "    Suspend reason:         " + reason + "\n";
    return s;
  }

  @Override
  public void recycled()
  {
    reason = 0;
    super.recycled();
  }

  static SSuspend acquire(int code, Ssap ssap)
  {
    // The cast holds because the pool was created for SSuspend.class.
    SSuspend res = (SSuspend) pool.acquire();
    res.setCode(code);
    res.setSsap(ssap);
    return res;
  }

  @Override
  public void release()
  {
    pool.release(this);
  }

  private int reason = 0;
  private static ObjectPool pool;

  static
  {
    try
    {
      pool = new ObjectPool(SSuspend.class, -1, 1000);
    }
    catch (Throwable t)
    {
      // Rethrowing makes class loading fail rather than leave pool null.
      throw new ExceptionInInitializerError(t);
    }
  }

}
