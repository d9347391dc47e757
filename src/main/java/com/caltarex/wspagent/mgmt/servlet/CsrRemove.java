package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ConfBean;
import com.caltarex.mgmt.servlet.MgmtServlet;
import com.caltarex.mgmt.servlet.ResponseBean;

public class CsrRemove implements ResponseBean {

  // Request processing states (phases)
	private static final int	STA_INIT			=0;	// Not yet started
	private static final int	STA_CONFIRM			=1;	// Waiting for confirmation
	private static final int	STA_DONE			=2;	// Certificates removed
	
	private static CsrRemove	bean		= null;
	
	/**
	 * Retrieve the server certificate removal management bean
	 */
	public static ResponseBean getBean(int action, int phase, String input) {
		if (action == 0) {
			phase	= STA_INIT;
			bean	= new CsrRemove();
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
		return "/jsp/csr/remove.jsp";
	}

    /**
     * Handle input from JSP page
     * (action: 1 = next, 3 = cancel)
     */
    private ResponseBean handleRequest(int action, int requestedPhase, String input) {
    	// Handle cancel action
    	if (action == 3) {
    		return null;
    	}
    	// Handle navigation shift
    	if (action == 1) {
    		requestedPhase++;
    	}
		switch (requestedPhase) {
			case STA_INIT:
				return this;
			case STA_CONFIRM:
				MgmtServlet.logEvent("Getting confirmation on certificate removal request");
				return new ConfBean(
						"/webadmin/jsp/csr/input.jsp?module=4&code=1&state="+STA_CONFIRM,
						"/webadmin/jsp/csr/input.jsp",
						"This is going to permanently remove your server certificates from your gateway, thus preventing you from accepting WTLS class 2 transactions.");
			default:
				// STA_DONE: Remove the server certificates
				Csr csr = new Csr(null, null);
	            if (!csr.removeCertificates()) {
					MgmtServlet.logEvent("Unable to remove server certificates");
					return MgmtServlet.getErrorBean("/webadmin/jsp/csr/input.jsp", "Unable to remove server certificates. Database access error.");
	            }
	            else {
	    			return new RemoveDoneBean();
	            }
		}
	}
}
