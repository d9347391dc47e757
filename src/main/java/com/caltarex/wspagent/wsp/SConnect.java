/*
 * Carries a session connect between the agent and the stack, reading the indication into the Ssap
 * and its capabilities and writing the response from them. decode fills in the server and client
 * addresses, capability flags and limits, extended methods, header code pages, client aliases and
 * client headers of the Ssap bound at acquire, so that Ssap must be set first. encode writes the
 * negotiated capabilities back with two fixed 32-byte code blocks, followed by server aliases and
 * server headers. toString prints indication or response fields according to the code, and
 * instances are pooled through acquire and release.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.ExtendedMethod;
import com.caltarex.wspagent.common.HeaderCodePage;
import com.caltarex.wspagent.common.Ssap;
import com.caltarex.wspagent.common.SsapAddress;
import com.caltarex.wspagent.common.SsapCapabilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public class SConnect extends WspPrimitive {
	// server address
	// server port
	// client address
	// client port
	// address type
	// server SDU size
	// client SDU size
	// protocol options (4 booleans)
	//    - confirmed push flag
	//    - push flag
	//    - session resume flag
	//    - acknowledgement headers flag
	// max method txns
	// max push txns
	// ext methods length
	// hdr code pages length
	// client aliases length
	// num client header bytes
	//  The following strings are passed after the above primitive parameters:
	// Extended methods - each entry is a null-terminated string 
	// preceded by one byte containing the binary method value
	// hdrCodePages - each entry is a null-terminated string preceded
	// one byte containing the code of the page
	// client alias strings - each alias is a null-terminated string
	// client headers - whose length is previously said 

	private int originalSessionId;

	/**
	 * This value is the first word encode writes in the response.
	 */
	public void setOriginalSessionId(int i) {
		originalSessionId = i;
	}

	public int getSessionId() {
		return ssap.getConnId();
	}

	public void encode(DataOutputStream dos) throws IOException {
		dos.writeInt(originalSessionId);

		SsapCapabilities caps = ssap.getCapabilities();
		dos.writeInt(caps.getServerSDUSize());
		dos.writeInt(caps.getClientSDUSize());

		// Each flag travels as a four-byte int, one when enabled and zero otherwise.
		int confirmedPush = caps.isConfirmedPushEnabled() ? 1 : 0;
		dos.writeInt(confirmedPush);
		int push = caps.isPushEnabled() ? 1 : 0;
		dos.writeInt(push);
		int session = caps.isSessionResumeEnabled() ? 1 : 0;
		dos.writeInt(session);
		int ack = caps.isAcknowledgementEnabled() ? 1 : 0;
		dos.writeInt(ack);

		int maxMethodTx = caps.getMethodTransactions();
		dos.writeInt(maxMethodTx);
		int maxPushTx = caps.getPushTransactions();
		dos.writeInt(maxPushTx);

		List extendedMethods = caps.getExtendedMethods();
		ExtendedMethod em;
		HeaderCodePage hcp;
		// Only method codes are sent, one byte each, with no names; a zero byte ends the list and
		// padding fills the block to 32 bytes, so three methods give three codes, a terminator and
		// 28 zeros.
		for (int i = 0; i < extendedMethods.size(); i++) {
			em = (ExtendedMethod) extendedMethods.get(i);
			dos.write((byte) em.getFullCode());
		}
		dos.write((byte) 0);
		// Padding is written only while fewer than 31 entries precede the terminator.
		for (int i = 0; i < (32 - (extendedMethods.size() + 1)); i++)
			dos.write(0);

		List headerCodePages = caps.getHeaderCodePages();
		// Header code pages use the same layout: one code byte per page, a zero terminator, then
		// padding to 32 bytes.
		for (int i = 0; i < headerCodePages.size(); i++) {
			hcp = (HeaderCodePage) headerCodePages.get(i);
			dos.write((byte) hcp.getCode());
		}
		dos.write((byte) 0);
		for (int i = 0; i < (32 - (headerCodePages.size() + 1)); i++)
			dos.write(0);

		List serverAliases = caps.getServerAliases();
		String alias;
		int aliasesLength = 0;
		// Each alias counts its length plus one for its terminator, so the aliases "ab" and "xyz"
		// give 3 + 4 = 7.
		for (int i = 0; i < serverAliases.size(); i++) {
			alias = (String) serverAliases.get(i);
			aliasesLength += (alias.length() + 1);
		}
		dos.writeInt(aliasesLength);
		// The header length is written even when no header bytes follow.
		dos.writeInt(ssap.getServerHeadersLength());

		for (int i = 0; i < serverAliases.size(); i++)
			putString(dos, (String) serverAliases.get(i));

		// Headers are written only when present, using the length already announced.
		if (ssap.getServerHeaders() != null)
			dos.write(ssap.getServerHeaders(), 0, ssap.getServerHeadersLength());
	}

	public void decode(DataInputStream dis, int length) throws Exception {
		SsapAddress address;

		// Both addresses share the single address type, which is read fifth.
		int ssapServerAddressValue = dis.readInt();
		int ssapServerPort = dis.readInt();
		int ssapClientAddressValue = dis.readInt();
		int ssapClientPort = dis.readInt();
		int ssapAddressType = dis.readInt();
		address = new SsapAddress(ssapServerAddressValue, ssapServerPort, ssapAddressType);
		ssap.setServerAddress(address);

		address = new SsapAddress(ssapClientAddressValue, ssapClientPort, ssapAddressType);
		ssap.setClientAddress(address);

		SsapCapabilities caps = ssap.getCapabilities();

		int serverSduSize = dis.readInt();
		int clientSduSize = dis.readInt();
		// A flag is true only for the value one; any other value reads as false.
		boolean confirmedPush = (dis.readInt() == 1);
		boolean push = (dis.readInt() == 1);
		boolean session = (dis.readInt() == 1);
		boolean ack = (dis.readInt() == 1);
		int maxMethodTx = dis.readInt();
		int maxPushTx = dis.readInt();
		// The next two counts act as remaining byte totals that the loops below decrement, not as
		// numbers of entries.
		int numExtMethods = dis.readInt();
		int numHeaderCodePages = dis.readInt();
		int clientAliasesLength = dis.readInt();
		int clientHeadersLength = dis.readInt();

		caps.setServerSDUSize(serverSduSize);
		caps.setClientSDUSize(clientSduSize);
		caps.setConfirmedPush(confirmedPush);
		caps.setPush(push);
		caps.setSessionResume(session);
		caps.setAcknowledgement(ack);
		caps.setMethodTransactions(maxMethodTx);
		caps.setPushTransactions(maxPushTx);

		List extendedMethods = caps.getExtendedMethods();
		// Each entry is a code byte masked to 0..255, then a string; the loop subtracts the name
		// length plus five and stops once the total reaches zero or less, so the name "abc" uses
		// eight. Entries are appended to the list the capabilities already hold.
		while (numExtMethods > 0) {
			int method = ((int) dis.readByte()) & 0xff;
			String name = getString(dis);
			ExtendedMethod em = new ExtendedMethod(method, name);
			extendedMethods.add(em);
			numExtMethods -= (name.length() + 1 + 4);
		}

		List headerCodePages = caps.getHeaderCodePages();
		while (numHeaderCodePages > 0) {
			int code = ((int) dis.readByte()) & 0xff;
			String name = getString(dis);
			HeaderCodePage hcp = new HeaderCodePage(code, name);
			headerCodePages.add(hcp);
			numHeaderCodePages -= (name.length() + 1 + 4);
		}

		// Client aliases are cleared first, then each string subtracts its length plus one; a
		// total of 7 with "ab" and "xyz" ends at exactly zero.
		List clientAliases = caps.getClientAliases();
		clientAliases.clear();
		while (clientAliasesLength > 0) {
			String s = getString(dis);
			clientAliases.add(s);
			clientAliasesLength -= (s.length() + 1);
		}

		// A fresh array of the announced length is allocated and handed to the Ssap together with
		// that length.
		ssap.setClientHeadersLength(clientHeadersLength);
		byte[] clientHeaders = new byte[clientHeadersLength];
		dis.read(clientHeaders, 0, clientHeadersLength);
		ssap.setClientHeaders(clientHeaders);
	}

	public String toString() {
		String pad = "";
		SsapCapabilities caps = ssap.getCapabilities();
		int connId = ssap.getConnId();
		// The indication form shows the addresses and client-side data decoded above; the response
		// form shows the server aliases and server headers that encode sends.
		if (code == S_CONNECT_IND) {
			pad += "WSP API (" + connId + "): S_CONNECT Indication primitive:\n";
			pad += "    SessionIdentifier:      " + connId + "\n";
			pad += "    ServerAddress:          " + ssap.getServerAddress().getFullAddress() + "\n";
			pad += "    ClientAddress:          " + ssap.getClientAddress().getFullAddress() + "\n";
			pad += "    ClientSduSize:          " + caps.getClientSDUSize() + "\n";
			pad += "    ServerSduSize:          " + caps.getServerSDUSize() + "\n";
			pad += "    ConfirmedPush:          " + caps.isConfirmedPushEnabled() + "\n";
			pad += "    Push:                   " + caps.isPushEnabled() + "\n";
			pad += "    SessionResume:          " + caps.isSessionResumeEnabled() + "\n";
			pad += "    AcknowledgementHeaders: " + caps.isAcknowledgementEnabled() + "\n";
			pad += "    MethodTransactions:     " + caps.getMethodTransactions() + "\n";
			pad += "    PushTransactions:       " + caps.getPushTransactions() + "\n";

			List extendedMethods = caps.getExtendedMethods();
			ExtendedMethod em;
			if (extendedMethods.size() == 0)
				pad += "    Extended methods:       None\n";
			else {
				for (int i = 0; i < extendedMethods.size(); i++) {
					em = (ExtendedMethod) extendedMethods.get(i);
					pad += "    Extended method:        code = " + em.getFullCode() + ", name = " + em.getName() + "\n";
				}
			}

			List headerCodePages = caps.getHeaderCodePages();
			HeaderCodePage hcp;
			if (headerCodePages.size() == 0)
				pad += "    Header Code Pages:      None\n";
			else {
				for (int i = 0; i < headerCodePages.size(); i++) {
					hcp = (HeaderCodePage) headerCodePages.get(i);
					pad += "    Header Code Page:       code = " + hcp.getCode() + ", name = " + hcp.getName() + "\n";
				}
			}

			List clientAliases = caps.getClientAliases();
			if (clientAliases.size() == 0)
				pad += "    Client aliases:         None\n";
			else {
				for (int i = 0; i < clientAliases.size(); i++)
					pad += "    Client alias:           " + (String) clientAliases.get(i) + "\n";
			}
			pad += Utils.dumpByteArray("    Client headers:         ", ssap.getClientHeaders(),
					ssap.getClientHeadersLength());
		} else {
			pad += "WSP API (" + connId + "): S_CONNECT Response primitive:\n";
			pad += "    ClientSduSize:          " + caps.getClientSDUSize() + "\n";
			pad += "    ServerSduSize:          " + caps.getServerSDUSize() + "\n";
			pad += "    ConfirmedPush:          " + caps.isConfirmedPushEnabled() + "\n";
			pad += "    Push:                   " + caps.isPushEnabled() + "\n";
			pad += "    SessionResume:          " + caps.isSessionResumeEnabled() + "\n";
			pad += "    AcknowledgementHeaders: " + caps.isAcknowledgementEnabled() + "\n";
			pad += "    MethodTransactions:     " + caps.getMethodTransactions() + "\n";
			pad += "    PushTransactions:       " + caps.getPushTransactions() + "\n";

			List extendedMethods = caps.getExtendedMethods();
			ExtendedMethod em;
			if (extendedMethods.size() == 0)
				pad += "    Extended methods:       None\n";
			else {
				for (int i = 0; i < extendedMethods.size(); i++) {
					em = (ExtendedMethod) extendedMethods.get(i);
					pad += "    Extended method:        code = " + em.getFullCode() + ", name = " + em.getName() + "\n";
				}
			}

			List headerCodePages = caps.getHeaderCodePages();
			HeaderCodePage hcp;
			if (headerCodePages.size() == 0)
				pad += "    Header Code Pages:      None\n";
			else {
				for (int i = 0; i < headerCodePages.size(); i++) {
					hcp = (HeaderCodePage) headerCodePages.get(i);
					pad += "    Header Code Page:       code = " + hcp.getCode() + ", name = " + hcp.getName() + "\n";
				}
			}

			List serverAliases = caps.getServerAliases();
			if (serverAliases.size() == 0)
				pad += "    Server aliases:         None\n";
			else {
				for (int i = 0; i < serverAliases.size(); i++)
					pad += "    Server alias:           " + (String) serverAliases.get(i) + "\n";
			}
			pad += Utils.dumpByteArray("    Server headers:         ", ssap.getServerHeaders(),
					ssap.getServerHeadersLength());
		}
		return pad;
	}

	// Overridden
	public void recycled() {
		// Only this class's own field is reset here; the rest is left to the superclass.
		originalSessionId = 0;
		super.recycled();
	}

	/**
	 * The pooled instance gets its code and ssap before use, since decode and encode read and
	 * write through that Ssap.
	 */
	static SConnect acquire(int code, Ssap ssap) {
		SConnect p = (SConnect) pool.acquire();
		p.setCode(code);
		p.setSsap(ssap);
		return p;
	}

	// Overridden
	public void release() {
		pool.release(this);
	}

	private static ObjectPool pool;

	static {
		try {
			pool = new ObjectPool(SConnect.class, -1, 1000);
		} catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}

}
