package cn.com.brivotia.netsign.exceptions;

/**
 * A reference of an XML signature could not be resolved.
 */
public class XMLReferenceException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public XMLReferenceException(String msg) {
		super(msg);
	}
}
