/*
 * Loads the monitor settings (local IP, IMSI, MDN and target URL) into protected fields that
 * subclasses use when they run a check. The settings come from a properties file whose directory
 * is found in the output of the external env command. On any failure a warning and stack trace are
 * printed, and fields not yet assigned keep their values.
 */
package cn.com.norverio.wapgw.monitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class Monitor
{
	protected String local_ip;
	protected String imsi;
	protected String mdn;
	protected String url;
    private static String environmentProp = "wapPatrol.properties";

	public void loadConfig()
	{
	    Properties p = new Properties();
	    try {
	    Process process = Runtime.getRuntime().exec("env");
	    InputStream input = process.getInputStream();
	    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
	    String line = "";
	    String resDir = "";
	    // the resource directory is taken from the RESOURCE environment variable
	    while((line = reader.readLine())!=null){
	    		if(line.indexOf("RESOURCE")!=-1){
	    				// Skips the nine characters of "RESOURCE=", so "RESOURCE=/opt/res" gives
	    				// "/opt/res". The first line containing the text anywhere is the one used.
	    				resDir = line.substring(9);
	    				break;
	    		}
	    }
	    
		// If no such line was found, resDir is empty and the file is looked up directly under the
		// filesystem root.
		p.load(new FileInputStream(resDir+File.separator+environmentProp));      
    	local_ip = p.getProperty("Monitor.local.ip");
    	imsi = p.getProperty("Monitor.local.imsi");
    	mdn = p.getProperty("Monitor.result.mdn");
    	url = p.getProperty("Monitor.target.url");
    }catch(Exception e){
      System.err.println("Warning: Unable to load "+environmentProp);
      e.printStackTrace();
    }	
	}

}
