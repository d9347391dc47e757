/*
 * Tests the WMLScript compiler through three entry points: the Tester tool writing a .wmlsc file,
 * Main reading a script from standard input, and NxWmlScriptCompiler called directly. The compile
 * helper turns a script into bytecode for a chosen language version, and hex and tail let a test
 * compare only the last octets of that output against expected octets. The tests that replace
 * System.out, System.in or System.err put the saved streams back in finally blocks, so a failing
 * tool cannot leave later tests writing into a dead buffer.
 */
package com.caltarex.wspagent.wmlscript.compiler;

import static org.junit.jupiter.api.Assertions.*;

import com.caltarex.wspagent.utils.CompilerException;
import com.caltarex.wspagent.utils.NxWmlScriptCompiler;
import com.caltarex.wspagent.wmlscript.test.Tester;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WmlScriptCompilerTest {

  /**
   * Returns every octet the compiler writes for the script under the given version; a failure
   * surfaces as the compiler's exception and gives no bytes.
   */
  static byte[] compile(String script, int version) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // ISO-8859-1 maps each character up to U+00FF to exactly one octet, so src.length is the
    // script's character count.
    byte[] src = script.getBytes("ISO-8859-1");
    new NxWmlScriptCompiler(null).compile(src, 0, src.length, out, false, version);
    return out.toByteArray();
  }

  static byte[] hex(String s) {
    return HexFormat.ofDelimiter(" ").parseHex(s);
  }

  /**
   * The last n octets, e.g. tail of a 23-octet array with n = 8 is indexes 15 to 22; an n larger
   * than the array makes the start index negative and copyOfRange throws.
   */
  static byte[] tail(byte[] b, int n) {
    return Arrays.copyOfRange(b, b.length - n, b.length);
  }

  /** Tester -outputFile NAME writes NAME.wmlsc, the bytecode the specification gives. */
  @Test
  void testerWritesBytecode(@TempDir Path dir) throws Exception {
    Files.write(dir.resolve("abs.wmls"), "extern function main() { return Lang.abs(-5); }".getBytes());
    // Saved first so the finally block can restore it even when Tester.main throws.
    PrintStream old = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      Tester.main(new String[] {"-outputFile", dir.resolve("abs").toString()});
    } finally {
      System.setOut(old);
    }
    // The file must hold exactly these 23 octets, the same count the tool reports on standard
    // output below.
    assertArrayEquals(hex("01 15 01 6A 00 05 00 01 01 00 04 6D 61 69 6E 00 00 05 50 1F 68 00 3A"),
        Files.readAllBytes(dir.resolve("abs.wmlsc")));
    assertTrue(printed.toString().contains("Compiled data are 23 bytes long"), printed.toString());
  }

  /** Main parses standard input and reports a syntax error with its line. */
  @Test
  void mainReportsSyntaxErrorLine() {
    InputStream in = System.in;
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream("extern function f() {\n var x = 1;\n x = ;\n}\n".getBytes()));
    System.setErr(new PrintStream(printed));
    try {
      Main.main(new String[0]);
    } finally {
      System.setIn(in);
      System.setErr(err);
    }
    assertTrue(printed.toString().contains("Syntax error at line 3"), printed.toString());
  }

  /** The agent's compiler, for WMLScript 1 and 2 libraries; errors give no bytes. */
  @Test
  void versionsAndErrors() throws Exception {
    String v2 = "extern function f() { WTAMisc.setIndicator(1, 2); }";
    // CALL_LIB_W findex 0, lindex 516, POP, RETURN_ES
    assertArrayEquals(hex("15 50 0B 00 02 04 37 3B"), tail(compile(v2, 2), 8));
    // The same setIndicator call that compiles under version 2 is refused under version 1, and the
    // cause's message names the library function as unknown.
    CompilerException e = assertThrows(CompilerException.class, () -> compile(v2, 1));
    assertTrue(e.getCause().getMessage().contains("unknown library function"));
    assertThrows(CompilerException.class, () -> compile("extern function f() { return String.length(); }", 1));
    assertTrue(assertThrows(CompilerException.class, () -> compile("function f() {\n return 1 }", 1))
        .getCause().getMessage().contains("line 2"));
  }

  @Test
  void operatorPrecedence() throws Exception {
    // a + b * c, a - b - c, (a || b) && c
    assertArrayEquals(hex("E0 E1 E2 22 20 3A"), tail(compile("function f(a,b,c) { return a + b * c; }", 1), 6));
    assertArrayEquals(hex("E0 E1 21 E2 21 3A"), tail(compile("function f(a,b,c) { return a - b - c; }", 1), 6));
    assertArrayEquals(hex("E0 35 C2 E1 36 34 C2 E2 36 3A"),
        tail(compile("function f(a,b,c) { return (a || b) && c; }", 1), 10));
  }

  @Test
  void jumpSizes() throws Exception {
    // Per the comment below, ten statements compile to 60 octets, so each statement is 6 octets
    // and body10.repeat(5) is 300.
    String body10 = "x = x + 1;".repeat(10);
    // TJUMP_FW and JUMP_BW with one octet of offset around a 60 byte body
    byte[] code = tail(compile("function f(x) { while (x) {" + body10 + "} }", 1), 66);
    assertArrayEquals(hex("E0 05 3E"), Arrays.copyOf(code, 3));
    assertArrayEquals(hex("03 3F 3B"), tail(code, 3));
    // the wide forms around a 300 byte body
    code = tail(compile("function f(x) { while (x) {" + body10.repeat(5) + "} }", 1), 308);
    assertArrayEquals(hex("E0 06 01 2F"), Arrays.copyOf(code, 4));
    assertArrayEquals(hex("04 01 30 3B"), tail(code, 4));
    // and the short forms for a short one
    assertArrayEquals(hex("E0 C3 E0 37 A4 3B"), tail(compile("function f(x) { while (x) x; }", 1), 6));
  }

  @Test
  void constantPool() throws Exception {
    byte[] b = compile("function f() { return 100 + 1000 + 100000 + 1.5 + \"s\" + 0 + 1; }", 1);
    // Only the octets at indexes 2 to 21 are compared, so a change in the first two octets or
    // after the pool goes unseen here.
    assertArrayEquals(hex("05 6A 00 64 01 03 E8 02 00 01 86 A0 03 3F C0 00 00 04 01 73"), Arrays.copyOfRange(b, 2, 22));
    // 4294967296 is 2^32, one past the largest unsigned 32-bit value, and must be refused.
    assertThrows(CompilerException.class, () -> compile("function f() { return 4294967296; }", 1));
  }
}
