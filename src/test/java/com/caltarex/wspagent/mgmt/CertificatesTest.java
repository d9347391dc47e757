/*
 * Runs the Certificates command line in a separate JVM on the test class path, with its database
 * property and store directory pointed into a fresh temporary directory, and feeds it one command
 * and its answers on standard input. Tests then check the merged output and exit code, the files
 * in the store directory, and the JKS database that is written. For useCertificates the test acts
 * as a CA: it reads each certificate request the earlier run wrote and signs it with a throwaway
 * RSA key.
 */
package com.caltarex.wspagent.mgmt;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The certificates jobs as the command line runs them: one command read from standard input per run. */
class CertificatesTest {
  @TempDir
  Path dir;

  /**
   * Answers in the order the program reads them: the command, a password, four subject fields, 365
   * and a final yes; the cancel test edits this string.
   */
  private static final String REQUEST = "requestCertificates\nsecret1\nTelco WAP\nStocks\nFR\nwap.example.org\n365\nyes\n";

  private String run(String input) throws Exception {
    // Standard error is merged into standard output, so a single read captures every message.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        "-Dwtls.database=" + dir.resolve("db"), "com.caltarex.wspagent.mgmt.scripting.Certificates", "localhost", "0",
        dir.resolve("store").toString()).redirectErrorStream(true).start();
    // Closing the stream after writing lets the program see the end of its input.
    try (OutputStream in = p.getOutputStream()) {
      in.write(input.getBytes(StandardCharsets.ISO_8859_1));
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    // The exit code is appended, so tests can check it in the same string as the output, as the
    // cancel test does.
    return out + "exit " + p.waitFor();
  }

  /** The certificate a CA signs for the request the command line wrote. */
  private String sign(int bits) throws Exception {
    PKCS10CertificationRequest csr;
    try (PEMParser pem = new PEMParser(new FileReader(dir.resolve("store/csr" + bits + ".txt").toFile()))) {
      csr = (PKCS10CertificationRequest) pem.readObject();
    }
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair ca = g.generateKeyPair();
    X509v3CertificateBuilder b = new X509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.ONE, new Date(),
        new Date(System.currentTimeMillis() + 86400000L), csr.getSubject(), csr.getSubjectPublicKeyInfo());
    byte[] der = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
    return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----\n\n";
  }

  private KeyStore database() throws Exception {
    KeyStore ks = KeyStore.getInstance("JKS");
    try (FileInputStream in = new FileInputStream(dir.resolve("db/wtls.jks").toFile())) {
      // The same "wtlsdata" serves as the store password and, below, as the key password.
      ks.load(in, "wtlsdata".toCharArray());
    }
    return ks;
  }

  @Test
  void requestThenUseCertificatesBuildsTheWtlsDataOfEachKeySize() throws Exception {
    Files.createDirectories(dir.resolve("store"));
    String out = run(REQUEST);
    // One request is expected for each of the three key sizes, and a store file keeps their keys
    // until certificates come back.
    assertEquals(3, out.split("BEGIN CERTIFICATE REQUEST").length - 1, out);
    assertTrue(new File(dir.toFile(), "store/store").exists());

    // The certificates are signed in the order 512, 768, 1024; once they are accepted, the store
    // file is deleted.
    out = run("useCertificates\nsecret1\n" + sign(512) + sign(768) + sign(1024));
    assertTrue(out.contains("succesfully generated"), out);
    KeyStore db = database();
    for (int bits : new int[] {512, 768, 1024}) {
      X509Certificate cert = (X509Certificate) db.getCertificate("wtls" + bits);
      assertEquals(bits, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
      assertEquals("CN=Test CA", cert.getIssuerX500Principal().getName());
      assertNotNull(db.getKey("wtls" + bits, "wtlsdata".toCharArray()));
    }
    assertFalse(new File(dir.toFile(), "store/store").exists());
  }

  @Test
  void aCertificateOfAnotherKeyIsRefused() throws Exception {
    Files.createDirectories(dir.resolve("store"));
    run(REQUEST);
    // A 768-bit certificate given where the 512-bit one is expected is refused, and no database is
    // written.
    String out = run("useCertificates\nsecret1\n" + sign(768));
    assertTrue(out.contains("does not match the 512 bits key"), out);
    assertFalse(new File(dir.toFile(), "db/wtls.jks").exists());
  }

  @Test
  void aRequestCancelledAtTheEndKeepsThePendingKeys() throws Exception {
    Files.createDirectories(dir.resolve("store"));
    run(REQUEST);
    byte[] store = Files.readAllBytes(dir.resolve("store/store"));
    // The edit inserts an extra yes before the password and turns the final yes into no; the
    // program must print "Operation cancelled", exit 1, and leave the store file unchanged byte
    // for byte.
    String out = run(REQUEST.replace("\nsecret1", "\nyes\nsecret1").replaceFirst("yes\n$", "no\n"));
    assertTrue(out.endsWith("Operation cancelled\nexit 1"), out);
    assertArrayEquals(store, Files.readAllBytes(dir.resolve("store/store")));
  }

  @Test
  void useCertificatesWithoutAStoreStops() throws Exception {
    Files.createDirectories(dir.resolve("store"));
    String out = run("useCertificates\n");
    assertTrue(out.contains("No keystore found"), out);
  }

  @Test
  void selfSignedThenRemoveCertificates() throws Exception {
    Files.createDirectories(dir.resolve("store"));
    // An empty answer precedes the final yes; the 1024-bit certificate written must have the same
    // subject and issuer.
    String out = run("selfSignedCertificates\nTelco WAP\nStocks\nFR\nwap.example.org\n90\n\nyes\n");
    X509Certificate cert = (X509Certificate) database().getCertificate("wtls1024");
    assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal(), out);

    out = run("removeCertificates\nyes\n");
    assertTrue(out.contains("Server Certificates have been removed"), out);
    assertFalse(new File(dir.toFile(), "db/wtls.jks").exists());
  }
}
