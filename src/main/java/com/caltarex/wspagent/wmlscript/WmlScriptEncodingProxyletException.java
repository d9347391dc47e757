/*
 * ProxyletException subtype that only passes a message string to its superclass.
 */
package com.caltarex.wspagent.wmlscript;

import com.caltarex.proxylet.ProxyletException;

public class WmlScriptEncodingProxyletException extends ProxyletException {

    public WmlScriptEncodingProxyletException(String msg) {
        super(msg);
    }
}
