// Stand-in for James Clark's XP parser (com.jclark.xml), which no registry serves: a run of character data.
package com.jclark.xml.parse;

public class CharacterDataEvent {
  private final char[] ch;
  private final int start, length;

  public CharacterDataEvent(char[] ch, int start, int length) {
    this.ch = ch;
    this.start = start;
    this.length = length;
  }

  public int getLength() { return length; }
  public int getLengthMax() { return length; }

  /** Copies the characters into buf at off; returns how many. */
  public int copyChars(char[] buf, int off) {
    System.arraycopy(ch, start, buf, off, length);
    return length;
  }
}
