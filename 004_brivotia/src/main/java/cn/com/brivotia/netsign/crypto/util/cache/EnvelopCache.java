/*
 * Caches byte-array results under a SHA-1 digest of the input, the algorithm name and a third byte
 * array. Cipher and decrypt results share one map and one key space. A found entry is returned
 * only when the matching gear's next() yields 1.
 */
package cn.com.brivotia.netsign.crypto.util.cache;

import cn.com.brivotia.netsign.crypto.util.Cache;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EnvelopCache extends Cache {

	private EnvelopGear enGear;
	private EnvelopGear deGear;

	public EnvelopCache(int maxCacheSize, EnvelopGear enGear, EnvelopGear deGear) {
		this.maxCacheSize = maxCacheSize;
		this.enGear = enGear;
		this.deGear = deGear;
	}

	/**
	 * The parts are joined without separators, so different splits of the same bytes give the same
	 * key. The name is encoded in the platform default charset, and null is returned if SHA1 is
	 * unavailable.
	 */
	private byte[] cacheKey(byte[] plain, String digestAlg, byte[] D) {
		byte[] algb = digestAlg.getBytes();
		byte[] tmp = new byte[plain.length + algb.length + D.length];

		System.arraycopy(plain, 0, tmp, 0, plain.length);
		System.arraycopy(algb, 0, tmp, plain.length, algb.length);
		System.arraycopy(D, 0, tmp, plain.length + algb.length, D.length);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			return md.digest(tmp);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] getCipher(byte[] plain, String digestAlg, byte[] D) {

		byte[] key = cacheKey(plain, digestAlg, D);

		if (key == null)
			return null;

		// The digest is wrapped in a BigInteger because arrays compare by identity as map keys.
		byte[] cipher = (byte[]) (cache.get(new BigInteger(key)));
		if (cipher == null)
			return null;

		// Any other gear value reports the hit as a miss.
		if (enGear.next() == 1)
			return cipher;

		return null;
	}

	public void putCipher(byte[] plain, String digestAlg, byte[] D,
			byte[] cipher) {
		byte[] key = cacheKey(plain, digestAlg, D);
		if (key != null)
			put(new BigInteger(key), cipher);
	}

	public byte[] getDecryptResult(byte[] plain, String digestAlg, byte[] D) {

		byte[] key = cacheKey(plain, digestAlg, D);
		if (key == null)
			return null;

		byte[] cipher = (byte[]) (cache.get(new BigInteger(key)));
		if (cipher == null)
			return null;

		if (deGear.next() == 1)
			return cipher;

		return null;
	}

	public void putDecryptResult(byte[] envelopedMsg, String alg, byte[] key,
			byte[] bak) {
		putCipher(envelopedMsg, alg, key, bak);
	}

}
