/*
 * Mutable holder for the fields of a PKCS#7 enveloped-data message: the envelope and content OIDs,
 * versions, the recipient issuer DN and certificate serial, the asymmetric algorithm and encrypted
 * key, and the symmetric algorithm, IV and encrypted content. It only stores values; nothing here
 * parses, checks or encodes them. Every field stays null or zero until its setter is called.
 * Byte-array setters and getters pass the array reference itself, so changing an array after
 * handing it over also changes what this object holds.
 */
package cn.com.brivotia.netsign.crypto.envelope;

import java.math.BigInteger;

public class P7EnvelopedData {
	/**
	 * These raw encoded bytes are kept apart from issuerSubjectDN and encCertSN, and setting one
	 * does not update the others.
	 */
	private byte[] issuerAndSerialNumber;
	private String envelopedDataOID;
	private int version;
	private int recipientInfoVersion;
	private String issuerSubjectDN;
	private BigInteger encCertSN;
	private String unSymmAlgOID;
	private byte[] encryptedKey;
	private String dataOID;
	private String symmAlgOID;
	private byte[] iv;
	private byte[] encryptedData;
	/**
	 * A second serial field held as raw bytes, next to the BigInteger encCertSN; nothing here
	 * keeps the two in step.
	 */
	private byte[] sn;
	/**
	 * A plain int with no range enforced here; it is zero until set.
	 */
	private int cryptoLen;
	public byte[] getEncryptedData() {
		return encryptedData;
	}
	public void setEncryptedData(byte[] encryptedData) {
		this.encryptedData = encryptedData;
	}
	public byte[] getIssuerAndSerialNumber() {
		return issuerAndSerialNumber;
	}
	public void setIssuerAndSerialNumber(byte[] issuerAndSerialNumber) {
		this.issuerAndSerialNumber = issuerAndSerialNumber;
	}
	public String getEnvelopedDataOID() {
		return envelopedDataOID;
	}
	public int getVersion() {
		return version;
	}
	public int getRecipientInfoVersion() {
		return recipientInfoVersion;
	}
	public String getIssuerSubjectDN() {
		return issuerSubjectDN;
	}
	public BigInteger getEncCertSN() {
		return encCertSN;
	}
	public String getUnSymmAlgOID() {
		return unSymmAlgOID;
	}
	public byte[] getEncryptedKey() {
		return encryptedKey;
	}
	public String getDataOID() {
		return dataOID;
	}
	public String getSymmAlgOID() {
		return symmAlgOID;
	}
	public byte[] getIv() {
		return iv;
	}
	public void setEnvelopedDataOID(String envelopedDataOID) {
		this.envelopedDataOID = envelopedDataOID;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public void setRecipientInfoVersion(int recipientInfoVersion) {
		this.recipientInfoVersion = recipientInfoVersion;
	}
	public void setIssuerSubjectDN(String issuerSubjectDN) {
		this.issuerSubjectDN = issuerSubjectDN;
	}
	public void setEncCertSN(BigInteger encCertSN) {
		this.encCertSN = encCertSN;
	}
	public void setUnSymmAlgOID(String unSymmAlgOID) {
		this.unSymmAlgOID = unSymmAlgOID;
	}
	public void setEncryptedKey(byte[] encryptedKey) {
		this.encryptedKey = encryptedKey;
	}
	public void setDataOID(String dataOID) {
		this.dataOID = dataOID;
	}
	public void setSymmAlgOID(String symmAlgOID) {
		this.symmAlgOID = symmAlgOID;
	}
	public void setIv(byte[] iv) {
		this.iv = iv;
	}
	public byte[] getSn() {
		return sn;
	}
	public void setSn(byte[] sn) {
		this.sn = sn;
	}
	public int getCryptoLen() {
		return cryptoLen;
	}
	public void setCryptoLen(int cryptoLen) {
		this.cryptoLen = cryptoLen;
	}
	
	
}
