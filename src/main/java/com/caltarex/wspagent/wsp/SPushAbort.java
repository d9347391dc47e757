/*
 * Holds a push abort primitive made of a push id and a reason, with the same layout in both
 * directions. encode writes push id then reason, and decode reads them back in that order, eight
 * bytes each way. Objects are pooled through acquire and release, and recycled zeroes both fields.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.wspagent.common.Ssap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class represents a S_PUSH_ABORT SSAP packet */
public class SPushAbort extends WspPrimitive {
  
  public void setPushId(int pushId) {
    this.pushId = pushId;
  }
  
  public int getPushId() {
    return pushId;
  }
  
  public int getReason() {
    return reason;
  }
  
  public void setReason(int reason) {
    this.reason = reason;
  }
  
  /** Encode the S_PUSH_ABORT request into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    os.writeInt(pushId);
    os.writeInt(reason);
  }

  /**
   * Decode the S_PUSH_ABORT indication payload from the InputStream.
   * @throws IOException
   *             if the data cannot be read in the stream.
   */
  public void decode (DataInputStream is, int length) throws IOException {
    // Exactly eight bytes are consumed; the length argument is not checked.
    pushId = is.readInt();
    reason = is.readInt();
  }

  public String toString() {
    int connId = ssap.getConnId();
    String prefix = "";
    String outString;
    // Both branches print the same fields, and only the heading differs.
    if (code == S_PUSH_ABORT_IND) {
      outString = prefix + "WSP API (" + connId + "): S_PUSH_ABORT Indication primitive:\n";
      outString += "    Push identifier:        " + pushId + "\n";
      outString += "    Abort reason:           " + reason + "\n";
    }
    else {
      outString = prefix + "WSP API (" + connId + "): S_PUSH_ABORT Request primitive:\n";
      outString += "    Push identifier:        " + pushId + "\n";
      outString += "    Abort reason:           " + reason + "\n";
    }
    return outString;
  }

  public void recycled() {
    pushId = 0;
    reason = 0;
    super.recycled();
  }

  static SPushAbort acquire(int code, Ssap ssap) {
      SPushAbort pkt = (SPushAbort) pool.acquire();
      pkt.setCode(code);
      pkt.setSsap(ssap);
      return pkt;
  }
  
  public void release() {
      pool.release(this);
  }
  
  private int pushId = 0;
  private int reason = 0;
  
  private static ObjectPool pool;
  
  static {
    try {
      pool = new ObjectPool(SPushAbort.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
