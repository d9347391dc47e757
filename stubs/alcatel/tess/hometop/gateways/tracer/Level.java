// Stand-in for the Alcatel hometop gateway platform class of the same name: the names of the trace levels.
package alcatel.tess.hometop.gateways.tracer;

public class Level {
  public static final String[] levelStr = { "EMERG", "ALERT", "CRIT", "ERR", "WARN", "NOTICE", "INFO", "DEBUG" };
}
