// Stand-in for the Caltarex management platform: an alarm, which the management reads from the
// FastCache database's alarms table (TABLE): its fields separated by '|'.
package com.caltarex.mgmt.bos;

import com.caltarex.dbase.api.FastCache;

import java.nio.charset.StandardCharsets;

public class Alarm {
  public static final int TABLE = 0;
  private final String ip, source, object, msg;
  private final int status, code;

  public Alarm(String ip, String source, String object, int status, int code, String msg) {
    this.ip = ip;
    this.source = source;
    this.object = object;
    this.status = status;
    this.code = code;
    this.msg = msg;
  }

  /** Stores the alarm, for a day. */
  public void store(FastCache fc) throws Exception {
    String record = System.currentTimeMillis() + "|" + ip + "|" + source + "|" + object + "|" + status + "|" + code + "|" + msg;
    fc.getKey(TABLE, 8, record.getBytes(StandardCharsets.UTF_8), 86400);
  }
}
