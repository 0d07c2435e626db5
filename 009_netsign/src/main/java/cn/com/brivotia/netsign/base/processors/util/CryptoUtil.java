package cn.com.brivotia.netsign.base.processors.util;

import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.SoftCryptoImpl;

import java.security.PrivateKey;
import java.util.Arrays;

/**
 * The channel's communication encryption: the client sends an RC4 session key encrypted under the
 * channel's communication certificate (RSA PKCS#1) with its SHA1 hash, and the payload under RC4.
 */
public class CryptoUtil {
	private PrivateKey decKey;

	/**
	 * Must be set before decryptKey is called.
	 */
	public void SetDecKey(PrivateKey decKey) {
		this.decKey = decKey;
	}

	public byte[] decryptKey(byte[] encKey) throws CryptoException {
		return SoftCryptoImpl.decryptWithRSAprivatekey(decKey, encKey);
	}

	public boolean checkKeyHash(byte[] key, byte[] keyHash) throws CryptoException {
		// False means the decrypted session key does not match the hash the client sent with it.
		return Arrays.equals(SoftCryptoImpl.hash("SHA1", key), keyHash);
	}

	public byte[] decrypt(byte[] key, byte[] data) throws CryptoException {
		// The null is the IV argument; RC4 is a stream cipher and takes none.
		return SoftCryptoImpl.decrypt(SoftCryptoImpl.RC4, key, data, null);
	}

	/**
	 * The same session key serves both directions.
	 */
	public byte[] encrypt(byte[] key, byte[] data) throws CryptoException {
		return SoftCryptoImpl.encrypt(SoftCryptoImpl.RC4, key, data, null);
	}
}
