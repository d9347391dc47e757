// Stand-in for the Alcatel hometop gateway platform class of the same name: a StringTokenizer that
// does not split inside double quotes.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayList;

public class QuotedStringTokenizer {
  private final ArrayList<String> tokens = new ArrayList<>();
  private int next;

  public QuotedStringTokenizer(String s, String delims) {
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"')
        quoted = !quoted;
      if (!quoted && delims.indexOf(c) >= 0) {
        tokens.add(cur.toString());
        cur.setLength(0);
      } else {
        cur.append(c);
      }
    }
    tokens.add(cur.toString());
  }

  public boolean hasMoreTokens() {
    return next < tokens.size();
  }

  public String nextToken() {
    return tokens.get(next++);
  }
}
