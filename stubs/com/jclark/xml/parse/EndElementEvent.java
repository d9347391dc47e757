// Stand-in for James Clark's XP parser (com.jclark.xml), which no registry serves: the end tag event.
package com.jclark.xml.parse;

public class EndElementEvent {
  private final String name;

  public EndElementEvent(String name) {
    this.name = name;
  }

  public String getName() { return name; }
}
