/*
 * Answers WTLS connect indications from the stack with a session status, assigning session ids and
 * reading master secrets through a FastCache table. handleMessage decodes only CONNECT_IND, logs
 * any other code, and releases the primitive in every case. processConnection chooses the status,
 * encodes it back into the same primitive and sends it as CONNECT_RES on the incoming header's
 * session. Nothing is sent for other codes or if processing throws before the send, and
 * sendMessage returns false for every primitive.
 */
package com.caltarex.wspagent.mux;

import alcatel.tess.hometop.gateways.utils.ByteBuffer;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.dbase.api.FastCacheException;
import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHeaderV3;
import com.caltarex.wspagent.common.Primitive;
import com.caltarex.wspagent.wtls.WtlsPrimitive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WtlsHandler {

  public WtlsHandler(MuxConnection cnx, FastCache fc) {
    this.cnx = cnx;
    this.buf = new ByteBuffer();
    this.dos = new DataOutputStream(buf.getOutputStream());
    this.fc = fc;
  }

  public void handleMessage(MuxHeaderV3 hdr, DataInputStream dis, int len) throws IOException {
    WtlsPrimitive wtlsPrim = null;
    int cnxId = hdr.getChannelId();
    try {
      switch (cnxId) {
        case WtlsPrimitive.CONNECT_IND:
          wtlsPrim = WtlsPrimitive.getInstance();
          wtlsPrim.decode(dis, len);
          if (Traces.def.isEnabled(7)) {
            Traces.def.logDebug(wtlsPrim.toString(WtlsPrimitive.CONNECT_IND));
          }
          processConnection(hdr, wtlsPrim);
          break;
        default:
          Traces.def.logNotice("WtlsHandler: ignoring invalid primitive code: " + cnxId);
      }
    } catch (Throwable t) {
      Traces.def.logNotice("WtlsHandler: go unexpected exception while handling wtls message", t);
    } finally {
      WtlsPrimitive.release(wtlsPrim);
    }
  }

  private void processConnection(MuxHeaderV3 hdr, WtlsPrimitive wtlsPrim) throws Exception {
    int status;
    // There are three outcomes. With no id from the stack, a new id is assigned and the status is
    // ACCEPT, or REJECT if the cache fails. With an id that has a stored master secret, the status
    // is RESUME. With an id that has no secret, or on a cache error, a new id is assigned instead.
    if (!wtlsPrim.getSessionIdHere()) {
      status = assignSessionId(wtlsPrim);
    } else {
      status = getMasterSecret(wtlsPrim);
      if (status != WtlsPrimitive.GW_RESUME_SES) {
        // No usable master secret for this session id: send a new session id.
        status = assignSessionId(wtlsPrim);
      }
    }
    wtlsPrim.setStatus(status);
    // The buffer and stream are reused for every connect, so the buffer is emptied to make the
    // reply hold only this encoding.
    buf.init(0);
    wtlsPrim.encode(dos);
    // The incoming header is reused: its session id and flags stay, and its channel id becomes
    // CONNECT_RES.
    hdr.set(hdr.getSessionId(), WtlsPrimitive.CONNECT_RES, hdr.getFlags());
    WtlsPrimitive.sessionAdded();
    cnx.sendMuxData(hdr, buf.toByteArray(false), 0, buf.size(), false);
    if (Traces.def.isEnabled(7)) {
      Traces.def.logDebug(new String("WTLS Thread: Reply sent to the stack"));
    }
  }

  private int assignSessionId(WtlsPrimitive inPrimitive) {
    int status;
    if (Traces.def.isEnabled(7)) {
      Traces.def.logDebug(new String("WTLS Thread: Assigning session ID from persistence server"));
    }
    try {

      // The last argument is the configured WTLS session id storage timeout plus 3; a timeout of
      // 600 becomes 603.
      inPrimitive.setSessionId(fc.getKey(DB_WTLS_ID, 8, null, StackHandler.getWtlsSessionIdStorageTimeout() + 3));

      inPrimitive.setSessionIdHere(true);
      status = WtlsPrimitive.GW_ACCEPT_SES;
    } catch (FastCacheException e) {
      Traces.def.logNotice("Wtls handler: Unable to assign session ID.", e);
      // getKey throws before setSessionId runs, so the primitive keeps the id it had and the
      // session is rejected.
      status = WtlsPrimitive.GW_REJECT_SES;
    }
    return status;
  }

  private int getMasterSecret(WtlsPrimitive inPrimitive) {
    int status;
    try {

      if (Traces.def.isEnabled(7)) {
        Traces.def.logDebug(new String("Wtls handler: Retrieving existing entry from persistence server"));
      }

      byte[] b = fc.get(DB_WTLS_ID, inPrimitive.getSessionId());

      // A null result means no entry exists for that id. It gives REJECT, the same as a cache
      // failure, so processConnection then assigns a new id.
      if (b == null) {
        Traces.def.logNotice("Wtls thread: No master secret found in dbase for session id=" + inPrimitive.getSessionId());
        status = WtlsPrimitive.GW_REJECT_SES;
      } else {
        inPrimitive.setMasterSecret(b);
        status = WtlsPrimitive.GW_RESUME_SES;
      }

    } catch (FastCacheException e) {
      Traces.def.logNotice("Wtls handler: Unable to retrieve master secret", e);
      status = WtlsPrimitive.GW_REJECT_SES;
    }
    return status;
  }

  public boolean sendMessage(Primitive wtlsPrim) {
    // Sending wtls primitives to the stack is not supported
    return false;
  }

  public void destroy() {
  }

  private ByteBuffer buf;

  private DataOutputStream dos;

  private static final int DB_WTLS_ID = 0x15;

  private FastCache fc;

  private MuxConnection cnx;

}
