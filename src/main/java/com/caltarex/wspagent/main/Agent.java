/*
 * Runs the WAP proxy agent as a monitorable server and holds the settings and shared objects the
 * rest of the agent reads through static accessors. main builds the server parameters and starts
 * the server. init then sets up, in order, logging, the thread pool, the HTTP client, licensing,
 * the context manager, the HTTP and DNS client classes and the proxylet engine. It then applies
 * the wspagent settings through propertyChanged, registers for later changes and creates the
 * request and response handlers. At runtime, applUpdated attaches or detaches WAP and HTTP stacks,
 * and applCommand and handleEvent can kill contexts or shut the agent down. The static accessors
 * that use the singleton `instance` only work after the constructor has run.
 */
package com.caltarex.wspagent.main;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.concurrent.ThreadPool;
import alcatel.tess.hometop.gateways.mgmt.client.MonitorableServer;
import alcatel.tess.hometop.gateways.mgmt.client.MonitorableServerParams;
import alcatel.tess.hometop.gateways.proxylet.engine.http.HttpProxyletContainer;
import alcatel.tess.hometop.gateways.proxylet.engine.mgmt.ContextMonitor;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClient;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClientFacade;
import alcatel.tess.hometop.gateways.proxylet.service.dns.DNSManager;
import alcatel.tess.hometop.gateways.proxylets.clid.ClidResolverProxylet;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.ConfigListener;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.licensemgr.interfaces.LicenseMgr;
import com.caltarex.licensemgr.interfaces.LicenseMgrEvent;
import com.caltarex.licensemgr.interfaces.LicenseMgrListener;
import com.caltarex.licensemgr.kernel.LicenseMgrImpl;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpSession;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.mux.StackHandler;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.NxWbxmlDecompiler;
import com.caltarex.wspagent.utils.WbxmlDecompiler;
import com.caltarex.wspagent.utils.WmlCompiler;
import com.caltarex.wspagent.utils.WmlScriptCompiler;
import com.caltarex.wspagent.utils.WspConnectHandler;
import com.caltarex.wspagent.wsl.WslThread;
import com.caltarex.wspagent.wsp.Context;
import com.caltarex.wspagent.wsp.ContextManager;
import com.caltarex.wspagent.wtls.WtlsPrimitive;
import com.caltarex.wspcodec.WSPCodec;
import com.caltarex.wspcodec.WSPCodecPool;

import java.io.UnsupportedEncodingException;

/**
 * Wap Proxy Agent : MAIN CLASS (entry point) : contains the global variables
 * and wsp parameters should be : initialized at startup from config file
 * modified during runtime from config file
 */
public class Agent extends MonitorableServer implements ConfigListener, Constants, LicenseMgrListener {

  private static final int VERSION                          = 196608;                // 3.0.0

  /**
   * Any Throwable thrown while building or starting the server is printed and ends the process
   * with exit status 1.
   */
  public static void main(String[] args) {
    try {
      MonitorableServerParams params = new MonitorableServerParams();
      params.setVersion(VERSION);
      params.setArgs(args);
      params.setAddressNotifNeeded(true, true);
      new Agent(params).start();
    }
    catch (Throwable t) {
      System.out.println("Agent exiting ...");
      t.printStackTrace();
      System.exit(1);
    }
  }

  public Agent(MonitorableServerParams params) throws Exception {
    super(params);
    // Every static accessor that goes through `instance` (alarm, getHostName, getCtxMngr and the
    // others) throws NullPointerException until this assignment has run.
    instance = this;
  }

  
  /**
   * The order matters. ctxMngr must exist before propertyChanged runs, because the maxInactivity
   * setting calls ctxMngr.setMaxInactivity. The pxlet.0 keys must be in config before
   * GWUtils.initProxylets reads it.
   */
  public void init(Config config) throws ConfigException {
    // Initialize the logs
    GWUtils.initLogger(config, monParams.getApplInstance());
    // The "connect" and "access" tracers are set to write every record unfiltered and without the
    // usual header prefix.
    Tracer httpAccessTracer = TracerManager.getTracer("connect");
    httpAccessTracer.setFiltering(false);
    httpAccessTracer.insertHeader(false);
    Tracer httpBodyTracer = TracerManager.getTracer("access");
    httpBodyTracer.setFiltering(false);
    httpBodyTracer.insertHeader(false);

    Traces.def.logNotice("Wap agent initializing...");
    // Initialize the Thread Pool
    GWUtils.initThreadPool(config);
    GWUtils.initHttpClient(config);
    // License manager
    licMgr = new LicenseMgrImpl();

    // Instantiate context manager(and session handler)
    ctxMngr = new ContextManager();

    // Set the HTTP and DNS client implementations
    System
        .setProperty(
            "com.caltarex.proxylet.http.HttpClient.class",
            "alcatel.tess.hometop.gateways.proxylet.http.HttpClientFacade");
    // The two system properties name the HttpClient and DNS client implementation classes. They
    // are set before HttpClientFacade.init and DNSManager.init run.
    HttpClientFacade.init();
    System.setProperty("com.caltarex.proxylet.DNSClient.class",
        "alcatel.tess.hometop.gateways.proxylet.service.dns.DNSClient");
    DNSManager.init(config);

    // Init the HTTP Proxylet engine
    config.setProperty("pxlet.0.application.name", monParams.getApplName());
    // The application and database identity from the monitoring parameters is copied into pxlet.0
    // properties, so the proxylet engine started below sees the same values.
    config.setProperty("pxlet.0.application.id", String
        .valueOf(monParams.getApplId()));
    config.setProperty("pxlet.0.application.pid", String
        .valueOf(monParams.getApplPid()));
    config.setProperty("pxlet.0.application.host", monParams.getApplHost());
    config.setProperty("pxlet.0.application.instance", monParams
        .getApplInstance());
    config.setProperty("pxlet.0.db.host", monParams.getDbAddr());
    config.setProperty("pxlet.0.db.port", String.valueOf(monParams
        .getDbPort()));
    // ContextMonitor receives the same host, instance, pid and database address and port as the
    // pxlet.0 properties.
    ContextMonitor.init(monParams.getApplHost(), monParams.getApplInstance(),
        monParams.getApplPid(), monParams.getDbAddr(), monParams.getDbPort());
    GWUtils.initProxylets(config);

    // Set the local values
    String[] propNames =
        {
            CNF_MAXCONCURRENTTRANS, CNF_MAXINACTIVITY, CNF_REDIRECTWMLFILE,
            CNF_EMULATION, CNF_WMLCOMP_CLASSNAME, CNF_WMLSCOMP_CLASSNAME,
            CNF_WMLSCOMP_OPTIMIZE, CNF_WTLSTHREADS, CNF_WTLSHTTPHEADERNAME,
            CNF_WAPSTACKINSTNAME, CNF_HTTPSTACKINSTNAME, CNF_OLDLOGFORMAT,
            CNF_WSPCONNECTHANDLER, "system.softTcpKeepAliveInterval"};
    // Applies the initial value of every listed setting at once. Each name is handled in its own
    // try block, so one bad value raises an alarm while the rest still apply.
    // "system.softTcpKeepAliveInterval" does not fall under the wspagent.* pattern registered
    // below, so it is read here at startup.
    propertyChanged(config, propNames);
    // Register to dynamic configuration
    config.registerListener(this, "wspagent.*");

    // Create the Handlers (Request and Response)
    reqHandler = new RequestHandler();
    // getRequestHandler and getResponseHandler return null until init reaches these two
    // assignments.
    rspHandler = new ResponseHandler();

    Traces.def.logNotice("Wap agent initialized");
    // Until this flag is set, getStatInfo returns the all-zero array instead of querying ctxMngr.
    // The field is volatile, so the write is visible to other threads.
    initialized = true;
  }

  /**
   * Checks the license once with this agent as listener, then blocks the thread. Any Throwable,
   * including an interruption of the sleep, is logged and leads to stop().
   */
  public void run() {
    try {
      Traces.def.logNotice("Wsp agent started");
      // Check if the agent is licensed to start
      if (licMgr.haveLicenseFor(LIC_DOMAIN, LIC_SUBDOMAIN, this) == null) {
        Traces.def.logErr("Wsp agent not enabled by license: exiting");
        stop();
      }
      // The loop never ends by itself. Only a Throwable thrown from the sleep leaves it, through
      // the catch below.
      while (true) {
        Thread.sleep(Integer.MAX_VALUE);
      }
    }
    catch (Throwable t) {
      Traces.def.logErr("Got unexpected exception", t);
      stop();
    }
  }

  public void applUpdated(String addr, String applName, int state,
      String instance, String[] serviceHosts, int[] servicePorts, boolean applStarted) {
    // From the log messages, state 1 carries WAP stack notifications and state 257 carries HTTP
    // stack notifications. Every other state is ignored.
    if (state == 1) {
      // A null name list means "any" and every instance is accepted. Otherwise the instance must
      // equal one of the configured names exactly (case-sensitive). For example, with names
      // {"ws1","ws2"}, instance "ws3" is logged and skipped.
      if (wapStackInstanceNames != null) {
        boolean found = false;
        for (int i = 0; i < wapStackInstanceNames.length; i++)
          if (wapStackInstanceNames[i].equals(instance)) {
            found = true;
            break;
          }
        if (!found) {
          // agent does not manage this particular instance
          if (Traces.def.isEnabled(7))
            Traces.def.logDebug("Agent: ignoring wapstack \"" + instance
                + "\"");
          return;
        }
      }
      if (applStarted) {
        // A handler is created only if none is registered for the instance, so a repeated start
        // notification does not build a second one. The host and port come from the last element
        // of each array, so both arrays must be non-empty.
        if (StackHandler.getHandler(instance) == null)
          new StackHandler(instance, getApplInstance(), addr, serviceHosts[serviceHosts.length - 1], servicePorts[servicePorts.length - 1], getReporter().getDbHandle());
      } else {
        Traces.def.logNotice("Received notification of a wap stack shutdown: "
            + instance);
        // A shutdown notice for an instance that has no handler does nothing.
        StackHandler h = StackHandler.getHandler(instance);
        if (h != null)
          h.shutdown();
      }
    } else if (state == 257) {
      if (httpStackInstanceNames != null) {
        boolean found = false;
        for (int i = 0; i < httpStackInstanceNames.length; i++)
          if (httpStackInstanceNames[i].equals(instance)) {
            found = true;
            break;
          }
        if (!found) {
          // agent does not manage this particular instance
          if (Traces.def.isEnabled(7))
            Traces.def.logDebug("Agent: ignoring httpstack \""
                + instance + "\"");
          return;
        }
      }
      // Only start notifications matter for HTTP stacks: all hosts and ports are passed to
      // GWUtils.setProxyAddress. A stop notice is ignored.
      if (applStarted) {
        GWUtils.setProxyAddress(addr, serviceHosts, servicePorts);
      }
    }
  }

  /**
   * Contexts are shut down first, ending transactions with connected clients. Then the proxylet
   * container is destroyed with the current configuration. run and handleEvent call this on
   * license failure or on an unexpected exception.
   */
  public void stop() {
    // stop all current transactions with all connected clients
    ctxMngr.shutdown();
    GWUtils.getHttpProxyletContainer().destroy(getConfig());
  }

  /**
   * Command codes: 0 clears the logs, 1 flushes them to disk, 2 kills one user and 3 kills every
   * context. Any other code is ignored without a log entry.
   */
  public void applCommand(int cmd, int[] portIds, String[] usernames) {
    switch (cmd) {
      case 0:
        Traces.clear();
        Traces.def.logNotice("Agent: Clearing logs");
        break;
      case 1:
        Traces.def.logNotice("Agent: Flushing logs to disk");
        Traces.flush();
        break;
      case 2:
        // kill the transactions associated with a client, by id or by ip.
        if (portIds.length > 0) {
          Traces.def.logNotice("Agent: received KILL_USER command for id "
              + portIds[0]);
          ctxMngr.killUser(portIds[0], true);
        } else {
          Traces.def.logNotice("Agent: received KILL_USER command for ip "
              + usernames[1]);
          ctxMngr.killUser(usernames[1], true);
        }
        break;
      case 3:
        Traces.def.logNotice("Agent: received KILL_ALL_USER command");
        // Removes all contexts, passing a null first argument and EW_DISCONNECTED as the reason.
        ctxMngr.killAllContexts(null, true, Ssap.EW_DISCONNECTED);
        break;
    }
  }

  // stat infos: mgr mngtGW
  public int[] getStatInfo() {
    // Fills the shared eight-slot array in a fixed order: contexts, session establishments,
    // session removals, methods, WSL methods, WTLS sessions, current pool workers and queued jobs.
    // The same array object is returned on every call, so a later call overwrites what an earlier
    // caller received.
    if (!initialized)
      return statInfo;
    int i = 0;
    statInfo[i++] = ctxMngr.getContextCount();
    statInfo[i++] = ctxMngr.getSessionEstablishments();
    statInfo[i++] = ctxMngr.getSessionRemovals();
    statInfo[i++] = ctxMngr.getNumMethods();
    statInfo[i++] = WslThread.getNumMethods();
    statInfo[i++] = WtlsPrimitive.getSessionsCount();
    statInfo[i++] = getThreadPool().getCurrentWorkers();
    statInfo[i++] = getThreadPool().getJobsCount();
    return statInfo;
  }

  /**
   * Each name is matched case-insensitively against the known keys, and unknown names are only
   * logged. A Throwable from any branch, such as a missing or malformed value, is logged and
   * reported as a gravity-2 alarm. Processing then continues with the next name.
   */
  public void propertyChanged(Config config, String[] propertyNames)
      throws ConfigException {
    String propertyName;
    for (int i = 0; i < propertyNames.length; i++) {
      propertyName = propertyNames[i];
      Traces.def.logInfo("Property changed: " + propertyName + "="
          + config.getString(propertyName, ""));
      try {
        if (propertyName.equalsIgnoreCase(CNF_MAXCONCURRENTTRANS)) {
          maxConcurrentTransactions = config.getInt(CNF_MAXCONCURRENTTRANS);
        } else if (propertyName.equalsIgnoreCase(CNF_MAXINACTIVITY)) {
          // The same inactivity value sets both the context inactivity limit and the timeout for
          // storing WTLS session ids.
          int inactivity = config.getInt(CNF_MAXINACTIVITY);
          ctxMngr.setMaxInactivity(inactivity);
          StackHandler.setWtlsSessionIdStorageTimeout(inactivity);
        } else if (propertyName.equalsIgnoreCase(CNF_REDIRECTWMLFILE)) {
          redirectWml = config.getContentFileFromCP(CNF_REDIRECTWMLFILE);
          // The redirect template must contain the placeholder at least once. Otherwise a
          // ConfigException is thrown, which the catch below turns into an alarm.
          if (redirectWml.indexOf(REDIRECT_VAR) == -1)
            throw new ConfigException(
                config.getName(),
                CNF_REDIRECTWMLFILE,
                "file do not contains a \"" + REDIRECT_VAR
                    + "\" variable");
        } else if (propertyName.equalsIgnoreCase(CNF_EMULATION)) {
          emulation = config.getBoolean(CNF_EMULATION, false);
          if (emulation)
            Traces.def.logNotice("gateway running in emulation mode");
        } else if (propertyName.equalsIgnoreCase(CNF_WMLCOMP_CLASSNAME)) {
          wmlCompiler = (WmlCompiler) config.getClass(
              CNF_WMLCOMP_CLASSNAME, config, false);
          wbxmlDecompiler = new NxWbxmlDecompiler();
        } else if (propertyName.equalsIgnoreCase(CNF_WMLSCOMP_CLASSNAME)) {
          wmlsCompiler = (WmlScriptCompiler) config.getClass(
              CNF_WMLSCOMP_CLASSNAME, config, false);
        } else if (propertyName.equalsIgnoreCase(CNF_WMLSCOMP_OPTIMIZE)) {
          // Optimization is on unless the key is explicitly set to false.
          wmlsOptimization = config.getBoolean(CNF_WMLSCOMP_OPTIMIZE, true);
        } else if (propertyName.equalsIgnoreCase(CNF_WTLSTHREADS)) {
          wtlsThreads = config.getInt(CNF_WTLSTHREADS);
        } else if (propertyName.equalsIgnoreCase(CNF_WTLSHTTPHEADERNAME)) {
          // getWtlsHeaderName returns null when this key is absent.
          wtlsHeaderName = config.getString(CNF_WTLSHTTPHEADERNAME, null);
        } else if (propertyName.equalsIgnoreCase("system.softTcpKeepAliveInterval")) {
          StackHandler.init(config.getInt("system.softTcpKeepAliveInterval"));
        } else if (propertyName.equalsIgnoreCase(CNF_OLDLOGFORMAT)) {
          oldLogFormat = config.getBoolean(CNF_OLDLOGFORMAT, false);
        } else if (propertyName.equalsIgnoreCase(CNF_WAPSTACKINSTNAME)) {
          String wapStackInstanceName = config.getString(CNF_WAPSTACKINSTNAME,
              "any");
          // "any" is also the default when the key is missing. It stores null, which applUpdated
          // reads as "accept every WAP stack". Any other value is split on spaces; for example
          // "ws1 ws2" becomes {"ws1","ws2"}.
          if (wapStackInstanceName.equals("any")) {
            wapStackInstanceNames = null;
          } else {
            wapStackInstanceNames = config.getStringArray(
                CNF_WAPSTACKINSTNAME, " ");
          }
        } else if (propertyName.equalsIgnoreCase(CNF_HTTPSTACKINSTNAME)) {
          String httpStackInstanceName = config.getString(
              CNF_HTTPSTACKINSTNAME, "any");
          // Same rule for HTTP stacks: "any" or a missing key stores null, which accepts every
          // instance, and other values are split on spaces.
          if (httpStackInstanceName.equals("any")) {
            httpStackInstanceNames = null;
          } else {
            httpStackInstanceNames = config.getStringArray(
                CNF_HTTPSTACKINSTNAME, " ");
          }
        } else if (propertyName.equalsIgnoreCase(CNF_WSPCONNECTHANDLER)) {
          // The loaded handler is stored in a static field of Context, so it applies to all
          // contexts.
          Context.connectHandler = (WspConnectHandler) config.getClass(
              CNF_WSPCONNECTHANDLER, null, true);
        }
      }
      catch (Throwable t) {
        // This nested try keeps a failure of the alarm itself from escaping propertyChanged; such
        // a failure is only logged.
        try {
          Traces.def.logNotice(
            "Could not modify property " + propertyName + " to "
                + config.getString(propertyName, ""), t);
          alarm(2, "Could not modify property "
              + propertyName + " to " + config.getString(propertyName, ""));
        }
        catch (Throwable t2) {
          Traces.def.logNotice(
            "Could not send alarm concerning property change error ("
                + propertyName + ":" + config.getString(propertyName, "")
                + ")", t2);
        }
      }
    }
  }

  /**
   * Event type 2 is ignored. Type 1 releases the license and stops the agent. Any other type is
   * only logged at debug level. An exception during handling also stops the agent.
   */
  public void handleEvent(LicenseMgrEvent event) {
    try {
      int typeOfEvent = event.getEventType();
      if (Traces.def.isEnabled(7)) {
        Traces.def.logDebug("Got license eventType [" + typeOfEvent
            + "] on licenseId [" + event.getEventLicenseId() + "]"
            + " EventMsg [" + event.getEventMsg() + "]");

      }
      if (typeOfEvent == 2)
        return;
      if (typeOfEvent == 1) {
        // releaseLicense
        licMgr.releaseLicenseFor(event.getEventLicenseId());
        Traces.def.logErr("Exiting on license expiration event: ["
            + typeOfEvent + "] on licenseId ["
            + event.getEventLicenseId() + "]" + " EventMsg ["
            + event.getEventMsg() + "]");
        stop();
      }
    }
    catch (Exception e) {
      Traces.def.logErr("Got unexpected exception while handling license event", e);
      stop();
    }

  }

  public ThreadPool getThreadPool() {
    // Returns the pool set up by GWUtils.initThreadPool in init.
    return GWUtils.getThreadPool();
  }

  public static RequestHandler getRequestHandler() {
    return reqHandler;
  }

  public static ResponseHandler getResponseHandler() {
    return rspHandler;
  }

  public static WSPCodec acquireCodec() {
    // Codecs come from a single pool created when the class loads. Callers pair each acquire with
    // releaseCodec so the codec goes back to the pool.
    return codecPool.acquire();
  }

  public static void releaseCodec(WSPCodec codec) {
    codecPool.release(codec);
  }

  public static void alarm(int gravity, String message) {
    // Sends every agent alarm with the fixed code 50 and the caller's gravity. propertyChanged
    // uses gravity 2.
    instance.sendAlarm(50, gravity, message);
  }

  public static String getHostName() {
    return instance.getMonParams().getApplHost();
  }

  public static String getApplInstance() {
    return instance.getMonParams().getApplInstance();
  }

  public static int getPid() {
    return instance.getMonParams().getApplPid();
  }

  public static boolean isEmulationOn() {
    return emulation;
  }

  public static String getDbaseAddress() {
    return instance.getMonParams().getDbAddr();
  }

  public static int getDbasePort() {
    return instance.getMonParams().getDbPort();
  }

  public static WmlCompiler getWmlCompiler() {
    return wmlCompiler;
  }

  public static WbxmlDecompiler getWbxmlDecompiler() {
    return wbxmlDecompiler;
  }

  public static WmlScriptCompiler getWmlScriptCompiler() {
    return wmlsCompiler;
  }

  public static int getWtlsThreads() {
    return wtlsThreads;
  }

  public static boolean getWmlScriptOptimizationFlag() {
    return wmlsOptimization;
  }

  public static String getWtlsHeaderName() {
    return wtlsHeaderName;
  }

  public static int getKeepAliveInterval() {
    return keepAliveInterval;
  }

  public static int getMaxConcurrentTransactions() {
    return maxConcurrentTransactions;
  }

  public static ContextManager getCtxMngr() {
    return instance.ctxMngr;
  }

  public static boolean oldLogFormat() {
    return oldLogFormat;
  }

  public static Agent instance() {
    return instance;
  }

  public static boolean hasRedirectWml() {
    // True once the redirectWmlFile setting has loaded content. getRedirectWml depends on this and
    // throws NullPointerException when the template is null.
    return redirectWml != null;
  }

  public static byte[] getRedirectWml(String wml, boolean uriEncode) {
    // Only the first occurrence of the placeholder is replaced. For example, template
    // "A$(LOCATION)B" with wml "u" gives "AuB", and the text before and after the placeholder is
    // kept as is.
    int replaceIndex = redirectWml.indexOf(REDIRECT_VAR);
    StringBuffer sb = new StringBuffer();
    sb.append(redirectWml.substring(0, replaceIndex));
    // if the redirection support only takes plain gsm 7 bit character,
    // we have to encode the url.
    if (uriEncode)
      wml = Utils.encodeWmlUrl(wml);
    sb.append(wml);
    sb.append(redirectWml.substring(replaceIndex + REDIRECT_VAR.length()));
    String message = sb.toString();
    if (Traces.def.isEnabled(7))
      Traces.def.logDebug("redirect wml message:" + Constants.LINE_SEPARATOR + message);
    // encode the message as ISO-8859-1, falling back to the platform charset
    byte[] res;
    try {
      // Java guarantees ISO-8859-1 support, so the fallback is not normally reached. Characters
      // outside Latin-1 are encoded as '?'.
      res = message.getBytes("ISO-8859-1");
    }
    catch (UnsupportedEncodingException e) {
      res = message.getBytes();
    }
    return res;
  }

  /***
   * This method tries resolving the clid present in the request headers 
   * Returns the session object if session resolution is successful
   */
  public static HttpSession resolveClid(HttpClient client, Headers headers) {
    // Builds a temporary HTTP request with a placeholder URL and copies every given header into
    // it. It then runs the clid resolver proxylet's header step and returns the session attached
    // to the request. Returns null when the container or proxylet is missing or when any Throwable
    // occurs.
    HttpRequest httpRequest = null;
    HttpSession session = null;
    try {
      HttpProxyletContainer container = GWUtils
          .getHttpProxyletContainer();
      if (container == null) {
        return null;
      }
      ClidResolverProxylet pxlet = (ClidResolverProxylet) container
          .getProxylet(
              null,
              CLID_RESOLVER_PROXYLET,
              1);
      if (pxlet == null) {
        // The failure is logged only when trace level 6 is enabled. The remote address is added
        // only if the client has a session.
        if (Traces.def.isEnabled(6)) {
          String msg = "Failed to resove clid";
          if (client.getSession() != null)
            msg += " for ip address=" + client.getSession().getRemoteAddr();
          msg += ": cannot find clid resolver proxylet";
          Traces.def.logInfo(msg);
        }
        return null;
      }
      httpRequest = client.makeHttpRequest(1);
      httpRequest.getProlog().setURL(new HttpURL("http://dummy/"));
      // A null headers object is allowed: the loop condition stops at once and no headers are
      // copied.
      for (int i = 0; (headers != null) && (i < headers.size()); ++i)
        httpRequest.getHeaders().setHeader(headers.getHeaderName(i),
            headers.getHeaderValue(i));
      // The resolver sees only the prolog and headers. The resulting session is then read back
      // from the request.
      pxlet.doRequestHeaders(httpRequest.getProlog(), httpRequest
          .getHeaders());
      session = httpRequest.getSession();
    }
    catch (Throwable t) {
      String msg = "Failed to resove clid";
      if ((httpRequest != null) && (httpRequest.getSession() != null))
        msg += " for ip address=" + httpRequest.getSession().getRemoteAddr();
      Traces.def.logNotice(msg, t);
      return null;
    }
    finally {
      // Runs on success, on early return and after an exception, so every request made here goes
      // back to the client.
      if (httpRequest != null)
        client.releaseHttpRequest(httpRequest);
    }
    return session;
  }

  protected String[] getExternalPropertyModules() {
    // Names of the external property modules this server declares.
    return new String[] {"Sms Stack", "Wap Stack"};
  }

  /**
   * Shared by every getStatInfo call. Its eight slots match the eight values written there.
   */
  private static int[] statInfo             = new int[8];
  private static Agent instance;
  // license
  private LicenseMgr   licMgr;
  /**
   * Together with LIC_SUBDOMAIN, identifies the license that run checks with haveLicenseFor.
   */
  private final static String LIC_DOMAIN    = "D320";
  private final static String LIC_SUBDOMAIN = "S1";
  private final static String LIC_DOMSUB    = LIC_DOMAIN + "." + LIC_SUBDOMAIN;

  private volatile boolean initialized = false;
  // wap contexts (session handlers)
  private ContextManager ctxMngr;
//wap dynamic configuration
  private String[] wapStackInstanceNames = null;
  /**
   * For both lists, null means every stack instance is accepted; otherwise it holds the configured
   * names.
   */
  private String[] httpStackInstanceNames = null;  
  // request and response handlers
  private static RequestHandler reqHandler;
  private static ResponseHandler rspHandler;

  private static WmlCompiler wmlCompiler;
  private static WbxmlDecompiler wbxmlDecompiler;
  private static WmlScriptCompiler wmlsCompiler;
  private static boolean wmlsOptimization;

  private static boolean emulation;
  private static String redirectWml;

  private static int wtlsPort           = 0;
  private static int wslPort            = 0;
  private static int wspPort            = 0;
  private static int maxConcurrentTransactions;
  private static int wtlsThreads        = 0;
  private static String wtlsHeaderName  = null;
  private static int keepAliveInterval;
  private static boolean oldLogFormat;

  /**
   * Placeholder in the redirect WML template that getRedirectWml replaces with the given location
   * text.
   */
  private static String REDIRECT_VAR                       = "$(LOCATION)";
  // configuration wspagent properties names
  private static final String CNF_MAXCONCURRENTTRANS       = "wspagent.maxConcurrentTransactions";
  private static final String CNF_WTLSHTTPHEADERNAME       = "wspagent.wtlsHeaderName";
  private static final String CNF_REDIRECTWMLFILE          = "wspagent.redirectWmlFile";
  private static final String CNF_EMULATION                = "wspagent.emulation";
  private static final String CNF_WMLCOMP_CLASSNAME        = "wspagent.wmlCompiler.className";
  private static final String CNF_WMLSCOMP_CLASSNAME       = "wspagent.wmlsCompiler.className";
  private static final String CNF_WMLSCOMP_OPTIMIZE        = "wspagent.wmlsCompiler.optimize";
  private static final String CNF_WTLSTHREADS              = "wspagent.wtlsThreads";

  private static final String CNF_MAXINACTIVITY            = "wspagent.maxInactivity";
  private static final String CNF_PXLETCONTAINER           = "wspagent.pxletContainer";
  private static final String CNF_PXLETCONTEXTS            = "wspagent.pxletContexts";
  private static final String CNF_WAPSTACKINSTNAME         = "wspagent.wapStackInstanceName";
  private static final String CNF_HTTPSTACKINSTNAME        = "wspagent.httpStackInstanceName";
  private static final String CNF_OLDLOGFORMAT             = "wspagent.oldLogFormat";
  private static final String CNF_WSPCONNECTHANDLER        = "wspagent.connectHandler";
  private static final String CLID_RESOLVER_PROXYLET       = "alcatel.tess.hometop.gateways.proxylets.clid.ClidResolverProxylet";
  private static final String DUMMY_URL                    = "http://dummy/";
  

  private static WSPCodecPool codecPool;

  static {
    // If the pool cannot be built, the failure becomes an ExceptionInInitializerError. The Agent
    // class then cannot initialize and the program cannot start.
    try {
      codecPool = new WSPCodecPool();
    }
    catch (Exception e) {
      throw new ExceptionInInitializerError(
          "could not initialize Wsp Coder/Decoder in Agent class - "
              + Utils.parse(e));
    }
  }

}
