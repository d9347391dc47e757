package com.caltarex.wspagent.mux;

import alcatel.tess.hometop.gateways.utils.ByteBuffer;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHeaderV3;
import com.caltarex.mux.util.MuxUtils;
import com.caltarex.wspagent.common.Primitive;
import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.WspUserContext;
import com.caltarex.wspagent.common.WspUserContextManager;
import com.caltarex.wspagent.main.Agent;
import com.caltarex.wspagent.wsp.WspPrimitive;
import com.caltarex.wspagent.wsp.WspPrimitiveFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * This class is used to handle WSP messages between the agent and the stack.<br>
 * There is one instance of this class per mux connection.<br>
 */

public class WspHandler {

  public WspHandler(MuxConnection cnx, StackHandler stackHandler) {
    this.cnx = cnx;
    this.stackHandler = stackHandler;
    this.buf = new ByteBuffer();
    this.dos = new DataOutputStream(buf.getOutputStream());
    this.hdr = new MuxHeaderV3();
    ctxManager = Agent.getCtxMngr();
  }

  /**
   * Handles a mux message received from the connected stack
   * 
   * @param hdr
   *          The mux header used in this mux message
   * @param dis
   *          The stream holding the received mux data
   * @param len
   *          The size of the useful data included in the byte table
   */
  public void handleMessage(MuxHeaderV3 hdr, DataInputStream dis, int len) throws Exception {
    WspPrimitive p = null;
    // The channel id carries the primitive code, and the session id carries the SSAP id.
    int cnxId = hdr.getChannelId();
    int ssapId = (int) hdr.getSessionId();
    WspUserContext ctx = null;
    switch (cnxId) {
      case WspPrimitive.S_CONNECT_IND:
        // PAC: a new session, create its context
        Ssap ssap = Ssap.create(ssapId, stackHandler);
        p = WspPrimitiveFactory.getInstance(cnxId, ssap);
        // Decoding comes before createContext, so a primitive that fails to decode leaves no
        // context behind. The exception reaches the caller.
        p.decode(dis, len);
        ctx = ctxManager.createContext(ssap);
        break;
      default:
        // Primitive other than a PAC - we must find out if we know
        // about this session, and then use it to find the associated context
        if ((ctx = ctxManager.getContext(ssapId)) != null) {
          p = WspPrimitiveFactory.getInstance(cnxId, ctx.getSsap());
          p.decode(dis, len);
          break;
        } else {
          // An unknown session is not an error: the primitive is dropped and logged only at debug
          // level.
          if (Traces.def.isEnabled(7))
            Traces.def.logDebug("WSP Primitive (" + cnxId + ") received on unknown session " + ssapId);
          return;
        }
    }
    if (Traces.def.isEnabled(6))
      Traces.def.logInfo("WspHandler: received primitive: " + p.toString());
    // ctx is non-null here, because both paths that reach this line set it.
    ctx.primitiveReceived(ctxManager, p);
  }

  /**
   * Sends a WSP primitive to the wapstack. The session ID is available in the
   * primitive itself.
   * 
   * @param primitive
   *          The WSP primitive to send to the wapstack
   */
  public boolean sendMessage(Primitive primitive) {
    // A primitive that is not a WspPrimitive throws ClassCastException here, outside the try, so
    // it is neither caught nor released.
    WspPrimitive p = (WspPrimitive) primitive;
    return sendMessage(p, p.getSsap().getConnId());
  }

  /**
   * Sends a WSP primitive to the wapstack. The session ID, which is required to
   * send a message, must be given in parameter.
   * 
   * @param primitive
   *          The WSP primitive to send to the wapstack
   * @param sessionID
   *          The WSP session ID
   */
  public boolean sendMessage(Primitive primitive, int sessionID) {

    return sendMessage((WspPrimitive) primitive, sessionID);
  }

  /**
   * Internal method used to send a primitive. This method is used by the other
   * sendMessage functions
   * 
   * @param p
   *          The WSP primitive to send to the wapstack
   * @param sessionID
   *          The WSP session ID
   */
  public boolean sendMessage(WspPrimitive p, int sessionID) {
    try {
      // The lock is needed because buf, dos and hdr are shared, and concurrent sends would
      // interleave their encoded bytes.
      synchronized (this) {
        buf.init();
        p.encode(dos);
        hdr.set(sessionID, p.getCode(), MuxUtils.encodeMuxDataFlags(StackHandler.WSP_FLAG));
        cnx.sendMuxData(hdr, buf.toByteArray(false), 0, buf.size(), true);
        return true ;
      }
    } catch (Throwable t) {
      Traces.def.logNotice("WspHandler: exception while sending primitive", t);
      return false ;
    } finally {
      // The primitive goes back to the factory whether or not the send succeeded, so callers must
      // not touch it after sendMessage returns.
      WspPrimitiveFactory.release(p);
    }
  }

  public void destroy() {
    // Let the context manager know the mux connection has gone
    ctxManager.killAllContexts(stackHandler, false, -1);
  }

  private ByteBuffer buf;

  private DataOutputStream dos;

  private MuxHeaderV3 hdr;

  private WspUserContextManager ctxManager;

  private MuxConnection cnx;

  private StackHandler stackHandler;

}
