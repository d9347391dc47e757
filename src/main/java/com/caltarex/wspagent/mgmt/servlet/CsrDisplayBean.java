/*
 * Carries three certificate signing request texts, one per key size, from the constructor to
 * getters read by the CSR display page.
 */
package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ResponseBean;

public class CsrDisplayBean implements ResponseBean {
    private String csr512, csr768, csr1024;
    /**
     * Stores the arguments as given; nothing here checks them for null.
     */
    public CsrDisplayBean(String csr512, String csr768, String csr1024) {
        this.csr512=csr512;
        this.csr768=csr768;
        this.csr1024=csr1024;
	}

    public String getPageFile() {
        return "/jsp/csr/csrdisplay.jsp";
    }

    public String getCsr512() {
        return csr512;
    }

    public String getCsr768() {
        return csr768;
    }

    public String getCsr1024() {
        return csr1024;
    }
}
