/*
 * Checked exception holding either a message or a wrapped cause.
 */
package cn.com.brivotia.netsign.base.util;

public class CertTrustException extends Exception {

	public CertTrustException(String message) {
		super(message);
	}

	public CertTrustException(Exception cause) {
		super(cause);
	}
}
