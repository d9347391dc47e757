/*
 * Holds the fields of a session disconnect primitive. The request form is written as six
 * big-endian ints followed by the content type, header and body bytes, and only a reason code is
 * read from the indication form. Instances come from a class-wide pool: acquire sets the code and
 * session access point, and callers fill fields through the setters before calling encode. release
 * returns the object to the pool, where recycled clears every field so a reused packet carries
 * nothing from its previous use.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.SsapAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class represents a S_DISCONNECT SSAP packet */
public class SDisconnect extends WspPrimitive {
  
  public void setReason(int reason) {
    this.reason = reason;
  }
  
  public int getReason() {
    return reason;
  }
  
  public void setRedirectSecurity(boolean redirectSecurity) {
    this.redirectSecurity = redirectSecurity;
  }
  
  public void setRedirectAddresses(SsapAddress[] redirectAddresses) {
    this.redirectAddresses = redirectAddresses;
  }
  
  public void setContentTypeLength(int contentTypeLength) {
    this.contentTypeLength = contentTypeLength;
  }
  
  public void setContentType(byte[] contentType) {
    this.contentType = contentType;
  }
  
  public void setHeadersLength(int headersLength) {
    this.headersLength = headersLength;
  }
  
  public void setHeaders(byte[] headers) {
    this.headers = headers;
  }
  
  public void setBodyLength(int bodyLength) {
    this.bodyLength = bodyLength;
  }
  
  public void setBody(byte[] body) {
    this.body = body;
  }
  
  /** Encode the S_DISCONNECT request payload into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    // The 24-byte header holds, in order, the reason, the redirect-security flag as 1 or 0, a
    // constant zero, then the three lengths, and the byte sections follow in the order of their
    // lengths. With contentTypeLength 3, headersLength 0 and bodyLength 5, the payload is 24 + 3 +
    // 5 = 32 bytes.
    os.writeInt(reason);
    os.writeInt(redirectSecurity ? 1 : 0);
    os.writeInt(0);
    os.writeInt(contentTypeLength);
    os.writeInt(headersLength);
    os.writeInt(bodyLength);
    // Each array is written only when its length is positive, so a null array paired with a zero
    // length is accepted. A positive length needs an array holding at least that many bytes, or
    // write throws.
    if (contentTypeLength > 0) {
      os.write(contentType, 0, contentTypeLength);
    }
    if (headersLength > 0) {
      os.write(headers, 0, headersLength);
    }
    if (bodyLength > 0) {
      os.write(body, 0, bodyLength);
    }
  }

  /**
   * Decode the S_DISCONNECT indication payload from the InputStream.
   * @throws IOException
   *             if the data cannot be read in the stream.
   */
  public void decode (DataInputStream is, int length) throws IOException {
    // Only the first four bytes are consumed and the length argument is ignored.
    reason = is.readInt();
  }

  public String toString() {
    int connId = ssap.getConnId();
    String prefix = "";
    String outString;
    // The indication text shows only the reason because that is all decode fills. Any other code
    // is printed as the request form with every encoded field.
    if (code == S_DISCONNECT_IND) {
      outString = prefix + "WSP API (" + connId + "): S_DISCONNECT Indication primitive:\n";
      outString += "    Reason code:            " + reason +"\n";
    }
    else {
      outString = prefix + "WSP API (" + connId + "): S_DISCONNECT Request primitive:\n";
      outString += "    Reason code:            " + reason +"\n";
      outString += "    Redirect Security:      " + redirectSecurity +"\n";
      // A null array and an empty array both print as None.
      if (redirectAddresses != null && redirectAddresses.length != 0) {
        for (int i = 0; i < redirectAddresses.length; i++) {
          outString += "    Redirect Address:       " + redirectAddresses[i].getFullAddress() + "\n";
        }
      }
      else
        outString += "    Redirect Addresses:     None\n";
      outString += Utils.dumpByteArray("    Content type:           ", contentType, contentTypeLength);
      outString += Utils.dumpByteArray("    Error headers:          ", headers, headersLength);
      outString += Utils.dumpByteArray("    Error body:             ", body, bodyLength);
    }
    return outString;
  }

  public void recycled() {
    reason = 0;
    redirectSecurity = false;
    redirectAddresses = null;
    contentTypeLength = 0;
    headersLength = 0;
    bodyLength = 0;
    contentType = null;
    headers = null;
    body = null;
    super.recycled();
  }

  public void destroy()  {
  }

  /**
   * The pooled object may be a reused instance already cleared by recycled. Code and ssap are set
   * here before the caller fills the rest.
   */
  static SDisconnect acquire(int code, Ssap ssap) {
    SDisconnect pkt = (SDisconnect) pool.acquire();
    pkt.setCode(code);
    pkt.setSsap(ssap);
    return pkt;
  }
  
  public void release() {
    pool.release(this);
  }

  private int reason = 0;
  private boolean redirectSecurity = false;
  private SsapAddress[] redirectAddresses = null;
  private int contentTypeLength = 0;
  private byte[] contentType = null;
  private int headersLength = 0;
  private byte[] headers = null;
  private int bodyLength = 0;
  private byte[] body = null;
  
  private static ObjectPool pool;
  
  static {
    try {
      // Any failure while building the pool becomes ExceptionInInitializerError, so the class
      // fails to load and later uses of it fail too.
      pool = new ObjectPool(SDisconnect.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
