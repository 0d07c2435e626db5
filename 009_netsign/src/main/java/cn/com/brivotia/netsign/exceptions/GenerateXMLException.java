package cn.com.brivotia.netsign.exceptions;

/**
 * An XML document could not be generated.
 */
public class GenerateXMLException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public GenerateXMLException(String msg) {
		super(msg);
	}
}
