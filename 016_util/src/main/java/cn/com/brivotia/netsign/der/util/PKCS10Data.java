/*
 * Holds the pieces of a PKCS#10 certification request as plain fields. PKCS10DataParser fills them
 * through the setters, and the getters return the stored references unchanged.
 */
package cn.com.brivotia.netsign.der.util;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

public class PKCS10Data implements DERObject {

	private byte[] encoded;
	/**
	 * DER encoding of the CertificationRequestInfo, which is the part the request signature
	 * covers.
	 */
	private byte[] tbs;
	private String signatureAlg;
	/**
	 * Signature bytes, with the bit string's leading unused-bits octet already removed by the
	 * parser.
	 */
	private byte[] signature;
	private String subject;
	private PublicKey pubk;

	public byte[] getTbs() {
		return tbs;
	}

	public String getSignatureAlg() {
		return signatureAlg;
	}

	public byte[] getSignature() {
		return signature;
	}

	public String getSubject() {
		return subject;
	}

	public PublicKey getPubk() {
		return pubk;
	}

	public void setEncoded(byte[] encoded) {
		this.encoded = encoded;
	}

	public void setTbs(byte[] tbs) {
		this.tbs = tbs;
	}

	public void setSignatureAlg(String signatureAlg) {
		this.signatureAlg = signatureAlg;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPubk(PublicKey pubk) {
		this.pubk = pubk;
	}

	public byte[] getEncoded() throws IOException, GeneralSecurityException {

		return encoded;
	}

}
