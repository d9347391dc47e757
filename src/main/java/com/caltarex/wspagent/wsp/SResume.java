/*
 * Handles session resume. The indication's decode stores server and client addresses and client
 * headers on the session access point rather than on the packet. The response's encode writes the
 * server headers held by that session point. With no fields of its own the packet leaves recycled
 * to the superclass, and objects are pooled through acquire and release.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.SsapAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class represents a S_RESUME SSAP packet */
public class SResume extends WspPrimitive {
  

  
  /** Encode the S_RESUME response into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    // With no server headers on the session point, the response payload is empty.
    if (ssap.getServerHeaders() != null)
      os.write(ssap.getServerHeaders(), 0, ssap.getServerHeadersLength());
  }

  /**
   * Decode the S_RESUME indication payload from the InputStream.
   * @throws IOException
   *             if the data cannot be read in the stream.
   */
  public void decode (DataInputStream is, int length) throws IOException {
    // Five ints are read: two for the server address, two for the client address, and one address
    // type shared by both.
    int serverAddr1 = is.readInt();
    int serverAddr2 = is.readInt();
    int clientAddr1 = is.readInt();
    int clientAddr2 = is.readInt();
    int addrType = is.readInt();
    ssap.setServerAddress(new SsapAddress(serverAddr1, serverAddr2, addrType));
    ssap.setClientAddress(new SsapAddress(clientAddr1, clientAddr2, addrType));
    // Whatever the stream reports as available after the 20 address bytes becomes the client
    // headers; the length argument is not used.
    int headersLength = is.available();
    byte[] headers = new byte[headersLength];
    is.read(headers, 0, headersLength);
    ssap.setClientHeadersLength(headersLength);
    ssap.setClientHeaders(headers);
  }

  public String toString() {
    int connId = ssap.getConnId();
    String prefix = "";
    String outString;
    if (code == S_RESUME_IND) {
      outString = prefix + "WSP API (" + connId + "): S_RESUME Indication primitive:\n";
      // Relies on decode having set both addresses on the session point.
      outString += "    ServerAddress:          " + ssap.getServerAddress().getFullAddress() + "\n";
      outString += "    ClientAddress:          " + ssap.getClientAddress().getFullAddress() + "\n";
      outString += Utils.dumpByteArray("    Client headers:         ", ssap.getClientHeaders(), ssap.getClientHeadersLength());
    }
    else {
      outString = prefix + "WSP API (" + connId + "): S_RESUME Response primitive:\n";
      outString += Utils.dumpByteArray("    Server headers:         ", ssap.getServerHeaders(), ssap.getServerHeadersLength());
    }
    return outString;
  }

  public void recycled() {
    super.recycled();
  }

  static SResume acquire(int code, Ssap ssap) {
      SResume pkt = (SResume) pool.acquire();
      pkt.setCode(code);
      pkt.setSsap(ssap);
      return pkt;
  }
  
  public void release() {
      pool.release(this);
  }
  
  private static ObjectPool pool;
  
  static {
    try {
      pool = new ObjectPool(SResume.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
