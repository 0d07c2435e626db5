/*
 * Result of envelope decryption: recovered plain data, encryption time and server info, on top of
 * the certificate fields inherited from CertResult that MOFClient fills from the response.
 */
package cn.com.brivotia.netsign.agent.mof;

import java.util.Date;

/**
 * 解密结果
 *
 */
public class MOFDecryptResult extends CertResult {

	private byte[] plainData;
	/**
	 * 加密时间
	 */
	private Date encryptTime;
	
	/**
	 * 服务器信息
	 */
	private String serverInfo;
	

	public byte[] getPlainData() {
		return plainData;
	}
	public void setPlainData(byte[] plainData) {
		this.plainData = plainData;
	}
	
	public Date getEncryptTime() {
		return encryptTime;
	}
	public void setEncryptTime(Date encryptTime) {
		this.encryptTime = encryptTime;
	}
	public String getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(String serverInfo) {
		this.serverInfo = serverInfo;
	}
	
	
}
