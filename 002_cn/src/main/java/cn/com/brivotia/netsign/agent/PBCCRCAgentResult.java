/*
 * Holds the outcome of a signing call: the signer's certificate, a formatted signing time, a
 * return code defaulting to 0, the signed data and the original bytes, each set and read
 * independently through plain accessors.
 */
package cn.com.brivotia.netsign.agent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PBCCRCAgentResult {
	
	/*** 用户证书 ***/
	private GenericCertificate certificate;
	/*** 签名时间 ***/
	private String signTime;
	/*** 返回码 ***/
	private int returncode = 0;
	/*** 数据 ***/
	private String cryptoData;
	/*** 签名原文 ***/
	private byte [] plaintext;
	
	/**
	 * @param certificate 用户证书
	 */
	public void setCertificate(GenericCertificate certificate){
		this.certificate = certificate;
	}
	public GenericCertificate getCertificate(){
		return this.certificate;
	}
	
	/**
	 * @param signTime 签名时间
	 */
	public void setSignTime(String signTime){
		// Long.valueOf throws NumberFormatException on null or non-numeric input; the date is
		// rendered in the JVM's default time zone, so "0" gives 1970-01-01 00:00:00 only under
		// UTC.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//signTime是秒数，乘以1000转为毫秒后生成Date
		Date date = new Date(Long.valueOf(signTime)*1000L);
		this.signTime = sdf.format(date);
	}
	public String getSignTime(){
		return this.signTime;
	}
	
	/**
	 * @param returncode 返回码
	 */
	public void setReturncode(int returncode){
		this.returncode = returncode;
	}
	public int getReturncode(){
		return this.returncode;
	}
	
	/**
	 * @param cryptoData 数据
	 */
	public void setCryptoData(String cryptoData){
		this.cryptoData = cryptoData;
	}
	public String getCryptoData(){
		return this.cryptoData;
	}
	
	/**
	 * @param plaintext 签名的原文,byte数组格式
	 */
	public void setPlaintext(byte [] plaintext){
		// The array reference is kept as given, so later changes by the caller show through
		// getPlaintext.
		this.plaintext = plaintext;
	}
	public byte[] getPlaintext(){
		return plaintext;
	}
}
