package cn.com.brivotia.netsign.base.channels;

/**
 * An external CRL download server could not be added, started, stopped or removed.
 */
public class DownloadCrlServerException extends Exception {
	private static final long serialVersionUID = 1L;

	public DownloadCrlServerException(String msg) {
		super(msg);
	}

	/**
	 * Wraps the lower-level error, so its stack trace stays attached to this one.
	 */
	public DownloadCrlServerException(Throwable cause) {
		super(cause);
	}
}
