package cn.com.brivotia.netsign.exceptions;

/**
 * An SM2 signature value is not a well formed DER sequence of R and S.
 */
public class IllegalSM2SignatureEncodeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public IllegalSM2SignatureEncodeException(String msg) {
		super(msg);
	}
}
