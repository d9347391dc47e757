// Stand-in for the Alcatel hometop gateway platform class of the same name: re-encodes a text body in one charset
// ("textEncoding.charset", UTF-8 by default): the body is read in the charset its XML declaration, else its
// Content-Type, declares (ISO-8859-1 if none), and the declaration and the Content-Type are set to the new one.
package alcatel.tess.hometop.gateways.proxylets.encoding;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextEncodingProxylet implements BufferedHttpResponseProxylet {
  private static final Pattern DECLARATION = Pattern.compile("^(\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"'])([^\"']*)([\"'])");
  private String target = "UTF-8";

  public void init(ProxyletConfig config) {
    target = config.getStringParameter("textEncoding.charset", "UTF-8");
  }

  public void configEvent(ProxyletConfigEvent event) {
    init(event.getProxyletConfig());
  }

  public void destroy() {
  }

  public String getProxyletInfo() {
    return "Text encoding";
  }

  public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
    String ct = headers.getContentType();
    return ct != null && (ct.startsWith("text/") || ct.endsWith("xml")) ? 3 : 0;
  }

  public int doResponse(HttpResponse response) throws ProxyletException {
    byte[] body = response.getBody().getContent();
    String head = new String(body, 0, Math.min(body.length, 200), java.nio.charset.StandardCharsets.ISO_8859_1);
    Matcher m = DECLARATION.matcher(head);
    String from = m.find() ? m.group(2) : response.getHeaders().getCharacterEncoding();
    Charset source;
    try {
      source = Charset.forName(from != null ? from : "ISO-8859-1");
    } catch (RuntimeException e) {
      throw new ProxyletException("unknown charset " + from);
    }
    String text = new String(body, source);
    Matcher d = DECLARATION.matcher(text);
    if (d.find())
      text = d.replaceFirst("$1" + target + "$3");
    response.getBody().setContent(text.getBytes(Charset.forName(target)), false);
    String ct = response.getHeaders().getContentType();
    if (ct != null)
      response.getHeaders().setHeader("Content-Type", ct + "; charset=" + target);
    return 10001;
  }
}
