package cn.com.brivotia.netsign.base.channels;

/**
 * A channel could not be built, started, reloaded or stopped.
 */
public class ChannelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChannelException(String msg) {
		super(msg);
	}

	/**
	 * Wraps the lower-level error so its stack trace stays attached.
	 */
	public ChannelException(Throwable cause) {
		super(cause);
	}
}
