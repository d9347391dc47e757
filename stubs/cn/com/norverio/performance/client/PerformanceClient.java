// Stand-in for the Norverio performance service: the request rate of each service, counted in this
// process: requests arrived in each report interval, and the rate (requests a second) of the last one.
package cn.com.norverio.performance.client;

import java.util.HashMap;

public class PerformanceClient {
  private static final PerformanceClient instance = new PerformanceClient();
  private final HashMap<Integer, long[]> services = new HashMap<>(); // {interval ms, window start, count}
  private final HashMap<Integer, Float> rates = new HashMap<>();

  public static PerformanceClient instance() {
    return instance;
  }

  public void init() {
  }

  /** Counts the service's requests over windows of reportInterval seconds. */
  public synchronized void registerService(int id, int reportInterval, int enquiryInterval) {
    services.put(id, new long[] { Math.max(1, reportInterval) * 1000L, System.currentTimeMillis(), 0 });
  }

  public synchronized void requestArrived(int id) {
    long[] s = window(id);
    if (s != null)
      s[2]++;
  }

  /** The requests a second of the last full window, or NaN before the first one ends. */
  public synchronized float getLastPerformance(int id) {
    window(id);
    Float r = rates.get(id);
    return r == null ? Float.NaN : r.floatValue();
  }

  // ends the window when its time is over
  private long[] window(int id) {
    long[] s = services.get(id);
    long now = System.currentTimeMillis();
    if (s != null && now - s[1] >= s[0]) {
      rates.put(id, s[2] * 1000f / (now - s[1]));
      s[1] = now;
      s[2] = 0;
    }
    return s;
  }
}
