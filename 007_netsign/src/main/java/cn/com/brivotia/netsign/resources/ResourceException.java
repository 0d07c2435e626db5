package cn.com.brivotia.netsign.resources;

/**
 * A resource could not be loaded, saved or deleted.
 */
public class ResourceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ResourceException(String msg) {
		super(msg);
	}

	/**
	 * Wraps a lower failure; the message then comes from the cause.
	 */
	public ResourceException(Throwable cause) {
		super(cause);
	}
}
