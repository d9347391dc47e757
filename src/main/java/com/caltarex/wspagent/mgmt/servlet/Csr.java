package com.caltarex.wspagent.mgmt.servlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * The gateway's WTLS server certificates: RSA key pairs and their
 * certificate signing requests (the keys kept in the key store
 * &lt;storeDir&gt;store, protected by the store password, until the CA's
 * certificates come back), self-signed certificates or certificates signed
 * with a key of a Java key store, and the WTLS data built from them: the keys
 * and certificates the WTLS stack uses, kept in the certificates database
 * (the key store wtls.jks of the folder the "wtls.database" system property
 * names, ./wtlsdb by default; its password the "wtls.database.password"
 * property, wtlsdata by default). The methods answer null on success and the
 * error's text otherwise.
 */
public class Csr {

  /**
   * The same algorithm signs the requests, the placeholder certificates and the certificates
   * signed with a key store's key.
   */
  private static final String SIGNATURE = "SHA256withRSA";
  /**
   * Read once, when the class loads, so setting the property later has no effect; the database
   * folder, by contrast, is looked up on every call.
   */
  private static final char[] DATABASE_PASSWORD = System.getProperty("wtls.database.password", "wtlsdata").toCharArray();
  /**
   * generateWtlsData needs a key and certificate for each of these sizes and fails on the first
   * one missing.
   */
  private static final int[] SIZES = {512, 768, 1024};

  private String storePassword;
  private String storeDir;
  private String csrFileBase;
  private X500Name subject;
  private int validityDays;
  // the self-signed keys and certificates, by size
  private HashMap<Integer, Object[]> selfSigned = new HashMap<>();

  public Csr(String storePassword, String storeDir) {
    this.storePassword = storePassword;
    this.storeDir = storeDir;
  }

  /** The certificates database. */
  private static File database() {
    return new File(System.getProperty("wtls.database", "wtlsdb"), "wtls.jks");
  }

  /**
   * Takes the subject and validity of the requests and certificates to make.
   *
   * @param csrFileBase the requests are also written to this name followed by the key size and .txt, or null
   */
  public void loadRequestInfo(String csrFileBase, String serviceName, String organization, String country,
      String commonName, int validityDays) {
    // Must be called before the other methods, which use the subject and validity days kept here.
    this.csrFileBase = csrFileBase;
    StringBuilder dn = new StringBuilder("CN=").append(quote(commonName));
    if (serviceName != null && serviceName.length() > 0)
      dn.append(",OU=").append(quote(serviceName));
    // The country is appended as given, without the escaping the other parts get.
    dn.append(",O=").append(quote(organization)).append(",C=").append(country);
    this.subject = new X500Name(dn.toString());
    this.validityDays = validityDays;
  }

  /**
   * Backslashes are escaped first, so the backslashes added for the other characters are not
   * doubled: "A,B" becomes "A\,B".
   */
  private static String quote(String s) {
    return s.replace("\\", "\\\\").replace(",", "\\,").replace("+", "\\+").replace("=", "\\=").replace("\"", "\\\"");
  }

  private X509Certificate certificate(X500Name issuer, PrivateKey issuerKey, KeyPair keys) throws Exception {
    Date from = new Date();
    // The long constant keeps the product from overflowing an int: 365 days is 31,536,000,000 ms.
    Date to = new Date(from.getTime() + validityDays * 86400000L);
    ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE).build(issuerKey);
    // The serial number is the current System.nanoTime() value, and the subject is always the one
    // from loadRequestInfo.
    return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer,
        BigInteger.valueOf(System.nanoTime()), from, to, subject, keys.getPublic()).build(signer));
  }

  private static String pem(Object o) throws IOException {
    StringWriter w = new StringWriter();
    // Closing the buffered PEM writer flushes it; without that the text read below could be
    // incomplete.
    try (JcaPEMWriter p = new JcaPEMWriter(w)) {
      p.writeObject(o);
    }
    return w.toString();
  }

  private static KeyPair keyPair(int bits) throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(bits);
    return g.generateKeyPair();
  }

  /**
   * A missing file gives an empty store. An existing file with the wrong password makes load throw
   * an IOException, which callers report as a likely wrong password.
   */
  private static KeyStore load(File file, char[] password) throws Exception {
    KeyStore ks = KeyStore.getInstance("JKS");
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        ks.load(in, password);
      }
    } else {
      ks.load(null, password);
    }
    return ks;
  }

  private static void save(KeyStore ks, File file, char[] password) throws Exception {
    // Creates the folders the file needs.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      ks.store(out, password);
    }
  }

  /**
   * storeDir is joined to "store" with no separator, so it must end with one: "/var/wsp/" gives
   * "/var/wsp/store".
   */
  private File store() {
    return new File(storeDir + "store");
  }

  /**
   * Makes a key pair of that size, keeps it in the store, and makes its certificate signing request.
   *
   * @return the request (PKCS#10, PEM), or null when it cannot be made
   */
  public String generateCertificateRequest(int bits) {
    // Every failure answers null. The store is saved before the request file is written, so if
    // that write fails the key is kept even though null is returned.
    try {
      KeyPair keys = keyPair(bits);
      ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE).build(keys.getPrivate());
      String csr = pem(new JcaPKCS10CertificationRequestBuilder(subject, keys.getPublic()).build(signer));
      // The alias depends only on the size, so a new request of the same size replaces the earlier
      // key.
      KeyStore ks = load(store(), storePassword.toCharArray());
      // the key waits in the store, with a certificate of its own until the CA's comes back
      ks.setKeyEntry("rsa" + bits, keys.getPrivate(), storePassword.toCharArray(),
          new Certificate[] {certificate(subject, keys.getPrivate(), keys)});
      save(ks, store(), storePassword.toCharArray());
      if (csrFileBase != null) {
        try (FileWriter w = new FileWriter(csrFileBase + bits + ".txt")) {
          w.write(csr);
        }
      }
      return csr;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Takes the CA-signed certificate of the key of that size, in DER or Base64 (with or without its
   * BEGIN and END lines).
   */
  public String processCertificate(int bits, byte[] cert) {
    X509Certificate x509;
    try {
      x509 = parse(cert);
    } catch (Exception e) {
      return "Invalid certificate: " + e.getMessage();
    }
    try {
      // Checked first because load would otherwise give an empty store, and the message could not
      // tell the two cases apart.
      if (!store().exists())
        return "No key store: no certificate request was made";
      char[] pw = storePassword.toCharArray();
      KeyStore ks = load(store(), pw);
      Key key = ks.getKey("rsa" + bits, pw);
      if (key == null)
        return "No " + bits + " bits key in the key store";
      // The stored certificate is the self-signed one made with the request. Comparing public keys
      // refuses a certificate issued for any other key.
      if (!ks.getCertificate("rsa" + bits).getPublicKey().equals(x509.getPublicKey()))
        return "This certificate does not match the " + bits + " bits key of the certificate request";
      // The chain holds only the given certificate.
      ks.setKeyEntry("rsa" + bits, key, pw, new Certificate[] {x509});
      save(ks, store(), pw);
      return null;
    } catch (IOException e) {
      return "Cannot open the key store (wrong password?): " + e.getMessage();
    } catch (Exception e) {
      return "Cannot store the certificate: " + e;
    }
  }

  private static X509Certificate parse(byte[] cert) throws Exception {
    // ISO-8859-1 maps each byte to one character, so binary DER is turned into text without
    // decoding errors.
    String text = new String(cert, "ISO-8859-1").trim();
    byte[] der = cert;
    // Text with a BEGIN line or made only of Base64 characters is decoded. The regex drops the
    // "-----BEGIN CERTIFICATE-----" and "-----END CERTIFICATE-----" lines. Anything else is parsed
    // as DER.
    if (text.startsWith("-----BEGIN") || text.matches("[A-Za-z0-9+/=\\s]+")) {
      String b64 = text.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
      der = Base64.getDecoder().decode(b64);
    }
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
  }

  /**
   * Makes a key pair of that size and its certificate: self-signed, or signed with the key of the alias
   * in the Java key store file when one is named.
   */
  public String generateSelfSignedCertificate(int bits, String keyStoreFile, String alias, String storePass,
      String keyPass) {
    // The result is kept only in this object, never in a store; it is lost if generateWtlsData is
    // not run on the same instance.
    try {
      KeyPair keys = keyPair(bits);
      X509Certificate cert;
      if (keyStoreFile == null || keyStoreFile.length() == 0) {
        cert = certificate(subject, keys.getPrivate(), keys);
      } else {
        KeyStore ca = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(keyStoreFile)) {
          // A null store password loads the store without checking its integrity.
          ca.load(in, storePass == null ? null : storePass.toCharArray());
        }
        // A null key password is tried as the empty password. A missing alias also fails the check
        // below, since null is not a PrivateKey.
        Key caKey = ca.getKey(alias, (keyPass == null ? "" : keyPass).toCharArray());
        if (!(caKey instanceof PrivateKey))
          return "No private key of alias " + alias + " in " + keyStoreFile;
        X509Certificate caCert = (X509Certificate) ca.getCertificate(alias);
        // The issuer is the CA certificate's subject, rebuilt from its encoding so the DN keeps
        // the same encoded form.
        cert = certificate(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()), (PrivateKey) caKey, keys);
      }
      // Replaces any earlier certificate of this size.
      selfSigned.put(bits, new Object[] {keys.getPrivate(), cert});
      return null;
    } catch (Exception e) {
      return "Cannot make the " + bits + " bits certificate: " + e.getMessage();
    }
  }

  /**
   * Puts the three keys and certificates (self-signed, or from the store once their CA-signed
   * certificates were taken) in the certificates database; the store is then deleted.
   */
  public String generateWtlsData() {
    try {
      File db = database();
      KeyStore data = load(db, DATABASE_PASSWORD);
      // Once any self-signed certificate was made, the store is ignored and every size must be
      // self-signed.
      KeyStore ks = selfSigned.isEmpty() ? load(store(), storePassword.toCharArray()) : null;
      for (int bits : SIZES) {
        Object[] entry = selfSigned.get(bits);
        if (entry == null) {
          if (ks == null)
            return "No " + bits + " bits certificate";
          X509Certificate cert = (X509Certificate) ks.getCertificate("rsa" + bits);
          // A certificate whose issuer is its own subject is still the placeholder made with the
          // request.
          if (cert == null || cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal()))
            return "The " + bits + " bits certificate signed by the CA was not given";
          entry = new Object[] {ks.getKey("rsa" + bits, storePassword.toCharArray()), cert};
        }
        // Entries are replaced by alias; other entries of the database are kept.
        data.setKeyEntry("wtls" + bits, (Key) entry[0], DATABASE_PASSWORD, new Certificate[] {(Certificate) entry[1]});
      }
      // Saved before the store is deleted, so a failed save leaves the keys in the store.
      save(data, db, DATABASE_PASSWORD);
      if (ks != null)
        store().delete();
      return null;
    } catch (IOException e) {
      return "Cannot open the key store (wrong password?): " + e.getMessage();
    } catch (Exception e) {
      return "Cannot write the WTLS data: " + e;
    }
  }

  /**
   * Removes the server certificates from the certificates database.
   *
   * @return false when the database cannot be changed
   */
  public boolean removeCertificates() {
    File db = database();
    // A database that does not exist counts as removed.
    return !db.exists() || db.delete();
  }
}
