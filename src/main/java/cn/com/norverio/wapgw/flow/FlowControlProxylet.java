package cn.com.norverio.wapgw.flow;

import cn.com.norverio.wapgw.pxlets.stat.LogObject;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.proxylet.mgmt.CommandEvent;
import com.caltarex.proxylet.mgmt.Monitorable;

public class FlowControlProxylet implements StreamedHttpRequestProxylet, BufferedHttpResponseProxylet, Monitorable {
	private ProxyletContext ctx;
	private FlowController flowController = new FlowController(false, this);
	
	public void init(ProxyletConfig config) throws ProxyletException {
		 ctx = config.getProxyletContext();
		 ctx.getMonitor().registerMonitorable(this);
		 flowController.init(config);
	}
	
	public void destroy() {	}

	public String getProxyletInfo() {
		return "FlowControlProxylet";
	}
	
	public void commandEvent(CommandEvent event) {
		if(ctx.isDebugEnabled()) {
			ctx.debug("PPGProxylet: received command " + event.getCommandId());
		}
		
		switch(event.getCommandId()) {
		case 0:
			flowController.resetCounters();
			break;
		}
	}
	
	public int[] getCounters() {
		return flowController.getCounters();
	}
	
	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}
	
	public int accept(HttpRequestProlog prolog, HttpHeaders headers) {
		return 3;
	}
	
	public int doRequestHeaders(HttpRequestProlog prolog, HttpHeaders headers) throws ProxyletException {
		if(flowController.accept()) {
			return 10000;
		} else {
			LogObject.setExtendStatusCode(headers.getRequest(), LogObject.LOG_STATUS_CODE_LICENSE_LIMITED);
			//过滤开关打开时，直接返回服务繁忙页面
			if (flowController.getFilterSwitch())
			{
			 prolog.getResponse().getProlog().setStatus(200);
			 prolog.getResponse().getHeaders().setContentType("text/html;charset=UTF-8");
			 prolog.getResponse().getBody().clearContent();
			 prolog.getResponse().getBody().setContent("Service is busy. Error code is " + LogObject.LOG_STATUS_CODE_LICENSE_LIMITED);
			 prolog.getResponse().setContentLength();
			 return 10005;
			}	
			return 10000;
		}
	}
	
	public void doRequestBody(HttpBody body, boolean last) throws ProxyletException { }
	
	public int accept(HttpResponseProlog prolog, HttpHeaders headers) {
		return 3;
	}
	
	public int doResponse(HttpResponse response) throws ProxyletException {		
		if (flowController.getFilterSwitch())
			{
			 Object attr = response.getRequest().getAttribute(LogObject.EXT_STATUS_CODE);
			 if (attr  != null && LogObject.LOG_STATUS_CODE_LICENSE_LIMITED == ((Integer)attr).intValue())
			 {
				return 10001;
			 }
			}	
		
		flowController.handleResponse(response);
		return 10001;
	}
	
}
