/*
 * Holds an asymmetric key as a mutable bean extending NSKey: algorithm name, size, public and
 * private key bytes, certificate and its ID, key format and usage. No setter validates or copies
 * its argument, so stored byte arrays stay shared with the caller.
 */
package cn.com.brivotia.netsign.newagent.cypher.key;

import java.security.cert.X509Certificate;

public class NSAsymmKey extends NSKey {

	private String keyAlg;
	
	private int keySize;
	
	private byte[] pubk;
	
	private byte[] prik;
	
	private X509Certificate cert;
	
	private String certID;
	
	private String keyFormat;
	
	private String usage;
	
	/**
	 * This constructor is package-private, so only code in this package can create instances;
	 * fields start as null and keySize as 0.
	 */
	NSAsymmKey() {} 

	public String getKeyAlg() {
		return keyAlg;
	}

	public void setKeyAlg(String keyAlg) {
		this.keyAlg = keyAlg;
	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	public byte[] getPubk() {
		return pubk;
	}

	public void setPubk(byte[] pubk) {
		this.pubk = pubk;
	}

	public byte[] getPrik() {
		return prik;
	}

	public void setPrik(byte[] prik) {
		this.prik = prik;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public void setCert(X509Certificate cert) {
		this.cert = cert;
	}

	public String getCertID() {
		return certID;
	}

	public void setCertID(String certID) {
		this.certID = certID;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getKeyFormat() {
		return keyFormat;
	}

	public void setKeyFormat(String keyFormat) {
		this.keyFormat = keyFormat;
	}
}
