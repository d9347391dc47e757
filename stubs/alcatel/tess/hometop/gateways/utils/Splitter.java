// Stand-in for the Alcatel hometop gateway platform class of the same name: splits and trims.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayList;

public class Splitter {
  /** The trimmed pieces of s between the characters of sep. */
  public String[] splitrim(String s, String sep) {
    ArrayList<String> l = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || sep.indexOf(s.charAt(i)) >= 0) {
        l.add(s.substring(start, i).trim());
        start = i + 1;
      }
    }
    return l.toArray(new String[0]);
  }

  /** Same as splitrim(s, sep), with first put before the pieces. */
  public String[] splitrim(String s, String sep, String first) {
    String[] t = splitrim(s, sep);
    String[] r = new String[t.length + 1];
    r[0] = first;
    System.arraycopy(t, 0, r, 1, t.length);
    return r;
  }
}
