/*
 * Decodes S-unit method invoke indications that arrive on a mux connection and passes each one to
 * the agent's thread pool as a WslThread bound to the stack handler. Outgoing primitives are
 * encoded into one reused buffer and sent as WSL-flagged mux data.
 */
package com.caltarex.wspagent.mux;

import alcatel.tess.hometop.gateways.utils.ByteBuffer;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.mux.MuxConnection;
import com.caltarex.mux.MuxHeaderV3;
import com.caltarex.mux.util.MuxUtils;
import com.caltarex.wspagent.common.Primitive;
import com.caltarex.wspagent.main.Agent;
import com.caltarex.wspagent.wsl.SUnitMethodInvoke;
import com.caltarex.wspagent.wsl.WslPrimitive;
import com.caltarex.wspagent.wsl.WslThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WslHandler {

  public WslHandler(MuxConnection cnx, StackHandler stackHandler) {
    this.cnx = cnx;
    this.stackHandler = stackHandler;
    this.buf = new ByteBuffer();
    this.dos = new DataOutputStream(buf.getOutputStream());
    this.hdr = new MuxHeaderV3();
  }

  /**
   * Any failure, errors included, is logged and swallowed, so the caller never sees it.
   */
  public void handleMessage(MuxHeaderV3 hdr, DataInputStream dis, int len) throws IOException {
    try {
      int cnxID = hdr.getChannelId();
      SUnitMethodInvoke suMeth = new SUnitMethodInvoke(WslPrimitive.S_UNIT_METHOD_INVOKE_IND);
      suMeth.decode(dis, len);
      
      if (Traces.def.isEnabled(7)) {
        Traces.def.logDebug(suMeth.toString());
      }
      Agent.instance().getThreadPool().start(new WslThread(suMeth, stackHandler));
    } catch (Throwable t) {
      Traces.def.logNotice("WslHandler: got unexpected exception while handle wsl primitive", t);
    }
  }
  
  public boolean sendMessage(Primitive wspPrim) {
	  try{
		  // buf, dos and hdr are shared by every send, so concurrent sends would mix their bytes
		  // without this lock; buf.init empties the buffer before encoding.
		  synchronized (this) {
        buf.init();
        wspPrim.encode(dos);
        // The session id is 0, and the channel id carries the primitive code.
        hdr.set(0, wspPrim.getCode(), MuxUtils.encodeMuxDataFlags(StackHandler.WSL_FLAG));
        cnx.sendMuxData(hdr, buf.toByteArray(false), 0, buf.size(), true);
      }
      return true;
    } catch (Throwable t) {
      Traces.def.logNotice("WspHandler: exception while sending primitive", t);
    }
    return false;
  }
 
  public void destroy() {
	  
  }
	
  private ByteBuffer buf;

  private DataOutputStream dos;

  private MuxHeaderV3 hdr;

  private MuxConnection cnx;

  private StackHandler stackHandler;

}
