package cn.com.brivotia.netsign.synfwimpl;


import java.io.Serializable;
import java.util.List;

/**
 * A peer's answer to a SYN request: the result, the handshake's uuid, and the bank entries it was asked for. It goes back
 * sealed with the peer's auth code (ProcessUtil.fillContent2Res).
 */
public class CertSYNResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 1, so a result not built by failed() reads as success; callers treat only a result
	 * below zero as failure.
	 */
	private int result = 1;
	private String errMsg;
	private String uuid;
	/**
	 * Null until setCerts is called.
	 */
	private List certs;

	public int getResult() {
		return result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCerts(List certs) {
		this.certs = certs;
	}

	/** A failed result, as the peer or the connection to it gave it. */
	static CertSYNResult failed(int result, String errMsg) {
		CertSYNResult rs = new CertSYNResult();
		rs.result = result;
		rs.errMsg = errMsg;
		return rs;
	}
}
