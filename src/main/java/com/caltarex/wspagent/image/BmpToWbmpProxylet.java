/*
 * Converts BMP images in buffered HTTP responses to WBMP, either as a whole BMP body or as each
 * BMP part of a multipart body. accept picks responses by content type, and doResponse then
 * rewrites headers and body through one converter held per instance. A failed conversion is logged
 * and leaves that content as it was.
 */
package com.caltarex.wspagent.image;

import alcatel.tess.hometop.gateways.utils.Multipart;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BmpToWbmpProxylet implements BufferedHttpResponseProxylet {

	public BmpToWbmpProxylet() {
		super();
		this.info = this.getClass().getName();
	}

	public void init(ProxyletConfig config) throws ProxyletException {
	}

	public void destroy() {
	}

	public String getProxyletInfo() {
		return info;
	}

	/**
	 * Returns 3 for image/bmp or any multipart type and 0 otherwise, including when no content
	 * type is set.
	 */
	public int accept(HttpResponseProlog hrp, HttpHeaders h) {
		String content_type = h.getContentType();
		if (content_type == null)
			return 0;
		else if (content_type.equals(MIME_IMAGE_BMP))
			return 3;
		else if (content_type.startsWith("multipart/"))
			return 3;
		else
			return 0;
	}

	public int doResponse(HttpResponse hr) throws ProxyletException {
		HttpHeaders headers = hr.getHeaders();
		String contentType = headers.getHeader("Content-Type");
		String method = hr.getRequest().getProlog().getMethod();
		// head request
		if ("HEAD".equalsIgnoreCase(method)) {
			if (contentType.equals(MIME_IMAGE_BMP)) {
				hr.getHeaders().setContentType(MIME_IMAGE_WBMP);
			}
			return 10001;
		}
		else if (contentType.startsWith("multipart/")) {
			// decode multipart
			Multipart multipart = null;
			try {
				multipart = new Multipart(contentType, hr.getBody().getContent());
			} catch (IllegalArgumentException e) {
				throw new ProxyletException("Invalid Multipart data: " + e.getMessage());
			}
			int parts = multipart.getPartsSize();
			for (int i = 0; i < parts; i++) {
				Multipart.Part p = multipart.getPart(i);
				String ct = p.getContentType();
				if (MIME_IMAGE_BMP.equals(ct)) {
					// get the image - since the content is in memory
					try {
						byte[] img = converter.convert(new ByteArrayInputStream(p.getData()));
						p.setContentType(MIME_IMAGE_WBMP);
						// The converted image has a different size, so the part's old length
						// header would be wrong.
						p.removeHeader("Content-Length");
						p.setData(img, 0, img.length, false);
					} catch (IOException e) {
						// The part keeps its BMP data and type, and the loop goes on with the
						// remaining parts.
						hr.getProxyletContext().log("Problem while converting a bmp into wbmp", e);
						// Should we rather remove it from the images
						// collection here??
					} catch (ImageException e) {
						hr.getProxyletContext().log("Problem while converting a bmp into wbmp", e);
						// Should we rather remove it from the images
						// collection here??
					}
				}
			}
			// The old bytes are cleared first, so the re-encoded multipart replaces the body
			// rather than being added to it.
			hr.getBody().clearContent();
			try {
				multipart.writeData(hr.getBody().getOutputStream());
			} catch (IOException e) {
				throw new ProxyletException("Cannot write Multipart data: " + e.getMessage());
			}
		}
		else {
			// Reached only for non-multipart types that accept let through, which means image/bmp.
			try {
				byte[] result = converter.convert(hr.getBody().getInputStream());
				hr.getHeaders().setContentType(MIME_IMAGE_WBMP);
				hr.getBody().setContent(result, false);
			} catch (IOException e) {
				hr.getProxyletContext().log("Problem while converting a bmp into wbmp", e);
			} catch (ImageException e) {
				hr.getProxyletContext().log("Problem while converting a bmp into wbmp", e);
			}
		}
		return 10001;
	}

        public static final String MIME_IMAGE_BMP  = "image/bmp";
        public static final String MIME_IMAGE_WBMP = "image/vnd.wap.wbmp";

	private String info;

	/**
	 * Only one converter is shared by every call on this proxylet instance.
	 */
	private BmpToWbmpConverter converter = new BmpToWbmpConverter();

}
