// Stand-in for the Alcatel hometop gateway platform class of the same name: a named tracer writing to
// standard error. Levels as syslog: 3 error, 4 warning, 5 notice, 6 info, 7 debug.
package alcatel.tess.hometop.gateways.tracer;

public class Tracer {
  private final String name;
  private int level = 5;

  public Tracer(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  public boolean isEnabled(int l) {
    return l <= level;
  }

  public void log(int l, String msg) {
    log(l, msg, null);
  }

  public void log(int l, String msg, Throwable t) {
    if (!isEnabled(l))
      return;
    String ctx = TracerManager.getContext();
    System.err.println(name + " " + l + (ctx != null ? " [" + ctx + "] " : " ") + msg + (t != null ? ": " + t : ""));
    if (t != null && l <= 4)
      t.printStackTrace();
  }

  public void logErr(String msg) { log(3, msg); }
  public void logErr(String msg, Throwable t) { log(3, msg, t); }
  public void logWarn(String msg) { log(4, msg); }
  public void logWarn(String msg, Throwable t) { log(4, msg, t); }
  public void logNotice(String msg) { log(5, msg); }
  public void logNotice(String msg, Throwable t) { log(5, msg, t); }
  public void logInfo(String msg) { log(6, msg); }
  public void logInfo(String msg, Throwable t) { log(6, msg, t); }
  public void logDebug(String msg) { log(7, msg); }
  public void logDebug(String msg, Throwable t) { log(7, msg, t); }

  /** Kept for the platform's API: every line has the same form here. */
  public void setFiltering(boolean filtering) {
  }

  /** Kept for the platform's API: every line has the same form here. */
  public void insertHeader(boolean header) {
  }

  /** An access log line in the old format. */
  public void logAccess(int l, String ip, String clid, String user, String method, String url, int status,
      int length, String referer, String userAgent) {
    log(l, ip + " " + clid + " " + user + " \"" + method + " " + url + "\" " + status + " " + length + " \""
      + referer + "\" \"" + userAgent + "\"");
  }
}
