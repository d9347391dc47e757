package com.caltarex.wspagent.wtls;

import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Recyclable;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Primitive;
import com.caltarex.wspagent.common.SsapAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

/**
 * A WtlsPrimitive instance represents a WTLS primitive exchanged with the WTLS layer
 * (CONNECT indication or CONNECT response).<br />
 * The static sessions counter is incremented every time <I>sessionAdded()</I> is called.<br />
 * <br />
 * WtlsPrimitive instances are pooled: they are obtained by calling the static
 * <I>WtlsPrimitive.getInstance()</I> method, and released by calling the static
 * <I>WtlsPrimitive.release(wtlsPrimitive)</I> method.
 */
public class WtlsPrimitive extends Primitive implements Recyclable {

  /**
   * Written first by encode and read first by decode, so both directions keep it at byte offset 0.
   */
  private int handle = 0;

  /**
   * Gets an instance of a WtlsPrimitive from the pool.
   * 
   * @see WtlsPrimitive#release(WtlsPrimitive)
   */
  public static WtlsPrimitive getInstance() {
    // Pooled instances are reset by recycled(), so fields never carry over from an earlier use.
    return (WtlsPrimitive) pool.acquire();
  }

  /**
   * Releases a WtlsPrimitive.
   * 
   * @param p
   *          the primitive to be released.
   * @see WtlsPrimitive#getInstance()
   */
  public static void release(WtlsPrimitive p) {
    // A null argument is ignored rather than handed to the pool.
    if (p != null) {
      pool.release(p);
    }
  }

  /**
   * Sets the primitive's status
   */
  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Returns the primitive's server ssap address.
   * 
   * @return a ssap address
   */
  public SsapAddress getServerAddress() {
    return serverAddress;
  }

  /**
   * Returns the primitive's client ssap address.
   * 
   * @return a ssap address
   */
  public SsapAddress getClientAddress() {
    return clientAddress;
  }

  /**
   * Returns the primitive's transaction class
   * 
   * @return an int
   */
  public int getTransactionClass() {
    return transactionClass;
  }

  /**
   * Sets the primitive's transaction class
   */
  public void setTransactionClass(int transactionClass) {
    this.transactionClass = transactionClass;
  }

  /**
   * Sets the primitive's idle timer
   */
  public void setIdleTimer(int idleTimer) {
    this.idleTimer = idleTimer;
  }

  /**
   * Returns whether the session id is specified as a parameter
   * 
   * @return a boolean
   */
  public boolean getSessionIdHere() {
    return sessionIdHere;
  }

  /**
   * Specifies whether the session id is specified as a parameter
   */
  public void setSessionIdHere(boolean sessionIdHere) {
    this.sessionIdHere = sessionIdHere;
  }

  /**
   * Returns the primitive's session ID
   * 
   * @return a byte array
   */
  public byte[] getSessionId() {
    // Returns the internal buffer, not a copy; a later decode, setSessionId or recycling changes
    // what the caller holds.
    return sessionId;
  }

  /**
   * Sets the primitive's session ID
   */
  public void setSessionId(byte[] sessionId) {
    // Copies exactly 8 bytes into the existing buffer. A shorter source throws
    // IndexOutOfBoundsException, and bytes past 8 are ignored.
    System.arraycopy(sessionId, 0, this.sessionId, 0, 8);
  }

  /**
   * Sets the master secret
   * 
   * @param masterSecret
   *          a byte array holding the master secret value.
   */
  public void setMasterSecret(byte[] masterSecret) {
    // Copies exactly 24 bytes; a shorter source throws, and a longer one is cut to 24.
    System.arraycopy(masterSecret, 0, this.masterSecret, 0, 24);
  }

  /**
   * Encode the primitive to an OuputStream
   */
  @Override
  public void encode(DataOutputStream dos) throws Exception {
    dos.writeInt(handle);
    dos.writeInt(status);
    // These 16 zero bytes sit at offsets 8 to 23, where decode reads the server and client
    // addresses.
    for (int i = 0; i < 16; i++) {
      dos.write(0);
    }
    dos.writeInt(transactionClass);
    dos.writeInt(idleTimer);
    // Offsets 32 to 35, where decode reads the session-id-present flag; session id follows at 36,
    // master secret at 44.
    for (int i = 0; i < 4; i++) {
      dos.write(0);
    }
    dos.write(sessionId, 0, 8);
    dos.write(masterSecret, 0, 24);
  }

  /**
   * Decode the primitive from an InputStream.
   */
  @Override
  public void decode(DataInputStream dis, int aLen) throws Exception {
    handle = dis.readInt();
    // Skips the status slot at offsets 4 to 7.
    dis.skipBytes(4);
    int serverHi = dis.readInt();
    int serverLo = dis.readInt();
    this.serverAddress = new SsapAddress(serverHi, serverLo, 0);
    int clientHi = dis.readInt();
    int clientLo = dis.readInt();
    this.clientAddress = new SsapAddress(clientHi, clientLo, 0);
    transactionClass = dis.readInt();
    // Skips offsets 28 to 31, the slot encode uses for the idle timer.
    dis.skipBytes(4);
    int temp = dis.readInt();
    // Without the flag, sessionId keeps its current contents, which are zeros after recycling.
    if (temp == 0) {
      sessionIdHere = false;
    } else {
      sessionIdHere = true;
      dis.read(sessionId, 0, 8);
    }
  }

  /**
   * Returns the string representation of this instance, for the given primitive code.
   */
  public String toString(int primitiveCode) {
    String res = "";
    switch (primitiveCode) {
      // Needs both addresses non-null, as set by decode. Unknown codes give an empty string.
      case CONNECT_IND:
        res += "WTLS Handler: CONNECT Indication primitive:\n";
        res += "    Handle:                 " + this.handle + "\n";
        res += "    ServerAddress:          " + this.serverAddress.getFullAddress() + "\n";
        res += "    ClientAddress:          " + this.clientAddress.getFullAddress() + "\n";
        res += "    Transaction class:      " + this.transactionClass + "\n";
        res += "    Session ID present:     " + this.sessionIdHere + "\n";
        if (this.sessionIdHere) {
          res += Utils.dumpByteArray("    Session ID:             ", this.sessionId, 8);
        }
        break;

      case CONNECT_RES:
        res += "WTLS Handler: CONNECT Response primitive:\n";
        res += "    Handle:                 " + this.handle + "\n";
        res += "    Status:                 " + this.status + "\n";
        res += "    Transaction class:      " + this.transactionClass + "\n";
        res += "    Session idle timer:     " + this.idleTimer + "\n";
        if (this.sessionIdHere) {
          res += Utils.dumpByteArray("    Session ID:             ", this.sessionId, 8);
        } else {
          res += "    Session ID:             Not present\n";
        }
        break;
    }
    return res;
  }

  /**
   * A session has been added at the WTLS layer.<br />
   * The sessions count is incremented.
   */
  public static synchronized void sessionAdded() {
    // Synchronized because the counter is static and shared by all threads.
    sessions++;
  }

  /**
   * Returns the number of sessions added so far.
   * 
   * @return the sessions count.
   */
  public static synchronized int getSessionsCount() {
    return sessions;
  }

  /** Code of a CONNECT indication primitive */
  public final static int CONNECT_IND = 0x500100;

  /** Code of a CONNECT response primitive */
  public final static int CONNECT_RES = 0x500200;

  /** Constant specifying that a wtls session has been accepted */
  public final static int GW_ACCEPT_SES = 0;

  /** Constant specifying that a wtls session must be resumed */
  public final static int GW_RESUME_SES = 1;

  /** Constant specifying that a wtls session has been rejected */
  public final static int GW_REJECT_SES = 2;

  /** Size, in bytes, of a Wtls primitive */
  public final static int PRIM_SIZE = 72;

  /**
   * Check if a context is valid; always true.
   */
  @Override
  public boolean isValid() {
    return true;
  }

  /**
   * Recycle a context
   */
  @Override
  public void recycled() {
    this.handle = 0;
    this.status = 0;
    this.serverAddress = null;
    this.clientAddress = null;
    this.transactionClass = 0;
    this.idleTimer = 0;
    this.sessionIdHere = false;
    // Wiping the secrets stops one session's id and master secret from reaching the next user of
    // this pooled instance.
    Arrays.fill(this.sessionId, (byte) 0);
    Arrays.fill(this.masterSecret, (byte) 0);
  }

  protected void setCode(int code) {
    this.code = code;
  }

  private int status = 0;
  private SsapAddress serverAddress = null;
  private SsapAddress clientAddress = null;
  private int transactionClass = 0;
  private int idleTimer = 0;
  private boolean sessionIdHere = false;
  private byte[] sessionId = new byte[8];
  private byte[] masterSecret = new byte[24];

  private static ObjectPool pool;

  private static int sessions = 0;

  static {
    try {
      // A pool failure becomes ExceptionInInitializerError, so the class cannot be loaded at all.
      pool = new ObjectPool(WtlsPrimitive.class, -1, 300);
    } catch (Throwable exc) {
      throw new ExceptionInInitializerError(exc);
    }
  }

}
