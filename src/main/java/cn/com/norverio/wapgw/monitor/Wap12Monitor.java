/*
 * Command-line check of a WAP gateway. It opens a WSP session with a connect, then sends a GET for
 * the configured URL on the socket the connect returned. The result is 0 when the GET yields a
 * reply and 1 on a null reply or any exception.
 */
package cn.com.norverio.wapgw.monitor;

import cn.com.norverio.wapgw.tester.WapTester;

import java.net.DatagramSocket;

public class Wap12Monitor extends Monitor{
	
	public Wap12Monitor(){
		super.loadConfig();
	}
	
	public static void main(String[] args) {
		if(args.length!=3){
			System.out.println("Usage: Wap12Monitor [gateway ip] [wsp port] [timeout]");
			System.exit(2);
		}
		
		Wap12Monitor wm = new Wap12Monitor();
		// The constructor has already loaded the config, so this reads the properties file a
		// second time.
		wm.loadConfig();
		long begin = System.currentTimeMillis();
		int status = wm.checkStatus(args[0], args[1], Integer.parseInt(args[2]));
		System.out.println("Return delay of wap12 monitor: "+ (System.currentTimeMillis()-begin));
		System.out.println("Return status of wap12 monitor: "+status);
		if(status!=0) System.exit(status);
	}
	
	public int checkStatus(String host, String port, int timeout){
		DatagramSocket dgSocket;
		// Fixed local port handed to the tester alongside the configured local IP.
		int port2 = 8502;
		int rc = 0;
		try{
			WapTester t =  new WapTester(host, Integer.parseInt(port), local_ip, port2, timeout);
			int TID=1;
			dgSocket = t.sendWspConnect(TID, t.buildWspConnect(TID));
			// The GET uses transaction ID 2, distinct from the connect's ID 1.
			TID++;
			rc = t.sendWspGet(TID,t.buildWspGet(TID,url),dgSocket) == null ? 1 : 0;
			System.out.println("return " + rc);
		}catch(Exception e){
			e.printStackTrace();
			rc = 1;
		}
		return rc;
	}

}
