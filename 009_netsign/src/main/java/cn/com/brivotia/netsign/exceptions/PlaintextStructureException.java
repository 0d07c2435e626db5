package cn.com.brivotia.netsign.exceptions;

/**
 * The plain text of a request does not have the structure the processor expects.
 */
public class PlaintextStructureException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public PlaintextStructureException(String msg) {
		super(msg);
	}
}
