/*
 * Checks three utilities: URL cleanup, the WML error page, and sorting of command-line arguments
 * into flags, files, directories and others.
 */
package com.caltarex.wspagent.utils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilsToolsTest {

  @Test
  void cleanURL() {
    // Spaces are dropped, the scheme is lower-cased and repeated slashes collapse, while an
    // already clean URL comes back unchanged.
    assertEquals("http://127.0.0.1", Utils.cleanURL(" Ht T p/ / / 127.0. 0.1"));
    assertEquals("http://www.example.com/a", Utils.cleanURL("http://www.example.com/a"));
  }

  @Test
  void wmlErrorDeck() {
    String page = WmlError.getPage("no route");
    assertTrue(page.contains("<card id=\"warning\""), page);
    assertTrue(page.contains("<i>no route</i>"), page);
  }

  @Test
  void parseArgsSortsArguments() {
    // Only "hasvalue" is declared as taking a value, so "v" binds to it; pom.xml, src and other
    // must come back as a file, a directory and neither.
    ParseArgs p = new ParseArgs(new String[] {"-hasvalue", "v", "-simple", "pom.xml", "src", "other"},
        new String[] {"hasvalue"});
    assertEquals("v", p.getFlagValue("hasvalue"));
    assertTrue(p.hasFlag("simple"));
    assertArrayEquals(new String[] {"pom.xml"}, p.getFiles());
    assertArrayEquals(new String[] {"src"}, p.getDirectories());
    assertArrayEquals(new String[] {"other"}, p.getOther());
  }
}
