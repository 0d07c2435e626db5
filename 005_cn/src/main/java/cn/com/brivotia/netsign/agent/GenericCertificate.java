package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.util.PBCUtil;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

/**
 * 客户端证书封装类
 */
public class GenericCertificate {

	private String bankcode;
	private String subject;
	private String ser_number; // serial number
	private String issuer_subject;
	private String start_time;
	private String end_time;
	private X509Certificate cert;
	
	public GenericCertificate() {
	}
	
	/**
	 * @param cert X509Certificate
	 */
	public GenericCertificate(X509Certificate cert) {
		setCert(cert);
	}

	/**
	 * @return the bankcode
	 */
	public String getBankcode() {
		return bankcode;
	}

	/**
	 * @param bankcode the bankcode to set
	 */
	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * @return the ser_number
	 */
	public String getSer_number() {
		return ser_number;
	}

	/**
	 * @param ser_number the ser_number to set
	 */
	public void setSer_number(String ser_number) {
		this.ser_number = ser_number;
	}

	/**
	 * @return the issuer_subject
	 */
	public String getIssuer_subject() {
		return issuer_subject;
	}

	/**
	 * @param issuer_subject the issuer_subject to set
	 */
	public void setIssuer_subject(String issuer_subject) {
		this.issuer_subject = issuer_subject;
	}

	/**
	 * @return the start_time
	 */
	public String getStart_time() {
		return start_time;
	}

	/**
	 * @param start_time the start_time to set
	 */
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	/**
	 * @return the end_time
	 */
	public String getEnd_time() {
		return end_time;
	}

	/**
	 * @param end_time the end_time to set
	 */
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * @return X509Certificate
	 */
	public X509Certificate getCert() {
		return cert;
	}
	
	/**
	 * 获取 Base64 编码的证书
	 * 
	 * @return String 证书为空或编码失败时返回 null
	 */
	public String getBase64Cert() {
		if(cert == null) {
			return null;
		} else {
			try {
				return Base64.encode(cert.getEncoded());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * @param cert X509Certificate
	 */
	public void setCert(X509Certificate cert) {
		this.cert = cert;

		// Every derived field is recomputed from the certificate here, so later setters can make
		// them disagree with cert. A null cert throws after the field has been assigned.
		this.subject = NetSignAgentUtil.getDN(cert.getSubjectDN().toString());
		// The serial number is turned into hex from its two's-complement bytes, which may carry a
		// leading 00 byte, before dealSN is applied.
		ser_number = NetSignAgentUtil.dealSN(Utils.toHexString(cert.getSerialNumber().toByteArray()));
		this.issuer_subject = NetSignAgentUtil.getDN(cert.getIssuerDN().toString());
		// Dates here keep the day only, e.g. "20240131", unlike the 14-digit form in
		// ExtendInfoUtil.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		this.start_time = sdf.format(cert.getNotBefore());
		this.end_time = sdf.format(cert.getNotAfter());
		// Reads the subject after it has been set above, so this line must stay after line 384.
		this.bankcode = PBCUtil.getBankID(subject);
	}

	/**
	 * @return String
	 */
	public String toString() {

		StringBuffer s = new StringBuffer();
		s.append("=============BEGIN GenericCertificate===================\n");
		s.append("bankCode:").append(bankcode).append("\n");
		s.append("issuerSubject:").append(issuer_subject).append("\n");
		s.append("serialNumber:").append(ser_number).append("\n");
		s.append("subject:").append(subject).append("\n");
		s.append("startTime:").append(start_time).append("\n");
		s.append("endTime:").append(end_time).append("\n");
		if (cert != null) {
			// An encoding failure is swallowed, so the cert line is simply left out of the output.
			try {
				s.append("cert:").append(Base64.encode(cert.getEncoded()))
						.append("\n");
			} catch (Exception e) {
			}
		}
		s.append("=============END GenericCertificate=====================\n");

		return s.toString();

	}
}
