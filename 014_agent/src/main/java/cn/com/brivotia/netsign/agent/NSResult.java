/*
 * Carries the outcome of one signature verification: original and signed bytes, fields taken from
 * the signing certificate, the transaction ID and a return code. Code in this package fills the
 * package-private fields, and other callers only read them.
 */
package cn.com.brivotia.netsign.agent;

import java.security.cert.X509Certificate;
import java.util.Date;

public class NSResult {
	byte[] plainText; //Agent端前来验证的原文
	byte[] signedText;
	//signCert 中字段,
	String subject;
	String issuerSubject;
	String serialNumber;
	Date notBefore;
	Date notAfter;
	X509Certificate cert;
	String transID; //Service端返回的交易ID
	
	
	String returnCode = "000000";
	/**
	 * A zero code leaves the value unchanged, so it stays "000000" unless a nonzero code arrives;
	 * -3 gives "-3".
	 */
	public void setReturnCode(int code) {
		if(code!=0) this.returnCode = (new StringBuffer(String.valueOf(code))).toString();
	}
	public String getReturnCode() {
		return returnCode;
	}
	public String getTransID() {
		return transID;
	}
	public byte[] getPlainText() {
		return plainText;
	}
	public byte[] getSignedText() {
		return signedText;
	}
	public String getSubject() {
		return subject;
	}
	public String getIssuerSubject() {
		return issuerSubject;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public Date getNotBefore() {
		return notBefore;
	}
	public Date getNotAfter() {
		return notAfter;
	}
	public X509Certificate getCert() {
		return cert;
	}
}
