/*
 * Command-line check that sends a RADIUS accounting-start for the configured IMSI to the given
 * server. It prints the elapsed milliseconds and the status.
 */
package cn.com.norverio.wapgw.monitor;

import cn.com.norverio.wapgw.tester.RadiusTester;

public class RadiusMonitor extends Monitor{
	
	public RadiusMonitor(){
		super.loadConfig();
	}
	
	public static void main(String[] args) {
		if(args.length!=3){
			System.out.println("Usage: RadiusMonitor [radius server ip] [port(useless now)] [secret]");
			// Exit code 2 marks wrong usage. A nonzero check status becomes the exit code.
			System.exit(2);
		}
		
		RadiusMonitor rm = new RadiusMonitor();
		long begin = System.currentTimeMillis();
		int status = rm.checkStatus(args[0], args[1], args[2]);
		System.out.println("Return delay of radius monitor: "+ (System.currentTimeMillis()-begin));
		System.out.println("Return status of radius monitor: "+status);
		if(status!=0) System.exit(status);
	}
	
	public int checkStatus(String ip, String port, String secret){
		// The port argument is accepted but never passed to the tester.
		RadiusTester r = new RadiusTester(ip, secret, local_ip);
		int rc = r.SendAcctStart(imsi, local_ip);
		return rc;
	}

}
