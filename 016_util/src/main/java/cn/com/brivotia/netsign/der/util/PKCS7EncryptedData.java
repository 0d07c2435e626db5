/*
 * Holds the algorithm identifier and raw encrypted content taken from a PKCS#7 encrypted-data
 * structure. It also keeps the bytes passed to the package-private constructor, which getEncoded
 * returns as given.
 */
package cn.com.brivotia.netsign.der.util;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class PKCS7EncryptedData implements DERObject {
	private cn.com.brivotia.netsign.der.util.AlgorithmIdentifier alg;
	
	private byte[] encryptedContent;
	private byte[] encoded;
	
	PKCS7EncryptedData(byte[] data) {
		this.encoded = data;
	}

	public byte[] getEncoded() throws IOException, GeneralSecurityException {
		return encoded;
	}

	public AlgorithmIdentifier getAlg() {
		return alg;
	}

	public void setAlg(AlgorithmIdentifier alg) {
		this.alg = alg;
	}

	public byte[] getEncryptedContent() {
		return encryptedContent;
	}

	public void setEncryptedContent(byte[] encryptedContent) {
		this.encryptedContent = encryptedContent;
	}

}
