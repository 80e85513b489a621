package com.hc360.sso;

/**
 * Checked exception the helpers throw when a call to the SSO web service fails; it carries the
 * cause.
 */
public class SSOException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * No message is given, so the message is the cause's toString().
	 */
	public SSOException(Throwable cause) {
		super(cause);
	}

}
