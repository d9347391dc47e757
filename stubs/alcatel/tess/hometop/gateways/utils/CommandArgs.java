// Stand-in for the Alcatel hometop gateway platform class of the same name: "-name value" command-line
// options, the mandatory ones checked, with the usage text printed and exit code 2 on a mistake.
package alcatel.tess.hometop.gateways.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

public class CommandArgs {
  private final HashMap<String, String> values = new HashMap<>();
  private final String usage;

  public CommandArgs(String[] args, String mandatory, String optional, String usage) {
    this.usage = usage;
    String known = " " + mandatory + " " + optional + " ";
    for (int i = 0; i < args.length; i++) {
      String name = args[i];
      if (name.trim().length() == 0 || known.indexOf(" " + name + " ") < 0)
        usage("unknown option " + name);
      boolean hasValue = i + 1 < args.length && known.indexOf(" " + args[i + 1] + " ") < 0;
      values.put(name, hasValue ? args[++i] : "");
    }
    for (String m : new Splitter().splitrim(mandatory, " "))
      if (m.length() > 0 && !values.containsKey(m))
        usage("missing option " + m);
  }

  private void usage(String why) {
    System.err.println(why);
    System.err.println("usage: " + usage);
    System.exit(2);
  }

  public String getArg(String name) {
    return values.get(name);
  }

  public String getArg(String name, String def) {
    String v = values.get(name);
    return v == null ? def : v;
  }

  public int getArgInt(String name) {
    return getArgInt(name, 0);
  }

  public int getArgInt(String name, int def) {
    String v = values.get(name);
    return v == null ? def : Integer.parseInt(v);
  }

  /** The content of the file named by the option, as text. */
  public String getArgFile(String name) throws IOException {
    String v = values.get(name);
    return v == null ? null : new String(getArgBinFile(name), "ISO-8859-1");
  }

  public byte[] getArgBinFile(String name) throws IOException {
    String v = values.get(name);
    return v == null ? null : Files.readAllBytes(Paths.get(v));
  }

  /** The bytes written in hexadecimal in the file named by the option. */
  public byte[] getArgHexFile(String name) throws IOException {
    String v = getArgFile(name);
    if (v == null)
      return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Utils.parseHexaString(v, out);
    return out.toByteArray();
  }
}
