/*
 * Unchecked, so callers such as FacebookDialogFragment catch it explicitly rather than being
 * forced to.
 */
package com.lormebex.sdk.passport.fb;

/**
 * A Facebook token that can't be read or used.
 */
public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookException() {
		super();
	}

	public FacebookException(String message) {
		super(message);
	}
}
