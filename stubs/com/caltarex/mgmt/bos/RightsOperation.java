// Stand-in for the Caltarex management platform: the right an operation needs.
package com.caltarex.mgmt.bos;

public class RightsOperation {
  private String name;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
}
