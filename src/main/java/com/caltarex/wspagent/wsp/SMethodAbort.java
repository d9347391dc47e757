/*
 * Carries a method abort primitive for one transaction. The request form encodes just the
 * transaction id, while the indication form decodes a transaction id followed by an abort reason.
 * Objects are pooled: acquire sets the code and session access point, release hands the object
 * back, and recycled zeroes both fields before reuse.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

import com.caltarex.wspagent.common.Ssap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class represents a S_METHOD_ABORT SSAP packet */
public class SMethodAbort extends WspPrimitive {
  
  public void setTransactionId(int transactionId) {
    this.transactionId = transactionId;
  }
  
  public int getTransactionId() {
    return transactionId;
  }
  
  public int getReason() {
    return reason;
  }
  
  /** Encode the S_METHOD_ABORT request into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    // The request payload is exactly four bytes. reason has no setter and is not written; it is
    // filled only by decode.
    os.writeInt(transactionId);
  }

  /**
   * Decode the S_METHOD_ABORT indication payload from the InputStream.
   * @throws IOException
   *             if the data cannot be read in the stream.
   */
  public void decode (DataInputStream is, int length) throws IOException {
    // Reads two big-endian ints, eight bytes in all, id first and reason second; the length
    // argument is not checked.
    transactionId = is.readInt();
    reason = is.readInt();
  }

  public String toString() {
    String prefix = "";
    String outString;
    int connId = ssap.getConnId();
    // Only the indication prints the reason, since only decode sets it.
    if (code == S_METHOD_ABORT_IND) {
      outString = prefix + "WSP API (" + connId + "): S_METHOD_ABORT Indication primitive:\n";
      outString += "    Transaction identifier: " + transactionId + "\n";
      outString += "    Abort reason:           " + reason + "\n";
    }
    else {
      outString = prefix + "WSP API (" + connId + "): S_METHOD_ABORT Request primitive:\n";
      outString += "    Transaction identifier: " + transactionId + "\n";
    }
    return outString;
  }

  public void recycled() {
    transactionId = 0;
    reason = 0;
    super.recycled();
  }

  static SMethodAbort acquire(int code, Ssap ssap) {
      SMethodAbort pkt = (SMethodAbort) pool.acquire();
      pkt.setCode(code);
      pkt.setSsap(ssap);
      return pkt;
  }
  
  public void release() {
      pool.release(this);
  }
  
  private int transactionId = 0;
  private int reason = 0;
  
  private static ObjectPool pool;
  
  static {
    try {
      pool = new ObjectPool(SMethodAbort.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
