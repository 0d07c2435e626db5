package cn.com.brivotia.netsign.exceptions;

/**
 * An image could not be added to a PDF.
 */
public class AddImage2PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public AddImage2PDFException(String msg) {
		super(msg);
	}
}
