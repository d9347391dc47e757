package cn.com.norverio.wapgw.flow;

import cn.com.norverio.performance.client.PerformanceClient;
import cn.com.norverio.performance.config.ServiceConfig;
import cn.com.norverio.performance.config.ServiceConfigClient;

import com.caltarex.dbase.api.FastCacheException;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.mgmt.Monitorable;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicBoolean;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class FlowController implements ProxyletConfigListener {
	public static int ALARM_CODE_HIGN_FLOW_CONTROL = 60;
	public static int ALARM_CODE_LOW_FLOW_CONTROL  = 61;
	
	public static int PERFORMANCE_SERVICE_ID_PPG_ANONYMOUS = 60000;
	public static int PERFORMANCE_SERVICE_ID_PPG = 71000;
	
	public static String PARAM_STATISTIC_INTERVAL = "flowControl.statisticInterval";
	public static String PARAM_REPORT_INTERVAL = "flowControl.reportInterval";
	public static String PARAM_ENQUIRY_INTERVAL = "flowControl.enquiryInterval";
	
	public static String PARAM_SEND_ALARM_FLOW_PERCENT = "flowControl.sendAlarmFlowPercent";
	public static String PARAM_CLEAR_ALARM_FLOW_PERCENT = "flowControl.clearAlarmFlowPercent";

	public static String PARAM_REQUEST_SIZE_LIMIT = "flowControl.requestSizeLimit";

	public static String PARAM_WAP12_SMALL_FLOW_LIMIT = "flowControl.wap12SmallFlowLimit";
	public static String PARAM_WAP12_BIG_FLOW_LIMIT = "flowControl.wap12BigFlowLimit";
	public static String PARAM_WAP20_SMALL_FLOW_LIMIT = "flowControl.wap20SmallFlowLimit";
	public static String PARAM_WAP20_BIG_FLOW_LIMIT = "flowControl.wap20BigFlowLimit";
	public static String PARAM_PPG_FLOW_LIMIT = "flowControl.ppgFlowLimit";
	
	public static String MMS_CONTENT_TYPE = "application/vnd.wap.mms-message";
	private static final String FILTER_SWITCH = "flowControl.filter.switchon";
	
	private boolean filterSwitch = false;  	//负荷高时， 拒绝服务的过滤开关
	private boolean isPpg;
	private boolean isWapAgent;
	
	private ProxyletContext ctx;
	private Monitorable monitorable;
	
	private PerformanceClient client;
	private ServiceConfigClient services;
	
	private int statisticInterval;
	private int reportInterval;
	private int enquiryInterval;
	
	private int sendAlarmFlowPercent;
	private int clearAlarmFlowPercent;
	private AtomicBoolean isAlarmSent = new AtomicBoolean(false);
	
	private int requestSizeLimit;
	private float wap12SmallFlowLimit;
	private float wap12BigFlowLimit;
	private float wap20SmallFlowLimit;
	private float wap20BigFlowLimit;
	private float ppgFlowLimit;
	
	private AtomicInteger lastFlowPercent = new AtomicInteger();
	private AtomicInteger lastWap12SmallFlow = new AtomicInteger();
	private AtomicInteger lastWap12SmallFlowPercent = new AtomicInteger();
	private AtomicInteger lastWap12BigFlow = new AtomicInteger();
	private AtomicInteger lastWap12BigFlowPercent = new AtomicInteger();
	private AtomicInteger lastWap20SmallFlow = new AtomicInteger();
	private AtomicInteger lastWap20SmallFlowPercent = new AtomicInteger();
	private AtomicInteger lastWap20BigFlow = new AtomicInteger();
	private AtomicInteger lastWap20BigFlowPercent = new AtomicInteger();
	private AtomicInteger lastPpgFlow = new AtomicInteger();
	private AtomicInteger lastPpgFlowPercent = new AtomicInteger();
	
	private AtomicInteger acceptedCounter = new AtomicInteger();
	private AtomicInteger rejectedCounter = new AtomicInteger();
	private AtomicInteger Wap12SmallRequests = new AtomicInteger();
	private AtomicInteger Wap12BigRequests = new AtomicInteger();
	private AtomicInteger Wap20SmallRequests = new AtomicInteger();
	private AtomicInteger Wap20BigRequests = new AtomicInteger();
	private AtomicInteger MMS12GetRequests = new AtomicInteger();
	private AtomicInteger MMS12PostRequests = new AtomicInteger();
	private AtomicInteger MMS20GetRequests = new AtomicInteger();
	private AtomicInteger MMS20PostRequests = new AtomicInteger();
	
	public FlowController(boolean isPpg, Monitorable monitorable) {
		this.isPpg = isPpg;
		this.monitorable = monitorable;
		this.client = PerformanceClient.instance();
		this.services = ServiceConfigClient.instance();
	}
	
	public void init(ProxyletConfig config) throws ProxyletException {
		try {
			ctx = config.getProxyletContext();
			
			String appName = config.getStringParameter("application.name", "");
			if(appName.equals("Wap Agent")) {
				isWapAgent = true;
			} else if(appName.equals("Http Agent")) {
				isWapAgent = false;
			} else {
				String message = "FlowController - The FlowController should be deploy in WapAgent or HttpAgent. appName = " + appName;
				ctx.warn(message);
				throw new ProxyletException(message);
			}
			
			client.init();
			services.init();
			
			createServices(config);
			registerServices(config);
			reloadConfig(config);
			
			config.registerProxyletConfigListener(this);
		} catch(ProxyletException e) {
			ctx.warn("Failed to reload config", e);
			throw e;
		} catch(Exception e) {
			ctx.warn("Failed to load config", e);
			throw new ProxyletException("Failed to load config", e);
		}
	}
	
	public void configEvent(ProxyletConfigEvent event) throws ProxyletException {
		try {
			boolean reloadConfig = false;
			ProxyletConfig config = event.getProxyletConfig();
			String[] parameterNames = event.getChangedParameters();
			for(int i = 0; i < parameterNames.length; i++) {
				String parameterName = parameterNames[i];
				if(PARAM_STATISTIC_INTERVAL.equals(parameterName)) {
					createServices(config);
				} else if(PARAM_REPORT_INTERVAL.equals(parameterName) || PARAM_ENQUIRY_INTERVAL.equals(parameterName)) {
					registerServices(config);
				} else if(parameterName.startsWith("flowControl.")){
					reloadConfig = true;
				} 
			}
			if(reloadConfig) {
				reloadConfig(config);
			}
		} catch(ProxyletException e) {
			ctx.warn("Failed to reload config", e);
			throw e;
		} catch(Exception e) {
			ctx.warn("Failed to reload config", e);
			throw new ProxyletException("Failed to reload config", e);
		}
	}
	
	public boolean accept() {
		float factor = 0;
		
		float wap12Small = client.getLastPerformance(71200);
		lastWap12SmallFlow.set(toInteger(wap12Small));
		
		if(0f < wap12SmallFlowLimit) {
			float flowPercent = Float.isNaN(wap12Small) ? 0 : wap12Small/wap12SmallFlowLimit;
			factor += flowPercent;
			lastWap12SmallFlowPercent.set(toInteger(flowPercent*100));
		}
		
		float wap12Big = client.getLastPerformance(71201);
		lastWap12BigFlow.set(toInteger(wap12Big));
		if(0f < wap12BigFlowLimit) {
			float flowPercent = Float.isNaN(wap12Big) ? 0 : wap12Big/wap12BigFlowLimit;
			factor += flowPercent;
			lastWap12BigFlowPercent.set(toInteger(flowPercent*100));
		}
		
		float wap20Small = client.getLastPerformance(72000);
		lastWap20SmallFlow.set(toInteger(wap20Small));
		if(0f < wap20SmallFlowLimit) {
			float flowPercent = Float.isNaN(wap20Small) ? 0 : wap20Small/wap20SmallFlowLimit;
			factor += flowPercent;
			lastWap20SmallFlowPercent.set(toInteger(flowPercent*100));
		}
		
		float wap20Big = client.getLastPerformance(72001);
		lastWap20BigFlow.set(toInteger(wap20Big));
		if(0f < wap20BigFlowLimit) {
			float flowPercent = Float.isNaN(wap20Big) ? 0 : wap20Big/wap20BigFlowLimit;
			factor += flowPercent;
			lastWap20BigFlowPercent.set(toInteger(flowPercent*100));
		}
		
		float ppg = client.getLastPerformance(PERFORMANCE_SERVICE_ID_PPG);
		lastPpgFlow.set(toInteger(ppg));
		if(0f < ppgFlowLimit) {
			float flowPercent = Float.isNaN(ppg) ? 0 : ppg/ppgFlowLimit;
			factor += flowPercent;
			lastPpgFlowPercent.set(toInteger(flowPercent*100));
		}
		
		boolean accept = factor <= 1;
		int flowPercent = toInteger(factor*100f);
		lastFlowPercent.set(flowPercent);
		
		if(accept) {
			if(ctx.isDebugEnabled()) {
				ctx.debug("FlowController - wap12Small = " + wap12Small + ", wap12SmallFlowLimit = " + wap12SmallFlowLimit +
						", wap12Big = " + wap12Big + ", wap12BigFlowLimit = " + wap12BigFlowLimit +
						", wap20Small = " + wap20Small + ", wap20SmallFlowLimit = " + wap20SmallFlowLimit +
						", wap20Big = " + wap20Big + ", wap20BigFlowLimit = " + wap20BigFlowLimit +
						", ppg = " + ppg + ", ppgFlowLimit = " + ppgFlowLimit + 
						", factor = " + factor);
			}
			acceptedCounter.incrementAndGet();
		} else {
			if(ctx.isLogEnabled()) {
				ctx.log("FlowController - The request was rejected. wap12Small = " + wap12Small + ", wap12SmallFlowLimit = " + wap12SmallFlowLimit +
						", wap12Big = " + wap12Big + ", wap12BigFlowLimit = " + wap12BigFlowLimit +
						", wap20Small = " + wap20Small + ", wap20SmallFlowLimit = " + wap20SmallFlowLimit +
						", wap20Big = " + wap20Big + ", wap20BigFlowLimit = " + wap20BigFlowLimit +
						", ppg = " + ppg + ", ppgFlowLimit = " + ppgFlowLimit + 
						", factor = " + factor);
			}
			rejectedCounter.incrementAndGet();
		}
		
		if((flowPercent > sendAlarmFlowPercent) && isAlarmSent.compareAndSet(false, true)) {
			String alarmDetail = "The WAPGW load is " + flowPercent + "%" + 
					", it's higher than " + sendAlarmFlowPercent + "%.";
			ctx.warn(alarmDetail + " Send Flow Control Alarm.");
			ctx.getMonitor().sendAlarm(monitorable, ALARM_CODE_HIGN_FLOW_CONTROL, 2, "Flow Control : " + alarmDetail);
		}
		
		if((flowPercent <= clearAlarmFlowPercent) && isAlarmSent.compareAndSet(true, false)) {
			String alarmDetail = "The WAPGW load is " + flowPercent + "%, " +
					"it's lower than " + clearAlarmFlowPercent + "%.";
			ctx.warn(alarmDetail + " Clear Flow Control Alarm.");
			ctx.getMonitor().sendAlarm(monitorable, ALARM_CODE_LOW_FLOW_CONTROL, 1, "Flow Control : " + alarmDetail);
		}
		
		return accept;
	}
	
	public void handleResponse(HttpResponse response) {
		//get serviceId
		int serviceId;
		if(isPpg) {
			serviceId =PERFORMANCE_SERVICE_ID_PPG;
		} else {
			int reqSize = response.getRequest().getBody().getSize();
			int respSize = response.getBody().getSize();
			boolean isSmallMessage = (reqSize + respSize) <= requestSizeLimit;
			if(ctx.isDebugEnabled()) {
				ctx.debug("FlowController - reqSize = " + reqSize + ", respSize = " + respSize +
						", requestSizeLimit = " + requestSizeLimit +
						", isSmallMessage = " + isSmallMessage);
			}
			
			if(isWapAgent) {
				if(isSmallMessage) {
					serviceId = 71200;
					Wap12SmallRequests.incrementAndGet();
				} else {
					serviceId = 71201;
					Wap12BigRequests.incrementAndGet();
				}
				
				if(MMS_CONTENT_TYPE.equalsIgnoreCase(response.getHeaders().getContentType())) {
					if("GET".equalsIgnoreCase(response.getRequest().getProlog().getMethod())) {
						MMS12GetRequests.incrementAndGet();
					} else {
						MMS12PostRequests.incrementAndGet();
					}
				}
			} else {
				if(isSmallMessage) {
					serviceId = 72000;
					Wap20SmallRequests.incrementAndGet();
				} else {
					serviceId = 72001;
					Wap20BigRequests.incrementAndGet();
				}
				
				if(MMS_CONTENT_TYPE.equalsIgnoreCase(response.getHeaders().getContentType())) {
					if("GET".equalsIgnoreCase(response.getRequest().getProlog().getMethod())) {
						MMS20GetRequests.incrementAndGet();
					} else {
						MMS20PostRequests.incrementAndGet();
					}
				}
			}
		}
		client.requestArrived(serviceId);
	}
	
	public int[] getCounters() {
		int[] counters = new int[21];
		counters[0] = lastFlowPercent.get();
		counters[1] = lastWap12SmallFlow.get();
		counters[2] = lastWap12SmallFlowPercent.get();
		counters[3] = lastWap12BigFlow.get();
		counters[4] = lastWap12BigFlowPercent.get();
		counters[5] = lastWap20SmallFlow.get();
		counters[6] = lastWap20SmallFlowPercent.get();
		counters[7] = lastWap20BigFlow.get();
		counters[8] = lastWap20BigFlowPercent.get();
		counters[9] = lastPpgFlow.get();
		counters[10] = lastPpgFlowPercent.get();
		counters[11] = acceptedCounter.get();
		counters[12] = rejectedCounter.get();
		counters[13] = Wap12SmallRequests.get();
		counters[14] = Wap12BigRequests.get();
		counters[15] = Wap20SmallRequests.get();
		counters[16] = Wap20BigRequests.get();
		counters[17] = MMS12GetRequests.get();
		counters[18] = MMS12PostRequests.get();
		counters[19] = MMS20GetRequests.get();
		counters[20] = MMS20PostRequests.get();
		
		return counters;
	}
	
	public void resetCounters() {
		acceptedCounter.set(0);
		rejectedCounter.set(0);
		Wap12SmallRequests.set(0);
		Wap12BigRequests.set(0);
		Wap20SmallRequests.set(0);
		Wap20BigRequests.set(0);
	}
	
	public int getPpgFlow() {
		return lastPpgFlow.get();
	}
	
	public int getReportInterval() {
		return reportInterval;
	}
	
	public int getEnquiryInterval() {
		return enquiryInterval;
	}
	
	public boolean getFilterSwitch() {
		return filterSwitch;
	}
	
	
	private void reloadConfig(ProxyletConfig config) throws ProxyletException {
		sendAlarmFlowPercent = config.getIntParameter(PARAM_SEND_ALARM_FLOW_PERCENT);
		clearAlarmFlowPercent = config.getIntParameter(PARAM_CLEAR_ALARM_FLOW_PERCENT);
		
		requestSizeLimit = config.getIntParameter(PARAM_REQUEST_SIZE_LIMIT);
		
		wap12SmallFlowLimit = config.getIntParameter(PARAM_WAP12_SMALL_FLOW_LIMIT);
		wap12BigFlowLimit = config.getIntParameter(PARAM_WAP12_BIG_FLOW_LIMIT);
		wap20SmallFlowLimit = config.getIntParameter(PARAM_WAP20_SMALL_FLOW_LIMIT);
		wap20BigFlowLimit = config.getIntParameter(PARAM_WAP20_BIG_FLOW_LIMIT);
		ppgFlowLimit = config.getIntParameter(PARAM_PPG_FLOW_LIMIT);
		
		//在配置项上获取过滤开关
		filterSwitch = config.getBooleanParameter(FILTER_SWITCH, false);
		ctx.debug("FlowController: get filterSwitch=" + filterSwitch);
		
		if(ctx.isLogEnabled()) {
			ctx.log("FlowController - load all dynamic parameters. sendAlarmFlowPercent = " + sendAlarmFlowPercent + 
					", clearAlarmFlowPercentt = " + clearAlarmFlowPercent +
					", requestSizeLimit = " + requestSizeLimit +
					", wap12SmallFlowLimit = " + wap12SmallFlowLimit + 
					", wap12BigFlowLimit = " + wap12BigFlowLimit +
					", wap20SmallFlowLimit = " + wap20SmallFlowLimit + 
					", wap20BigFlowLimit = " + wap20BigFlowLimit +
					", ppgFlowLimit = " + ppgFlowLimit);
		}
	}
	
	private void createServices(ProxyletConfig config) throws ProxyletException, IOException, FastCacheException {
		statisticInterval = config.getIntParameter(PARAM_STATISTIC_INTERVAL);
		createService(services, 71200, "PULL 1.2 Small", statisticInterval, null);
		createService(services, 71201, "PULL 1.2 Big", statisticInterval, null);
		createService(services, 72000, "PULL 2.0 Small", statisticInterval, null);
		createService(services, 72001, "PULL 2.0 Big", statisticInterval, null);
		
		createService(services, PERFORMANCE_SERVICE_ID_PPG_ANONYMOUS, "PPG Anonymous PI", statisticInterval, null);
		createService(services, PERFORMANCE_SERVICE_ID_PPG, "PPG Performance", statisticInterval, Integer.toString(PERFORMANCE_SERVICE_ID_PPG_ANONYMOUS));
	}
	
	private void createService(ServiceConfigClient client, int id, String name, int statisticInterval, String parentIds) throws FastCacheException, IOException {
		ServiceConfig serviceConfig = client.get(id);
		if(null == serviceConfig) {
			serviceConfig = new ServiceConfig(id, name, statisticInterval, parentIds);
			client.add(serviceConfig);
			if(ctx.isLogEnabled()) {
				ctx.log("create a new service. " + serviceConfig);
			}
		} else if(serviceConfig.getStatisticInterval() != statisticInterval || !name.equals(serviceConfig.getName())) {
			serviceConfig.setName(name);
			serviceConfig.setStatisticInterval(statisticInterval);
			client.update(serviceConfig);
			if(ctx.isLogEnabled()) {
				ctx.log("update an exist service. " + serviceConfig);
			}
		}
	}
	
	private void registerServices(ProxyletConfig config) throws ProxyletException {
		try {
			reportInterval = config.getIntParameter(PARAM_REPORT_INTERVAL);
			enquiryInterval = config.getIntParameter(PARAM_ENQUIRY_INTERVAL);
			client.registerService(71200, reportInterval, enquiryInterval);
			client.registerService(71201, reportInterval, enquiryInterval);
			client.registerService(72000, reportInterval, enquiryInterval);
			client.registerService(72001, reportInterval, enquiryInterval);
			client.registerService(PERFORMANCE_SERVICE_ID_PPG, reportInterval, enquiryInterval);
			if(ctx.isLogEnabled()) {
				ctx.log("update reportInterval or enquiryInterval. reportInterval = " + reportInterval + ", enquiryInterval = " + enquiryInterval);
			}
		} catch(Exception e) {
			ctx.warn("Failed to register services", e);
			throw new ProxyletException("Failed to register services", e);
		}
	}
	
	private static int toInteger(float f) {
		if(Float.isNaN(f)) {
			return 0;
		}
		return (int)f;
	}

}
