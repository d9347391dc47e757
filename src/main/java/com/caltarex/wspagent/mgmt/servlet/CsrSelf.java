/*
 * Drives a multi-page wizard that collects certificate subject fields and optional
 * signing-keystore credentials, then generates keys and certificates on a background thread. Each
 * request enters through getBean, which passes the operation code, the page state and the typed
 * value to handleRequest on one statically held instance. handleRequest stores the value for the
 * current phase, validates it, moves the state with the prev and next tables, and returns the bean
 * itself for rendering. The page reads its title, label, help and button flags from parallel
 * arrays indexed by the phase. Generation runs in SelfThread, which reports through two volatile
 * fields that later Next clicks poll.
 */
package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ConfBean;
import com.caltarex.mgmt.servlet.MgmtServlet;
import com.caltarex.mgmt.servlet.ResponseBean;

import java.util.Locale;

public class CsrSelf
  implements ResponseBean
{
  /**
   * Phase numbers index every per-phase array below, so each of those arrays holds exactly 13
   * entries in this order.
   */
  private static final int STA_INIT = 0;
  private static final int STA_GET_ORGANIZATION = 1;
  private static final int STA_GET_SERVICE = 2;
  private static final int STA_GET_COUNTRY = 3;
  private static final int STA_GET_COMMONNAME = 4;
  private static final int STA_GET_VALIDITY = 5;
  private static final int STA_GET_STORE = 6;
  private static final int STA_GET_ALIAS = 7;
  private static final int STA_GET_STOREPASS = 8;
  private static final int STA_GET_KEYPASS = 9;
  private static final int STA_READY = 10;
  private static final int STA_GENERATING = 11;
  private static final int STA_DONE = 12;
  /**
   * Back target per phase; -1 means no Prev button. Entries for the alias and password steps point
   * one step back, but handleRequest overrides Prev from READY to jump to the store step when no
   * store was given, skipping them.
   */
  private static final int[] prev = {
    -1, 
    -1, 
    STA_GET_ORGANIZATION, 
    STA_GET_SERVICE, 
    STA_GET_COUNTRY, 
    STA_GET_COMMONNAME, 
    STA_GET_VALIDITY, 
    STA_GET_STORE, 
    STA_GET_ALIAS, 
    STA_GET_STOREPASS, 
    STA_GET_KEYPASS, 
    -1, 
    -1
  };

  /**
   * Forward target per phase. Every entry is non-negative, so hasNext is true in each phase, and
   * DONE wraps to INIT. handleRequest overrides this at the store step, where an empty store jumps
   * to READY, and while GENERATING, where the state stays until the thread finishes.
   */
  private static final int[] next = {
    STA_GET_ORGANIZATION, 
    STA_GET_SERVICE, 
    STA_GET_COUNTRY, 
    STA_GET_COMMONNAME, 
    STA_GET_VALIDITY, 
    STA_GET_STORE, 
    STA_GET_ALIAS, 
    STA_GET_STOREPASS, 
    STA_GET_KEYPASS, 
    STA_READY, 
    STA_GENERATING, 
    STA_DONE, 
    STA_INIT
  };

  private static final String[] title = {
    "Local certificates generation", 
    "Organization name input", 
    "Service name input", 
    "Country input", 
    "Common name input", 
    "Certificate validity input", 
    "Store name input for signing", 
    "Certificate alias for signing", 
    "Store password for signing", 
    "Key password for signing", 
    "Ready to generate self-signed certificates", 
    "Generating keys and certificates", 
    "Certificates generated"
  };

  /**
   * Empty exactly for the four phases where hasInfo is false.
   */
  private static final String[] label = {
    "", 
    "Name of your organization", 
    "Service name in your organization", 
    "Country", 
    "Common name", 
    "Certificate validity (days)", 
    "Name of the store with the certificate to use for signing", 
    "Alias of the certificate to use for signing", 
    "Store password", 
    "Key password", 
    "", 
    "", 
    ""
  };

  /**
   * True only for the nine phases, ORGANIZATION through KEYPASS, whose value handleRequest stores.
   */
  private static final boolean[] hasInfo = {
    false, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    false, 
    false, 
    false
  };

  /**
   * True only for the store password and key password phases.
   */
  private static final boolean[] isPassword = {
    false, 
    false, 
    false, 
    false, 
    false, 
    false, 
    false, 
    false, 
    true, 
    true, 
    false, 
    false, 
    false
  };

  /**
   * Cancel is offered up to READY but not once generation has started or finished.
   */
  private static final boolean[] hasCancel = {
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    true, 
    false, 
    false
  };

  private static final String[] help = {
    "<p>This selection lets you generate either self-signed certificates or certificates signed with another certificate currently stored in a Java KeyStore.<p>A set of three certificates will be generated, one for a 512 bits key, one for a 768 bit key, and one for a 1024 bit key.<p><font color=red><b>Please note that generating such certificates will destroy all existing certificates and must therefore be done with extreme caution to avoid losing certificates actually signed by a CA.</b></font></p>", 
    "<p>Please enter the name of your organization. This is typically the name of your Company or the name of your WAP service. <p>Please note that this is a generic name, and you will have the opportunity in the next screen to provide a more specific name, if needed. <p>If your Company provides several WAP services, you can for example: <UL>    <LI>Provide your Company name here in a form such as       <B>Telco xxxxx WAP Services</B></LI>    <LI>And later provide a specific service identifier such as       <B>Telco xxxxx Stock Quotes service</B></LI> </UL> <P>Provided all these services are handled by different WAP Gateway and each Gateway has its own set of server certificates.", 
    "<p>Please provide the name of the service in your organization which manages this WAP Gateway. If you have several WAP Gateways, each providing a different service and each having its own set of server certificates, you should identify the specific service to which this set of certificates applies here.", 
    "<p>Please enter the country for which these certificates apply. This is typically either the country where your Gateway is installed or the country where your organization resides.", 
    "<p>Please enter the common name to associate with these certificates. <p>The WAP specification recommends to use the domain name of your Gateway or its IP address.", 
    "<p>Please enter the number of days you want these certificates to be valid. After that many days, these certificates will automatically be revoked and terminals will not be able to authenticate your gateway anymore.", 
    "<p>Leave this field blank if you want to generate self-signed certificates. Please keep in mind that self-signed certificates should only be used for testing purpose as they do not offer any guarantee to the receiver about your identity.<p>On the other hand, you can specify here the name of a Java KeyStore file containing a certificate you already own to be used to sign your new WTLS certificates. In this case, you will be subsequently asked for the alias of this certificate in the KeyStore, the KeyStore password, and the password associated with this specific certificate key.", 
    "<p>You elected to use another certificate to sign your WTLS certificates. Please enter the alias name under which this other certificate is stored in the Java KeyStore you specified in the previous step.", 
    "<p>The Java KeyStore holding the signing certificate you requested uses a store password to protect your data. Enter this store password now.", 
    "<p>The Java KeyStore holding the signing certificate you requested uses a key password to protect the private key associated with this certificate. Please enter this key password now.", 
    "<p>The Server Certificate tool is now ready to generate your public and private keys and the associated self-signed certificates. Please click on the <B>Next</B> button below to proceed.", 
    "<p>Generating the key pairs and the self-signed certificates... <p>This can take a little while. Keep clicking on the <B>Next</B> button until you get the page providing you with the status of the operation...", 
    "<p>Your self-signed certificates have been generated and made available for use to the WAP protocol stack."
  };

  /**
   * Single wizard instance shared by every getBean caller; it is replaced on each ope 0 start, so
   * starting again discards the values entered so far.
   */
  private static CsrSelf bean = null;
  private String organization = "";
  private String serviceName = "";
  private String commonName = "";
  private String country = "";
  /**
   * Text of the validity field, preset to 180 days; validity itself stays 0 until the validity
   * step passes validation and parses this text.
   */
  private String validityStr = "180";
  private int validity = 0;
  private String store = "";
  private String alias = "";
  private String storePass = "";
  private String keyPass = "";
  /**
   * Progress of SelfThread. It is volatile, as is errorMessage, because the thread writes them
   * while request handling reads them.
   */
  private static final int NOT_STARTED = 0;
  private static final int GENERATING = 1;
  private static final int GENERATED = 2;
  private static final int FAILED = 3;
  private volatile int generationStep = NOT_STARTED;
  private volatile String errorMessage = null;

  /**
   * ope 0 starts over: it forces the INIT state and builds a fresh bean. Any other operation needs
   * an existing bean; without one it returns an error page pointing at the CSR entry page.
   */
  public static ResponseBean getBean(int ope, int state, String info) {
    if (ope == 0) {
      state = STA_INIT;
      bean = new CsrSelf();
    }
    else if (bean == null) {
      MgmtServlet.logEvent("Forcing restart on navigation issue");
      return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Navigation problem. Please restart");
    }

    return bean.handleRequest(ope, state, info);
  }

  public String getPageFile() {
    return "/jsp/csr/self.jsp";
  }

  /**
   * Module number 1, the one Handler dispatches to this class.
   */
  public int getModule() {
    return 1;
  }

  /**
   * Phase currently displayed. All getters index the tables with it, and handleRequest uses it,
   * not the state sent by the page, to decide which field the incoming info fills.
   */
  private int processingPhase = STA_INIT;

  public int getState() {
    return this.processingPhase;
  }

  public boolean hasPrev() {
    return prev[this.processingPhase] >= 0;
  }

  public int getPrev() {
    return prev[this.processingPhase];
  }

  public boolean hasNext() {
    return next[this.processingPhase] >= 0;
  }

  public int getNext() {
    return next[this.processingPhase];
  }

  public boolean hasCancel() {
    return hasCancel[this.processingPhase];
  }

  public String getTitle() {
    return title[this.processingPhase];
  }

  public String getLabel() {
    return label[this.processingPhase];
  }

  /**
   * Value pre-filled into the input field, loaded by handleRequest from the field of the phase
   * being entered.
   */
  private String curInfo = "";

  public boolean hasInfo() {
    return hasInfo[this.processingPhase];
  }

  public String getCurInfo() {
    return this.curInfo;
  }

  public boolean isPassword() {
    return isPassword[this.processingPhase];
  }

  public String getHelp() {
    return help[this.processingPhase];
  }

  /**
   * Works in a fixed order: store info, handle Cancel, validate, compute the new state, then load
   * the input value and start generation if needed. ope 1 is Next, 2 Prev and 3 Cancel. ope 4
   * skips storing and validation and keeps the state as passed; the error and confirmation URLs
   * built here use code 4 to return to a given step that way.
   */
  private ResponseBean handleRequest(int ope, int state, String info) {
    // The value is stored before validation, so the check below tests what was just typed; Next
    // from the country page with an unknown code saves it into country and then fails
    // validateCountry.
    if (ope != 4) {
      switch (this.processingPhase) {
      case STA_GET_ORGANIZATION:
        this.organization = info;
        break;
      case STA_GET_SERVICE:
        this.serviceName = info;
        break;
      case STA_GET_COUNTRY:
        this.country = info;
        break;
      case STA_GET_COMMONNAME:
        this.commonName = info;
        break;
      case STA_GET_VALIDITY:
        this.validityStr = info;
        break;
      case STA_GET_STORE:
        this.store = info;
        break;
      case STA_GET_ALIAS:
        this.alias = info;
        break;
      case STA_GET_STOREPASS:
        this.storePass = info;
        break;
      case STA_GET_KEYPASS:
        this.keyPass = info;
      }
    }

    // Cancel on any page after INIT asks for confirmation, and the confirmation URL carries code 4
    // with the current state, which redisplays that step without storing or validating. On INIT it
    // returns null, which Handler turns into its main page.
    if (ope == 3) {
      if (state >= STA_GET_ORGANIZATION) {
        MgmtServlet.logEvent("Getting confirmation on CSR request cancel");
        return new ConfBean(
          "/webadmin/jsp/csr/input.jsp", 
          "/webadmin/jsp/csr/input.jsp?module=1&code=4&state=" + 
          state, 
          "This is going to cancel the generation of your certificates");
      }
      return null;
    }if (ope != 4) {
      String errorMsg = null;
      // Only phases with a rule appear here, so the service name and the store may be empty.
      // Validation runs on Prev as well as Next, so an invalid value also blocks moving back.
      switch (this.processingPhase) {
      case STA_INIT:
        this.generationStep = NOT_STARTED;
        break;
      case STA_GET_ORGANIZATION:
        if (this.organization.length() == 0) 
          errorMsg = "Organization name is mandatory";
        break;
      case STA_GET_COUNTRY:
        if (!(validateCountry())) 
          errorMsg = "Country code is unknown";
        break;
      case STA_GET_COMMONNAME:
        if (this.commonName.length() == 0) 
          errorMsg = "Common name is mandatory";
        break;
      // Accepts 1 to 1460 days: 'abc' fails parsing, '0' or '-5' is rejected as not positive,
      // '1461' is over four years, and '365' sets validity to 365.
      case STA_GET_VALIDITY:
        try {
          this.validity = Integer.parseInt(this.validityStr);
        } catch (Exception ex) {
          errorMsg = "Non numeric validity range";
          break;
        }
        if (this.validity <= 0) 
          errorMsg = "Validity range cannot be negative or null";
        else if (this.validity > 1460)
          errorMsg = "Validity range cannot exceed 4 years";
        break;
      case STA_GET_ALIAS:
        if (this.alias.length() == 0) 
          errorMsg = "Alias name is mandatory";
        break;
      case STA_GET_STOREPASS:
        if (this.storePass.length() == 0) 
          errorMsg = "Store password is mandatory";
        break;
      case STA_GET_KEYPASS:
        if (this.keyPass.length() == 0) {
          errorMsg = "Key password is mandatory";
        }
      }
      // The error page returns with code 4 and the request's state, redisplaying the same step
      // with the rejected value still stored.
      if (errorMsg != null) {
        MgmtServlet.logEvent("Request handler: " + errorMsg);
        return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp?module=1&code=4&state=" + state, errorMsg);
      }

    }

    if (ope == 2) {
      // Prev from READY skips the alias and password steps when no signing store was named,
      // mirroring the Next shortcut below.
      if ((state == STA_READY) && (this.store.equals(""))) 
        state = STA_GET_STORE;
      else {
        state = prev[state];
      }
    }

    // Next at the store step with an empty store jumps straight to READY, so self-signed
    // generation never asks for an alias or passwords.
    if (ope == 1) {
      // Next on DONE returns null, so Handler shows its main page.
      if (state == STA_DONE) {
        return null;
      }if (state == STA_GENERATING) {
        if (this.generationStep == FAILED) {
          MgmtServlet.logEvent("Self-signed certificates handler: Key generation failure (" + this.errorMessage + ")");
          return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp?module=1&code=4&state=1", "Unable to generate keys and certificates (" + this.errorMessage + ")");
        }

        if (this.generationStep == GENERATED) 
          state = STA_DONE;
      }
      else if ((state == STA_GET_STORE) && (this.store.equals(""))) 
        state = STA_READY;
      else {
        state = next[state];
      }
    }
    // The new phase is committed only after every check has passed, so an error leaves the
    // displayed phase unchanged.
    this.processingPhase = state;
    switch (this.processingPhase) {
    case STA_GET_ORGANIZATION:
      this.curInfo = this.organization;
      break;
    case STA_GET_SERVICE:
      this.curInfo = this.serviceName;
      break;
    case STA_GET_COUNTRY:
      // An empty country is taken from the JVM's default locale; that may itself be empty and then
      // fails validation.
      if (this.country.equals("")) {
        this.country = Locale.getDefault().getCountry();
      }
      this.curInfo = this.country;
      break;
    case STA_GET_COMMONNAME:
      this.curInfo = this.commonName;
      break;
    case STA_GET_VALIDITY:
      this.curInfo = this.validityStr;
      break;
    case STA_GET_STORE:
      this.curInfo = this.store;
      break;
    case STA_GET_ALIAS:
      this.curInfo = this.alias;
      break;
    case STA_GET_STOREPASS:
      this.curInfo = this.storePass;
      break;
    case STA_GET_KEYPASS:
      this.curInfo = this.keyPass;
      break;
    // Reaching READY, forward or back, resets the generation status so the next step starts a
    // fresh run.
    case STA_READY:
      this.generationStep = NOT_STARTED;
      break;
    case STA_GENERATING:
      // Starts the thread only once per run, because later polls at GENERATING find the status
      // already GENERATING, GENERATED or FAILED. Status and message are reset before start so a
      // poll never sees an earlier failure.
      if (this.generationStep == NOT_STARTED) {
        MgmtServlet.logEvent("Self-signed certificates handler generating keys: serviceName = " + this.serviceName + ", organization = " + this.organization + ", country = " + this.country + ", commonName = " + this.commonName + ", validity = " + this.validity);

        this.generationStep = GENERATING;
        this.errorMessage = null;
        new SelfThread().start();
      }
    }

    return this;
  }

  /**
   * Accepts only an exact, case-sensitive match against the two-letter codes from
   * Locale.getISOCountries, so 'fr' fails where 'FR' passes.
   */
  private boolean validateCountry()
  {
    String[] countries = Locale.getISOCountries();
    for (int i = 0; i < countries.length; i++) {
      if (countries[i].equals(this.country)) {
        return true;
      }
    }
    return false;
  }

  class SelfThread extends Thread {
    public SelfThread() {
    }

    /**
     * Generates certificates for 512, 768 and 1024 bit keys in turn, then the WTLS data, using the
     * values held in the wizard fields. The first non-null error message stops the run and marks
     * it FAILED; GENERATED is set only when all four calls succeed. Empty store, alias and
     * passwords are passed on as they are.
     */
    public void run() {
      Csr csr = new Csr(null, null);
      csr.loadRequestInfo(null, CsrSelf.this.serviceName, CsrSelf.this.organization, CsrSelf.this.country, CsrSelf.this.commonName, CsrSelf.this.validity);

      CsrSelf.this.errorMessage = csr.generateSelfSignedCertificate(512, CsrSelf.this.store, CsrSelf.this.alias, CsrSelf.this.storePass, CsrSelf.this.keyPass);
      if (CsrSelf.this.errorMessage != null) {
        CsrSelf.this.generationStep = FAILED;
        return;
      }
      CsrSelf.this.errorMessage = csr.generateSelfSignedCertificate(768, CsrSelf.this.store, CsrSelf.this.alias, CsrSelf.this.storePass, CsrSelf.this.keyPass);
      if (CsrSelf.this.errorMessage != null) {
        CsrSelf.this.generationStep = FAILED;
        return;
      }
      CsrSelf.this.errorMessage = csr.generateSelfSignedCertificate(1024, CsrSelf.this.store, CsrSelf.this.alias, CsrSelf.this.storePass, CsrSelf.this.keyPass);
      if (CsrSelf.this.errorMessage != null) {
        CsrSelf.this.generationStep = FAILED;
        return;
      }
      CsrSelf.this.errorMessage = csr.generateWtlsData();
      if (CsrSelf.this.errorMessage != null) {
        CsrSelf.this.generationStep = FAILED;
        return;
      }
      CsrSelf.this.generationStep = GENERATED;
    }
  }
}
