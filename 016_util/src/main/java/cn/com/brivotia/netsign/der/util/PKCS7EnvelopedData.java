/*
 * Plain holder for values read from a PKCS#7 enveloped-data message: content OIDs, two version
 * numbers, an issuer DN and serial number, two algorithm OIDs, the encrypted key and the IV. It
 * has no parsing or checks of its own. Each setter stores its argument and each getter returns it,
 * so byte arrays are shared with the caller rather than copied.
 */
package cn.com.brivotia.netsign.der.util;

import java.math.BigInteger;

public class PKCS7EnvelopedData {

	private String envelopedDataOID;
	/**
	 * Both version ints stay 0 until they are set.
	 */
	private int version;
	private int recipientInfoVersion;
	private String issuerSubjectDN;
	private BigInteger encCertSN;
	private String unSymmAlgOID;
	private byte[] encryptedKey;
	private String dataOID;
	private String synmmAlgOID;
	private byte[] iv;
	/**
	 * Raw issuer-and-serial bytes, kept apart from issuerSubjectDN and encCertSN; nothing here
	 * keeps the two forms consistent.
	 */
	private byte[] issuerAndSerialNumber;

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

	public String getSynmmAlgOID() {
		return synmmAlgOID;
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

	public void setSynmmAlgOID(String synmmAlgOID) {
		this.synmmAlgOID = synmmAlgOID;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

}
