// Stand-in for the Alcatel hometop gateway platform class of the same name: the tracers by name, the
// default one, and a per-thread context written in each line.
package alcatel.tess.hometop.gateways.tracer;

import java.util.HashMap;

public class TracerManager {
  private static final HashMap<String, Tracer> tracers = new HashMap<>();
  private static final ThreadLocal<String> context = new ThreadLocal<>();
  private static String defaultName = "msg";

  public static synchronized Tracer getTracer(String name) {
    return tracers.computeIfAbsent(name, Tracer::new);
  }

  public static Tracer getTracer() {
    return getTracer(defaultName);
  }

  public static synchronized void setDefaultTracer(String name) {
    defaultName = name;
  }

  /** Sets the level of every tracer. */
  public static synchronized void setLevel(int level) {
    for (Tracer t : tracers.values())
      t.setLevel(level);
  }

  public static void setContext(String ctx) {
    context.set(ctx);
  }

  public static void removeContext() {
    context.remove();
  }

  public static String getContext() {
    return context.get();
  }
}
