// Stand-in for the Alcatel hometop gateway platform class of the same name: guesses the charset of a body, with
// juniversalchardet.
package alcatel.tess.hometop.gateways.proxylets.encoding;

import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.http.HttpResponse;

import org.mozilla.universalchardet.UniversalDetector;

public class JCharsetDetector {
  /** What the detector found: a charset, or else the probable ones. */
  public static class JCharset {
    private final String charset;
    private final String[] probCharsets;

    JCharset(String charset, String[] probCharsets) {
      this.charset = charset;
      this.probCharsets = probCharsets;
    }

    /** The charset found, or null. */
    public String getCharset() {
      return charset;
    }

    /** The probable charsets when none was found for sure. */
    public String[] getProbCharsets() {
      return probCharsets;
    }
  }

  public JCharset detect(HttpResponse response, ProxyletContext ctx) {
    UniversalDetector d = new UniversalDetector(null);
    d.handleData(response.getBody().getInternalContent(), 0, response.getBody().getSize());
    d.dataEnd();
    String cs = d.getDetectedCharset();
    if (ctx != null && ctx.isDebugEnabled())
      ctx.debug("charset detected: " + cs);
    return new JCharset(cs, cs != null ? new String[0] : new String[] { "UTF-8", "ISO-8859-1" });
  }
}
