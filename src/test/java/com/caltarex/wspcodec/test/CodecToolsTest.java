/*
 * Runs the codec command-line tools end to end through files in a temporary directory: WSPCoder
 * then WSPDecoder on an HTTP response, WSPTester on a scenario file, and MMSCoder then MMSDecoder
 * on an MMS message. The tools get their input and output paths as arguments, and all but MMSCoder
 * also get the ENV directory with -wbxml. Results are read back from the files the tools write,
 * or, for WSPTester, from its captured standard output.
 */
package com.caltarex.wspcodec.test;

import static org.junit.jupiter.api.Assertions.*;

import com.caltarex.mmscodec.test.MMSCoder;
import com.caltarex.mmscodec.test.MMSDecoder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The codec tools, from their mains, on files they read and write. */
class CodecToolsTest {

  /**
   * A relative path, resolved against the working directory, so these tests need to run from the
   * project root.
   */
  static final String ENV = "resource/wapAgent/wbxml";

  @TempDir
  Path dir;

  /**
   * Writes the content in Latin-1, one octet per character, and returns the file's path.
   */
  String file(String name, String content) throws Exception {
    return Files.write(dir.resolve(name), content.getBytes("ISO-8859-1")).toString();
  }

  @Test
  void wspCoderThenDecoder() throws Exception {
    String wml = "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"x\"><wml><card><p>Caf\u00e9</p></card></wml>";
    // Content-Length uses the character count, which equals the octet count because é is one octet
    // in Latin-1.
    String resp = file("resp.http", "HTTP/1.1 200 OK\r\nContent-Type: text/vnd.wap.wml; charset=iso-8859-1\r\nCache-Control: no-cache\r\n"
        + "Content-Length: " + wml.length() + "\r\n\r\n" + wml);
    String out = dir.resolve("wsp").toString();
    // The coder writes the WSP headers to out + ".hdr" and the body to out + ".bdy".
    WSPCoder.main(new String[] {"-wbxml", ENV, "-i", resp, "-o", out});
    byte[] body = Files.readAllBytes(Path.of(out + ".bdy"));
    assertEquals(0x04, body[1], "a WML 1.1 WBXML body");
    // Finding "Café" when the body is read as UTF-8 shows the Latin-1 deck was re-encoded, not
    // copied.
    assertTrue(new String(body, "UTF-8").contains("Caf\u00e9"), "the Latin-1 deck read with the charset of its Content-Type");

    String dec = dir.resolve("dec").toString();
    WSPDecoder.main(new String[] {"-wbxml", ENV, "-hdr", out + ".hdr", "-bdy", out + ".bdy", "-o", dec});
    String req = new String(Files.readAllBytes(Path.of(dec)), "ISO-8859-1");
    assertTrue(req.contains("Content-Type: application/vnd.wap.wmlc\r\n"), req);
    assertTrue(req.contains("Cache-Control: no-cache\r\n"), req);
    // Both sides are read as Latin-1, mapping each octet to one character, so the body must come
    // back octet for octet after the blank line.
    assertTrue(req.endsWith("\r\n\r\n" + new String(body, "ISO-8859-1")), req);

    // a response with no Content-Type has no body to compile
    WSPCoder.main(new String[] {"-wbxml", ENV, "-i", file("304.http", "HTTP/1.1 304 Not Modified\r\nETag: \"e1\"\r\n\r\n"), "-o", out});
    assertEquals(0, Files.size(Path.of(out + ".bdy")));
  }

  @Test
  void wspTesterScenario() throws Exception {
    // Six tests are named mp, ok, ct, bad, date and length; only bad is expected to fail.
    String scenario = file("scenario", "WSP mp 1\nA3\n\n01 01 02 83 68 69\n\nContent-Type: multipart/mixed; boundary=XYZ\n\n"
        + "--XYZ\nContent-Type: text/plain\n\nhi\n--XYZ--\n\nWSP ok\n80 94 A9 4E 6F 6B 69 61 00\n\nAccept: application/vnd.wap.wmlc\n"
        + "User-Agent: Nokia\n\nHTTP ct\nContent-Type: text/plain\n83\n\nHTTP bad\nContent-Type: text/plain\n84\n\n"
        + "HTTP date\nDate: Tue, 30 May 2000 09:34:13 GMT\n92 04 39 33 8B 15\n\nHTTP length\nContent-Length: 300\n8D 02 01 2C\n");
    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      WSPTester.main(new String[] {"-wbxml", ENV, "-i", scenario});
    } finally {
      System.setOut(old);
    }
    String s = printed.toString();
    assertTrue(s.contains("test mp passed"), s);
    assertTrue(s.contains("test ok passed"), s);
    assertTrue(s.contains("test ct passed"), s);
    // A failing case shows the tester really compares results and does not pass everything.
    assertTrue(s.contains("test bad failed"), s);
    assertTrue(s.contains("test date passed"), s);
    assertTrue(s.contains("test length passed"), s);
  }

  @Test
  void mmsCoderThenDecoder() throws Exception {
    String text = file("mms.txt", "X-Mms-Message-Type: m-send-req\r\nX-Mms-Transaction-Id: T1\r\n"
        + "X-Mms-Mms-Version: 1.0\r\nDate: Tue, 30 May 2000 09:34:13 GMT\r\nFrom: alice@example.com\r\nSubject: Hi\r\n"
        + "Content-Type: application/vnd.wap.multipart.mixed; boundary=B\r\n\r\n"
        + "--B\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\nhello\r\n--B--\r\n");
    String pdu = dir.resolve("mms.bin").toString();
    MMSCoder.main(new String[] {"-i", text, "-o", pdu});
    String dec = dir.resolve("mms.dec").toString();
    // MMSDecoder ends with System.exit: it runs in a JVM of its own, here in India with French names
    Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Duser.timezone=Asia/Kolkata", "-Duser.language=fr", "-Duser.country=FR", "-cp",
        System.getProperty("java.class.path"), MMSDecoder.class.getName(), "-wbxml", ENV, "-i", pdu, "-o", dec)
        .inheritIO().start();
    // The decoder's exit status must be 0.
    assertEquals(0, p.waitFor());
    String s = new String(Files.readAllBytes(Path.of(dec)), "ISO-8859-1");
    assertTrue(s.contains("X-Mms-Transaction-Id: T1\r\n"), s);
    assertTrue(s.contains("Subject: Hi\r\n"), s);
    // 09:34:13 GMT plus the +05:30 offset is 15:04:13, and the English "Tue" and "May" under a
    // French default locale show the date is formatted independently of that locale.
    assertTrue(s.contains("Date: Tue, 30 May 2000 15:04:13 +0530\r\n"), s);
    assertTrue(s.contains("Content-Type: text/plain; Charset=us-ascii\r\n\r\nhello\r\n"), s);
  }
}
