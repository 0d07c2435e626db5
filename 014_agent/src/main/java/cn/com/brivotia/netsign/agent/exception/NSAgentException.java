/*
 * Checked exception that carries a message, a numeric error code, which stays 0 unless a
 * constructor sets it, and an optional transaction ID that setTransID can also attach later.
 */
package cn.com.brivotia.netsign.agent.exception;

public class NSAgentException extends Exception {
	private int errorCode = 0;
	private String transID;

	public NSAgentException() {
		super();
	}

	public NSAgentException(String msg) {
		super(msg);
	}

	public NSAgentException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	public NSAgentException(int errorCode, String msg, String transID) {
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
