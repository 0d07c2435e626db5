/*
 * Checked exception whose constructors take a message or a wrapped exception.
 */
package cn.com.brivotia.netsign.base.util;

public class NotSignatrueXMLException extends Exception {

	public NotSignatrueXMLException(String message) {
		super(message);
	}

	public NotSignatrueXMLException(Exception cause) {
		super(cause);
	}
}
