/*
 * Checked exception with the same shape: a message, an error code defaulting to 0, and a
 * transaction ID that can be given to a constructor or set afterwards.
 */
package cn.com.brivotia.netsign.agent.exception;

public class NSServerException extends Exception {

	private int errorCode = 0;
	private String transID;

	public NSServerException() {
		super();
	}

	public NSServerException(String msg) {
		super(msg);
	}

	public NSServerException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public NSServerException(int errorCode, String msg, String transID) {
		super(msg);
		this.errorCode = errorCode;
		this.transID = transID;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

}
