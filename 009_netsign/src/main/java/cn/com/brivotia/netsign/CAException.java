package cn.com.brivotia.netsign;

/**
 * The channel store could not be opened.
 */
public class CAException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; ChannelDAOImpl throws it when nsadmin.xml is not loaded.
	 */
	public CAException(String msg) {
		super(msg);
	}
}
