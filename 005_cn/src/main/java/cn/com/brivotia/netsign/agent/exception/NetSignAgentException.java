package cn.com.brivotia.netsign.agent.exception;

/**
 * An error of the agent itself or one reported by the server: an error code (negative) with its message, and for some
 * calls an extra message (the device id the server reports).
 */
public class NetSignAgentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 when built from a message alone; extMsg stays null unless the three-argument constructor
	 * is used.
	 */
	private int errorCode = 0;
	private String extMsg;

	public NetSignAgentException(String message) {
		super(message);
	}

	public NetSignAgentException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public NetSignAgentException(int errorCode, String message, String extMsg) {
		this(errorCode, message);
		this.extMsg = extMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getExtMsg() {
		return extMsg;
	}
}
