// Stand-in for James Clark's XP parser (com.jclark.xml), which no registry serves: the start tag event, from a SAX start tag.
package com.jclark.xml.parse;

import org.xml.sax.Attributes;

public class StartElementEvent {
  private final String name;
  private final Attributes atts;

  public StartElementEvent(String name, Attributes atts) {
    this.name = name;
    this.atts = atts;
  }

  public String getName() { return name; }
  public int getAttributeCount() { return atts.getLength(); }
  public String getAttributeName(int i) { return atts.getQName(i); }
  public String getAttributeValue(int i) { return atts.getValue(i); }
}
