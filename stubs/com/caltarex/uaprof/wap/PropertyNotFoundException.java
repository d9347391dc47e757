// Stand-in for the Caltarex UAProf library: a property the phone's profile does not give.
package com.caltarex.uaprof.wap;

public class PropertyNotFoundException extends Exception {
  public PropertyNotFoundException(String name) {
    super("property not found: " + name);
  }
}
