package cn.com.brivotia.netsign.exceptions;

/**
 * A PDF could not be read.
 */
public class ReadPDFException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public ReadPDFException(String msg) {
		super(msg);
	}
}
