/*
 * Checks a proxy by fetching the inherited url through it and searching the reply for the
 * inherited mdn. main takes the proxy host and port, times checkStatus, and exits with its status
 * when it is nonzero. Status 0 means a 200 reply containing mdn; 1 covers every other reply and
 * any exception.
 */
package cn.com.norverio.wapgw.monitor;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;

public class Wap20Monitor extends Monitor{
	
	
	public Wap20Monitor(){
		super.loadConfig();
	}
	
	public static void main(String[] args) {
		// Wrong argument count exits with 2, keeping usage errors apart from check failures, which
		// return 1.
		if(args.length!=2){
			System.out.println("Usage: Wap20Monitor [proxy host] [proxy port]");
			System.exit(2);
		}
		
		Wap20Monitor wm = new Wap20Monitor();
		wm.loadConfig();
		long begin = System.currentTimeMillis();
		int status = wm.checkStatus(args[0], args[1]);
		System.out.println("Return delay of wap 2.0 monitor: "+ (System.currentTimeMillis()-begin));
		System.out.println("Return status of wap 2.0 monitor: "+status);
		if(status!=0) System.exit(status);
	}
	
	public int checkStatus(String host, String port){
		
		int rc = 0;
		HttpMethod method = null;
		HttpConnection conn = null;
        try {
		  URI uri = new URI(url);
	      String protocol = uri.getScheme();
	      // A URL without a scheme is treated as http.
	      if ((protocol == null) || protocol.equals("")) {
	        protocol = "http";
	      }
	      Protocol protocolObj = Protocol.getProtocol(protocol);  
	      HttpState state = new HttpState();
      	  method = new GetMethod(uri.toString());  
    	  String hostURI = uri.getHost();    
    	  int port2 = uri.getPort();      	  
    	  method.addRequestHeader("User-Agent", "ASB WAP 2.0 Monitor");
    	  // The connection targets the URL's host and port, while the proxy settings route it
    	  // through the proxy under test; a non-numeric port throws here and yields 1.
    	  conn = new HttpConnection(hostURI, port2, protocolObj);
    	  conn.setProxyHost(host);
    	  conn.setProxyPort(Integer.parseInt(port));
    	  method.execute(state, conn);
    	  
	      // the response body must contain the configured MDN
	      if(method.getStatusCode() ==200){
	    	  String ret = method.getResponseBodyAsString();
	    	  if( ret.indexOf(mdn)>=0 )
	    		  rc =0;
	    	  else
	    		  rc =1;
	      }
	      else{
	    	  rc =1;
	      }
        }catch(Exception e){
    	  e.printStackTrace();
      	      rc =1;
        }finally{
          // Runs on success and failure alike, so the connection is released and closed after
          // every check.
          if (method != null) method.releaseConnection();
          if (conn != null) conn.close();
        }
		return rc;
	}

}
