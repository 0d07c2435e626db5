package cn.com.brivotia.netsign.exceptions;

/**
 * An OSCCA (SM2) PKCS#7 signed data is not well formed.
 */
public class IllegalOSCCAQ7Exception extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public IllegalOSCCAQ7Exception(String msg) {
		super(msg);
	}
}
