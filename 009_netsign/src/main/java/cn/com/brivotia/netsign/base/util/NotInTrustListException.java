/*
 * Checked exception made from a message or around a causing exception.
 */
package cn.com.brivotia.netsign.base.util;

public class NotInTrustListException extends Exception {

	public NotInTrustListException(String message) {
		super(message);
	}

	public NotInTrustListException(Exception cause) {
		super(cause);
	}
}
