/*
 * Turns WSP session primitives from one client connection into HTTP-side work, and tracks that
 * session in a shared user database so it can be kept alive, recovered or removed.
 * primitiveReceived runs on the caller's thread under the instance lock and dispatches each
 * primitive. Connect and disconnect handling is handed to the gateway thread pool and runs under
 * the same lock. A connect either starts a new session or restores one from the database, then
 * registers the context with the manager. cleanup later undoes this and clears ssap, and every
 * later primitive is then released unprocessed. Static counters shared by all contexts are updated
 * under the Context.class lock.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClient;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.tracer.Level;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.mgmt.bos.SysUser;
import com.caltarex.mgmt.bos.SysUserKey;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wspagent.common.HeaderCodePage;
import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.SsapAddress;
import com.caltarex.wspagent.common.SsapCapabilities;
import com.caltarex.wspagent.common.TransactionLog;
import com.caltarex.wspagent.common.WspUserContext;
import com.caltarex.wspagent.common.WspUserContextManager;
import com.caltarex.wspagent.main.Agent;
import com.caltarex.wspagent.main.MethodInvoke;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.WspConnectHandler;
import com.caltarex.wspcodec.HTTPBuilder;
import com.caltarex.wspcodec.WSPCodec;
import com.caltarex.wspcodec.WSPMessage;
import com.caltarex.wspcodec.WSPParser;
import com.caltarex.wspcodec.WSPUtils;

import java.util.ArrayList;
import java.util.Enumeration;

public class Context implements WspUserContext, Constants {

  Context(Ssap ssap) {
    this.ssap = ssap;
  }

  /**
   * Every branch gives the primitive back to WspPrimitiveFactory exactly once, either here or in
   * the method it hands the primitive to. Connect is processed on a pool thread, and
   * processConnection takes the same instance lock, so it starts only after this call returns.
   */
  public final synchronized void primitiveReceived(final WspUserContextManager mngr, final WspPrimitive prim) {
    TracerManager.setContext(clid);

    // Keep session alive
    if (this.userKey != null) {
      try {
        this.userKey.keepAlive(maxAgeSc);
      } catch (Exception e) {
        // failed to update timestamp -> keep session.
        Traces.def.logNotice("Can not keep alive user " + getUserDesc(), e);
      }
    }

    // Check if primitive processing must be aborted
    if (ssap == null) {
      WspPrimitiveFactory.release(prim);
      return;
    }

    switch (prim.getCode()) {
      case WspPrimitive.S_CONNECT_IND: {
        try {
          GWUtils.getThreadPool().start(new Runnable() {
            public void run() {
              processConnection(mngr, prim);
            }
          });
        } catch (InterruptedException e) {
          if (Traces.def.isEnabled(7))
            Traces.def.logDebug("Got Interrupted exception while processing s_connect", e);
        }
      }
        break;

      case WspPrimitive.S_DISCONNECT_IND: {
        try {
          // A reason of 256 is passed through unchanged and any other reason becomes -1, so
          // cleanup sends no S_DISCONNECT_REQ back for a disconnect the client started.
          processDisconnect(mngr, true, (((SDisconnect) prim).getReason() == 256
              ? 256
              : -1));
        } finally {
          WspPrimitiveFactory.release(prim);
        }
      }
        break;

      case WspPrimitive.S_SUSPEND_IND: {
        delUser();
        WspPrimitiveFactory.release(prim);
      }
        break;

      case WspPrimitive.S_RESUME_IND: {
        try {
          // The client's bearer address may have changed while suspended, so the HTTP session's
          // remote host and address are reset before the database record is rebuilt by addUser.
          HttpSessionFacade sess = (HttpSessionFacade) this.httpClient.getSession();
          String ip = ssap.getClientAddress().getBearerAddress();
          sess.setRemoteHost(ip);
          sess.setRemoteAddr(ip);
          SResume sresume = (SResume) WspPrimitiveFactory.getInstance(WspPrimitive.S_RESUME_RES, ssap);
          ssap.getStackHandler().sendWspMessage(sresume); // fake a resume +
          // add the user in the
          // DB
          addUser();
        } finally {
          WspPrimitiveFactory.release(prim);
        }
      }
        break;

      case WspPrimitive.S_METHOD_INVOKE_IND: {
        // will release the primitive when done
        processMethod(prim);
      }
        break;

      case WspPrimitive.S_METHOD_RESULT_CNF: { // this is an ACK !
        // Completes the transaction that sendWspMessage stored before sending the result.
        TransactionLog.done(((SMethodResult) prim).getTransactionId());
        WspPrimitiveFactory.release(prim);
      }
        break;

      case WspPrimitive.S_METHOD_ABORT_IND: {
        // will release the primitive when done
        processAbort(prim);
      }
        break;

      default: {
        Traces.def.logNotice(toString() + ": Received Unknown or unsupported primitive: " + prim.getCode());
        WspPrimitiveFactory.release(prim);
      }
    }
  }

  /**
   * Copies status, content type, headers and body from the encoded message into an
   * S_METHOD_RESULT_REQ, using each Bytes' length so only the filled part of each buffer is read.
   * The transaction is stored before sending, so a later S_METHOD_RESULT_CNF can close it. If the
   * stack refuses the send, it is closed at once with status 500 and the client-no-confirmation
   * code.
   */
  public void sendWspMessage(WSPMessage msg, int handle, String metareceiver, HttpRequest request, String reversedUrl) {
    SMethodResult result = (SMethodResult) WspPrimitiveFactory.getInstance(WspPrimitive.S_METHOD_RESULT_REQ, ssap);
    result.setStatus(msg.getWspStatus());
    result.setTransactionId(handle);
    Bytes contentType = msg.getContentType();
    result.setContentType(contentType.getBytes());
    result.setContentTypeLength(contentType.getLength());
    Bytes headers = msg.getHeaders();
    result.setHeaders(headers.getBytes());
    result.setHeadersLength(headers.getLength());
    Bytes body = msg.getBody();
    result.setBody(body.getBytes());
    result.setBodyLength(body.getLength());
    TransactionLog.store(handle, ssap.getConnId(), msg, metareceiver, request, "wsp", reversedUrl);
    if (!(ssap.getStackHandler().sendWspMessage(result)))
      TransactionLog.done(handle, WSPUtils.getStatusCode(500),
          TransactionLog.LOG_STATUS_CODE_CLIENT_NO_CFN);

    // update number of processed methods so far..
    synchronized (Context.class) {
      numMethods++;
    }
  }

  public Ssap getSsap() {
    return ssap;
  }

  /**
   * Secure only when the server port equals one of the two secure session port constants.
   */
  public boolean isSecure() {
    return ((ssap.getServerAddress().getPortNumber() == SsapAddress.PORT_SECURECLNSSESSION) || (ssap.getServerAddress().getPortNumber() == SsapAddress.PORT_SECURESESSION));
  }

  /**
   * Falls back to 0x20000 when the capabilities cannot be read, for example after cleanup has
   * cleared ssap.
   */
  public int getClientSduSize() {
    try {
      return ssap.getCapabilities().getClientSDUSize();
    } catch (Exception e) {
      return 0x20000;
    }
  }

  public int getServerSduSize() {
    return ssap.getCapabilities().getServerSDUSize();
  }

  public String getClientIp() {
    return ((this.ssap != null) ? this.ssap.getClientAddress().getBearerAddress() : "");
  }

  public Headers getDefaultHeaders() {
    return this.hdrsDefault;
  }

  public HttpClient getHttpClient() {
    return (this.httpClient);
  }

  public String getClientId() {
    return (this.clid);
  }

  public int getEncodingVersion() {
    return encodingVersion;
  }

  /**
   * Returns 0 instead of throwing once ssap has been cleared.
   */
  public int getSessionId() {
    try {
      return ssap.getConnId();
    } catch (Throwable t) {
      return 0;
    }
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("Context (ip=");
    try {
      // Each part is guarded, so the method still gives a partial string after ssap is recycled
      // and cleared.
      buf.append(ssap.getClientAddress().getBearerAddress() + ':' + ssap.getClientAddress().getPortNumber());
    } catch (Throwable t) {
    }
    buf.append(", clid=");
    buf.append(getClientId());
    buf.append(", sessionId=");
    try {
      buf.append(ssap.getConnId());
    } catch (Throwable t) {
    }
    buf.append(", StackHandler=");
    try {
      buf.append(ssap.getStackHandler().getInstanceName());
    } catch (Throwable t) {
    }
    buf.append(")");
    return buf.toString();
  }

  /**
   * Static, so the new age applies to keepAlive and store calls made by every context from then
   * on.
   */
  static void setMaxInactivity(int maxAge) {
    maxAgeSc = maxAge;
  }

  /**
   * A client SDU size of zero or less is read as a resumed session whose state must come from the
   * database; otherwise a new session is built from the connect headers. Any failure logs the raw
   * client headers and runs cleanup with EW_CONNECT_ERROR.
   */
  private synchronized void processConnection(final WspUserContextManager mngr, final WspPrimitive prim) {
    // Runs on a pool thread, so any tracer context left on that thread is cleared before this
    // client's id is known.
    TracerManager.removeContext();
    // Captured before the recovery branch replaces the connection id with the stored one, because
    // the stack still knows the session by this id.
    int transitionSessionId = ssap.getConnId();
    String ip = ssap.getClientAddress().getBearerAddress();
    try {
      boolean isNewSession = true;

      if (this.ssap.getCapabilities().getClientSDUSize() <= 0) {
        String sap;
        {
          StringBuffer buf = new StringBuffer();
          // Builds the "clientPort/serverPort" key used with the bearer address to find the stored
          // user, e.g. ports 2948 and 9201 give "2948/9201".
          buf.append(this.ssap.getClientAddress().getPortNumber());
          buf.append('/');
          buf.append(this.ssap.getServerAddress().getPortNumber());
          sap = buf.toString();
        }
        SysUser user = SysUser.getUserByIp(this.ssap.getClientAddress().getBearerAddress(), sap);
        // With no stored state the session cannot be restored, so the client is disconnected and
        // nothing is registered.
        if (null == user) {
          Traces.def.logNotice("Failed to recover connection from " + this.ssap.getClientAddress().getBearerAddress()
              + ':' + this.ssap.getClientAddress().getPortNumber() + ". StackHandler: "
              + this.ssap.getStackHandler().getInstanceName() + " (context state not found in database)");
          SDisconnect sdisc = (SDisconnect) WspPrimitiveFactory.getInstance(WspPrimitive.S_DISCONNECT_REQ, ssap);
          sdisc.setReason(Ssap.EW_CONNECT_ERROR);
          sdisc.setSsap(this.ssap);
          this.ssap.getStackHandler().sendWspMessage(sdisc);
          return;
        }
        // found user
        this.userKey = user.getKey();
        this.userKey.keepAlive(maxAgeSc);
        WapUser.WapUserInterface wapUser = (WapUser.WapUserInterface) user.getUserInterface();
        this.clid = user.getClid();
        TracerManager.setContext(this.clid);
        Traces.def.logNotice("Recovered old context from StackHandler " + this.ssap.getStackHandler().getInstanceName()
            + " for session " + new String(this.getUserDesc()) + "\n" + user.toString());
        isNewSession = false;

        // http session
        this.httpClient = GWUtils.makeHttpClient(ip, wapUser.getId());
        HttpSessionFacade sess = (HttpSessionFacade) this.httpClient.getSession();
        // Restores the HTTP session state saved for this user, then ties it to the recovered
        // client id.
        sess.deserialize();
        sess.setRemoteId(this.clid);

        this.hdrsDefault = wapUser.getDefHeaders();
        // reset capabilities
        SsapCapabilities capabilities = ssap.getCapabilities();
        // The stored capabilities replace the unusable ones that arrived with this connect.
        capabilities.setServerSDUSize(wapUser.getServerSduSize());
        capabilities.setClientSDUSize(wapUser.getClientSduSize());
        capabilities.setConfirmedPush(wapUser.getConfirmedPush());
        capabilities.setPush(wapUser.getPush());
        capabilities.setSessionResume(wapUser.getSessionResume());
        capabilities.setAcknowledgement(wapUser.getAcknowledgmentHeaders());
        capabilities.setMethodTransactions(wapUser.getMethodTransactions());
        capabilities.setPushTransactions(wapUser.getPushTransactions());
        ssap.setConnId(wapUser.getId());
        addUser();
      } else {
        this.httpClient = GWUtils.makeHttpClient(ip, ssap.getConnId());
        parseDefaultHeaders();
        // Agent.resolveClid may return null; clid and apn then stay null, which logConnect prints
        // as empty fields.
        HttpSessionFacade sess = (HttpSessionFacade) Agent.resolveClid(this.httpClient, this.hdrsDefault);
        String apn = null;
        if (null != sess) {
          this.clid = sess.getRemoteId();
          // apn is "" when no APN header name is configured, or the session attribute under that
          // name when one is.
          apn = ((GWUtils.getApnHeaderName() != null) ? (String) sess.getAttribute(GWUtils.getApnHeaderName(), false)
              : "");
        }
        TracerManager.setContext(this.clid);
        updateCapabilities();
        // session handler callback
        handleSConnect();
        // new session used for notifications
        addUser();
        if (Traces.connect.isEnabled(5))
          logConnect("0101", 5, this.clid, apn, ssap.getClientAddress().getFullAddress(), ssap.getConnId(),
              Agent.getApplInstance(), "wapstack:" + ssap.getStackHandler().getInstanceName());
      }

      mngr.registerContext(this, ssap.getConnId());

      SConnect sconnect = (SConnect) WspPrimitiveFactory.getInstance(WspPrimitive.S_CONNECT_RES, ssap);

      if (isNewSession) {
        ssap.getStackHandler().sendWspMessage(sconnect);
      } else {
        // For a recovered session the response carries the stored id as the original session id
        // and is sent under the transitional id the stack still uses.
        sconnect.setOriginalSessionId(ssap.getConnId());
        ssap.getStackHandler().sendWspMessage(sconnect, transitionSessionId);
      }
      synchronized (Context.class) {
        sessionEstablishments++;
      }
    } catch (Throwable e) {
      String m = toString() + ": Got exception while processing connection request";

      if (this.ssap.getClientHeadersLength() > 0) {
        m += Utils.dumpByteArray(" (wap request=", this.ssap.getClientHeaders(), this.ssap.getClientHeadersLength());
        m += ')';
      }
      Traces.def.logNotice(m, e);
      cleanup(mngr, true, Ssap.EW_CONNECT_ERROR);
    } finally {
      // release the primitive
      WspPrimitiveFactory.release(prim);
      TracerManager.removeContext();
    }
  }

  /**
   * cleanup runs on a pool thread, so the caller does not wait for the database and HTTP client
   * teardown.
   */
  public void processDisconnect(final WspUserContextManager mngr, final boolean removeState, final int discErr) {
    try {
      GWUtils.getThreadPool().start(new Runnable() {
        public void run() {
          cleanup(mngr, removeState, discErr);
        }
      });
    } catch (InterruptedException e) {
    }
  }

  /**
   * Parses the WAP connect headers into an HTTP request and copies every header into hdrsDefault.
   * The copy runs in finally, so headers parsed before a failure are still kept. The codec and
   * request are always released.
   */
  private void parseDefaultHeaders() throws Exception {
    this.hdrsDefault = new Headers();
    WSPCodec codec = null;
    HttpRequest request = null;
    HTTPBuilder builder = null;
    try {
      codec = Agent.acquireCodec();
      request = this.httpClient.makeHttpRequest(0);
      builder = codec.getHTTPBuilder();
      WSPParser parser = codec.getWSPParser();
      builder.reset(request);
      parser.parseHeaders(builder, this.ssap.getClientHeaders(), this.ssap.getClientHeadersLength(), false);
    } catch (Throwable t) {
      logParseError(t);
      return;
    } finally {
      try {
        if (builder != null && builder.getResult() != null) {
          request = builder.getResult();
          Enumeration<?> hdrsName = request.getHeaders().getHeaderNames();
          while (hdrsName.hasMoreElements()) {
            String name = (String) hdrsName.nextElement();
            String value = request.getHeaders().getHeader(name);
            this.hdrsDefault.addHeader(name, value);
          }
          this.encodingVersion = builder.getEncodingVersion();
          // A builder result of -1 means no version was found, and the version stays 1.
          if (-1 == this.encodingVersion) {
            this.encodingVersion = 1; // default
          }
        }
      } catch (Throwable t) {
        logParseError(t);
      }
      Agent.releaseCodec(codec);
      this.httpClient.releaseHttpRequest(request);
    }
  }

  private void logParseError(Throwable t) {
    String m = toString() + ": Got exception while processing connection request headers";
    if (this.ssap.getClientHeadersLength() > 0) {
      m += Utils.dumpByteArray(" (connection headers=", this.ssap.getClientHeaders(), this.ssap.getClientHeadersLength());
      m += ')';
    }
    Traces.def.logNotice(m, t);
  }

  /**
   * The invoke is acknowledged with S_METHOD_INVOKE_RES before any work starts. With emulation on,
   * a fixed result is sent instead of running the request. Otherwise the request goes to a
   * MethodInvoke for this transaction id.
   */
  private void processMethod(WspPrimitive prim) {
    HttpRequest req = null;
    // process the request, and send the WSPResponse :)
    SMethodInvoke invoke = (SMethodInvoke) prim;
    MethodInvoke execution = null;
    try {
      SMethodInvoke ack = (SMethodInvoke) WspPrimitiveFactory.getInstance(WspPrimitive.S_METHOD_INVOKE_RES, ssap);
      ack.setTransactionId(invoke.getTransactionId());
      ssap.getStackHandler().sendWspMessage(ack);

      if (Agent.isEmulationOn()) {
        // dummy response for emulation
        SMethodResult result = generateFakeMethodResponse(prim);
        if (null != result) {
          ssap.getStackHandler().sendWspMessage(result);
          // update number of processed methods so far..
          synchronized (Context.class) {
            numMethods++;
          }
        }
        return;
      }

      // process the request
      execution = MethodInvoke.get(this, invoke.getTransactionId());
      if (invoke.getMethod() == null) {
        // non-extended method
        execution.execute(null, invoke.getUri(), invoke.getHeaders(), invoke.getHeadersLength(), invoke.getBody(),
            invoke.getBodyLength());
      } else {
        execution.execute(invoke.getMethod().getName(), invoke.getUri(), invoke.getHeaders(), invoke.getHeadersLength(),
            invoke.getBody(), invoke.getBodyLength());
      }
    } finally {
      // WSP agent callback will process the invoke message and send the result !
      // we can release the primitive
      WspPrimitiveFactory.release(prim);
    }
  }

  private void processAbort(WspPrimitive prim) {
    int transactionId = ((SMethodAbort) prim).getTransactionId();
    try {
      // clid may be null here for a session whose client id was never resolved.
      String reason = "Context (id=" + ssap.getConnId() + ", clid=" + this.clid + "): Aborting transaction "
          + transactionId;
      Traces.def.logNotice(reason);
      this.httpClient.abort(transactionId);
      // -1 stays as the status when the abort reason cannot be read.
      int reqStatus = -1;
      try {
        reqStatus = ((SMethodAbort) prim).getReason();
      } catch (Exception e) {
      }
      TransactionLog.done(transactionId, -1, reqStatus);
    } finally {
      // we can release the primitive
      WspPrimitiveFactory.release(prim);
    }
  }

  /**
   * Tears down one session in this order: close the HTTP client, abort pending transactions,
   * deregister from the manager, optionally notify the client, drop the database record, log, then
   * recycle ssap. A null ssap means this already ran, so repeated disconnects do nothing.
   */
  private synchronized void cleanup(WspUserContextManager mngr, boolean removeState, int discErr) {
    int sessId = -1;
    String clientId = null;
    try {
      TracerManager.setContext(this.clid);
      if (null == this.ssap) {
        if (Traces.def.isEnabled(7))
          Traces.def.logDebug("processDisconnect: session already disconnected");
        return;
      } else {
        if (Traces.def.isEnabled(7))
          Traces.def.logDebug(toString() + ": Disconnecting");
      }
      String apn;
      HttpSessionFacade sess = (HttpSessionFacade) this.httpClient.getSession();
      // The APN attribute is read while the HTTP session is still open, before closeHttpClient
      // runs.
      apn = ((GWUtils.getApnHeaderName() != null) ? (String) sess.getAttribute(GWUtils.getApnHeaderName(), false) : "");
      GWUtils.closeHttpClient(this.httpClient, removeState);

      TransactionLog.abort(ssap.getConnId());
      mngr.deregisterContext(ssap.getConnId());
      // Only a real error code is sent back. -1 means no reply, and 256 is the value
      // primitiveReceived keeps from the client's own disconnect. For example, EW_CONNECT_ERROR
      // from a failed connect produces an S_DISCONNECT_REQ.
      if (discErr != -1 && discErr != 256) {
        SDisconnect sdisconnect = (SDisconnect) WspPrimitiveFactory.getInstance(WspPrimitive.S_DISCONNECT_REQ, ssap);
        sdisconnect.setReason(discErr);
        ssap.getStackHandler().sendWspMessage(sdisconnect);
      }

      // With removeState false the database record is kept, so the session can still be found by
      // getUserByIp on a later connect.
      if (null != this.userKey && removeState) {
        if (Traces.def.isEnabled(7))
          Traces.def.logDebug(toString() + ": Unregistering session from database");
        delUser();
      }

      if (Traces.connect.isEnabled(5))
        logConnect(((discErr == 256) ? "0111" : "0110"), 5, this.clid, apn,
            this.ssap.getClientAddress().getFullAddress(), this.ssap.getConnId(), Agent.getApplInstance(), "wapstack:"
                + this.ssap.getStackHandler().getInstanceName());
      // Clears any interrupt status on this pool thread before it is reused.
      Thread.interrupted();
      if (this.ssap != null) {
        this.ssap.recycle();
        // Clearing ssap marks the context as finished for primitiveReceived, getClientIp,
        // getSessionId and the next cleanup call.
        this.ssap = null;
      }
    } catch (Throwable t) {
      String m = "Got exception while disconnecting session";

      if (sessId != -1)
        m += " (id=" + sessId + ")";

      if (clientId != null)
        m += " (clid=" + clientId + ")";

      Traces.def.logNotice(m, t);
    } finally {
      // The removal count is raised even when teardown fails or the session was already gone.
      synchronized (Context.class) {
        sessionRemovals++;
      }
    }
  }

  /**
   * Caps method transactions at the configured maximum when it is positive. For example, a limit
   * of 4 with 10 offered gives 4, and a limit of 0 leaves 10. Extended methods are dropped. Header
   * code pages are reduced to the default page 1, plus page 16 only if the client offered it.
   */
  private void updateCapabilities() {
    SsapCapabilities capabilities = this.ssap.getCapabilities();
    int maxConc = Agent.getMaxConcurrentTransactions();
    if (maxConc > 0) {
      if (Traces.def.isEnabled(7))
        Traces.def.logDebug(toString() + ": Setting maxConcurrentTransactions to " + maxConc);
      capabilities.setMethodTransactions(Math.min(maxConc, capabilities.getMethodTransactions()));
    }
    capabilities.flushExtendedMethods();
    boolean hasup = false;
    ArrayList<HeaderCodePage> hcps = capabilities.getHeaderCodePages();
    for (int i = 0; (hcps != null) && (i < hcps.size()); i++) {
      HeaderCodePage hcp = hcps.get(i);
      if (hcp.getCode() == 16) {
        hasup = true;
        break;
      }
    }
    capabilities.flushHeaderCodePages();
    // Adds to the list reference taken before the flush.
    hcps.add(new HeaderCodePage(1, "defcodepage"));
    if (hasup == true) {
      hcps.add(new HeaderCodePage(16, "x-up-1"));
    }
  }

  /**
   * Writes one database record describing this session under the bearer address and
   * "clientPort/serverPort" key, with maxAgeSc as its lifetime. Any older record is removed first.
   * If storing fails, userKey stays null because delUser has already cleared it.
   */
  private void addUser() {
    String ip = this.ssap.getClientAddress().getBearerAddress();
    int sessionId = this.ssap.getConnId();
    SsapCapabilities cap = this.ssap.getCapabilities();
    // Confirmed push is recorded only when it is enabled and push transactions are not 0. For
    // example, enabled with 0 push transactions stores false.
    boolean confirmedpush = (cap.isConfirmedPushEnabled() && (cap.getPushTransactions() != 0));
    delUser();
    try {
      WapUser user = new WapUser(this.clid, ip, this.isSecure(), sessionId, cap.isPushEnabled(), confirmedpush,
          this.ssap.getStackHandler().getInstanceName(), this.hdrsDefault,
          this.ssap.getCapabilities().getServerSDUSize(), this.ssap.getCapabilities().getClientSDUSize(),
          this.ssap.getCapabilities().isSessionResumeEnabled(), this.ssap.getCapabilities().isAcknowledgementEnabled(),
          this.ssap.getCapabilities().getMethodTransactions(), this.ssap.getCapabilities().getPushTransactions());
      String sap;
      {
        StringBuffer buf = new StringBuffer();
        buf.append(this.ssap.getClientAddress().getPortNumber());
        buf.append('/');
        buf.append(this.ssap.getServerAddress().getPortNumber());
        sap = buf.toString();
      }
      this.userKey = user.store(sap, maxAgeSc);
    } catch (Exception e) {
      Traces.def.logNotice("Could not add user in database", e);
    }
  }

  /**
   * Removes the session's database record. With no key held, it looks the record up by address and
   * port pair instead. userKey is always null afterwards, even when removal fails.
   */
  private void delUser() {
    try {
      if (null == this.userKey) {
        String sap;
        {
          StringBuffer buf = new StringBuffer();
          buf.append(this.ssap.getClientAddress().getPortNumber());
          buf.append('/');
          buf.append(this.ssap.getServerAddress().getPortNumber());
          sap = buf.toString();
        }
        SysUser userFromSysSessionBO = SysUser
            .getUserByIp(this.ssap.getClientAddress().getBearerAddress(), sap);
        if (null != userFromSysSessionBO) {
          SysUser.remove(userFromSysSessionBO.getKey());
        }
        return;
      }
      SysUser.remove(this.userKey);
      if (Traces.def.isEnabled(7))
        Traces.def.logDebug("Deleted user " + getUserDesc());
    } catch (Exception e) {
      Traces.def.logNotice("Failed to remove user " + getUserDesc());
    } finally {
      this.userKey = null;
    }
  }

  /**
   * Gives "bearerAddress/port", with "/clid" appended when a client id is known.
   */
  private String getUserDesc() {
    StringBuffer buf = new StringBuffer(this.ssap.getClientAddress().getBearerAddress());
    buf.append("/");
    buf.append(this.ssap.getClientAddress().getPortNumber());
    if (this.clid != null) {
      buf.append("/");
      buf.append(this.clid);
    }
    return buf.toString();
  }
  /**
   * Fixed buffers that generateFakeMethodResponse reuses for every emulated response. The body is
   * 2000 zero bytes.
   */
  byte[] fakeBody = new byte[2000]; // if the net client wants to emulate the
  // app server
  byte[] fakeContentType = new byte[] { (byte) 0x01, (byte) 0x02 };
  byte[] fakeHeaders = new byte[] { (byte) 0x05, (byte) 0x06, (byte) 0x07 };

  /**
   * Used only in emulation mode; it answers the invoke's transaction id with success and the fixed
   * buffers.
   */
  private SMethodResult generateFakeMethodResponse(WspPrimitive prim) {
    SMethodResult result = (SMethodResult) WspPrimitiveFactory.getInstance(WspPrimitive.S_METHOD_RESULT_REQ, ssap);
    result.setStatus(Ssap.EH_SUCCESS);
    result.setTransactionId(((SMethodInvoke) prim).getTransactionId());
    result.setContentType(fakeContentType);
    result.setContentTypeLength(fakeContentType.length);
    result.setHeaders(fakeHeaders);
    result.setHeadersLength(fakeHeaders.length);
    result.setBody(fakeBody);
    result.setBodyLength(fakeBody.length);
    return result;
  }

  /**
   * The old format ignores evt, clid, apn, ips, sess, agent and msg and reads everything from
   * ssap. The new format writes tab-separated key=value fields, printing null values as empty.
   */
  private void logConnect(String evt, int level, String clid, String apn, String ips, int sess, String agent,
      String msg) {
    if (Agent.oldLogFormat()) {
      final StringBuffer buf = new StringBuffer();
      buf.append("Context (id=");
      buf.append(ssap.getConnId());
      buf.append(", StackHandler=" + ssap.getStackHandler().getInstanceName());
      buf.append("): Accepting incoming connection from ");
      buf.append(ssap.getClientAddress().getFullAddress());
      buf.append(" to ");
      buf.append(ssap.getServerAddress().getFullAddress());
      Traces.connect.log(level, buf.toString());
    } else {
      // new connection tracer
      StringBuffer buf = new StringBuffer();
      buf.append("evt=").append(evt).append("\t");
      buf.append("apn=").append(apn != null ? apn : "").append("\t");
      // level is used as an index into Level.levelStr, and callers here pass 5.
      buf.append("lvl=").append(Level.levelStr[level]).append("\t");
      buf.append("ips=").append(ips != null ? ips : "").append("\t");
      buf.append("cli=").append(clid != null ? clid : "").append("\t");
      buf.append("sid=").append(sess).append("\t");
      com.caltarex.wspagent.utils.Utils.getGMT(buf.append("tgm=")).append("\t");
      buf.append("agt=").append(agent != null ? agent : "").append("\t");
      buf.append("msg=").append(msg);
      Traces.connect.log(level, buf.toString());
    }
  }

  /**
   * Does nothing when no handler is installed. The handler is shared by all contexts, and locking
   * on it makes calls from different sessions run one at a time.
   */
  private void handleSConnect() {
    if (connectHandler == null)
      return;
    if (Traces.def.isEnabled(7))
      Traces.def.logDebug("Using connect handler " + connectHandler);
    synchronized (connectHandler) {
      connectHandler.handleConnect(new WspConnectEventImpl(ssap, hdrsDefault));
    }
  }

  /**
   * Static and public, so one handler set from outside serves every context's new sessions.
   */
  public static WspConnectHandler connectHandler = null;
  private Ssap ssap;
  private Headers hdrsDefault;
  private HttpClient httpClient;
  /**
   * Key of this session's database record; null when none is stored or after delUser.
   */
  private SysUserKey userKey;
  private String clid;
  private int encodingVersion = 1;
  /**
   * Counters shared by all contexts, changed only while holding the Context.class lock.
   */
  static int numMethods = 0;
  static int sessionEstablishments = 0;
  static int sessionRemovals = 0;
  /**
   * Session lifetime passed to keepAlive and store, 600 unless setMaxInactivity changes it.
   */
  private static int maxAgeSc = 600;
  private static final FastCache lib = Agent.instance().getReporter().getDbHandle();
}
