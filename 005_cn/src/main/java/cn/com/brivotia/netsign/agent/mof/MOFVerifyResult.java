/*
 * Result of signature verification: sign time, server info and an optional stamp certificate, on
 * top of the signer certificate fields inherited from CertResult.
 */
package cn.com.brivotia.netsign.agent.mof;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * 验签查询 返回结果
 *
 */
public class MOFVerifyResult extends CertResult {
	
	private Date signTime;
	
	private String serverInfo;
	
	/**
	 * Null unless the verify response carried a certificate.
	 */
	private X509Certificate stampCert;
	
	
	public Date getSignTime() {
		return signTime;
	}

	public void setSignTime(Date signTime) {
		this.signTime = signTime;
	}

	
	
	public String getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}

	public void setStampCert(X509Certificate stampCert) {
		this.stampCert = stampCert;
	}

	public X509Certificate getStampCert() {
		return stampCert;
	}

	/**
	 * Omits stampCert and appends the superclass text after a newline.
	 */
	public String toString() {
		final StringBuffer sb = new StringBuffer("MOFVerifyResult{");
		sb.append("signTime=").append(signTime);
		sb.append(", serverInfo='").append(serverInfo).append('\'');
		sb.append('}').append(',').append('\n').append(super.toString());
		return sb.toString();
	}
}
