/*
 * Holds the key-identifier type that selects how MOFClient reads envelope certificate identifiers,
 * defaulting to 0. Each is* method compares it with one of the constants 0 to 3, so any other
 * value makes all four return false.
 */
package cn.com.brivotia.netsign.agent.mof;

public class MOFConf {
	/**
	 * 0：证书编号
	 * 1：证书序列号;证书ID
	 * 2：证书路径
	 * 3：证书内容
	 */
	private final static int KEY_TD_TYPE_CERT_ID = 0;
	private final static int KEY_TD_TYPE_CERT_SN = 1;
	private final static int KEY_TD_TYPE_CERT_PATH = 2;
	private final static int KEY_TD_TYPE_CERT = 3;
	private String encryptEnvelopCertId;
	private int keyIdType = KEY_TD_TYPE_CERT_ID;
	
	public String getEncryptEnvelopCertId() {
		return encryptEnvelopCertId;
	}
	public void setEncryptEnvelopCertId(String encryptEnvelopCertId) {
		this.encryptEnvelopCertId = encryptEnvelopCertId;
	}
	
	public boolean isCertId() {
		return keyIdType == KEY_TD_TYPE_CERT_ID;
	}
	
	public boolean isCertSn() {
		return keyIdType == KEY_TD_TYPE_CERT_SN;
	}
	
	public boolean isCertPath() {
		return keyIdType == KEY_TD_TYPE_CERT_PATH;
	}

	public boolean isCert() {
		return keyIdType == KEY_TD_TYPE_CERT;
	}
	
	public int getKeyIdType() {
		return keyIdType;
	}
	/**
	 * No range check is made on the value.
	 */
	public void setKeyIdType(int keyIdType) {
		this.keyIdType = keyIdType;
	}
	
	
}
