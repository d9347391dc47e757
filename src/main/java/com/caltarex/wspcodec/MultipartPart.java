package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Coder;
import alcatel.tess.hometop.gateways.utils.Hashtable;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

/**
   Class used to hold the various parts of a multipart body.  This is
   a class convenience that manages multipart parts in an easier way. 
   Encoding of binary parts is handled by this class.
*/
public class MultipartPart
{
  public final static int MSG_LINE_LENGTH = 76;
  
  ///////////////////////////// public methods ////////////////////////////////

  /**
     No-arg constructor
  */
  public MultipartPart()
  {
    this(null);
  }

  /**
     Constructor with one arg
  */
  public MultipartPart(String part_name)
  {
    // A null part name means no Content-Type is added from it.
    hdrs = new Hashtable();
    partName = part_name;
  }


  /**
     Set the part name for the multipart part object.
  */
  public void setPartName(String part_name)
  {
    partName = part_name;
  }


  /**
     Method used to add an HTTP header to this part.
  */
  public void header(String key, String val)
  {
    // Keys are stored lower-cased, so "Content-Type" and "content-type" share one entry, and that
    // lower-case form is what gets written out.
    key = key.toLowerCase();
    String str = (String)hdrs.get(key);
    // A repeated header is merged into one comma-separated value, e.g. "a" then "b" gives "a,b".
    if (str != null)
      val = str+','+val;

    hdrs.put(key, val);
  }

  /**
     Method used to add an HTTP header parameter to this part.
  */
  public void headerParam(String key, String prm, String val)
  {
    key = key.toLowerCase();
    String str = (String)hdrs.get(key);
    // The existing value stays in front, so "text/plain" plus charset=utf-8 gives
    // "text/plain;charset=utf-8".
    if (str != null)
      prm = str+';'+prm;
    
    String khdrs = prm + '=' + val;
    hdrs.put(key, khdrs);
  }

  /**
     Method used to add the body to this part; the content is base64
     encoded and the Content-Transfer-Encoding is recorded.
     This method can handle only one body per instance of this class.
  */
  public void body(byte body[], int offs, int blen)
  {
    ByteArrayOutputStream baos = null;

    try{
      baos = new ByteArrayOutputStream();
      baos.write(body, offs, blen);
      String hdr = (String)hdrs.get("Content-Type");
      content = Coder.uuencode(baos.toByteArray());
      contentEncoding = "base64";
      baos.close();
      baos = null;
    }
    catch(Exception e){
      if(Logger.isEnabled(1))
        {
          Logger.log(this, 1, e);
        }
    }

    // garbage collection
    baos = null;

    // The length is set even when encoding failed and content was left unchanged.
    contentLength = blen;
  }


  /**
     Retrieves the complete textual form of this part for inclusion
     in a multipart message.
  */
  public String getPartForMessage()
  {
    StringBuffer msgForm = new StringBuffer();

    if (partName != null) {
      // put part name in header key-val pair, once
      header("Content-Type", partName);
      // Clearing the name makes the Content-Type entry get added only once; a second call would
      // otherwise comma-join the same name onto it again.
      partName = null;
    }
    

    // now stringify the set of headers
    if (hdrs.size() > 0 || contentEncoding != null)
      {
        Enumeration keysenum = hdrs.keys();
        while (keysenum.hasMoreElements()){
          String key = (String)keysenum.nextElement();
          msgForm.append(key).append(":").append((String)hdrs.get(key)).append("\r\n");
        }

        if (null != contentEncoding){
          msgForm.append("Content-Transfer-Encoding").append(":")
            .append(contentEncoding).append("\r\n");

          msgForm.append("Content-Disposition").append(":")
            .append("attachment").append("\r\n");
        }
        // The blank line separates the headers from the content.
        msgForm.append("\r\n");
    }
    
    // now append the part's content, split into lines of MSG_LINE_LENGTH chars
    if (content != null){
       int pointer = 0;
       while (pointer < content.length())
       {
         // Each line holds at most MSG_LINE_LENGTH chars and ends in CRLF; 160 chars give lines of
         // 76, 76 and 8.
         int newpointer = pointer + MSG_LINE_LENGTH;
         if (newpointer > content.length()){
            msgForm.append(content.substring(pointer));
            pointer = content.length();
         }
         else{
            msgForm.append(content.substring(pointer, newpointer));
            pointer = newpointer;
         }

         msgForm.append("\r\n");
       }
    }

    String ret = null;
    // Null is returned when there are no headers, encoding or content.
    if (msgForm != null && msgForm.length() > 0)
      ret = msgForm.toString();

    // garbage collection
    msgForm = null;

    return ret;
  }


  /**
     Releases the internal data structures of this instance so that
     garbage collection can take place.
  */
  public void cleanup()
  {
    // After this, header() and headerParam() throw, as hdrs is null.
    hdrs = null;
    encodedPart = null;
    encodedHeaders = null;
  }

  /**
     Allow the object to clean up after itself.
  */
  public void finalize()
  {
    cleanup();
  }


  /**
     Retrieves the encoded binary body data for this part.
  */
  public Bytes getEncodedBody()
  {
    // Never null; an empty Bytes stands for no data.
    if (encodedPart == null)
      return new Bytes();

    return encodedPart;
  }


  /**
     Retrieves the encoded HTTP headers for this part.
  */
  public Bytes getEncodedHeaders()
  {
    if (encodedHeaders == null)
      return new Bytes();
    
    return encodedHeaders;
  }


  ////////////////////////////// private attributes ///////////////////////////

  private Hashtable hdrs =
    null;

  private String content =
    null;

  private String contentEncoding =
    null;
  
  private long contentLength =
    0;
    
  private String partName =
    null;

  private Bytes encodedHeaders =
    null;

  private Bytes encodedPart =
    null;
}
