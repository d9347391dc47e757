// Stand-in for the Caltarex proxylet API of the gateway platform: the settings of the proxylets of one context, the
// "pxlet.ID.NAME" properties of the application's settings, and the listeners told of their changes.
package com.caltarex.proxylet;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;

import java.util.ArrayList;

public class ProxyletConfig {
  private final Config config;
  private final ProxyletContext context;
  private final String prefix;
  private final ArrayList<ProxyletConfigListener> listeners = new ArrayList<>();

  public ProxyletConfig(Config config, ProxyletContext context) {
    this.config = config;
    this.context = context;
    this.prefix = "pxlet." + context.getId() + ".";
    config.registerListener((cfg, names) -> {
      String[] changed = new String[names.length];
      for (int i = 0; i < names.length; i++)
        changed[i] = names[i].substring(prefix.length());
      for (ProxyletConfigListener l : new ArrayList<>(listeners)) {
        try {
          l.configEvent(new ProxyletConfigEvent(this, changed));
        } catch (ProxyletException e) {
          context.warn("bad settings " + String.join(", ", changed), e);
        }
      }
    }, prefix + "*");
  }

  public Config getConfig() {
    return config;
  }

  public ProxyletContext getProxyletContext() {
    return context;
  }

  /** The setting, or null. */
  public String getStringParameter(String name) {
    return config.getString(prefix + name, null);
  }

  public String getStringParameter(String name, String def) {
    return config.getString(prefix + name, def);
  }

  public boolean getBooleanParameter(String name, boolean def) {
    return config.getBoolean(prefix + name, def);
  }

  public int getIntParameter(String name) throws ProxyletException {
    String v = getStringParameter(name);
    if (v == null)
      throw new ProxyletException("missing setting " + prefix + name);
    try {
      return Integer.parseInt(v);
    } catch (NumberFormatException e) {
      throw new ProxyletException("setting " + prefix + name + " is not an integer: " + v);
    }
  }

  public int getIntParameter(String name, int def) {
    return config.getInt(prefix + name, def);
  }

  public void registerProxyletConfigListener(ProxyletConfigListener l) {
    listeners.add(l);
  }

  public void deregisterProxyletConfigListener(ProxyletConfigListener l) {
    listeners.remove(l);
  }
}
