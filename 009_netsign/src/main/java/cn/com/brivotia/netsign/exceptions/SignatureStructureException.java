package cn.com.brivotia.netsign.exceptions;

/**
 * A signature does not have the structure the processor expects.
 */
public class SignatureStructureException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public SignatureStructureException(String msg) {
		super(msg);
	}
}
