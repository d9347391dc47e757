/*
 * Checked error from image conversion, caught and logged by the proxylet.
 */
package com.caltarex.wspagent.image;

public class ImageException extends Exception {
	public ImageException() {
		super();
	}

	public ImageException(String message) {
		super(message);
	}
}
