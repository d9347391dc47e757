/*
 * Keeps one mux connection from the agent to a named wap stack instance and routes protocol
 * messages over it. The constructor registers the handler in a static table keyed by instance name
 * and then asks the connection factory to connect; a failure removes the registration again. When
 * the connection opens, the inner Handler stores per-connection WSP, WSL and WTLS handlers and
 * reusable input streams in the connection's attribute array, then announces the agent instance
 * name to the stack. Incoming version-3 data is dispatched on the low three flag bits, and closing
 * destroys the handlers and unregisters the stack. shutdown and muxOpened share the shutdown flag
 * and connection under the instance lock, so a shutdown requested before the connection opens
 * still disconnects it once it arrives.
 */
package com.caltarex.wspagent.mux;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.utils.ByteInputStream;
import alcatel.tess.hometop.gateways.utils.Hashtable;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHandler;
import com.caltarex.mux.MuxHeader;
import com.caltarex.mux.MuxHeaderV3;
import com.caltarex.mux.impl.MuxConnectionImpl;
import com.caltarex.mux.impl.MuxConnectionImplFactory;
import com.caltarex.mux.util.MuxUtils;
import com.caltarex.wspagent.common.Primitive;
import com.caltarex.wspagent.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Handles the mux connection between the agent and one wap stack instance.
 *
 */

public class StackHandler {

  /**
   * Registration happens before the connect attempt so getHandler can find this instance while the
   * connection is set up; both a false return and an exception from the factory undo it. A second
   * handler built with the same instance name replaces the first in the table.
   */
  public StackHandler(String stackInstance, String agentInstance, String host, String addr, int port, FastCache fc) {
    this.stackInstance = stackInstance;
    this.agentInstance = agentInstance;
    this.host = host;
    this.addr = addr;
    this.port = port;
    this.fc = fc;
    Traces.def.logWarn("Connecting to wapstack " + stackInstance);
    /* Register this stack */
    putHandler(stackInstance, this);
    try {
      /* Connect the given Wapstack instance */
      if (!MuxConnectionImplFactory.newMuxConnectionImpl(1, "InternalWapStack",
          host, stackInstance, addr, port, new Handler(), null, Traces.def)) {
        Traces.def.logErr("Can not connect to the wap stack " + stackInstance);
        /* Remove the registered stack on error */
        removeHandler(stackInstance);
      }
    } catch (Exception e) {
      Traces.def.logErr("Can not connect to the wap stack " + stackInstance, e);
      /* Remove the registered stack on error */
      removeHandler(stackInstance);
    }
  }

  public String getInstanceName() {
    return stackInstance;
  }

  /**
   * Equality uses only the stack instance name, matching hashCode below.
   */
  public boolean equals(Object o) {
    return ((StackHandler) o).stackInstance.equals(stackInstance);
  }

  public int hashCode() {
    return stackInstance.hashCode();
  }

  
  /**
   * The WSP, WSL and WTLS handlers are assigned only in muxOpened, so these send methods delegate
   * to whatever handler the last opened connection created.
   */
  public boolean sendWspMessage(Primitive p) {
    return wspHandler.sendMessage(p);
  }

  public boolean sendWspMessage(Primitive p, int sessionID) {
    return wspHandler.sendMessage(p,sessionID);
  }



  public boolean sendWslMessage(Primitive p) {
    return wslHandler.sendMessage(p);
  }

  public boolean sendWtlsMessage(Primitive p) {
    return wtlsHandler.sendMessage(p);
  }

  /**
   * The flag is set under the same lock muxOpened takes, so if no connection exists yet, muxOpened
   * disconnects it on arrival; any Throwable from disconnect is logged and not rethrown.
   */
  public void shutdown() {
    Traces.def.logWarn("Agent: deregistering wap stack " + stackInstance);
    try {
      synchronized (this) {
        shutdown = true;
        if (muxCnx != null)
          muxCnx.disconnect();
      }
    } catch (Throwable t) {
      Traces.def.logErr("Agent: unexpected exception while shuting down mux socket", t);
    }
  }

  public String toString() {
    return "[instance=" + stackInstance + ", addr=" + addr + ", port=" + port + "]";
  }

  /**
   * klv is multiplied by 1000 before being passed on, so klv 30 gives 30000.
   */
  public static void init(int klv) {
    Traces.def.logDebug("StackHandler.init: klv=" + klv);
    MuxConnectionImpl.init(klv * 1000);
  }

  /**
   * All access to the shared table goes through these three methods, each synchronized on the
   * table itself.
   */
  public static StackHandler getHandler(String instanceName) {
    synchronized (handlers) {
      return (StackHandler) handlers.get(instanceName);
    }
  }

  private static StackHandler putHandler(String stackInstance, StackHandler handler) {
    synchronized (handlers) {
      return (StackHandler) handlers.put(stackInstance, handler);
    }
  }

  private static StackHandler removeHandler(String stackInstance) {
    synchronized (handlers) {
      return (StackHandler) handlers.remove(stackInstance);
    }
  }

  /**
   * Registry shared by every StackHandler, mapping stack instance name to its handler.
   */
  private static Hashtable handlers = new Hashtable();

  private String stackInstance;

  private String agentInstance;

  private String host;

  private String addr;

  private int port;

  private WspHandler wspHandler;

  private WslHandler wslHandler;

  private WtlsHandler wtlsHandler;

  private FastCache fc;

  /**
   * Written by shutdown and read by muxOpened, both under the instance lock.
   */
  private boolean shutdown;

  private MuxConnectionImpl muxCnx;

  /**
   * Static, so one value applies to all stack handlers; 60 until the setter is called.
   */
  private static int wtlsSessionIdStorageTimeout = 60; // default timeout

  public static int getWtlsSessionIdStorageTimeout() {
    return wtlsSessionIdStorageTimeout;
  }

  public static void setWtlsSessionIdStorageTimeout(int storageTimeout) {
    wtlsSessionIdStorageTimeout = storageTimeout;
  }

  public class Handler extends MuxHandler {

    public Handler() {
      super(1, "InternalWapGw", stackInstance, null);
    }

    /**
     * The connection and shutdown check are handled under the outer instance lock, pairing with
     * shutdown so neither side misses the other.
     */
    public void muxOpened(MuxConnection cnx) {
      Traces.def.logWarn("Agent: got new mux connection: " + cnx.toString());
      synchronized (StackHandler.this) {
        StackHandler.this.muxCnx = (MuxConnectionImpl) cnx;
        if (shutdown)
          muxCnx.disconnect();
      }
      // Slots are indexed by the ATTR_ constants; muxData and muxClosed read handlers from this
      // array rather than the outer fields, so each connection works with the handlers created for
      // it.
      Object[] attrs = new Object[ATTR_COUNT];
      cnx.setAttributes(attrs);
      attrs[ATTR_WSP_HANDLER] = wspHandler = new WspHandler(cnx, StackHandler.this);
      attrs[ATTR_WSL_HANDLER] = wslHandler = new WslHandler(cnx, StackHandler.this);
      attrs[ATTR_WTLS_HANDLER] = wtlsHandler = new WtlsHandler(cnx, fc);
      // One ByteInputStream per connection is re-pointed at each incoming buffer by muxData, with
      // a DataInputStream wrapping it, so no streams are created per message.
      ByteInputStream bis = new ByteInputStream();
      attrs[ATTR_BYTE_INPUTSTREAM] = bis;
      attrs[ATTR_DATA_INPUT] = new DataInputStream(bis);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
        dos.writeUTF(agentInstance);
      } catch (IOException e) {
        // writing to an in-memory stream does not fail
      }
      // announce this agent instance to the stack
      MuxHeaderV3 hdr = new MuxHeaderV3();
      // The payload is the agent instance name as written by writeUTF, a two-byte length followed
      // by modified UTF-8, and the flags carry ANNOUNCE_FLAG.
      hdr.set(0, 0, MuxUtils.encodeMuxDataFlags(ANNOUNCE_FLAG));
      byte[] b = baos.toByteArray();
      cnx.sendMuxData(hdr, b, 0, b.length, false);
    }

    public void muxClosed(MuxConnection cnx) {
      Traces.def.logWarn("Agent: mux connection closed: " + cnx.toString());
      // Each handler is destroyed only if its slot is filled; afterwards the stack is removed from
      // the registry, so getHandler stops returning it.
      WspHandler wsp = (WspHandler) getAttribute(cnx, ATTR_WSP_HANDLER);
      if (wsp != null) {
        wsp.destroy();
      }
      WslHandler wsl = (WslHandler) getAttribute(cnx, ATTR_WSL_HANDLER);
      if (wsl != null) {
        wsl.destroy();
      }
      WtlsHandler wtls = (WtlsHandler) getAttribute(cnx, ATTR_WTLS_HANDLER);
      if (wtls != null) {
        wtls.destroy();
      }
      removeHandler(stackInstance);
    }

    public void muxData(MuxConnection cnx, MuxHeader hdr, byte[] data, int off, int len) {
      Tracer tracer = Traces.def;
      // Only MuxHeaderV3 carries the flags used below, so other versions are logged and dropped.
      if (hdr.getVersion() != 3) {
        tracer.logNotice("Agent: received mux data with unsupported MuxHeader version: " + hdr.getVersion() + " (connection: " + cnx.toString() + ")");
        return;
      }
      DataInputStream dis = (DataInputStream) getAttribute(cnx, ATTR_DATA_INPUT);
      ((ByteInputStream) getAttribute(cnx, ATTR_BYTE_INPUTSTREAM)).init(data, off, len);
      MuxHeaderV3 hdrv3 = (MuxHeaderV3) hdr;
      int muxDataFlags = MuxUtils.decodeMuxDataFlags(hdrv3.getFlags());

      try {
        // Only the low three flag bits choose the handler: flags 9 (binary 1001) masked with 7
        // give 1 and go to the WSL handler, while 3, the announce value, falls to the default
        // branch and is only logged.
        switch (muxDataFlags & HANDLER_MASK) {
          case WSP_FLAG:
            ((WspHandler) getAttribute(cnx, ATTR_WSP_HANDLER)).handleMessage(hdrv3, dis, len);
            break;
          case WSL_FLAG:
            ((WslHandler) getAttribute(cnx, ATTR_WSL_HANDLER)).handleMessage(hdrv3, dis, len);
            break;
          case WTLS_FLAG:
            ((WtlsHandler) getAttribute(cnx, ATTR_WTLS_HANDLER)).handleMessage(hdrv3, dis, len);
            break;
          default:
            tracer.logNotice("muxData: unsupported MuxHeader flags: " + muxDataFlags);
        }
      } catch (Exception ioe) {
        tracer.logNotice("muxData: unexpected IOException while handling mux data", ioe);
      }
    }

    public int[] getCounters() {
      return null;
    }

    public int getMajorVersion() {
      return 0;
    }

    public int getMinorVersion() {
      return 0;
    }

    /**
     * Returns -1 when the slot is empty.
     */
    private int getIntAttribute(MuxConnection cnx, int attrIdx) {
      Integer v = (Integer) cnx.getAttributes()[attrIdx];
      return (v == null) ? -1 : v.intValue();
    }

    private Object getAttribute(MuxConnection cnx, int attrIdx) {
      return cnx.getAttributes()[attrIdx];
    }

    /**
     * The text is built only when trace level 7 is enabled, avoiding the string work otherwise.
     */
    private void dumpAttrs(MuxConnection cnx) {
      Tracer tracer = getTracer();
      if (tracer.isEnabled(7)) {
        StringBuffer buf = new StringBuffer();
        buf.append("attributes for cnx:" + cnx.toString() + ":" + Constants.LINE_SEPARATOR);
        buf.append(" WSP HANDLER=" + getAttribute(cnx, ATTR_WSP_HANDLER).toString());
        buf.append(" WSL HANDLER=" + getAttribute(cnx, ATTR_WSL_HANDLER).toString());
        buf.append(" WTLS HANDLER=" + getAttribute(cnx, ATTR_WTLS_HANDLER).toString());
        tracer.logDebug(buf.toString());
      }
    }

    /**
     * Must stay larger than the highest slot index, currently 4, or the attribute writes in
     * muxOpened overflow the array.
     */
    private static final int ATTR_COUNT = 5;

    private static final int ATTR_WSP_HANDLER = 0;

    private static final int ATTR_WSL_HANDLER = 1;

    private static final int ATTR_WTLS_HANDLER = 2;

    private static final int ATTR_DATA_INPUT = 3;

    private static final int ATTR_BYTE_INPUTSTREAM = 4;
  }
  
  /**
   * Masks the low three bits of the decoded flags, enough for values 0 to 7; the constants below
   * use 0 to 3.
   */
  static final int HANDLER_MASK = 7;

  static final int WSP_FLAG = 0;

  static final int WSL_FLAG = 1;

  static final int WTLS_FLAG = 2;

  static final int ANNOUNCE_FLAG = 3;
  
}
