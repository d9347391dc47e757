// Stand-in for the Alcatel hometop gateway platform class of the same name: the proxylet engine. The settings name the request
// chain and the response chain ("pxlet.0.request.chain", "pxlet.0.response.chain": class names,
// separated by blanks); each proxylet is created and initialised with the context's settings, and each
// message runs through the chain in order: accept (0 ignores), then doRequest or doRequestHeaders and
// doRequestBody (doResponse...): 10000 and 10001 hand on to the next proxylet; from a request proxylet,
// another code answers with the response as it stands, without the server; from a response proxylet,
// it ends the chain.
package alcatel.tess.hometop.gateways.proxylet.engine.http;

import alcatel.tess.hometop.gateways.proxylet.engine.ProxyletEngineException;
import alcatel.tess.hometop.gateways.proxylet.http.HttpClientFacade;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.proxylet.Proxylet;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.http.BufferedHttpRequestProxylet;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.http.StreamedHttpResponseProxylet;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpProxyletContainer {
  public static final String REQUEST_CHAIN = "pxlet.0.request.chain";
  public static final String RESPONSE_CHAIN = "pxlet.0.response.chain";

  private final ProxyletContext context;
  private final ProxyletConfig proxyletConfig;
  private final ArrayList<Proxylet> requestChain = new ArrayList<>();
  private final ArrayList<Proxylet> responseChain = new ArrayList<>();
  private final HashMap<String, Proxylet> proxylets = new HashMap<>();

  public HttpProxyletContainer(Config config) throws Exception {
    context = new ProxyletContext(0, config.getString("pxlet.0.application.name", "proxylets"));
    proxyletConfig = new ProxyletConfig(config, context);
    for (String name : config.getString(REQUEST_CHAIN, "").split("\\s+"))
      if (name.length() > 0)
        requestChain.add(getProxylet(name));
    for (String name : config.getString(RESPONSE_CHAIN, "").split("\\s+"))
      if (name.length() > 0)
        responseChain.add(getProxylet(name));
  }

  public ProxyletConfig getProxyletConfig() {
    return proxyletConfig;
  }

  public boolean isResponseProxylet(Proxylet p) {
    return responseChain.contains(p);
  }

  private synchronized Proxylet getProxylet(String className) throws Exception {
    Proxylet p = proxylets.get(className);
    if (p == null) {
      p = (Proxylet) Class.forName(className).getDeclaredConstructor().newInstance();
      p.init(proxyletConfig);
      proxylets.put(className, p);
      Traces.pxlet.logInfo("proxylet loaded: " + p.getProxyletInfo());
    }
    return p;
  }

  /**
   * The proxylet of that class (of the chains, or else made and initialised now), or null when it
   * cannot be had. The kind (1 request headers, 2 buffered response) is the one the caller casts to.
   */
  public Object getProxylet(Object ctx, String className, int kind) {
    try {
      return getProxylet(className);
    } catch (Exception e) {
      Traces.pxlet.logWarn("cannot load the proxylet " + className, e);
      return null;
    }
  }

  /**
   * Runs the request through the request chain, fetches it, and runs its response through the
   * response chain.
   */
  public HttpResponse process(HttpRequest request, HttpClientFacade client) throws Exception {
    HttpResponse response = request.getResponse();
    boolean respond = false;
    for (Proxylet p : requestChain) {
      int code;
      try {
        if (p instanceof BufferedHttpRequestProxylet
            && ((BufferedHttpRequestProxylet) p).accept(request.getProlog(), request.getHeaders()) != 0) {
          code = ((BufferedHttpRequestProxylet) p).doRequest(request);
        } else if (p instanceof StreamedHttpRequestProxylet
            && ((StreamedHttpRequestProxylet) p).accept(request.getProlog(), request.getHeaders()) != 0) {
          StreamedHttpRequestProxylet s = (StreamedHttpRequestProxylet) p;
          code = s.doRequestHeaders(request.getProlog(), request.getHeaders());
          s.doRequestBody(request.getBody(), true);
        } else {
          continue;
        }
      } catch (Exception e) {
        throw new ProxyletEngineException(context, p, ProxyletEngineException.REQUEST, e);
      }
      if (code != 10000 && code != 10001) {
        respond = true;
        break;
      }
    }
    if (!respond)
      client.fetch(request);
    for (Proxylet p : responseChain) {
      int code;
      try {
        if (p instanceof BufferedHttpResponseProxylet
            && ((BufferedHttpResponseProxylet) p).accept(response.getProlog(), response.getHeaders()) != 0) {
          code = ((BufferedHttpResponseProxylet) p).doResponse(response);
        } else if (p instanceof StreamedHttpResponseProxylet
            && ((StreamedHttpResponseProxylet) p).accept(response.getProlog(), response.getHeaders()) != 0) {
          StreamedHttpResponseProxylet s = (StreamedHttpResponseProxylet) p;
          code = s.doResponseHeaders(response.getProlog(), response.getHeaders());
          s.doResponseBody(response.getBody(), true);
        } else {
          continue;
        }
      } catch (Exception e) {
        throw new ProxyletEngineException(context, p, ProxyletEngineException.RESPONSE, e);
      }
      if (code != 10000 && code != 10001)
        break;
    }
    return response;
  }

  /** Tells the proxylets that listen to sessions that one ended. */
  public synchronized void sessionDestroyed(com.caltarex.proxylet.http.HttpSession session) {
    for (Proxylet p : proxylets.values())
      if (p instanceof com.caltarex.proxylet.http.event.HttpSessionListener)
        ((com.caltarex.proxylet.http.event.HttpSessionListener) p)
          .sessionDestroyed(new com.caltarex.proxylet.http.event.HttpSessionEvent(session));
  }

  public synchronized void destroy(Config config) {
    for (Proxylet p : proxylets.values())
      p.destroy();
    proxylets.clear();
  }
}
