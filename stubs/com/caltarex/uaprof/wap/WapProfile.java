// Stand-in for the Caltarex UAProf library: a phone's profile, read from its UAProf (RDF) document:
// each property, such as prf:CcppAccept or prf:ColorCapable, with its values (rdf:li items or text).
package com.caltarex.uaprof.wap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WapProfile {
  private final HashMap<String, String[]> properties = new HashMap<>();
  private final Component component = new Component();

  /** The properties of the profile: what one asks of a component is looked up in the whole profile. */
  public class Component {
    public String[] getCcppAccept() {
      return properties.get("CcppAccept");
    }

    public String[] getWmlScriptVersion() {
      return properties.get("WmlScriptVersion");
    }

    public boolean getColorCapable() throws PropertyNotFoundException {
      String[] v = properties.get("ColorCapable");
      if (v == null || v.length == 0)
        throw new PropertyNotFoundException("ColorCapable");
      return "yes".equalsIgnoreCase(v[0]) || "true".equalsIgnoreCase(v[0]);
    }
  }

  public WapProfile(InputStream rdf) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setExpandEntityReferences(false);
    NodeList all = f.newDocumentBuilder().parse(rdf).getElementsByTagNameNS("*", "*");
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      String name = e.getLocalName();
      if ("li".equals(name) || "RDF".equals(name) || "Description".equals(name) || "Bag".equals(name)
          || "Seq".equals(name) || "component".equals(name))
        continue;
      ArrayList<String> values = new ArrayList<>();
      NodeList items = e.getElementsByTagNameNS("*", "li");
      for (int j = 0; j < items.getLength(); j++)
        values.add(items.item(j).getTextContent().trim());
      if (values.isEmpty() && !hasElements(e))
        values.add(e.getTextContent().trim());
      if (!values.isEmpty())
        properties.put(name, values.toArray(new String[0]));
    }
  }

  private static boolean hasElements(Element e) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        return true;
    return false;
  }

  public Component getBrowserUA() {
    return component;
  }

  public Component getHardwarePlatform() {
    return component;
  }

  public Component getWapCharacteristics() {
    return component;
  }
}
