package cn.com.brivotia.netsign.frame.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects a private key value (e.g. the SM2 scalar D) kept as text in keystore.xml: AES-128/CBC under a key derived from the
 * key's alias (SHA-256 of its UTF-8 bytes, first 16 bytes), random IV, stored as Base64(IV || ciphertext).
 */
public class PrivateKeyUtil {

	private static SecretKeySpec key(String alias) throws GeneralSecurityException {
		byte[] h;
		try {
			// The same alias always gives the same key. Renaming an alias makes the values stored
			// under the old one undecryptable.
			h = MessageDigest.getInstance("SHA-256").digest(alias.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new GeneralSecurityException(e);
		}
		// The first 16 of the 32 digest bytes make an AES-128 key.
		return new SecretKeySpec(h, 0, 16, "AES");
	}

	public static String encryptPrivateKey(byte[] prik, String alias) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		// A fresh IV on every call, so the same value encrypts to different text each time.
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key(alias), new IvParameterSpec(iv));
		byte[] ct = c.doFinal(prik);
		byte[] out = new byte[iv.length + ct.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(ct, 0, out, iv.length, ct.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public static byte[] decryptPrivateKey(String enc, String alias) throws GeneralSecurityException {
		// The MIME decoder skips line breaks and indentation that the value picks up inside
		// keystore.xml.
		byte[] in = Base64.getMimeDecoder().decode(enc);
		// 16 IV bytes plus at least one 16-byte block, since PKCS5 padding always adds one. A
		// 32-byte D gives 48 cipher bytes, 64 in all, 88 Base64 characters.
		if (in.length < 32)
			throw new GeneralSecurityException("Encrypted private key too short");
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key(alias), new IvParameterSpec(in, 0, 16));
		// A wrong alias fails here with a padding error in most cases, though not in every case.
		return c.doFinal(in, 16, in.length - 16);
	}
}
