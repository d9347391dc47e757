// Stand-in for the Alcatel hometop gateway platform class of the same name: decodes bytes in a
// charset that the WBXML codec does not know, through the JDK.
package alcatel.tess.hometop.gateways.proxylets.encoding;

public class CharsetWrapper {
  /** The characters, or null when the charset is not supported. */
  public static char[] getChars(String enc, byte[] b, int off, int len) {
    try {
      return new String(b, off, len, enc).toCharArray();
    } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
      return null;
    }
  }
}
