// Stand-in for the Alcatel hometop gateway platform class of the same name: the platform's log, to
// standard error. Level 1 is errors, higher levels more detail; the level is the "logger.level"
// system property (1 when unset).
package alcatel.tess.hometop.gateways.logger;

public class Logger {
  private static int level = Integer.getInteger("logger.level", 1).intValue();

  public static boolean isEnabled(int l) {
    return l <= level;
  }

  public static void setLevel(int l) {
    level = l;
  }

  public static void log(int l, String msg) {
    if (isEnabled(l))
      System.err.println("[" + l + "] " + msg);
  }

  public static void log(int l, String msg, Throwable t) {
    if (isEnabled(l)) {
      log(l, msg + ": " + t);
      t.printStackTrace();
    }
  }

  public static void log(Object src, int l, String msg) {
    if (isEnabled(l))
      System.err.println("[" + l + "] " + src.getClass().getSimpleName() + ": " + msg);
  }

  public static void log(Object src, int l, String msg, Throwable t) {
    if (isEnabled(l)) {
      log(src, l, msg + ": " + t);
      t.printStackTrace();
    }
  }

  public static void log(Object src, int l, Throwable t) {
    log(src, l, "exception", t);
  }

  public static void flush() {
    System.err.flush();
  }
}
