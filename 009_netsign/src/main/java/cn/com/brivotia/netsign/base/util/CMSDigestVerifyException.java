/*
 * Checked exception built either from a message or by wrapping another exception.
 */
package cn.com.brivotia.netsign.base.util;

public class CMSDigestVerifyException extends Exception {

	public CMSDigestVerifyException(String message) {
		super(message);
	}

	public CMSDigestVerifyException(Exception cause) {
		super(cause);
	}
}
