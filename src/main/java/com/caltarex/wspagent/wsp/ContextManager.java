/*
 * Keeps the table of live user contexts keyed by session id and offers lookup, kill and shutdown
 * operations over it. Every access to the table synchronizes on the table itself, while
 * disconnects run outside that lock on contexts first fetched under it. Two static helpers read a
 * length-prefixed primitive from a stream: first the four-byte size, then exactly that many body
 * bytes into a caller buffer. Shutdown raises a static flag, disconnects every context and exits
 * the process after a delay.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.utils.IntHashtable;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.SsapException;
import com.caltarex.wspagent.common.WspUserContext;
import com.caltarex.wspagent.common.WspUserContextManager;
import com.caltarex.wspagent.mux.StackHandler;
import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.Traces;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ContextManager implements WspUserContextManager, Constants {

	/**
	 * Guarded by its own monitor in every method here; entries are cast back to Context on lookup,
	 * so only Context instances may be registered.
	 */
	private IntHashtable contexts = new IntHashtable(); // key is session id

	public ContextManager() {
		shutingDown = false;
	}

	// Reads the 4-byte size header of a primitive and returns the decoded size.
	public static int getPrimitiveSize(InputStream is, byte[] header) throws SsapException {
		try {
			int read = 0;
			int remaining = 4;

			// InputStream.read may return fewer bytes than asked, so the loop keeps reading until
			// all four arrive, and end of stream gives SsapException(1); header must hold at least
			// four bytes.
			while (remaining != 0) {
				int x;
				if ((x = is.read(header, read, remaining)) < 0)
					throw new SsapException(1);
				read += x;
				remaining -= x;
			}

			return Utils.getValue(header, 0);
		} catch (IOException e) {
			throw new SsapException(1);
		}
	}

	// Reads exactly size bytes of a primitive body into the given buffer.
	public static void getPrimitive(InputStream is, byte[] primitive, int size) throws SsapException {
		try {
			int read = 0;
			int remaining = size;

			// A size of zero skips the loop and reads nothing; as with the header, short reads are
			// repeated until size bytes fill primitive from index zero.
			while (remaining != 0) {
				int x;
				if ((x = is.read(primitive, read, remaining)) < 0) {
					Logger.log(1, "getPrimitive: Read error while receiving primitive");
					throw new SsapException(1);
				}
				read += x;
				remaining -= x;
			}
		} catch (IOException e) {
			Logger.log(1, "getPrimitive: IO Exception while receiving primitive", e);
			throw new SsapException(1);
		}
	}

	public int getContextCount() {
		synchronized (contexts) {
			return contexts.size();
		}
	}

	public int getSessionEstablishments() {
		// These counters are statics on Context, so they span every manager instance and are read
		// here without locking.
		return Context.sessionEstablishments;
	}

	public int getSessionRemovals() {
		return Context.sessionRemovals;
	}

	public int getNumMethods() {
		return Context.numMethods;
	}

	public WspUserContext createContext(Ssap ssap) {
		return new Context(ssap);
	}

	public void registerContext(WspUserContext r, int id) {
		synchronized (contexts) {
			contexts.put(id, r);
		}
	}

	public WspUserContext deregisterContext(int id) {
		Context r = null;
		synchronized (contexts) {
			r = (Context) contexts.remove(id);
		}
		// The notify is sent only during shutdown, after each removal, waking one thread waiting
		// on this manager's monitor.
		if (shutingDown)
			synchronized (this) {
				notify();
			}
		return r;
	}

	public WspUserContext getContext(int id) {
		Context r = null;
		synchronized (contexts) {
			r = (Context) contexts.get(id);
		}
		return r;
	}

	public boolean killUser(int sessionId, boolean reset) {
		Object killing = null;
		try {
			Context killed = null;
			synchronized (contexts) {
				killed = (Context) contexts.get(sessionId);
			}
			if (killed == null) return false;
			// The context is fetched under the table lock but disconnected outside it; reset
			// selects Ssap.EW_DISCONNECTED as the code, otherwise -1 is passed.
			killed.processDisconnect(this, true, reset ? Ssap.EW_DISCONNECTED : -1);
			return true;
		} catch (Throwable t) {
			Traces.def.logNotice( "failed to kill session id " + sessionId, t);
			return false;
		}
	}

	public boolean killUser(String ip, boolean reset) {
		try {
			Context killed = null;
			synchronized (contexts) {
				Enumeration e = contexts.elements();
				Context r1 = null;
				// Only the first context whose client IP matches, ignoring case, is disconnected,
				// even if several share that IP.
				while (e.hasMoreElements()) {
					r1 = (Context) e.nextElement();
					if (r1.getClientIp().equalsIgnoreCase(ip)) {
						killed = r1;
						break;
					}
				}
			}
			if (killed == null) return false;
			killed.processDisconnect(this, true, reset ? Ssap.EW_DISCONNECTED : -1);
			return true;
		} catch (Throwable t) {
			Logger.log(this, 1, "Agent: Failed to kill session with ip=" + ip, t);
			return false;
		}
	}

	public int killAllContexts(StackHandler handler, boolean reset, int code) {
		int killed = 0;
		try {
			Logger.log(this, 3, "killing all sessions");
			List killed_contexts = new ArrayList();

			Context r = null;
			Enumeration e = null;

			// Matching contexts are copied out under the lock and disconnected afterwards, so the
			// table is not enumerated while disconnects run; a null handler matches every context.
			synchronized (contexts) {
				e = contexts.elements();
				while (e.hasMoreElements()) {
					r = (Context) e.nextElement();
					if ((handler == null) || (r.getSsap().getStackHandler() == handler))
						killed_contexts.add(r);
				}
			}

			for (int i = 0; i < killed_contexts.size(); i++) {
				r = ((Context) killed_contexts.get(i));
				// Here reset and code are passed through as given, whereas killUser always passes
				// true and derives the code from its flag.
				r.processDisconnect(this, reset, code);
				killed++;
			}
			killed_contexts.clear();
			killed_contexts = null;

			r = null;
			e = null;
			if (killed > 0) Logger.log(this, 3, "killed " + killed + " users");
		} catch (Throwable t) {
			Logger.log(this, 1, "failed to kill all contexts", t);
		}
		// If a disconnect throws, the count returned covers only the contexts disconnected before
		// the failure.
		return killed;
	}

	/**
	 * Static, so it is shared by all instances; set under this instance's monitor in shutdown and
	 * read without locking in deregisterContext.
	 */
	static boolean shutingDown;

	public void shutdown() {
		try {
			Logger.log(this, 1, "shutting down the gateway");
			synchronized (this) {
				shutingDown = true;
			}
			// Every context is disconnected with reset true and code -1 before the exit thread
			// starts.
			killAllContexts(null, true, -1);
			Logger.flush();
			// The exit runs on a separate thread after a three-second sleep, so shutdown returns
			// to its caller first; an interrupt only cuts the sleep short.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
					Logger.log(this, 1, "Gateway exiting");
					Logger.flush();
					System.exit(0);
				}
			});
			thread.start();
		} catch (Throwable t) {
			Logger.log(this, 1, t);
		}
		return;
	}

	public synchronized void setMaxInactivity(int seconds) {
		// The limit, in seconds, is handed to HttpSessionFacade as a static setting.
		HttpSessionFacade.setDbMaxAge(seconds);
		return;
	}

}
