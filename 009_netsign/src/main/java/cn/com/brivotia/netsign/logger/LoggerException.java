package cn.com.brivotia.netsign.logger;

/**
 * A log could not be set up (its folder or file cannot be used).
 */
public class LoggerException extends Exception {
	/**
	 * Kept fixed so serialized instances stay readable between builds.
	 */
	private static final long serialVersionUID = 1L;

	public LoggerException(String msg) {
		super(msg);
	}
}
