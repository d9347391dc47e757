/*
 * Encodes an outgoing push request as three length ints followed by the content type, header and
 * body bytes. The primitive is send-only, so decode always throws. Callers set fields through the
 * setters, recycled clears them, and objects come from and return to a class-wide pool.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.SsapException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class represents a S_PUSH SSAP packet */
public class SPush extends WspPrimitive {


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
  
  /** Encode the S_PUSH Request into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    // A 12-byte header of the three lengths is followed by each section whose length is positive.
    // For example, lengths 2, 0 and 10 give 24 bytes.
    os.writeInt(contentTypeLength);
    os.writeInt(headersLength);
    os.writeInt(bodyLength);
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
   * S_PUSH cannot be decoded: always rejected.
   * @throws SsapException
   *             always, with code 5.
   */
  public void decode (DataInputStream is, int length) throws Exception {
    // Any attempt to decode a push is rejected with INVALID_PRIMITIVE before anything is read from
    // the stream.
    throw new SsapException(SsapException.INVALID_PRIMITIVE);
  }

  public String toString() {
    int connId = ssap.getConnId();
    // Only a request form exists, so the text does not depend on code.
    String outString = "WSP API (" + connId + "): S_PUSH Request primitive:\n";
    outString += Utils.dumpByteArray("    Content type:           ", contentType, contentTypeLength);
    outString += Utils.dumpByteArray("    Push headers:           ", headers, headersLength);
    outString += Utils.dumpByteArray("    Push body:              ", body, bodyLength);

    return outString;
  }

  /**
   * The arrays are only dropped, not handed to ByteArrayManager, since callers supply them.
   */
  public void recycled() {
    contentTypeLength = 0;
    headersLength = 0;
    bodyLength = 0;
    contentType = null;
    headers = null;
    body = null;
    super.recycled();
  }

  static SPush acquire(int code, Ssap ssap) {
    SPush pkt = (SPush) pool.acquire();
    pkt.setCode(code);
    pkt.setSsap(ssap);
    return pkt;
  }
  
  public void release() {
    pool.release(this);
  }
  
  private int contentTypeLength = 0; 
  private byte[] contentType = null;
  private int headersLength = 0;
  private byte[] headers = null;
  private int bodyLength = 0; 
  private byte[] body = null;
  
  private static ObjectPool pool;
  
  static {
    try {
      pool = new ObjectPool(SPush.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
