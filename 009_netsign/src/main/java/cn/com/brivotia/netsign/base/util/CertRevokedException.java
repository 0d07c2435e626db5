/*
 * Checked exception that carries a message text or wraps an underlying exception.
 */
package cn.com.brivotia.netsign.base.util;

public class CertRevokedException extends Exception {

	public CertRevokedException(String message) {
		super(message);
	}

	public CertRevokedException(Exception cause) {
		super(cause);
	}
}
