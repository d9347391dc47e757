/*
 * Decodes an incoming method invocation (transaction id, method code, URI, request headers and
 * body) and encodes the reply, which is only the transaction id. The method code is resolved
 * either as a standard method or by matching it against the extended methods in the session's
 * capabilities. Header bytes are borrowed from ByteArrayManager and handed back in recycled, while
 * the body is a plain array. Instances are pooled through acquire and release.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ByteArrayManager;
import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.ExtendedMethod;
import com.caltarex.wspagent.common.Ssap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/** This class represents a S_METHOD_INVOKE SSAP packet */
public class SMethodInvoke extends WspPrimitive {
  
  /**
   * A single ExtendedMethod is created here and decode re-initializes it in place; recycled does
   * not touch it, so it stays with the object across pool reuse.
   */
  public SMethodInvoke() {
    method = new ExtendedMethod();
  }
  
  public void setTransactionId(int transactionId) {
    this.transactionId = transactionId;
  }
  
  public int getTransactionId() {
    return transactionId;
  }
  
  public ExtendedMethod getMethod() {
    return method;
  }
  
  public String getUri() {
    return uri;
  }
  
  public int getHeadersLength() {
    return headersLength;
  }
  
  public byte[] getHeaders() {
    return headers;
  }
  
  public int getBodyLength() {
    return bodyLength;
  }
  
  public byte[] getBody() {
    return body;
  }
  
  /** Encode the S_METHOD_INVOKE response into the OutputStream. */
  public void encode (DataOutputStream os) throws IOException {
    os.writeInt(transactionId);
  }

  /**
   * Decode the S_METHOD_INVOKE indication payload from the InputStream.
   * @throws IOException
   *             if the data cannot be read in the stream.
   */
  public void decode (DataInputStream is, int length) throws IOException {
    // Payload order is transaction id, method code, URI length, header length and body length,
    // then the URI, header and body bytes.
    transactionId = is.readInt();
    int methodCode = is.readInt();
    // For a non-standard code the negotiated extended methods are scanned in order, and the first
    // entry whose full code equals the read code sets this.method's code and name. If no entry
    // matches, this.method is not re-initialized.
    if (!ExtendedMethod.isStandardMethod(methodCode)) {
      // This local shadows the field, which is why the field is reached as this.method below.
      ExtendedMethod method = null;
      List extendedMethods = ssap.getCapabilities().getExtendedMethods();
      for (int i = 0; i < extendedMethods.size(); i++) {
        method = (ExtendedMethod) extendedMethods.get(i);
        if (method.getFullCode() == methodCode) {
          this.method.init(method.getFullCode(), method.getName());
          break;
        }
      }
    }
    else {
      method.init(methodCode);
    }
    int uriLength = is.readInt();
    headersLength = is.readInt();
    bodyLength = is.readInt();
    // The URI bytes come first in the payload, so the URI must be read before the headers and
    // body.
    uri = getString(is, uriLength);
    if (headersLength > 0) {
      // The header buffer is borrowed from ByteArrayManager and returned in recycled. An array
      // obtained from getHeaders must not be used after release.
      headers = ByteArrayManager.getByteArray(headersLength);
      is.read(headers, 0, headersLength);
    }
    if (bodyLength > 0) {
      // The body is a plain allocation and is simply dropped in recycled.
      body = new byte[bodyLength];
      is.read(body, 0, bodyLength);
    }
  }

  public String toString() {
    String prefix = "";
    String outString;
    if (code == S_METHOD_INVOKE_IND) {
      outString = prefix + "WSP API (" + ssap.getConnId() + "): S_METHOD_INVOKE Indication primitive:\n";
      outString += "    Transaction identifier: " + transactionId + "\n";
      if (method == null) {
        outString += "    Method:                 None\n";
      }
      else {
        outString += "    Method:                 code = " + method.getFullCode() + ", name = " + method.getName() + "\n";
      }
      if (uri == null) {
        outString += "    Request URI:            None\n";
      }
      else {
        outString += "    Request URI:            " + uri + "\n";
      }
      outString += Utils.dumpByteArray("    Request headers:        ", headers, headersLength);
      outString += Utils.dumpByteArray("    Request body:           ", body, bodyLength);
    }
    else {
      // The response text shows only the transaction id, matching what encode writes.
      outString = prefix + "WSP API (" + ssap.getConnId() + "): S_METHOD_INVOKE Response primitive:\n";
      outString += "    Transaction identifier: " + transactionId + "\n";
    }
    return outString;
  }

  public void recycled() {
    transactionId = 0;
    uri = null;
    headersLength = 0;
    bodyLength = 0;
    // The field is nulled right after the array goes back to ByteArrayManager, so a second
    // recycled call will not release the same array again.
    if (headers != null) {
      ByteArrayManager.releaseByteArray(headers);
      headers = null;
    }
    body = null;
    super.recycled();
  }

  static SMethodInvoke acquire(int code, Ssap ssap) {
      SMethodInvoke pkt = (SMethodInvoke) pool.acquire();
      pkt.setCode(code);
      pkt.setSsap(ssap);
      return pkt;
  }
  
  public void release() {
      pool.release(this);
  }
  
  private int transactionId = 0;
  private ExtendedMethod method = null;
  private String uri = null;
  private int headersLength = 0;
  private byte[] headers = null;
  private int bodyLength = 0;
  private byte[] body = null;
  private boolean releaseHeaders;

  private static ObjectPool pool;
  
  static {
    try {
      pool = new ObjectPool(SMethodInvoke.class, -1, 1000);
    } catch (Throwable e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
