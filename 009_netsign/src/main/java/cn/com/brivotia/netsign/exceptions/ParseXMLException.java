package cn.com.brivotia.netsign.exceptions;

/**
 * An XML document could not be parsed.
 */
public class ParseXMLException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public ParseXMLException(String msg) {
		super(msg);
	}
}
