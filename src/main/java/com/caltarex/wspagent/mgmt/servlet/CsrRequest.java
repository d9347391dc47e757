/*
 * Runs a step-by-step web wizard that collects certificate subject details and a store password,
 * then generates certificate signing requests for 512, 768 and 1024 bit keys on a background
 * thread. One static instance is created when action 0 arrives, and it keeps the entered values
 * and the current phase across requests. handleRequest stores input for the phase being left,
 * handles cancel, validates, moves to a new phase through the prev and next tables, then prepares
 * the page value. The JSP getters read parallel tables indexed by processingPhase, so each table
 * holds one entry for each of the 11 phases. While CsrThread works, the user keeps pressing Next
 * until generationStep leaves GENERATING.
 */
package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ConfBean;
import com.caltarex.mgmt.servlet.MgmtServlet;
import com.caltarex.mgmt.servlet.ResponseBean;

import java.io.File;
import java.util.Locale;

public class CsrRequest implements ResponseBean {

  // Request processing states (phases)
	private static final int	STA_INIT			=0;	// Not yet started
	private static final int	STA_AGAIN			=1;	// Confirmation for second attempt
	private static final int	STA_GET_ORGANIZATION=2;	// Waiting for organization
	private static final int	STA_GET_SERVICE		=3;	// Waiting for service name
	private static final int	STA_GET_COUNTRY		=4;	// Waiting for country
	private static final int	STA_GET_COMMONNAME	=5;	// Waiting for common name
	private static final int	STA_GET_VALIDITY	=6;	// Waiting for validity delay
	private static final int	STA_GET_PASSWORD	=7;	// Waiting for store password
	private static final int	STA_READY			=8;	// Ready to generate
	private static final int	STA_GENERATING		=9;	// Generating cert reqs
	private static final int	STA_DONE			=10;// Cert reqs generated
	
	/**
	 * Previous target for each phase; -1 makes hasPrev false. For example, prev[STA_GET_SERVICE]
	 * is STA_GET_ORGANIZATION, and organization has -1, so the user cannot step back into
	 * STA_AGAIN or STA_INIT.
	 */
	private static final int[] prev = {-1, -1, -1, STA_GET_ORGANIZATION, STA_GET_SERVICE, STA_GET_COUNTRY,
	                                   STA_GET_COMMONNAME, STA_GET_VALIDITY, STA_GET_PASSWORD, -1, -1};
	/**
	 * Next target for each phase. From STA_INIT it points to STA_AGAIN, which handleRequest skips
	 * when no store file exists. STA_DONE has -1, so no Next is offered there.
	 */
	private static final int[] next = {STA_AGAIN, STA_GET_ORGANIZATION, STA_GET_SERVICE, STA_GET_COUNTRY,
	                                   STA_GET_COMMONNAME, STA_GET_VALIDITY, STA_GET_PASSWORD, STA_READY,
	                                   STA_GENERATING, STA_DONE, -1};
	private static final String[] title = {
	    "Certificate requests processing",
	    "Certificate requests already generated",
	    "Organization name input",
	    "Service name input",
	    "Country input",
	    "Common name input",
	    "Certificate validity input",
	    "Store password input",
	    "Ready to generate Certificate requests",
	    "Generating keys and CSRs",
	    "Certificate signing requests generated"
	};
	private static final String[] label = {
	    "",
	    "",
	    "Name of your organization",
	    "Service name in your organization",
	    "Country",
	    "Common name",
	    "Certificate validity (days)",
	    "Store password",
	    "",
	    "",
	    ""
	};
	/**
	 * True for the phases that show a text field filled from curInfo, which are the six input
	 * phases from organization to password.
	 */
	private static final boolean[] hasInfo = {
	    false,
	    false,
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
	 * Cancel is offered in every phase up to STA_READY, but not once generation has started or
	 * finished.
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
	    false,
	    false
	};
	private static final String[] help = {
	    "<p>This selection lets you request a new set of certificates from a trusted Certifying Authority. "+
	    "Go through all the screens one by one. At the end of the process, the Certificate Requests will be generated "+
	    "and you will be in a position to send them to your Certifying Authority. "+
	    "<p>A set of three certificate requests will be generated, one for 512 bit keys, one for 768 bit keys, and one for 1024 bit keys.",
	    
		"<p>You already generated key pairs and a Certificate Signing Requests, and you did not yet process the "+
		"trusted Server Certificates returned by the Certifying Authority for these CSRs. "+
		"<p>All information about these old key pairs and CSRs will be lost if you create new CSRs, and you will not "+
		"be able to use the certificates received from the CA for your previous CSRs. "+
		"<p>You should cancel this operation if you are still expecting an answer from the CA for your old certificates. "+
		"However, if you really want to start over and create a new set of CSRs, click on the 'New CSRs' button "+
		"below to proceed.",

		"<p>Please enter the name of your organization. "+
		"This is typically the name of your Company or the name of your WAP service. "+
		"<p>Please note that this is a generic name, and you will have the opportunity "+
		"in the next screen to provide a more specific name, if needed. "+
		"<p>If your Company provides several WAP services, you can for example: "+
			"<UL>    "+
			    "<LI>Provide your Company name here in a form such as       "+
			      "<B>Telco xxxxx WAP Services</B></LI>    "+
			    "<LI>And later provide a specific service identifier such as       "+
			      "<B>Telco xxxxx Stock Quotes service</B></LI> "+
			"</UL> "+
		"<P>Provided all these services are handled by different WAP Gateway and each Gateway "+
		"has its own set of server certificates.",
		
		"<p>Please provide the name of the service in your organization which manages "+
		"this WAP Gateway. If you have several WAP Gateways, each providing a different service "+
		"and each having its own set of server certificates, you should identify the specific service "+
		"to which this set of certificates applies here.",
		
		"<p>Please enter the country for which these certificates apply. "+
		"This is typically either the country where your Gateway is installed or the country "+
		"where your organization resides.",
		
		"<p>Please enter the common name to associate with these certificates. "+
		"<p>The WAP specification recommends to use the domain name of your Gateway or its IP address.",
		
		"<p>Please enter the number of days you want these certificates to be valid. After that many days, "+
		"these certificates will automatically be revoked and terminals will not be able to authenticate "+
		"your gateway anymore.",
		
		"<p>Please enter the password you want to use to store your keys and certificates until you receive "+
		"the signed certificates from your certifying authority. "+
		"<p>You will need to specify this password again when you want to process these signed certificates.",
		
		"<p>The Server Certificate tool is now ready to generate your public and private keys and the associate "+
		"Certificate Requests. Please click on the <B>Next</B> button below to proceed.",
		
		"<p>Generating the key pairs and the certificate requests... "+
		"<p>This can take a little while. Keep clicking on the <B>Next</B> button until "+
		"you get the page providing you with your certificate requests...",
		
		"<p>Your certificate requests have been generated in the specified files. Forward them to your trusted "+
		"Certifying Authority. "
	};
	
	/**
	 * Shared by every request that goes through getBean. It is replaced with a fresh instance on
	 * each action 0, which drops all earlier input and generation state.
	 */
	private static CsrRequest	bean		= null;
	
	private String				password		= "";
	private String				organization	= "";
	private String				serviceName		= "";
	private String				commonName		= "";
	private String				country			= "";
	/**
	 * Default shown the first time the validity page appears. The integer validity stays 0 until
	 * this text passes validation at STA_GET_VALIDITY.
	 */
	private String				validityStr		= "180";
	private int					validity		= 0;
	
	// CSR Generation thread steps
	private static final int	NOT_STARTED		= 0;	// Not yet started
	private static final int	GENERATING		= 1;	// Started
	private static final int	GENERATED		= 2;	// Success
	private static final int	FAILED			= 3;	// Failure
	/**
	 * Volatile because CsrThread writes it and the request-handling thread polls it. It moves
	 * NOT_STARTED → GENERATING → GENERATED or FAILED.
	 */
	private volatile int		generationStep	= NOT_STARTED;
	
	// Generated CSRs
	private volatile String csr512;
	/**
	 * CsrThread fills these before it sets generationStep to GENERATED, and the STA_DONE page
	 * reads them after that.
	 */
	private volatile String csr768;
	private volatile String csr1024;
	
	/**
	 * Retrieve the server certificate request generation management bean
	 */
	public static ResponseBean getBean(int action, int phase, String input) {
		// Action 0 starts over. Forcing phase to STA_INIT makes handleRequest check the store
		// directory and return this bean at STA_INIT.
		if (action == 0) {
			phase	= STA_INIT;
			bean	= new CsrRequest();
		}
		else if (bean == null) {
			MgmtServlet.logEvent("Forcing restart on navigation issue");
			return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Navigation problem. Please restart");
		}
		return bean.handleRequest(action, phase, input);
	}
	
	/**
	 * Webadmin servlet management page to load
	 */
	public String getPageFile() {
		return "/jsp/csr/request.jsp";
	}


	/**
	 * WTLS management page identification
	 */
	public int getModule() {
		// Matches the module=2 value used in this class's confirmation and error URLs.
		return 2;
	}

	/*
	 * Navigation callbacks and info
	 */
	private int		processingPhase	= STA_INIT;
	
	public int getState()	{return processingPhase;}
	/**
	 * A -1 entry in prev (or next below) is the only value that fails the >= STA_INIT test.
	 */
	public boolean hasPrev(){return prev[processingPhase] >= STA_INIT;}
	public int getPrev()	{return prev[processingPhase];}
	public boolean	hasNext()	{return next[processingPhase] >= STA_INIT;}
	public int getNext()		{return next[processingPhase];}
	public boolean	hasCancel()	{return hasCancel[processingPhase];}
	public String	getTitle()	{return title[processingPhase];}
	public String	getLabel()	{return label[processingPhase];}

	/**
	 * Text pre-filled in the input field. The preparation switch in handleRequest sets it, and
	 * phases that don't set it keep the last value.
	 */
	private String	curInfo	= "";
	public boolean	hasInfo()	{return hasInfo[processingPhase];}
	public String	getCurInfo(){return curInfo;}
	public String	getHelp()	{return help[processingPhase];}
	
    /**
     * Handle input from JSP page
     * (action: 1 = next, 2 = previous, 3 = cancel, 4 = redisplay without taking input)
     */
    private ResponseBean handleRequest(int action, int requestedPhase, String input) {
    	
    	/*
    	 * Get user text input
    	 */
    	if (action != 4) {
    		// Keys on processingPhase, the page being left, not requestedPhase. Input is stored
    		// before cancel and validation, so a rejected value stays in its field and is shown
    		// again.
    		switch (processingPhase) {
		    	case STA_GET_ORGANIZATION:
		    		organization	= input;
		    		break;
		    	case STA_GET_SERVICE:
		    		serviceName		= input;
		    		break;
		    	case STA_GET_COUNTRY:
		    		country			= input;
		    		break;
		    	case STA_GET_COMMONNAME:
		    		commonName		= input;
		    		break;
		    	case STA_GET_VALIDITY:
		    		validityStr		= input;
		    		break;
		    	case STA_GET_PASSWORD:
		    		password		= input;
		    		break;
	    	}
    	}
    	
    	/*
    	 * Handle cancel action
    	 */
    	if (action == 3) {
    		// Cancel during data entry first asks for confirmation. One of the confirmation links
    		// returns to the page for requestedPhase. Cancel from STA_INIT or STA_AGAIN returns
    		// null without asking.
    		if (requestedPhase >= STA_GET_ORGANIZATION) {
				MgmtServlet.logEvent("Getting confirmation on CSR request cancel");
				return new ConfBean("/webadmin/jsp/csr/input.jsp",
									"/webadmin/jsp/csr/input.jsp?module=2&code=4&state="+requestedPhase,
									"This is going to cancel the generation of your certificate requests");
    		}
    		return null;
      	}
    	
    	/*
    	 * Validate user input
    	 */
    	if (action != 4) {
    		String	error	= null;
    		switch (processingPhase) {
    			case STA_INIT:
    				// Check store directory
					File storeDir = new File(Handler.getStoreDir());
					// The store directory is checked when leaving STA_INIT. mkdir creates only the
					// last path level, so a missing parent makes this step fail.
					if (storeDir.exists()) {
						if (!storeDir.isDirectory()) {
							MgmtServlet.logEvent("Request handler: StoreDir ("+Handler.getStoreDir()+") is not a directory");
							return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Store directory is not a directory");
						}
					}
					else {
						if (!storeDir.mkdir()) {
							MgmtServlet.logEvent("Request handler: Unable to create StoreDir ("+Handler.getStoreDir()+")");
							return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Unable to create store directory");
						}
					}
					// Resets the generation state so this run starts a new CsrThread when
					// STA_GENERATING is reached.
					generationStep = NOT_STARTED;
					break;

    			case STA_GET_ORGANIZATION:
    				if (organization.length() == 0) {
    					error	= "Organization name is mandatory";
    				}
    				break;
    				
    			case STA_GET_COUNTRY:
    				// An exact, case-sensitive match against the ISO codes: "FR" passes, "fr" or
    				// "France" fails.
    				if (!validateCountry()) {
    					error	= "Country code is unknown";
    				}
    				break;
    				
    			case STA_GET_COMMONNAME:
    				if (commonName.length() == 0) {
    					error	= "Common name is mandatory";
    				}
    				break;
    				
    			case STA_GET_VALIDITY:
    				// Accepted range is 1 to 1460 days (4*365, with no leap days). For example,
    				// "abc" fails to parse, "0" fails the lower bound and "1461" fails the upper
    				// bound.
    				try {
    					validity	= Integer.parseInt(validityStr);
    				}
    				catch (Exception e) {
    					error		= "Non numeric validity range";
    					break;
    				}
    				if (validity <= 0) {
    					error		= "Validity range cannot be negative or null";
    					break;
    				}
    				if (validity > 4*365) {
    					error		= "Validity range cannot exceed 4 years";
    				}
    				break;
    				
    			case STA_GET_PASSWORD:
    				// Measured in characters, so "abc12" (5) is rejected and "abc123" (6) is
    				// accepted.
    				if (password.length() < 6) {
    					error	= "Store password must be at least 6 characters";
    				}
    				break;
    				
    			default:
    				break;
    		 }
    		// The error page links back to requestedPhase. processingPhase has not changed yet, so
    		// the same page and its stored value come back.
    		if (error != null) {
    			MgmtServlet.logEvent("Request handler: "+error);
				return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp?module=2&code=4&state="+requestedPhase,
												error);
    		}
    	}

    	/*
    	 * Navigation shift
    	 */
    	if (action == 2) {
    		// Previous works from the page the request came from. For example, requestedPhase 4
    		// (country) becomes 3 (service).
    		requestedPhase	= prev[requestedPhase];
    	}
    	if (action == 1) {
    		// Leaving STA_AGAIN with Next means the user chose new CSRs, so the old store file is
    		// deleted before moving to organization input.
    		if (requestedPhase == STA_AGAIN) {
    			// Delete old store file before going forward
    			new File(Handler.getStoreDir()+"store").delete();
    		}
    		requestedPhase	= next[requestedPhase];
    		// From STA_INIT, Next lands on STA_AGAIN. When no store file exists there is nothing
    		// to warn about, so the phase moves on again to STA_GET_ORGANIZATION.
    		if (requestedPhase == STA_AGAIN) {
    			// Check if store already present
    			File file = new File(Handler.getStoreDir()+"store");
    			if (!file.exists()) {
    				requestedPhase	= next[requestedPhase];
    			}
    		}
    		else if (requestedPhase == STA_DONE) {
    			// Check if key generation was successful
    			if (generationStep == GENERATING) {
    				// Next from STA_GENERATING targets STA_DONE. While the thread is still running
    				// the user stays on the generating page, so each Next acts as a poll.
    				requestedPhase = STA_GENERATING;
    			}
    			else if (generationStep == FAILED) {
    				// Reported when the thread has set FAILED; no CSRs are shown in that case.
    				MgmtServlet.logEvent("Request handler: Key generation failure");
    				return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp",
    						"Unable to generate keys and CSRs");
    			}
    		}
    	}
    	
		/*
		 * Handle next phase preparation
		 */
     	processingPhase	= requestedPhase;
		
		// Prepares the new phase. Input phases load curInfo from their stored field, so going back
		// shows what was entered before.
		switch (processingPhase) {
			case STA_INIT:
			case STA_READY:
				break;
			case STA_AGAIN:
				break;
			case STA_GET_ORGANIZATION:
				curInfo		= organization;
				break;
			case STA_GET_SERVICE:
				curInfo		= serviceName;
				break;
			case STA_GET_COUNTRY:
				// An empty country defaults to the JVM default locale's country; for example, a
				// default locale of en_US gives "US".
				if (country.equals("")) {
					country = Locale.getDefault().getCountry();
				}
				curInfo		= country;
				break;
			case STA_GET_COMMONNAME:
				curInfo		= commonName;
				break;
			case STA_GET_VALIDITY:
				curInfo		= validityStr;
				break;
			case STA_GET_PASSWORD:
				curInfo		= password;
				break;
			case STA_GENERATING:
				// The NOT_STARTED check starts only one thread per run. generationStep is set
				// before start(), so the next poll already sees GENERATING.
				if (generationStep == NOT_STARTED) {
					MgmtServlet.logEvent( "Request handler generating keys: serviceName = "+
							serviceName+", organization = "+organization+", country = "+country+
							", commonName = "+commonName+", validity = "+validity);
					generationStep = GENERATING;
					new CsrThread().start();
				}
				break;
			// Only STA_DONE gets here. It returns a separate display bean with the three CSRs
			// instead of this wizard page.
			default:
				// STA_DONE: Keys and CSRs generated
				return new CsrDisplayBean(csr512, csr768, csr1024);
		}
		// Returning this makes the servlet render request.jsp with this bean's getters for the new
		// processingPhase.
		return this;
	}

	/**
	 * Validate the country input by the user
	 */
	private boolean validateCountry() {
		// Linear scan over the two-letter ISO 3166 codes known to the JVM.
		String[] isoCountries = Locale.getISOCountries();
		for (int i = 0; i < isoCountries.length; i++) {
			if (isoCountries[i].equals(country)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Thread in charge of generating cert reqs
	 * That way, the user can still interact with the Web page during generation
	 */
	class CsrThread extends Thread {
		
		/**
		 * Generate the certificate requests
		 */
		public void run() {
			// Get WTLS data
		    Csr csr = new Csr(password, Handler.getStoreDir());
            // The "csr" name is appended directly to the store directory path. The validity passed
            // here is the integer parsed at STA_GET_VALIDITY.
            csr.loadRequestInfo(Handler.getStoreDir()+"csr", serviceName,
									  organization, country, commonName, validity);
			// Generate cert reqs for each key
		    if ((csr512 = csr.generateCertificateRequest(512)) == null) {
		    	generationStep = FAILED;
		    	return;
            }
            if ((csr768 = csr.generateCertificateRequest(768)) == null) {
		    	generationStep = FAILED;
		    	return;
            }
            if ((csr1024 = csr.generateCertificateRequest(1024)) == null) {
		    	generationStep = FAILED;
		    	return;
            }
            // Success
            generationStep = GENERATED;
		}
	}
}
