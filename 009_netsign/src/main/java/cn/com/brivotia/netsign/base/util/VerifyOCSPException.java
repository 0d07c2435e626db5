/*
 * Checked exception created with a message or wrapping the exception behind it.
 */
package cn.com.brivotia.netsign.base.util;

public class VerifyOCSPException extends Exception {

	public VerifyOCSPException(String message) {
		super(message);
	}

	public VerifyOCSPException(Exception cause) {
		super(cause);
	}
}
