/*
 * Serves one connectionless method invocation on its own thread. The constructor takes the
 * indication and stack handler, marks the request secure from the server port, and opens an
 * HttpClient for the client's bearer address under a fresh id. run resolves a session to obtain
 * the client id, sets the tracer context and gets a MethodInvoke with this object as its context.
 * It then either answers with a canned result in emulation mode or executes the requested method.
 * sendWspMessage converts a WSP reply into a result addressed back to the same client and
 * transaction, logs it, sends it and closes the HttpClient.
 */
package com.caltarex.wspagent.wsl;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClient;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.common.SsapAddress;
import com.caltarex.wspagent.common.TransactionLog;
import com.caltarex.wspagent.common.UserContext;
import com.caltarex.wspagent.main.Agent;
import com.caltarex.wspagent.main.MethodInvoke;
import com.caltarex.wspagent.mux.StackHandler;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspcodec.WSPMessage;
import com.caltarex.wspcodec.WSPUtils;

/**
 * A Runnable used to implement asynchronous processing of a WSL method invocation
 */
public class WslThread
  implements Runnable,Constants,UserContext
{

  private static final String     DUMMY_URL = "http://dummy/";
  /**
   * The static synchronized method locks WslThread.class, the same monitor run uses to increment
   * the count, so reads see every increment. The count only grows here; it counts runs started.
   */
  public static synchronized int getNumMethods () 
  {
    return numMethods;
  }

  public boolean isSecure() 
  { 
    return isSecure; 
  }
  
  private static int              numMethods  = 0;
  /**
   * Maximal size of the WSP content returned to the WSP client.
   */
  private static final int        HTTP_SIZE_MAX_SIZE = 4000;

  /**
   * The MethodInvoke associated with this Thread
   */
  private MethodInvoke            mi;

  /**
   * The HttpClient to be passed to the MethodInvoke associated with
   * this thread.
   */
  private HttpClient              httpClient;

  /**
   * Fixed in the constructor from the server port number.
   */
  private boolean                 isSecure;
  
  /**
   * Synchronized because idGenerator is shared between threads.
   * Wraps back to 1 after 0xffffff.
   */
  private static synchronized int nextClientId ()
  {
    // The first call returns 1 because idGenerator starts at 0; the call after 0xffffff (16777215)
    // has been returned gives 1 again.
    idGenerator++;
    if (idGenerator > 0xffffff)
    {
      idGenerator = 1;
    }
    return ( idGenerator );
  }

  /**
   * The clid attached to this MethodInvoke
   */
  private String                  clid;
  /**
   * Bearer address of the client, reported by getClientIp.
   */
  private String                  clip;
  /**
   * Shared by every instance and changed only inside the synchronized nextClientId.
   */
  private static int              idGenerator;

  /**
   * The SUnitMethodInvoke indication which triggered this request
   */
  private SUnitMethodInvoke       indication         = null;

  StackHandler                    handler;

  public WslThread(SUnitMethodInvoke indication, StackHandler handler)
  {
    this.indication = indication;
    this.handler    = handler;
    // Secure when the server port equals either PORT_SECURECLNSSESSION or PORT_SECURESESSION.
    isSecure = indication.getServerAddress().getPortNumber()== SsapAddress.PORT_SECURECLNSSESSION||indication.getServerAddress().getPortNumber() ==SsapAddress.PORT_SECURESESSION;
    clip = indication.getClientAddress().getBearerAddress();
    
    // Each instance gets its own HttpClient with a new id; the client is closed on the emulation
    // path, in sendWspMessage, or in run's catch block.
    httpClient = GWUtils.makeHttpClient(indication.getClientAddress().getBearerAddress(),nextClientId());
  }

  /**
   * Client and server SDU sizes both report the same 4000 limit.
   */
  public int getClientSduSize() {
    return HTTP_SIZE_MAX_SIZE;
  }

  public int getServerSduSize() {
    return HTTP_SIZE_MAX_SIZE;
  }
  
  public Headers getDefaultHeaders()
  {
    return null;
  }

  public HttpClient getHttpClient() 
  { 
    return httpClient; 
  }
  
  public String getClientIp()
  {
    return clip;
  }
  
  public String getClientId() 
  { 
    return clid; 
  }
  
  public int getEncodingVersion() 
  { 
    return 1; 
  }

  public int getSessionId()
  {
    return 0;
  }

  public void run() 
  {
    // Same class-level lock as getNumMethods.
    synchronized( WslThread.class )
    {
      numMethods++;
    }
    
    try 
    {
    	String msisdn = null;
    	HttpSession session = null;
    	Headers sip = getDefaultHeaders();
    	// getDefaultHeaders returns null here. When no session is found, clid stays null and the
    	// tracer context below is set with null.
    	session = Agent.resolveClid(this.httpClient, sip);
    	if(session!=null){
    	    this.clid = session.getRemoteId();
    	}
      TracerManager.setContext(this.clid);
      
      // Once mi is set, run's catch block no longer closes the HttpClient.
      mi = MethodInvoke.get( this, indication.getTransactionId() );
      
      // When emulation is on, send back generated data instead of
      // executing the method, then release the MethodInvoke.
      if ( Agent.isEmulationOn() == true )
      {
        // Emulation never executes the method: it sends the canned result, releases the
        // MethodInvoke and closes the HttpClient itself before returning.
        SUnitMethodResult response = generateFakeUnitMethodResponse();
        if ( response != null )
        {
          handler.sendWslMessage(response);
        }

        MethodInvoke.release(mi);
        GWUtils.closeHttpClient(httpClient, true);
        return;
      }

      // Execute the requested method
      mi.execute(indication.getMethod().getName(), indication.getUri(), 
                 indication.getHeaders(), indication.getHeadersLength(), 
                 indication.getBody(), indication.getBodyLength());
    } 
    catch (Throwable e) 
    {
      // Every Throwable from session lookup, MethodInvoke setup or execution ends here and is
      // logged at level 1.
      Logger.log( this, 1, e );
      if (mi == null) // the method never started: nothing else closes the client
        GWUtils.closeHttpClient(httpClient, true);
    }
  }

  
  public void sendWspMessage(WSPMessage reply, int logIndex, String resourcePath, HttpRequest hrq, String serverInfo)
  {
    // Addresses and transaction id are copied from the indication so the result matches the
    // request it answers.
    SUnitMethodResult response = new SUnitMethodResult(WslPrimitive.S_UNIT_METHOD_RESULT_REQ);
    response.setClientAddress( indication.getClientAddress() );
    response.setServerAddress( indication.getServerAddress() );
    response.setTransactionId( indication.getTransactionId() );

    response.setStatus(reply.getWspStatus());

    Bytes contentType = reply.getContentType();
    // The length comes from getLength, so encode writes only that many bytes of the array returned
    // by getBytes.
    response.setContentType( contentType.getBytes() );
    response.setContentTypeLength( contentType.getLength() );

    Bytes headers = reply.getHeaders();
    response.setHeaders( headers.getBytes() );
    response.setHeadersLength( headers.getLength() );

    Bytes body = reply.getBody();
    
    response.setBody( body.getBytes() );
    response.setBodyLength( body.getLength() );

    // The entry is stored before sending so that either branch below can complete it with done.
    TransactionLog.store(logIndex, -1, reply, resourcePath, hrq, "wsl", serverInfo);
    
    try 
    {
      handler.sendWslMessage( response );
      TransactionLog.done( logIndex );
    } 
    catch (Exception ioe) 
    {
      Logger.log( this, 1, "error while send wsl method response", ioe );
      // A failed send is recorded with the status derived from 500 and
      // LOG_STATUS_CODE_CLIENT_NO_CFN instead of the reply's own status.
      TransactionLog.done( logIndex, WSPUtils.getStatusCode( 500 ), TransactionLog.LOG_STATUS_CODE_CLIENT_NO_CFN );
    }
    // Runs after the try/catch, so the HttpClient is closed whether or not the send succeeded.
    GWUtils.closeHttpClient(httpClient, true);
  }

  /* Builds a canned response used when emulation is on */
  private SUnitMethodResult generateFakeUnitMethodResponse()
  {
    SUnitMethodResult response = new SUnitMethodResult(WslPrimitive.S_UNIT_METHOD_RESULT_REQ);
    response.setClientAddress( indication.getClientAddress() );
    response.setServerAddress( indication.getServerAddress() );
    response.setTransactionId( indication.getTransactionId() );
    // Every canned result uses the same status, content type and headers, whatever was requested.
    response.setStatus(32);
    byte[] contentType = new byte[2];
    contentType[0] = (byte)0x01;
    contentType[1] = (byte)0x02;
    response.setContentType(contentType);
    response.setContentTypeLength(contentType.length);

    byte[] headers = new byte[3];
    headers[0] = 5;
    headers[1] = 6;
    headers[2] = 7;
    response.setHeaders(headers);
    response.setHeadersLength( headers.length );

    // The 2000-byte body is left all zeros, Java's default for a new byte array; with 2
    // content-type and 3 header bytes it encodes to 36 + 2005 = 2041 bytes.
    byte[] content = new byte[2000];
    response.setBody(content);
    response.setBodyLength(content.length);

    return ( response );
  }
}
