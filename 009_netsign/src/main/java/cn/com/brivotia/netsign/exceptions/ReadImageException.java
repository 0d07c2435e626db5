package cn.com.brivotia.netsign.exceptions;

/**
 * An image could not be read.
 */
public class ReadImageException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public ReadImageException(String msg) {
		super(msg);
	}
}
