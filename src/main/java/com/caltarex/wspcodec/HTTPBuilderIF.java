package com.caltarex.wspcodec;

import com.caltarex.proxylet.http.HttpRequest;

import java.net.MalformedURLException;

public interface HTTPBuilderIF
{
	void reset(HttpRequest req);

	boolean needsMoreHeaders();

	void method(String str);

	String getMethod();

	void encodingVersion(int p0);

	int getEncodingVersion();

	void url(String str) throws MalformedURLException;

	void contentRange(int begin, int end, int total);

	void authorization(boolean proxyAuth, String usr, String pwd);

	void header(String name, String value);

	/**
	 * Add a header with a parameter, ie [Name, paramId=paramValue]
	 * 
	 * @param header
	 *            the Header name ie : 'Set-Cookie'
	 * @param paramId
	 *            the Parameter name, ie : 'domain'
	 * @param paramValue
	 *            the Parameter value, ie : 'test.example'
	 */
	void headerParam(String header, String paramId, String paramValue);

	void body(byte[] data, int offset, int length);

	String getHeader(String name);

	void profileDiff(String diff);

	void cookie(String name, String value, String path, String domain);

	void setMultipartProcessing(boolean p0);

	boolean isMultipartEnabled();

	boolean isMultipartSupported();

	void resetParts();

	void addPart();
}
