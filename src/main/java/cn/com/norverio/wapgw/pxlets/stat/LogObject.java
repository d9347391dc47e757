package cn.com.norverio.wapgw.pxlets.stat;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;

/**
 * The access-log record of one transaction, kept as an attribute of its
 * request: what was asked, the answer, an extended status code, and the
 * four times (ms) of the request's and the response's arrival and departure.
 */
public class LogObject {

	/** Request attribute holding the extended status code (Integer). */
	public static final String EXT_STATUS_CODE = "stat.extStatusCode";
	private static final String LOG_OBJECT = "stat.logObject";

	// extended status codes, above the HTTP ones
	public static final int LOG_STATUS_CODE_LICENSE_LIMITED = 701;
	public static final int LOG_STATUS_CODE_CLIENT_MESSAGE_CURRUPT = 702;
	public static final int LOG_STATUS_CODE_CLIENT_URL_CURRUPT = 703;
	public static final int LOG_STATUS_CODE_SERVER_DATA_FAILED = 704;
	public static final int LOG_STATUS_CODE_SERVER_DATA_FERROR = 705;
	public static final int LOG_STATUS_CODE_MESSAGE_TOO_LARGE = 706;
	public static final int LOG_STATUS_CODE_CLIENT_ABORT_1 = 707;
	public static final int LOG_STATUS_CODE_CLIENT_ABORT_2 = 708;
	public static final int LOG_STATUS_CODE_CLIENT_NO_CFN = 799;

	private int extendStatusCode;
	private String url;
	private String method;
	private String userAgent;
	private String client;
	private String clientAddress;
	private int status = -1;
	private int size = -1;
	private long requestIncomingTime;
	private long requestOutgoingTime;
	private long responseIncomingTime;
	private long responseOutgoingTime;

	public static void setLogObject(HttpRequest request, LogObject log) {
		request.setAttribute(LOG_OBJECT, log);
	}

	public static LogObject getLogObject(HttpRequest request) {
		return request == null ? null : (LogObject) request.getAttribute(LOG_OBJECT);
	}

	public static LogObject getLogObject(HttpResponse response) {
		return response == null ? null : getLogObject(response.getRequest());
	}

	public static void setExtendStatusCode(HttpRequest request, int code) {
		request.setAttribute(EXT_STATUS_CODE, Integer.valueOf(code));
		LogObject log = getLogObject(request);
		if (log != null)
			log.setExtendStatusCode(code);
	}

	public void setExtendStatusCode(int code) {
		this.extendStatusCode = code;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** Takes what the request says of the transaction. */
	public void doFirstRequest(HttpRequest request) {
		extendStatusCode = 0;
		status = size = -1;
		requestIncomingTime = requestOutgoingTime = responseIncomingTime = responseOutgoingTime = 0;
		if (request.getProlog().getURL() != null)
			url = request.getProlog().getURL().toString();
		method = request.getProlog().getMethod();
		userAgent = request.getHeaders().getHeader("User-Agent");
		if (request.getSession() != null) {
			client = request.getSession().getRemoteId();
			clientAddress = request.getSession().getRemoteAddr();
		}
	}

	/** Takes what the response says of the transaction. */
	public void setResponse(HttpResponse response) {
		if (response == null)
			return;
		status = response.getProlog().getStatus();
		size = response.getBody().getSize();
	}

	public void setRequestIncomingTime(long t) {
		requestIncomingTime = t;
	}

	public void setRequestOutgoingTime(long t) {
		requestOutgoingTime = t;
	}

	public void setResponseIncomingTime(long t) {
		responseIncomingTime = t;
	}

	public void setResponseOutgoingTime(long t) {
		responseOutgoingTime = t;
	}

	public long getRequest_incoming_time() {
		return requestIncomingTime;
	}

	public long getRequest_outgoing_time() {
		return requestOutgoingTime;
	}

	public long getResponse_incoming_time() {
		return responseIncomingTime;
	}

	public long getResponse_outgoing_time() {
		return responseOutgoingTime;
	}

	/** The time in ms of a recorded time. */
	public long getTimestamp(long time) {
		return time;
	}

	/** The access-log line. */
	public String toString() {
		return requestIncomingTime + " " + client + " " + clientAddress + " " + method + " " + url + " " + status
				+ " " + extendStatusCode + " " + size + " "
				+ (responseOutgoingTime > 0 ? responseOutgoingTime - requestIncomingTime : -1) + " \""
				+ userAgent + "\"";
	}
}
