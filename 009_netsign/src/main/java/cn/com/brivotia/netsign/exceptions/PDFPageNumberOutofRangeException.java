package cn.com.brivotia.netsign.exceptions;

/**
 * A page number lies outside the PDF.
 */
public class PDFPageNumberOutofRangeException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public PDFPageNumberOutofRangeException(String msg) {
		super(msg);
	}
}
