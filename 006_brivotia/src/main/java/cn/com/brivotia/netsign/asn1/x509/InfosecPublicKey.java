/*
 * Wraps DER SubjectPublicKeyInfo bytes as a java.security.PublicKey that reports algorithm SM2 and
 * format X.509; equals and hashCode compare the bytes by content.
 */
package cn.com.brivotia.netsign.asn1.x509;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * The SM2 public key of an InfosecCertificate, kept as its DER SubjectPublicKeyInfo.
 */
public class InfosecPublicKey implements PublicKey {

	private final byte[] encoded;

	/**
	 * The array is stored without a copy and getEncoded hands it out directly.
	 */
	public InfosecPublicKey(byte[] encoded) {
		this.encoded = encoded;
	}

	public String getAlgorithm() {
		return "SM2";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		return encoded;
	}

	public boolean equals(Object o) {
		return o instanceof InfosecPublicKey && Arrays.equals(encoded, ((InfosecPublicKey) o).encoded);
	}

	public int hashCode() {
		return Arrays.hashCode(encoded);
	}
}
