package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.utils.Constants;

/**
 * Encapsulates a WSP protovol message receiven or to be sent to the mobile.
 */
public class WSPMessage implements Constants
{
  /**
   * Constructor.
   * 
   * @param httpStatus
   *          the HTTP status.
   * @param headers
   *          raw assimilated WSP headers.
   * @param content_type
   *          raw assimilated WSP content type; its first byte is dropped.
   * @param body
   *          the raw exact content, with binary content decoder if relevant.
   * @throws IllegalArgumentException
   *           if the HTTP status code is not "matchable" to a WSP status code.
   */
  public WSPMessage(int httpStatus, Bytes headers, Bytes content_type,
      Bytes body)
  {
    // The status is checked before any field is set, so a constructed message never holds a status
    // without a WSP match.
    if (WSPUtils.getStatusCode(httpStatus) == -1)
      throw new IllegalArgumentException("bad http status: " + httpStatus);
    this.httpStatus = httpStatus;
    this.headers = headers;
    this.body = body;
    if (content_type != null)
    {
      byte[] data = content_type.getBytes();
      int len = content_type.getLength();
      // The first byte is dropped in place: the caller's Bytes object itself is changed. For
      // example, a 5-byte content type keeps its last 4 bytes.
      content_type.reset();
      content_type.addByte(data, 1, len - 1);
    }
    this.ctype = content_type;
  }

  /**
   * Replaces the headers, content type and body with private copies.
   */
  public void dup()
  {
    // Each non-null buffer is replaced by a new Bytes filled from it; null fields stay null.
    if (headers != null)
    {
      Bytes buf = new Bytes();
      buf.addByte(headers);
      headers = buf;
    }
    if (ctype != null)
    {
      Bytes buf = new Bytes();
      buf.addByte(ctype);
      ctype = buf;
    }
    if (body != null)
    {
      Bytes buf = new Bytes();
      buf.addByte(body);
      body = buf;
    }
  }

  /**
   * Retrieves the HTTP status of this message.
   */
  public int getHttpStatus()
  {
    return httpStatus;
  }

  /**
   * Retrieves the WSP status matching the HTTP status of this message.
   */
  public int getWspStatus()
  {
    // Recomputed on every call; the constructor ensures it is never -1.
    return WSPUtils.getStatusCode(httpStatus);
  }

  /**
   * Retrieves content-type of this message.
   */
  public Bytes getContentType()
  {
    return ctype;
  }

  /**
   * Retrieves the headers of this message.
   */
  public Bytes getHeaders()
  {
    return headers;
  }

  /**
   * Retrieves the body of this message.
   */
  public Bytes getBody()
  {
    return body;
  }

  /**
   * Dumps the content of this message for debug.
   */
  public String toString()
  {
    // Only non-null parts are dumped, so an empty message gives an empty string.
    StringBuffer buffer = new StringBuffer();
    if (ctype != null)
      buffer.append(Utils.dumpByteArray("content type:", ctype.getBytes(), ctype
          .getLength()));
    if (headers != null)
      buffer.append(Utils.dumpByteArray("headers:", headers.getBytes(), headers
          .getLength()));
    if (body != null)
      buffer.append(Utils.dumpByteArray("body:", body.getBytes(), body
          .getLength()));
    return buffer.toString();
  }

  private int httpStatus;
  private Bytes ctype;
  private Bytes headers;
  private Bytes body;
}
