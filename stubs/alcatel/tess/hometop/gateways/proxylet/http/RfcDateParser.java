// Stand-in for the Alcatel hometop gateway platform class of the same name: HTTP dates (RFC 1123, RFC 850 and asctime).
package alcatel.tess.hometop.gateways.proxylet.http;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RfcDateParser {
  private static final String[] FORMATS = {
    "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz", "EEE MMM d HH:mm:ss yyyy",
    "EEE, dd-MMM-yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss zzz" };

  /** The date, or null when it is in none of the HTTP forms. */
  public Date parse(String s) {
    if (s == null)
      return null;
    s = s.trim();
    for (String f : FORMATS) {
      SimpleDateFormat df = new SimpleDateFormat(f, Locale.US);
      df.setTimeZone(TimeZone.getTimeZone("GMT"));
      df.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date d = df.parse(s, pos);
      if (d != null && pos.getIndex() == s.length())
        return d;
    }
    return null;
  }

  /** The RFC 1123 form, in GMT. */
  public static String format(Date d) {
    SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    df.setTimeZone(TimeZone.getTimeZone("GMT"));
    return df.format(d);
  }
}
