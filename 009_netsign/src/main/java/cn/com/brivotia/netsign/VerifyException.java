package cn.com.brivotia.netsign;

/**
 * The server home lacks something the start needs.
 */
public class VerifyException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable between builds.
	 */
	private static final long serialVersionUID = 1L;

	public VerifyException(String msg) {
		super(msg);
	}
}
