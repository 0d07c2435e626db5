package cn.com.brivotia.netsign.exceptions;

/**
 * A barcode could not be generated.
 */
public class GenerateBarCodeFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * There is only a message constructor, so a cause must go into the text.
	 */
	public GenerateBarCodeFailedException(String msg) {
		super(msg);
	}
}
