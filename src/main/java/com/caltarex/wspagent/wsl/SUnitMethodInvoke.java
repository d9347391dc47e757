package com.caltarex.wspagent.wsl;

import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.ExtendedMethod;
import com.caltarex.wspagent.common.SsapAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SUnitMethodInvoke
  extends WslPrimitive
{


  /**
   * Creates a WslPrimitive object for an SUnitMethodInvoke indication.
   */
  public SUnitMethodInvoke (int code)
  {
    super(code);
  }

  /**
   * Return the server address of this indication
   */
  public SsapAddress getServerAddress ()
  {
    return ( serverAddress );
  }

  /**
   * Return the client address of this indication
   */
  public SsapAddress getClientAddress ()
  {
    return ( clientAddress );
  }

  /**
   * Set the transaction identifier of this indication
   */
  public void setTransactionId (int transactionId)
  {
    this.transactionId = transactionId;
  }

  /**
   * Return the transaction identifier of this indication.
   */
  public int getTransactionId ()
  {
    return ( transactionId );
  }

  public ExtendedMethod getMethod ()
  {
    return ( method );
  }

  public String getUri ()
  {
    return ( uri );
  }

  public int getHeadersLength ()
  {
    return ( headersLength );
  }

  public byte[] getHeaders ()
  {
    return ( headers );
  }

  public int getBodyLength ()
  {
    return ( bodyLength );
  }

  public byte[] getBody ()
  {
    return ( body );
  }

  /**
   * Does nothing because not implemented
   */
  public void encode (DataOutputStream output)
    throws IOException
  {
    return;
  }

  /**
   * Decode an SUnitMethodInvoke indication from the input stream.
   * Throws an Exception if the method is not a standard one.
   */
  public void decode (DataInputStream input, int aLength)
    throws Exception
  {
    // Server address
    int rawAddress = input.readInt();
    int portNumber = input.readInt();
    serverAddress  = new SsapAddress(rawAddress, portNumber, 0);

    // Client address
    rawAddress    = input.readInt();
    portNumber    = input.readInt();
    clientAddress = new SsapAddress(rawAddress, portNumber, 0);

    // transaction id
    transactionId = input.readInt();

    // method
    int methodCode = input.readInt();

    // Check if method is standard before creating an ExtendedMethod
    if (ExtendedMethod.isStandardMethod(methodCode) == false)
    {
      throw (new Exception("can not decode SUnitMethodInvoke: Extended method " +  methodCode + " is not standard"));
    }

    method = new ExtendedMethod(methodCode);

    //Read lengths
    int uriLength = input.readInt();
    headersLength = input.readInt();
    bodyLength    = input.readInt();

    if (uriLength < 0 || uriLength > aLength ||
        headersLength < 0 || headersLength > aLength ||
        bodyLength < 0 || bodyLength > aLength)
    {
      throw (new Exception("can not decode SUnitMethodInvoke: invalid lengths (uri=" + uriLength +
                           ", headers=" + headersLength + ", body=" + bodyLength +
                           ", primitive=" + aLength + ")"));
    }

    // Read uri
    uri = getString(input, uriLength);

    // Read headers
    headers = new byte[headersLength];
    input.read(headers, 0, headersLength);

    // Read body
    body = new byte[bodyLength];
    input.read(body, 0, bodyLength);
  }

  /**
   * String description of this WSL primitive
   */
  public String toString ()
  {
    String dumpString = "";
    dumpString +=  "WSP API S_UNIT_METHOD_INVOKE Indication primitive:\n";
    dumpString +=  "    ServerAddress:          " + serverAddress.getFullAddress() + "\n";
    dumpString +=  "    ClientAddress:          " + clientAddress.getFullAddress() + "\n";
    dumpString +=  "    Transaction identifier: " + transactionId + "\n";
    if (method == null)
    {
      dumpString +=  "    Method:                 None\n";
    }
    else
    {
      dumpString +=  "    Method:                 code = " + method.getFullCode() +
        ", name = " + method.getName() + "\n";
    }

    if (uri == null)
    {
      dumpString +=  "    Request URI:            None\n";
    }
    else
    {
      dumpString +=  "    Request URI:            " + uri + "\n";
    }

    dumpString += Utils.dumpByteArray("    Request headers:        ", headers, headersLength);
    dumpString += Utils.dumpByteArray("    Request body:           ", body, bodyLength);

    return ( dumpString );
  }

  private SsapAddress      serverAddress      = null;
  private SsapAddress      clientAddress      = null;
  private int              transactionId      = 0;
  private ExtendedMethod   method             = null;
  private String           uri                = null;
  private int              headersLength      = 0;
  private byte[]           headers            = null;
  private int              bodyLength         = 0;
  private byte[]           body               = null;
}
