/*
 * Checked exception constructed from a message string or from another exception.
 */
package cn.com.brivotia.netsign.base.util;

public class CertValidateException extends Exception {

	public CertValidateException(String message) {
		super(message);
	}

	public CertValidateException(Exception cause) {
		super(cause);
	}
}
