// Stand-in for the Alcatel hometop gateway platform class of the same name: the platform's named tracers.
package alcatel.tess.hometop.gateways.utils;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;

public class Traces {
  public static Tracer def = TracerManager.getTracer("def");
  public static Tracer pxlet = TracerManager.getTracer("pxlet");
  public static Tracer http = TracerManager.getTracer("http");
  public static Tracer access = TracerManager.getTracer("access");
  public static Tracer connect = TracerManager.getTracer("connect");

  /** Clears the logs: the tracers write to standard error, which keeps nothing to clear. */
  public static void clear() {
  }

  public static void flush() {
    System.err.flush();
  }
}
