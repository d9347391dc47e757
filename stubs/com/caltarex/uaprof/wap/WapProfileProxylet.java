// Stand-in for the Caltarex UAProf library: a request proxylet that reads the profile the
// request's x-wap-profile (or Profile) header names, and keeps it in the session (WAP_PROFILE_ATTR).
package com.caltarex.uaprof.wap;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class WapProfileProxylet implements StreamedHttpRequestProxylet {
  public static final String WAP_PROFILE_ATTR = "uaprof.wapProfile";
  private static final HashMap<String, WapProfile> profiles = new HashMap<>();
  private ProxyletContext context;

  public void init(ProxyletConfig config) {
    context = config.getProxyletContext();
  }

  public void destroy() {
  }

  public String getProxyletInfo() {
    return "UAProf profile reader";
  }

  private static String profileUrl(HttpHeaders headers) {
    String url = headers.getHeader("x-wap-profile");
    if (url == null)
      url = headers.getHeader("Profile");
    return url == null ? null : url.trim().replace("\"", "");
  }

  public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
    return profileUrl(headers) != null ? 3 : 0;
  }

  public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) {
    String url = profileUrl(headers);
    WapProfile profile;
    synchronized (profiles) {
      profile = profiles.get(url);
    }
    if (profile == null) {
      try {
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try (InputStream in = c.getInputStream()) {
          profile = new WapProfile(in);
        }
        synchronized (profiles) {
          profiles.put(url, profile);
        }
      } catch (Exception e) {
        context.warn("cannot read the profile " + url, e);
        return 10000;
      }
    }
    prolog.getSession().setAttribute(WAP_PROFILE_ATTR, profile);
    return 10000;
  }

  public void doRequestBody(HttpBody body, boolean last) {
  }
}
