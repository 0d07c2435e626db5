/*
 * Holds a signer certificate's details, copied by getInstance from the netsign agent's certificate
 * type. There are no setters, so the fields keep the values copied at creation.
 */
package cn.com.zalrovik.sign.agent;

import java.security.cert.X509Certificate;

/**
 * 证书信息，由netsign的GenericCertificate转换而来。
 */
public class GenericCertificate {

	/**
	 * 机构代码
	 */
	private String organization;
	/**
	 * 证书主题
	 */
	private String subject;
	/**
	 * 证书序列号
	 */
	private String SNNumber;
	/**
	 * 签发机构
	 */
	private String issuerInfo;
	/**
	 * 启用时间
	 */
	private String startTime;
	/**
	 * 过期时间
	 */
	private String endTime;
	/**
	 * 证书内容
	 */
	private X509Certificate cert;

	public String getOrganization() {
		return organization;
	}

	public String getSubject() {
		return subject;
	}

	public String getSNNumber() {
		return SNNumber;
	}

	public String getIssuerInfo() {
		return issuerInfo;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public X509Certificate getCert() {
		return cert;
	}

	/**
	 * Returns null for null input, so a null result from the agent's verification passes through
	 * unchanged. Otherwise the bank code becomes organization, the serial number becomes SNNumber
	 * and the issuer subject becomes issuerInfo.
	 */
	public static GenericCertificate getInstance(cn.com.brivotia.netsign.agent.GenericCertificate g) {
		if (g == null) {
			return null;
		}
		GenericCertificate cert = new GenericCertificate();
		cert.cert = g.getCert();
		cert.organization = g.getBankcode();
		cert.subject = g.getSubject();
		cert.SNNumber = g.getSer_number();
		cert.issuerInfo = g.getIssuer_subject();
		cert.startTime = g.getStart_time();
		cert.endTime = g.getEnd_time();
		return cert;
	}
}
