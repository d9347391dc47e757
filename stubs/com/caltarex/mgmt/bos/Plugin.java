// Stand-in for the Caltarex management platform: a plug-in's record: its parameters.
package com.caltarex.mgmt.bos;

import java.util.Map;

public class Plugin {
  private final Map<String, String> parameters;

  public Plugin(Map<String, String> parameters) {
    this.parameters = parameters;
  }

  /** The parameter, or null. */
  public String getParameter(String name) {
    return parameters.get(name);
  }
}
