/*
 * Keeps one access-log record per open transaction in a static table keyed by transaction id,
 * drawing instances from an object pool. Store fills a record from the HTTP request and its
 * response and attaches it to the request. Done removes it, maps an abort reason to an extended
 * status, repairs timestamps, writes an access line and returns it to the pool. Abort does the
 * same for every record of a session. All table access is synchronized on tls.
 */
package com.caltarex.wspagent.common;

import alcatel.tess.hometop.gateways.utils.IntHashtable;
import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Recyclable;
import alcatel.tess.hometop.gateways.utils.Traces;
import alcatel.tess.hometop.gateways.utils.Utils;

import cn.com.norverio.wapgw.pxlets.stat.LogObject;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wspagent.main.Agent;
import com.caltarex.wspcodec.WSPMessage;

import java.util.ArrayList;
import java.util.Enumeration;

public class TransactionLog extends LogObject implements Recyclable {

	private String url;
	private String pri;
	private String pro;
	private String uat;
	private String ips;
	private String aps;
	private String apn;
	private String cli;
	private String uname;
	private String meth;
	private String referer;
	private int sid = -1;
	private int lni = -1;
	private int lno = -1;
	private int sti = -1;
	private int sto = -1;
	private int transactionId = -1;

	private static ObjectPool pool;

	public boolean isValid() {
		return true;
	}

	public void recycled() {
		this.url = null;
		this.pri = null;
		this.pro = null;
		this.uat = null;
		this.ips = null;
		this.aps = null;
		this.apn = null;
		this.cli = null;
		this.uname = null;
		this.meth = null;
		this.referer = null;
		this.sid = -1;
		this.lni = -1;
		this.lno = -1;
		this.sti = -1;
		this.sto = -1;
		this.transactionId = -1;
	}

	/**
	 * Attaching the record to the request lets the second store overload find and extend the same
	 * record later.
	 */
	public static void store(int id, HttpRequest request,
			long requestIncomingTime) {
		TransactionLog log = (TransactionLog) pool.acquire();
		log.doFirstRequest(request);
		log.setRequestIncomingTime(requestIncomingTime);
		LogObject.setLogObject(request, log);
		log.transactionId = id;
		synchronized (tls) {
			tls.put(id, log);
		}
	}

	public static void store(int id, int sid, WSPMessage message, String method,
			HttpRequest request, String uri, String referer) {
		TransactionLog log;
		// If looking up the request's record throws, a fresh record is acquired and attached, so
		// this overload works without a prior call to the first one.
		try {
			log = (TransactionLog) LogObject.getLogObject(request);
		} catch (Exception e) {
			log = (TransactionLog) pool.acquire();
			log.doFirstRequest(request);
			LogObject.setLogObject(request, log);
		}
		log.setResponse(request.getResponse());
		log.transactionId = id;
		log.sid = sid;
		log.meth = method;
		log.url = uri;
		log.referer = referer;
		// what the old log format writes besides
		log.uat = request.getHeaders().getHeader("User-Agent");
		if (request.getSession() != null) {
			log.ips = request.getSession().getRemoteAddr();
			log.cli = request.getSession().getRemoteId();
		}
		if (request.getResponse() != null) {
			log.sti = request.getResponse().getProlog().getStatus();
			log.lno = request.getResponse().getBody().getSize();
		}
		synchronized (tls) {
			tls.put(id, log);
		}
	}

	public static void done(int id, int sto) {
		done(id, sto, -1);
	}

	public static void done(int id, int sto, int ssi) {
		TransactionLog log = null;

		// Removing under the lock hands the record to one caller only; a repeated done for the
		// same id finds nothing and logs nothing.
		synchronized (tls) {
			log = (TransactionLog) tls.remove(id);
		}

		// Map the abort reason to an extended status code
		if (ssi != -1 && log != null) {
			// Reasons below 0xFF map to a client abort code, reasons above 700 are stored as they
			// are, and 0xFF to 700 leave the status unchanged; for example 750 is stored, 300 is
			// ignored.
			if (ssi < 0xFF) {
				switch (ssi) {
				case Ssap.EW_PEER_REQUEST:
					log.setExtendStatusCode(LOG_STATUS_CODE_CLIENT_ABORT_1);
					break;
				case Ssap.EW_USER_REQUEST:
					log.setExtendStatusCode(LOG_STATUS_CODE_CLIENT_ABORT_2);
					break;
				default:
					log.setExtendStatusCode(LOG_STATUS_CODE_CLIENT_NO_CFN);
				}
			} else if (ssi > 700) {
				log.setExtendStatusCode(ssi);
			}
		}

		if (log != null) {
			// A value of -1 keeps the status already recorded by store.
			if (sto != -1)
				log.sto = sto;
			updateResponseTime(log);
			try {
				if (Traces.access.isEnabled(5)) {
					if (Agent.oldLogFormat()) {
						Traces.access.logAccess(5, log.ips,
								log.cli == null ? "-" : log.cli, log.uname,
								log.meth, log.url, log.sti, log.lno,
								log.referer, log.uat);
					} else {
						Traces.access.log(5, log.toString());
					}
				}
			} finally {
				// Released in finally so the record returns to the pool even when logging throws;
				// it must not be touched afterwards.
				pool.release(log);
			}
		}
	}

	/**
	 * Forces the four timestamps into order; with request in 100 and request out 0, request out
	 * becomes 100, a response in of 0 becomes 100, and a response out still below that is replaced
	 * by the current time.
	 */
	private static void updateResponseTime(TransactionLog log) {
		long incomingReqTime = log.getRequest_incoming_time();
		long outgoingingReqTime = log.getRequest_outgoing_time();

		long incomingRespTime = log.getResponse_incoming_time();
		long outgoingingRespTime = log.getResponse_outgoing_time();

		if (outgoingingReqTime < incomingReqTime) {
			outgoingingReqTime = incomingReqTime;
			log.setRequestOutgoingTime(outgoingingReqTime);
		}
		if (incomingRespTime < outgoingingReqTime) {
			incomingRespTime = outgoingingReqTime;
			log.setResponseIncomingTime(incomingRespTime);
		}
		if (outgoingingRespTime < incomingRespTime) {
			Traces.pxlet.log(6, "incomingReqTime=" + incomingReqTime
					+ ",outgoingingRespTime=" + outgoingingRespTime);
			log.setResponseOutgoingTime(System.currentTimeMillis());
		}
	}

	public static void done(int id) {
		done(id, -1, -1);
	}

	public static void abort(int session) {
		TransactionLog log;
		synchronized (tls) {
			// The shared scratch list is only used under the tls lock; matches are collected first
			// so tls is not changed while being enumerated.
			aborts.clear();
			Enumeration logs = tls.elements();
			while (logs.hasMoreElements()) {
				log = (TransactionLog) logs.nextElement();
				if (log.sid == session) {
					aborts.add(log);
				}
			}

			for (int i = 0; i < aborts.size(); i++) {
				log = (TransactionLog) aborts.get(i);
				tls.remove(log.transactionId);
				log.setExtendStatusCode(LOG_STATUS_CODE_CLIENT_NO_CFN);
				updateResponseTime(log);
				Traces.access.log(5, log.toString());
				pool.release(log);
			}
		}
	}

	private static IntHashtable tls = new IntHashtable();

	private static ArrayList aborts = new ArrayList();

	static {
		try {
			pool = new ObjectPool(TransactionLog.class);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(
					"could not initialize TransactionLog pool, exception="
							+ Utils.parse(e));
		}
	}

}
