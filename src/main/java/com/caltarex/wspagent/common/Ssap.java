/*
 * Holds the per-connection state of an SSAP session: connection id, owning StackHandler, server
 * and client addresses, capabilities, and raw client and server header bytes with their lengths.
 * Instances come from a shared static ObjectPool through create() and go back through recycle().
 * recycled() calls reset(), which nulls or zeroes the fields and resets the capabilities object,
 * so a reused instance carries no data from its previous connection. The class also defines
 * integer constants for interworking events and error-handler results.
 */
package com.caltarex.wspagent.common;

import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Recyclable;

import com.caltarex.wspagent.mux.StackHandler;

/**
 * SSAP connection context, taken from and returned to an object pool.
 */
public class Ssap implements Recyclable {

    // Interworking throwables values
    public static final int EW_PROTOCOL_ERROR = 0xe0;
    public static final int EW_DISCONNECTED   = 0xe1;
    public static final int EW_SUSPENDED      = 0xe2;
    public static final int EW_RESUMED        = 0xe3;
    public static final int EW_CONGESTION     = 0xe4;
    public static final int EW_CONNECT_ERROR  = 0xe5;
    public static final int EW_MRU_EXCEEDED   = 0xe6;
    public static final int EW_MORE_EXCEEDED  = 0xe7;
    public static final int EW_PEER_REQUEST   = 0xe8;
    public static final int EW_NETWORK_ERROR  = 0xe9;
    public static final int EW_USER_REQUEST   = 0xea;

    /**
     * EW_TCP_ERROR sits outside the 0xe0 to 0xea range used by the other EW_ values.
     */
    public static final int EW_TCP_ERROR      = 0x00;

    // Error Handler constants
    public static final int EH_CONTINUE       = 0x10;
    /**
     * EH_ values are grouped by high nibble (0x1, 0x2, 0x3, 0x4, 0x6), with the low nibble
     * counting up within each group.
     */
    public static final int EH_PROTOCOL_SWITCH= 0x11;
    public static final int EH_SUCCESS        = 0x20;
    public static final int EH_CREATED        = 0x21;
    public static final int EH_ACCEPTED       = 0x22;
    public static final int EH_NON_AUTH_INFO  = 0x23;
    public static final int EH_NO_CONTENT     = 0x24;
    public static final int EH_RESET_CONTENT  = 0x25;
    public static final int EH_PARTIAL_CONTENT= 0x26;
    public static final int EH_MULTI_CHOICES  = 0x30;
    public static final int EH_PERMANENT_MOVE = 0x31;
    public static final int EH_TEMPORARY_MOVE = 0x32;
    public static final int EH_SEE_OTHER      = 0x33;
    public static final int EH_NOT_MODOFIED   = 0x34;
    public static final int EH_USE_PROXY      = 0x35;
    public static final int EH_BAD_REQUEST    = 0x40;
    public static final int EH_UNAUTHORIZED   = 0x41;
    public static final int EH_PAYMENT_REQUIRED=0x42;
    public static final int EH_FORBIDDEN      = 0x43;
    public static final int EH_NOT_FOUND      = 0x44;
    public static final int EH_METHOD_UNALLOWED=0x45;
    public static final int EH_NOT_ACCEPTABLE = 0x46;
    public static final int EH_PROXY_AUTHENT  = 0x47;
    public static final int EH_REQUEST_TIMEOUT= 0x48;
    public static final int EH_CONFLICT       = 0x49;
    public static final int EH_GONE           = 0x4a;
    public static final int EH_LENGTH_REQUIRED= 0x4b;
    public static final int EH_PRECOND_FAILED = 0x4c;
    public static final int EH_ENTITY_TOO_LARGE=0x4d;
    public static final int EH_URI_TOO_LARGE  = 0x4e;
    public static final int EH_MEDIA_TYPE     = 0x4f;
    public static final int EH_INTERNAL_ERROR = 0x60;
    public static final int EH_NOT_IMPLEMENTED= 0x61;
    public static final int EH_BAD_GATEWAY    = 0x62;
    public static final int EH_SERVICE_UNAVAIL= 0x63;
    public static final int EH_GATEWAY_TIMEOUT= 0x64;
    public static final int EH_HTTP_VERSION   = 0x65;

    public void reset()
    {
	// The capabilities object is kept and has its own reset() called rather than being replaced,
	// so getCapabilities() returns the same object across reuses.
	this.capabilities.reset();
	this.serverHeadersLength = 0;
	this.serverHeaders = null;
	this.stackHandler = null;
	this.connId = 0;
	this.serverAddress = null;
	this.clientAddress = null;
	this.clientHeadersLength = 0;
	this.clientHeaders = null;
    }

    /**
     * Has no setter: it is assigned only in create() and cleared in reset().
     */
    private StackHandler stackHandler = null;
    public StackHandler getStackHandler()
    {
	return this.stackHandler;
    }
    
    private int connId = 0;

    public int getConnId()
    {
	return this.connId;
    }

    public void setConnId(int connId)
    {
	this.connId = connId;
    }

    private SsapAddress serverAddress = null;

    public void setServerAddress(SsapAddress serverAddress)
    {
	this.serverAddress = serverAddress;
    }

    public SsapAddress getServerAddress()
    {
	return this.serverAddress;
    }

    private SsapAddress clientAddress = null;

    public void setClientAddress(SsapAddress clientAddress)
    {
	this.clientAddress = clientAddress;
    }

    public SsapAddress getClientAddress()
    {
	return this.clientAddress;
    }

    private SsapCapabilities capabilities = new SsapCapabilities();

    public SsapCapabilities getCapabilities()
    {
	return this.capabilities;
    }

    private int clientHeadersLength = 0;
    /**
     * Setters store the array reference as given, and the length is kept separately without being
     * checked against the array.
     */
    private byte[] clientHeaders = null;

    public void setClientHeadersLength(int clientHeadersLength)
    {
	this.clientHeadersLength = clientHeadersLength;
    }

    public void setClientHeaders(byte[] clientHeaders)
    {
	this.clientHeaders = clientHeaders;
    }

    public int getClientHeadersLength()
    {
	return this.clientHeadersLength;
    }

    public byte[] getClientHeaders()
    {
	return this.clientHeaders;
    }

    private int serverHeadersLength = 0;
    private byte[] serverHeaders = null;

    public void setServerHeadersLength(int serverHeadersLength)
    {
	this.serverHeadersLength = serverHeadersLength;
    }

    public void setServerHeaders(byte[] serverHeaders)
    {
	this.serverHeaders = serverHeaders;
    }

    public int getServerHeadersLength()
    {
	return this.serverHeadersLength;
    }

    public byte[] getServerHeaders()
    {
	return this.serverHeaders;
    }

    /**
     * One pool shared by all instances, built in the static initializer below.
     */
    static ObjectPool pool;
   static {
    try {
      // A ClassNotFoundException here becomes ExceptionInInitializerError, so loading Ssap itself
      // fails.
      pool = new ObjectPool(Ssap.class, -1, 200);
    } catch (ClassNotFoundException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

    public Ssap ()
    {
    }

    /**
     * Acquires a pooled instance and sets its connection id and handler; any exception from
     * acquire() is turned into a RuntimeException that does not carry the original cause.
     */
    public static Ssap create (int pConnId, StackHandler handler) 
   {
       Ssap b = null;
       try {
	       b = (Ssap)pool.acquire();
       } catch (Exception e) {
	       throw new RuntimeException("could not create ssap objects");
       }
	    b.setConnId(pConnId);
	    b.stackHandler = handler;
	    return b;
    }

    /**
     * After this call the instance belongs to the pool and may be handed out again by create(), so
     * the caller must drop its reference.
     */
    public void recycle() 
    {
	    pool.release(this);
    }

    /**
     * Delegates to reset(), clearing this instance's connection data.
     */
    public void recycled()
    {
	reset();
    }

    public boolean isValid()
    {
	    // Always reports the instance as valid.
	    return true;
    }

    public static String getInfo()
    {
       // Text is the pool's toString() with a fixed prefix.
       return "pool info: " + pool.toString();
    }
}
