package cn.com.brivotia.netsign.agent.exception;

/**
 * The server answered with a negative result code: the code and the server's error message, and for some calls the
 * device id the server reports.
 */
public class ServerProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 when built from a message alone; extMsg stays null unless the three-argument constructor
	 * is used.
	 */
	private int errorCode = 0;
	private String extMsg;

	public ServerProcessException(String message) {
		super(message);
	}

	public ServerProcessException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ServerProcessException(int errorCode, String message, String extMsg) {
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
