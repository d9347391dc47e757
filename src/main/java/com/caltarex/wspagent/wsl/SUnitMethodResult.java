/*
 * Builds an outgoing result primitive from values set one by one through setters and serializes it
 * with encode. encode writes nine 4-byte ints (addresses, transaction id, status and three
 * lengths) followed by the content type, headers and body bytes. Each length is kept apart from
 * its array, and encode and toString trust the length rather than the array size. decode always
 * throws, so instances are built locally and only ever written out.
 */
package com.caltarex.wspagent.wsl;

import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.SsapAddress;
import com.caltarex.wspagent.common.SsapException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SUnitMethodResult
  extends WslPrimitive
{


  /**
   * Creates a WslPrimitive object for an SUnitMethodResult request.
   */
  public SUnitMethodResult (int code)
  {
    super(code);
  }

  /**
   * Set the server address of this request
   */
  public void setServerAddress (SsapAddress serverAddress)
  {
    this.serverAddress = serverAddress;
  }

  /**
   * Set the client address of this request
   */
  public void setClientAddress (SsapAddress clientAddress)
  {
    this.clientAddress = clientAddress;
  }

  /**
   * Set the transaction identifier of this request.
   */
  public void setTransactionId (int transactionId)
  {
    this.transactionId = transactionId;
  }

  /**
   * Return the transaction identifier of this request.
   */
  public int getTransactionId ()
  {
    return ( transactionId );
  }

  public void setStatus (int status)
  {
    this.status = status;
  }

  /**
   * Stored separately from the array; encode writes exactly this many bytes of contentType, so the
   * two setters must agree.
   */
  public void setContentTypeLength(int contentTypeLength)
  {
    this.contentTypeLength = contentTypeLength;
  }

  public void setContentType(byte[] contentType)
  {
    this.contentType = contentType;
  }

  public int getHeadersLength ()
  {
    return ( headersLength );
  }

  public void setHeadersLength (int headersLength)
  {
    this.headersLength = headersLength;
  }

  public byte[] getHeaders ()
  {
    return ( headers );
  }

  public void setHeaders (byte[] headers)
  {
    this.headers = headers;
  }

  public void setBodyLength (int bodyLength)
  {
    this.bodyLength = bodyLength;
  }

  public int getBodyLength ()
  {
    return ( bodyLength );
  }

  public void setBody (byte[] body)
  {
    this.body = body;
  }

  public byte[] getBody ()
  {
    return ( body );
  }

  /**
   * Write this WslRequest to a DataOutputStream for external use.
   */
  public void encode (DataOutputStream output)
    throws IOException
  {
    // Encode server and client address
    output.writeInt(serverAddress.getRawAddress());
    // DataOutputStream writes each int as 4 big-endian bytes, so the fixed part is 9 ints, 36
    // bytes. Both addresses must be set first or this throws NullPointerException.
    output.writeInt(serverAddress.getPortNumber());
    output.writeInt(clientAddress.getRawAddress());
    output.writeInt(clientAddress.getPortNumber());

    // Encode transaction identifier
    output.writeInt(transactionId);

    //encode result code
    output.writeInt(status);

    // Encode length fields
    output.writeInt(contentTypeLength);
    // All three lengths are written before any payload, in the same order as the payloads that
    // follow.
    output.writeInt(headersLength);
    output.writeInt(bodyLength);

    // Encode content type
    if (contentTypeLength > 0)
    {
      // Skipped when the length is zero or negative, so a null array paired with length 0 encodes
      // fine; a length larger than the array makes write throw IndexOutOfBoundsException.
      output.write(contentType, 0, contentTypeLength);
    }

    // Encode headers
    if (headersLength > 0)
    {
      output.write(headers, 0, headersLength);
    }

    // Encode body
    if (bodyLength > 0)
    {
      // Example: content type 2, headers 3 and body 2000 bytes give 36 + 2 + 3 + 2000 = 2041 bytes
      // in total.
      output.write(body, 0, bodyLength);
    }
  }

  /**
   * Always throws because decoding is not implemented
   */
  public void decode (DataInputStream dis, int aLength)
    throws Exception
  {
    throw (new SsapException(SsapException.INVALID_PRIMITIVE));
  }

  /**
   * Override Primitive.toString for a more customized trace
   */
  public String toString ()
  {
    String dumpString = "";
    dumpString +=  "WSP API: S_UNIT_METHOD_RESULT Request primitive:\n";
    // Like encode, this needs both addresses set, or it throws NullPointerException.
    dumpString +=  "    ServerAddress:          " + serverAddress.getFullAddress() + "\n";
    dumpString +=  "    ClientAddress:          " + clientAddress.getFullAddress() + "\n";
    dumpString +=  "    Transaction identifier: " + transactionId + "\n";
    dumpString +=  "    Transaction status:     " + status + "\n";

    dumpString += Utils.dumpByteArray("    Content type:           ", contentType, contentTypeLength);
    dumpString += Utils.dumpByteArray("    Response headers:       ", headers, headersLength);
    dumpString += Utils.dumpByteArray("    Response body:          ", body,  bodyLength);

    return ( dumpString );
  }

  private SsapAddress      serverAddress      = null;
  private SsapAddress      clientAddress      = null;
  private int              transactionId      = 0;
  private int              status             = 0;
  /**
   * The lengths default to 0, so a payload left unset is simply omitted by encode.
   */
  private int              contentTypeLength  = 0;
  private byte[]           contentType        = null;
  private int              headersLength      = 0;
  private byte[]           headers            = null;
  private int              bodyLength         = 0;
  private byte[]           body               = null;
}
