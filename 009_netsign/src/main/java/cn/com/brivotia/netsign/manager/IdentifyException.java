package cn.com.brivotia.netsign.manager;

/**
 * A client could not be identified.
 */
public class IdentifyException extends Exception {
	private static final long serialVersionUID = 1L;

	public IdentifyException(String msg) {
		super(msg);
	}

	/**
	 * Wraps the lower-level error, so its stack trace stays attached to this one.
	 */
	public IdentifyException(Throwable cause) {
		super(cause);
	}
}
