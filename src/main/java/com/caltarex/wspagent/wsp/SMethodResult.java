/*
 * Builds a method result response (transaction id, status, content type, headers and body) as five
 * ints followed by three byte sections. It also decodes the confirm that comes back, a transaction
 * id whose remaining bytes are all taken as acknowledgment headers. The releaseHeaders flag
 * records whether the current headers array was borrowed from ByteArrayManager by decode, and
 * setHeaders and recycled return it to that manager only in that case. Instances are pooled
 * through acquire and release.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ByteArrayManager;
import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Ssap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class represents a S_METHOD_RESULT SSAP packet */
public class SMethodResult extends WspPrimitive {
  
  public void setTransactionId(int transactionId) {
    this.transactionId = transactionId;
  }
  
  public int getTransactionId() {
    return transactionId;
  }
  
  public void setStatus(int status) {
    this.status = status;
  }
  
  public int getStatus() {
    return status;
  }
  
  public void setContentTypeLength(int contentTypeLength) {
    this.contentTypeLength = contentTypeLength;
  }
  
  public void setContentType(byte[] contentType) {
    this.contentType = contentType;
  }
  
  public int getHeadersLength() {
    return headersLength;
  }
  
  public void setHeadersLength(int headersLength) {
    this.headersLength = headersLength;
  }
  
  public byte[] getHeaders() {
    return headers;
  }
  
  public void setHeaders(byte[] headers) {
    // Replacing headers that decode borrowed hands the old array back first and clears the flag,
    // so a caller-supplied array set here is never released by this object.
    if (releaseHeaders && this.headers != null) {
      releaseHeaders = false;
      ByteArrayManager.releaseByteArray(this.headers);
    }
    this.headers = headers;
  }
  
  public void setBodyLength(int bodyLength) {
    this.bodyLength = bodyLength;
  }
  
  public int getBodyLength() {
    return bodyLength;
  }
  
  public void setBody(byte[] body) {
    this.body = body;
  }
  
  public byte[] getBody() {
    return body;
  }
  
  /**
   * Decode the S_METHOD_RESULT confirm payload from the InputStream.
   * @throws IOException
   *             if the data cannot be read in the stream.
   */
  public void decode (DataInputStream is, int length) throws IOException {
    transactionId = is.readInt();
    // The length includes the 4-byte transaction id, so the rest is headers: a length of 20 gives
    // 16 header bytes. A length of 4 or less reads no headers and leaves the flag unset.
    headersLength = length - 4;
    if (headersLength > 0) {
      releaseHeaders = true;
      headers = ByteArrayManager.getByteArray(headersLength);
      is.read(headers, 0, headersLength);
    }
  }

  /** Encode the S_METHOD_RESULT request into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    // The header is 20 bytes, five ints, and each byte section follows only when its length is
    // positive, in the same order as the lengths. Lengths 2, 10 and 0 give 32 bytes.
    os.writeInt(transactionId);
    os.writeInt(status);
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

  public String toString() {
    String prefix = "";
    String outString;
    if (code == S_METHOD_RESULT_CNF) {
      outString = prefix + "WSP API (" + ssap.getConnId() + "): S_METHOD_RESULT Confirm primitive:\n";
      outString += "    Transaction identifier: " + transactionId + "\n";
      outString += Utils.dumpByteArray("    Acknowledgment headers: ", headers, headersLength);
    }
    else {
      outString = prefix + "WSP API (" + ssap.getConnId() + "): S_METHOD_RESULT Request primitive:\n";
      outString += "    Transaction identifier: " + transactionId + "\n";
      outString += "    Transaction status:     " + status + "\n";
      outString += Utils.dumpByteArray("    Content type:           ", contentType, contentTypeLength);
      outString += Utils.dumpByteArray("    Response headers:       ", headers, headersLength);
      outString += Utils.dumpByteArray("    Response body:          ", body, bodyLength);
    }
    return outString;
  }

  public void recycled() {
    transactionId = 0;
    status = 0;
    contentTypeLength = 0;
    headersLength = 0;
    bodyLength = 0;
    contentType = null;
    body = null;
    // Only an array borrowed by decode goes back to ByteArrayManager. The flag and field are then
    // reset so the next use starts with caller-owned state.
    if (headers != null && releaseHeaders) {
      ByteArrayManager.releaseByteArray(headers);
    }
    releaseHeaders = false;
    headers = null;
    super.recycled();
  }

  static SMethodResult acquire(int code, Ssap ssap) {
      SMethodResult pkt = (SMethodResult) pool.acquire();
      pkt.setCode(code);
      pkt.setSsap(ssap);
      return pkt;
  }
  
  public void release() {
      pool.release(this);
  }
  
  private int transactionId = 0;
  private int status = 0;
  private int contentTypeOffset = 0;
  private int contentTypeLength = 0;
  private byte[] contentType = null;
  private int headersLength = 0;
  private byte[] headers = null;
  private int bodyLength = 0;
  private byte[] body = null;  
  
  /**
   * True only while headers holds an array that decode took from ByteArrayManager.
   */
  private boolean releaseHeaders;

  private static ObjectPool pool;
  
  static {
    try {
      pool = new ObjectPool(SMethodResult.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
