/*
 * Carries a confirmed push between the agent and the stack: the request form is written out as a
 * push id, three lengths and three byte sequences, and the confirm form is read back as a push id
 * followed by acknowledgment headers. Instances come from a static object pool through acquire and
 * go back through release. recycled clears every field and returns the header buffer to
 * ByteArrayManager only when decode borrowed it.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.ByteArrayManager;
import alcatel.tess.hometop.gateways.utils.ObjectPool;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.wspagent.common.Ssap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SConfirmedPush extends WspPrimitive {
	// push_id
	// content_type_length
	// headers_length
	// body_length
	// content_type_string
	// headers_string
	// body_string

	private int pushId = 0;
	private int contentTypeLength = 0;
	private byte[] contentType = null;
	private int headersLength = 0;
	private byte[] headers = null;
	private int bodyLength = 0;
	private byte[] body = null;
	/**
	 * True only while headers holds a buffer taken from ByteArrayManager in decode, so recycled
	 * releases that buffer and leaves arrays passed to setHeaders alone.
	 */
	private boolean releaseHeaders;

	public void setPushId(int i) {
		pushId = i;
	}

	public int getPushId() {
		return pushId;
	}

	public void setContentTypeLength(int i) {
		contentTypeLength = i;
	}

	public void setContentType(byte[] b) {
		contentType = b;
	}

	public int getHeadersLength() {
		return headersLength;
	}

	public void setHeadersLength(int i) {
		headersLength = i;
	}

	public byte[] getHeaders() {
		return headers;
	}

	public void setHeaders(byte[] b) {
		headers = b;
	}

	public void setBodyLength(int i) {
		bodyLength = i;
	}

	public void setBody(byte[] b) {
		body = b;
	}

	/**
	 * Each length must not exceed its array; a length of zero or less writes no bytes, but the
	 * length word itself is still written.
	 */
	public void encode(DataOutputStream dos) throws IOException {
		dos.writeInt(pushId);
		dos.writeInt(contentTypeLength);
		dos.writeInt(headersLength);
		dos.writeInt(bodyLength);
		if (contentTypeLength > 0) dos.write(contentType, 0, contentTypeLength);
		if (headersLength > 0) dos.write(headers, 0, headersLength);
		if (bodyLength > 0) dos.write(body, 0, bodyLength);
	}

	public void decode(DataInputStream dis, int length) throws IOException {
		// length counts the four-byte push id, so the rest is taken as headers; for a length of 20
		// the id is followed by 16 header bytes.
		length -= 4;
		pushId = dis.readInt();

		headersLength = length;
		headers = ByteArrayManager.getByteArray(headersLength);
		releaseHeaders = true;
		dis.read(headers, 0, headersLength);
	}

	public String toString() {
		String pad = "";
		int connId = ssap.getConnId();
		// The confirm form prints only what decode fills in; any other code is printed as a
		// request.
		if (code == S_CONFIRMED_PUSH_CNF) {
			pad += "WSP API (" + connId + "): S_CONFIRMED_PUSH Confirm primitive:\n";
			pad += "    Push identifier:        " + pushId + "\n";
			pad += Utils.dumpByteArray("    Acknowledgment headers: ", headers, headersLength);
		} else {
			pad += "WSP API (" + connId + "): S_CONFIRMED_PUSH Request primitive:\n";
			pad += "    Push identifier:        " + pushId + "\n";
			pad += Utils.dumpByteArray("    Content type:           ", contentType, contentTypeLength);
			pad += Utils.dumpByteArray("    Push headers:           ", headers, headersLength);
			pad += Utils.dumpByteArray("    Push body:              ", body, bodyLength);
		}
		return pad;
	}

	// Overridden
	public void recycled() {
		this.pushId = 0;
		this.contentTypeLength = 0;
		this.headersLength = 0;
		this.bodyLength = 0;
		this.contentType = null;
		this.body = null;
		if (this.headers != null && this.releaseHeaders)
			ByteArrayManager.releaseByteArray(this.headers);
		this.releaseHeaders = false;
		this.headers = null;
		super.recycled();
	}

	/**
	 * The pooled instance gets its code and ssap before it is handed out; callers return it
	 * through release.
	 */
	static SConfirmedPush acquire(int code, Ssap ssap) {
		SConfirmedPush p = (SConfirmedPush) pool.acquire();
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
			// A failure to build the pool aborts class loading with ExceptionInInitializerError.
			pool = new ObjectPool(SConfirmedPush.class, -1, 1000);
		} catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}

}
