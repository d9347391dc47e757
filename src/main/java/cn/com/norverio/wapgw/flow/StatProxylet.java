/*
 * Collects per-response delay statistics inside a streamed HTTP response proxylet and publishes
 * them as monitoring counters. On the last body chunk, doResponseBody reads four timestamps from
 * the LogObject attached to the response. From them it derives the request-forward,
 * response-forward and service-platform delays, and it adds these to totals, maxima and minima
 * while holding the object's lock. getCounters turns the totals into averages, filling slots 0–2
 * and 6–11 for a Wap Agent, or 3–5 and 12–17 for an Http Agent, as chosen in init. Config must
 * run, from init or configEvent, to set the reset interval; resetCounter clears everything on that
 * interval, on a negative total, or on management command 0.
 */
package cn.com.norverio.wapgw.flow;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;

import cn.com.norverio.wapgw.pxlets.stat.LogObject;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.StreamedHttpResponseProxylet;
import com.caltarex.proxylet.mgmt.CommandEvent;
import com.caltarex.proxylet.mgmt.Monitorable;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

public class StatProxylet
    implements StreamedHttpResponseProxylet, Monitorable, ProxyletConfigListener
{
    /**
     * Assigned in init; every debug call and resetCounter go through it, so init must run before
     * any other method.
     */
    private ProxyletContext ctx;
    private static final Tracer tracer = TracerManager.getTracer("access");
    /**
     * Read by Config in seconds, with a default of 600, and stored multiplied by 1000 as
     * milliseconds.
     */
    private static final String KEY_DLAY_CLEAR_INTERVAL = "stat.proxylet.delay.clear.time";
    
    private AtomicLong TotalGwFwReqDelay = new AtomicLong();  //Gateway forward request total delay
    private AtomicLong MaxGwFwReqDelay = new AtomicLong();//Gateway forward request max delay
    /**
     * A value of 0 means no sample yet: doResponseBody replaces a zero minimum with the next
     * delay, whatever its size.
     */
    private AtomicLong MinGwFwReqDelay = new AtomicLong();//Gateway forward request min delay

    private AtomicLong TotalGwFwRespDelay = new AtomicLong();  //Gateway forward response total delay
    private AtomicLong MaxGwFwRespDelay = new AtomicLong();//Gateway forward response max delay
    private AtomicLong MinGwFwRespDelay = new AtomicLong();//Gateway forward response min delay
    
    /**
     * Never added to directly: after each response it is recomputed as the sum of the two forward
     * totals.
     */
    private AtomicLong TotalGwDelay  = new AtomicLong();    //Gateway total delay
    private AtomicLong TotalSpDelay = new AtomicLong();
    private AtomicLong TotalRequestNum = new AtomicLong();
    /**
     * In milliseconds; it stays 0 until Config runs.
     */
    private int DelayClearInterval = 0;
    /**
     * Start of the current statistics period, set by Config and by each periodic reset.
     */
    private long LastClearTime = 0;    
    /**
     * Decides which half of the getCounters array gets filled.
     */
    private boolean isWapAgent;
    
    public void init(ProxyletConfig config) throws ProxyletException
    {
        ctx = config.getProxyletContext();
        ctx.getMonitor().registerMonitorable(this);
        
        // Only "Wap Agent" and "Http Agent" are accepted; any other name, including the empty
        // default, makes init fail.
        String appName = config.getStringParameter("application.name", "");
        if(ctx.isDebugEnabled()) ctx.debug("StatProxylet: appName -> " + appName);
        if( appName.equals("Wap Agent") ) isWapAgent = true;
        else if( appName.equals("Http Agent") )  isWapAgent = false;
        else {
        	ctx.warn("StatProxylet - The StatProxylet should be deploy in WapAgent or HttpAgent. appName = " + appName);
        	throw new ProxyletException("StatProxylet - The StatProxylet should be deploy in WapAgent or HttpAgent. appName = " + appName);
        }
        
        // Sets the interval and starts the first period at the current time.
        Config(config);
    }

    public void destroy()
    {
    }

    public String getProxyletInfo()
    {
        return "StatProxylet";
    }

    public int accept(HttpResponseProlog httpresponseprolog, HttpHeaders httpheaders)
    {
        return 3;
    }

    public int doResponseHeaders(HttpResponseProlog httpresponseprolog, HttpHeaders httpheaders)
        throws ProxyletException
    {
        return 10000;
    }
    
    public void doResponseBody(HttpBody httpbody, boolean isLast)
        throws ProxyletException
    {
        if(ctx.isDebugEnabled()) ctx.debug("StatProxylet: doResponseBody");
        
        // checked and reset under the lock of the additions: one reset a period, between two requests
        synchronized (this) {
        // This runs for every body chunk, even when tracing is off. Example: with an interval of
        // 600000 and the last clear at 1000000, a chunk at 1600001 resets. A negative total,
        // reachable through negative delays or long overflow, also forces a reset.
        if(System.currentTimeMillis() - LastClearTime > DelayClearInterval 
        		|| TotalGwFwReqDelay.get()<0 || TotalGwFwRespDelay.get()<0 
        		|| TotalGwDelay.get()<0 || TotalSpDelay.get()<0 || TotalRequestNum.get()<0){
        	LastClearTime = System.currentTimeMillis();
        	resetCounter();
        }
        }
        
        // get timestamps
        if(tracer.isEnabled(5)){
        	// Statistics are gathered only while the access tracer reports isEnabled(5); otherwise
        	// the totals stay zero and getCounters returns all zeros.
        	LogObject lo = LogObject.getLogObject(httpbody.getResponse());
        	// Responses without a LogObject are skipped, and only the last chunk is measured, so
        	// each response counts once.
        	if(lo == null) return;
        	if (isLast) { 
        		long Request_incoming_time, Request_outgoing_time, Response_incoming_time, Response_outgoing_time; //4 timestamps
        		long GwFwReqDelay, GwFwRespDelay; //two gateway forward delay
        		long SpDelay; // service platform
        		
        		Request_incoming_time = lo.getTimestamp(lo.getRequest_incoming_time());
        		Request_outgoing_time = lo.getTimestamp(lo.getRequest_outgoing_time()); 
        		Response_incoming_time = lo.getTimestamp(lo.getResponse_incoming_time()); 
        		// Takes the later of the logged outgoing time and the current clock, so a logged
        		// value that is not in the future becomes the current time.
        		Response_outgoing_time = lo.getTimestamp(lo.getResponse_outgoing_time())>System.currentTimeMillis() ? 
        				                 lo.getTimestamp(lo.getResponse_outgoing_time()) : System.currentTimeMillis();
        		
        		// Example: in=100, out=130, respIn=430, respOut=450 gives SpDelay=300,
        		// GwFwReqDelay=30 and GwFwRespDelay=20.
        		SpDelay = Response_incoming_time - Request_outgoing_time;
        		GwFwReqDelay  = Request_outgoing_time - Request_incoming_time;
        		GwFwRespDelay = Response_outgoing_time-Response_incoming_time;
        		
        		// added, compared and set under one lock: the responses of other threads and the reset come meanwhile
        		synchronized (this) {
        		TotalGwFwReqDelay.addAndGet(GwFwReqDelay);
        		TotalGwFwRespDelay.addAndGet(GwFwRespDelay);        		
        		TotalGwDelay.set( TotalGwFwReqDelay.get()+ TotalGwFwRespDelay.get() );
        		TotalSpDelay.addAndGet(SpDelay);
        		TotalRequestNum.addAndGet(1);
        		
        		if(GwFwReqDelay > MaxGwFwReqDelay.get())
        			MaxGwFwReqDelay.set(GwFwReqDelay);
        		// A zero delay stored as the minimum keeps it at 0, so the following sample
        		// replaces it.
        		if(GwFwReqDelay <  MinGwFwReqDelay.get() || MinGwFwReqDelay.get() == 0)
        			MinGwFwReqDelay.set(GwFwReqDelay);
        		
        		if(GwFwRespDelay > MaxGwFwRespDelay.get())
        			MaxGwFwRespDelay.set( GwFwRespDelay);
        		if(GwFwRespDelay <  MinGwFwRespDelay.get() || MinGwFwRespDelay.get() == 0)
        			MinGwFwRespDelay.set(GwFwRespDelay);
        		}
        		        		
            	if(ctx.isDebugEnabled()) ctx.debug("StatProxylet: "+ 
            			"Request_incoming_time=" + Request_incoming_time +
            			", Request_outgoing_time=" + Request_outgoing_time +
            			", Response_incoming_time=" + Response_incoming_time +
            			", Response_outgoing_time=" + Response_outgoing_time +
            			", reqOut-reqIn=" + GwFwReqDelay +
            			", respOut-respIn=" + GwFwRespDelay +
            			", spDelay=" + SpDelay +
            			", TotalGwFwReqDelay=" + TotalGwFwReqDelay.get()+
            			", TotalGwFwRespDelay=" + TotalGwFwRespDelay.get()+
            			", TotalGwDelay=" + TotalGwDelay.get() +
            			", TotalSpDelay=" + TotalSpDelay.get() + 
            			", TotalRequestNum=" + TotalRequestNum.get() );
        	}
        }
        
    }

    public int[] getCounters()
    {
    	// Slots belonging to the other agent type stay 0, and the whole array is zeros when no
    	// request has been counted.
    	int[] stat = new int[18];
    	
    	// Guards the divisions below against a zero request count.
    	if(TotalRequestNum.get()!=0){
    		if(isWapAgent){  //for Wap Agent
    			// Long division, truncated, then narrowed to int; for example, a TotalGwDelay of
    			// 1000 over 3 requests gives 333.
    			stat[0] = new Long(TotalGwDelay.get()/TotalRequestNum.get()).intValue(); //Average GW Delay
    			stat[1] = new Long(TotalSpDelay.get()/TotalRequestNum.get()).intValue(); //Average SP Delay
    			// This is the sum of two truncated averages, so it can differ by one from the
    			// truncated average of the combined delay.
    			stat[2] = stat[0] + stat[1] ; //Average Total Delay
    			
        		stat[6] = new Long(TotalGwFwReqDelay.get() / TotalRequestNum.get()).intValue(); //Average Request GW Forward Delay
        		stat[7] =  new Long(MaxGwFwReqDelay.get()).intValue(); //Max Request GW Forward Delay
        		stat[8] =  new Long(MinGwFwReqDelay.get()).intValue(); //Min Request GW Forward Delay
        		
        		stat[9] = new Long(TotalGwFwRespDelay.get() / TotalRequestNum.get()).intValue(); //Average Response GW Forward Delay
        		stat[10] =  new Long(MaxGwFwRespDelay.get()).intValue(); //Max Response GW Forward Delay
        		stat[11] =  new Long(MinGwFwRespDelay.get()).intValue(); //Min Response GW Forward Delay
        		
    		}
    		else{  //for Http Agent
	    		stat[3] = new Long(TotalGwDelay.get()/TotalRequestNum.get()).intValue(); //Average GW Delay
	    		stat[4] = new Long(TotalSpDelay.get()/TotalRequestNum.get()).intValue(); //Average SP Delay
	    		stat[5] = stat[3] + stat[4] ; //Average Total Delay

    			stat[12] = new Long(TotalGwFwReqDelay.get() / TotalRequestNum.get()).intValue(); //Average Request GW Forward Delay
        		stat[13] =  new Long(MaxGwFwReqDelay.get()).intValue(); //Max Request GW Forward Delay
        		stat[14] =  new Long(MinGwFwReqDelay.get()).intValue(); //Min Request GW Forward Delay
        		
        		stat[15] = new Long(TotalGwFwRespDelay.get() / TotalRequestNum.get()).intValue(); //Average Response GW Forward Delay
        		stat[16] =  new Long(MaxGwFwRespDelay.get()).intValue(); //Max Response GW Forward Delay
        		stat[17] =  new Long(MinGwFwRespDelay.get()).intValue(); //Min Response GW Forward Delay
    		}
    	}
        return stat;
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    
    public void commandEvent(CommandEvent commandevent)
    {
        if(ctx.isDebugEnabled()) ctx.debug("StatProxylet: received command " + commandevent.getCommandId());
        
        // Only command id 0 acts; every other id is just logged.
        switch (commandevent.getCommandId()) {
        case 0:
            resetCounter();
        }
    }
    
    public void configEvent(ProxyletConfigEvent event){
    	// Reconfiguring re-reads the interval and restarts the period, but keeps the accumulated
    	// counters.
    	Config(event.getProxyletConfig());
    }

    private void Config(ProxyletConfig cfg){
    	// Converts seconds to milliseconds; the default 600 becomes 600000.
    	DelayClearInterval = cfg.getIntParameter(KEY_DLAY_CLEAR_INTERVAL, 600) * 1000;
    	LastClearTime = System.currentTimeMillis();
        if(ctx.isDebugEnabled()) ctx.debug("StatProxylet: DelayClearInterval => " + DelayClearInterval);
    }
    
    /**
     * Synchronizes on this, the same lock doResponseBody uses, so a reset never falls between the
     * additions of one sample.
     */
    private synchronized void resetCounter(){
    	if(ctx.isDebugEnabled()) ctx.debug("StatProxylet: resetCounter");
    	TotalGwDelay.set(0);
    	TotalSpDelay.set(0);
    	TotalRequestNum.set(0);    	
    	
    	TotalGwFwReqDelay.set(0);
    	MaxGwFwReqDelay.set(0);
    	MinGwFwReqDelay.set(0);

    	TotalGwFwRespDelay.set(0);
    	MaxGwFwRespDelay.set(0);
    	MinGwFwRespDelay.set(0);    	
    }

}
