// Stand-in for the Alcatel hometop gateway platform class of the same name: the platform's shared services.
package alcatel.tess.hometop.gateways;

import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Config;

public class GWUtils {
  /**
   * Sets up the tracers from the settings: "tracer.defaultTracer" names the default tracer and
   * "tracer.NAME.level" (or "tracer.level") its level, a number or err, warn, notice, info, debug.
   */
  public static void initLogger(Config cfg, String label) {
    String name = cfg.getString("tracer.defaultTracer", label);
    TracerManager.setDefaultTracer(name);
    String level = cfg.getString("tracer." + name + ".level", cfg.getString("tracer.level", null));
    if (level != null)
      TracerManager.setLevel(parseLevel(level));
  }

  static int parseLevel(String s) {
    String[] names = { "emerg", "alert", "crit", "err", "warn", "notice", "info", "debug" };
    for (int i = 0; i < names.length; i++)
      if (s.toLowerCase().startsWith(names[i]))
        return i;
    return Integer.parseInt(s.trim());
  }
}
