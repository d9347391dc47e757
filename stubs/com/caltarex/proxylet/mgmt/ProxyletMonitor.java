// Stand-in for the Caltarex proxylet API of the gateway platform: the management's side of a proxylet context: the
// monitorable proxylets registered, the alarms they raise (logged and kept), the commands sent to them.
package com.caltarex.proxylet.mgmt;

import alcatel.tess.hometop.gateways.utils.Traces;

import java.util.ArrayList;
import java.util.List;

public class ProxyletMonitor {
  private final ArrayList<Monitorable> monitorables = new ArrayList<>();
  private final ArrayList<String> alarms = new ArrayList<>();

  public synchronized void registerMonitorable(Monitorable m) {
    monitorables.add(m);
  }

  public synchronized List<Monitorable> getMonitorables() {
    return new ArrayList<>(monitorables);
  }

  /** Raises (or clears) an alarm: code, severity (1 cleared, 2 raised...) and text. */
  public synchronized void sendAlarm(Monitorable source, int code, int severity, String message) {
    String alarm = code + " " + severity + " " + message;
    Traces.pxlet.logWarn("ALARM " + alarm);
    alarms.add(alarm);
  }

  /** The alarms sent so far, as "code severity message". */
  public synchronized List<String> getAlarms() {
    return new ArrayList<>(alarms);
  }

  /** Sends a command to every monitorable. */
  public void command(int id) {
    for (Monitorable m : getMonitorables())
      m.commandEvent(new CommandEvent(id));
  }
}
