/*
 * Drives a multi-step web wizard that takes a store password and three CA-signed certificates
 * (512, 768 and 1024 bits), then generates WTLS configuration data from them. One static instance,
 * created by getBean when action is 0, holds the wizard state between requests, and every later
 * call to getBean goes through it. handleRequest first saves the submitted text into the field for
 * the current phase. It then handles cancel, validates that field, moves the phase by the
 * prev/next tables and prepares curInfo for the page. The per-phase arrays are all indexed by
 * phase number 0 to 6 and are exposed through the getters.
 */
package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ConfBean;
import com.caltarex.mgmt.servlet.MgmtServlet;
import com.caltarex.mgmt.servlet.ResponseBean;

import java.io.File;

public class CsrGenerate implements ResponseBean {

  // Request processing states (phases)
	private static final int	STA_INIT			=0;	// Not yet started
	private static final int	STA_GET_PASSWORD	=1;	// Confirmation on store password
	private static final int	STA_GET_512			=2;	// Waiting for 512 certificate
	private static final int	STA_GET_768			=3;	// Waiting for 768 certificate
	private static final int	STA_GET_1024		=4;	// Waiting for 1024 certificate
	private static final int	STA_READY			=5;	// Ready to generate WTLS data
	private static final int	STA_DONE			=6;	// WTLS data generated
	
	/**
	 * Gives the phase reached by Previous or Next from each phase; -1 means no such move. For
	 * example, next[2] is 3, so Next from the 512 bits step goes to the 768 bits step.
	 */
	private static final int[] prev = {-1, -1, STA_GET_PASSWORD, STA_GET_512, STA_GET_768, STA_GET_1024, -1};
	private static final int[] next = {STA_GET_PASSWORD, STA_GET_512, STA_GET_768, STA_GET_1024, STA_READY, STA_DONE, -1};
	private static final String[] title = {
	    "Signed certificates processing",
	    "Store password input",
	    "512 bits signed certificate input",
	    "768 bits signed certificate input",
	    "1024 bits signed certificate input",
	    "Ready to generate WTLS data",
	    "WTLS data generated"
	};
	private static final String[] label = {
	    "",
	    "Store password",
	    "512 bits signed certificate",
	    "768 bits signed certificate",
	    "1024 bits signed certificate",
	    "",
	    ""
	};
	/**
	 * hasInfo is true only for the four input phases (1 to 4), the ones where curInfo is filled;
	 * isLine is true only for the password phase.
	 */
	private static final boolean[] hasInfo = {
	    false,
	    true,
	    true,
	    true,
	    true,
	    false,
	    false
	};
	private static final boolean[] isLine = {
	    false,
	    true,
	    false,
	    false,
	    false,
	    false,
	    false
	};
	/**
	 * Cancel is offered in every phase except STA_DONE.
	 */
	private static final boolean[] hasCancel = {
	    true,
	    true,
	    true,
	    true,
	    true,
	    true,
	    false
	};
	private static final String[] help = {
	    "<p>This selection lets you process a set of trusted Certificates received from a Certifying Authority. "+
	    "From the set of keys generated when the Certificate Signing Requests were created and the content of "+
	    "the trusted Certificates received from the CA, this tool will generate the proper WTLS configuration "+
	    "information so Server Certificates can be used.",
	    
		"<p>You were asked for a store password when you created your Certificate Signing Requests earlier on. "+
		"<p>Please provide this same password now.",

		"<p>Please copy the 512 bits signed certificate you received from your certifying authority "+
		"in the input field below. "+
		"<p>You need to copy the entire Base64 encoded certificate including the begining and end markers.",

		"<p>Please copy the 768 bits signed certificate you received from your certifying authority "+
		"in the input field below. "+
		"<p>You need to copy the entire Base64 encoded certificate including the begining and end markers.",

		"<p>Please copy the 1024 bits signed certificate you received from your certifying authority "+
		"in the input field below. "+
		"<p>You need to copy the entire Base64 encoded certificate including the begining and end markers.",

		"<p>The tool is now ready to generate the WTLS information from your key pairs and the trusted certificates. "+
		"Click the <b>Next</b> button below to proceed...",

		"<p>The WTLS configuration information has been generated."
	};
	
	/**
	 * One instance is shared by all callers of getBean and replaced on each action 0, so starting
	 * over discards earlier progress, including the Csr.
	 */
	private static CsrGenerate	bean			= null;
	
	/**
	 * Built once, in the password phase, and used by the certificate phases and by generation.
	 */
	private Csr					csr				= null;			// WTLS information
	private String				password		= "";
	private String				cert512			= "";
	private String				cert768			= "";
	private String				cert1024		= "";
	
	/**
	 * Retrieve the server certificate signed cert processing management bean
	 */
	public static ResponseBean getBean(int action, int phase, String input) {
		// Action 0 starts over, and the phase is forced to STA_INIT whatever the caller sent.
		if (action == 0) {
			phase	= STA_INIT;
			bean	= new CsrGenerate();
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
		return "/jsp/csr/generate.jsp";
	}


	/**
	 * WTLS management page identification
	 */
	public int getModule() {
		return 3;
	}

	/*
	 * Navigation callbacks and info
	 */
	private int		processingPhase	= STA_INIT;
	
	public int getState()	{return processingPhase;}
	/**
	 * Comparing against STA_INIT (0) makes the -1 table entries read as "no move".
	 */
	public boolean hasPrev(){return prev[processingPhase] >= STA_INIT;}
	public int getPrev()	{return prev[processingPhase];}
	public boolean	hasNext()	{return next[processingPhase] >= STA_INIT;}
	public int getNext()		{return next[processingPhase];}
	public boolean	hasCancel()	{return hasCancel[processingPhase];}
	public String	getTitle()	{return title[processingPhase];}
	public String	getLabel()	{return label[processingPhase];}

	private String	curInfo	= "";
	public boolean	hasInfo()	{return hasInfo[processingPhase];}
	public boolean	isLine()	{return isLine[processingPhase];}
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
    		// Input is stored against the phase being left, not the requested one, so text typed
    		// on a page is kept even when the user goes back. Action 4 skips this so that a
    		// redisplay does not overwrite it.
    		switch (processingPhase) {
		    	case STA_GET_PASSWORD:
		    		password	= input;
		    		break;
		    	case STA_GET_512:
		    		cert512		= input;
		    		break;
		    	case STA_GET_768:
		    		cert768		= input;
		    		break;
		    	case STA_GET_1024:
		    		cert1024	= input;
		    		break;
	    	}
    	}
    	
    	/*
    	 * Handle cancel action
    	 */
    	if (action == 3) {
    		// Cancel from a phase past STA_INIT asks for confirmation through a URL that carries
    		// the requested phase; from STA_INIT it returns null.
    		if (requestedPhase >= STA_GET_PASSWORD) {
				MgmtServlet.logEvent("Getting confirmation on CSR generation cancel");
				return new ConfBean("/webadmin/jsp/csr/input.jsp",
									"/webadmin/jsp/csr/input.jsp?module=3&code=4&state="+requestedPhase,
									"This is going to cancel the generation of your WTLS data");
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
					if (storeDir.exists()) {
						if (storeDir.isDirectory()) {
		    				// The file name is appended to the directory string with no separator,
		    				// so the configured directory must end with one.
		    				File storeFile = new File(Handler.getStoreDir()+"store");
		    				if (!storeFile.exists()) {
								MgmtServlet.logEvent("Generate handler: No keystore found in StoreDir ("+Handler.getStoreDir()+")");
								return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "No unsigned certificates found in store directory");
		    				}
						}
						else {
							MgmtServlet.logEvent("Generate handler: StoreDir ("+Handler.getStoreDir()+") is not a directory");
							return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Store directory is not a directory");
						}
					}
					else {
						MgmtServlet.logEvent("Generate handler: Store directory ("+Handler.getStoreDir()+") does not exist");
						return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Store directory does not exist");
					}
    				break;
    				
    			case STA_GET_PASSWORD:
    				// The Csr is created only the first time a valid password is given, so a
    				// password changed later by going back is saved but not passed to the Csr.
    				if (password.length() < 6) {
    					error	= "Store password must be at least 6 characters";
    				}
    				else if (csr == null) {
					    csr	= new Csr(password, Handler.getStoreDir());
    				}
    				break;
    				
    			case STA_GET_512:
    				if (cert512.length() == 0) {
    					error = "You did not input the 512 bits signed certificate";
    					break;
    				}
    				// processCertificate returns an error message, or null on success; the text is
    				// passed as bytes in the platform default charset.
    				error	= csr.processCertificate(512, cert512.getBytes());
       				break;
    				
    			case STA_GET_768:
    				if (cert768.length() == 0) {
    					error = "You did not input the 768 bits signed certificate";
    					break;
    				}
    				error	= csr.processCertificate(768, cert768.getBytes());
       				break;
    				
			   case STA_GET_1024:
    				if (cert1024.length() == 0) {
    					error = "You did not input the 1024 bits signed certificate";
    					break;
    				}
    				error	= csr.processCertificate(1024, cert1024.getBytes());
       				break;
    				
    			default:
    				break;
    		 }

    		// On any validation error the phase stays unchanged, and the error page links back to
    		// the requested phase.
    		if (error != null) {
    			MgmtServlet.logEvent("Generate handler: "+error);
				return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp?module=3&code=4&state="+requestedPhase,
												error);
    		}
    	}

    	/*
    	 * Navigation shift
    	 */
    	if (action == 2) {
    		// Moves are taken from the phase the page reported; actions 0 and 4 keep it as is. For
    		// example, Next from STA_GET_1024 (4) gives 5 (STA_READY), and Next from there gives
    		// 6, which reaches the default case below and generates the data.
    		requestedPhase	= prev[requestedPhase];
    	}
    	if (action == 1) {
    		requestedPhase	= next[requestedPhase];
    	}
    	
		/*
		 * Handle next phase preparation
		 */
     	processingPhase	= requestedPhase;
		
		switch (processingPhase) {
			case STA_INIT:
			case STA_READY:
				break;
			case STA_GET_PASSWORD:
				// curInfo is reloaded with the value saved for the phase being entered, so going
				// back shows what was typed earlier; it is left unchanged on STA_INIT and
				// STA_READY.
				curInfo		= password;
				break;
			case STA_GET_512:
				curInfo		= cert512;
				break;
			case STA_GET_768:
				curInfo		= cert768;
				break;
			case STA_GET_1024:
				curInfo		= cert1024;
				break;
			default:
				// STA_DONE: Generate WTLS data
				MgmtServlet.logEvent("Generating WTLS data");
				// Generation reports an error string or null; on success a separate done bean is
				// returned instead of the wizard, while the static instance is kept.
				String error = csr.generateWtlsData();
		        if (error != null) {
					MgmtServlet.logEvent("Generate handler: "+error);
					return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp",
						"Unable to generate WTLS data: "+error);
		        }
		        else {
					return new GenerateDoneBean();
		        }
		}
		// Returning this shows the wizard page again for the new phase.
		return this;
	}
}
