// Stand-in for the Alcatel hometop gateway platform class of the same name: walks "-name [value]"
// arguments after a spec such as "wbxml: d e: i:" (a colon marks an option that takes a value).
package alcatel.tess.hometop.gateways.utils;

public class GetOpt {
  private final String[] args;
  private final String spec;
  private int index;
  private String value;

  public GetOpt(String[] args, String spec) {
    this.args = args;
    this.spec = " " + spec + " ";
  }

  /** The next option's name without its dash, or null at the end. */
  public String nextArg() {
    value = null;
    if (index >= args.length)
      return null;
    String a = args[index++];
    String name = a.startsWith("-") ? a.substring(1) : a;
    if (spec.indexOf(" " + name + ": ") >= 0 && index < args.length)
      value = args[index++];
    return name;
  }

  /** The value of the option nextArg returned, or null. */
  public String nextValue() {
    return value;
  }
}
