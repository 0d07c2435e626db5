/*
 * Computes SM3 digests, optionally preceded by the SM2 identity hash Z, which is built from a user
 * ID, the curve parameters a, b, Gx, Gy and public key coordinates x and y. The static block
 * assembles the curve parameters once into abGxGy, and connect splices it into each Z input.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.oscca.sm2.SM2Util;

public class SM3Util {
	private static byte[] abGxGy = null;

	static {
		byte[] a = SM2Util.gma.toByteArray();
		byte[] tmp = new byte[32];
		// Drops the first byte of the BigInteger encoding, a 0x00 sign byte when the top bit is
		// set, so the 33-byte array becomes 32 bytes; b and Gx are used as encoded.
		System.arraycopy(a, 1, tmp, 0, 32);
		a = tmp;

		byte[] b = SM2Util.gmb.toByteArray();
		byte[] Gx = SM2Util.gmgx.toByteArray();
		byte[] Gy = SM2Util.gmgy.toByteArray();
		tmp = new byte[32];
		System.arraycopy(Gy, 1, tmp, 0, 32);
		Gy = tmp;

		abGxGy = new byte[a.length + b.length + Gx.length + Gy.length];
		int start = 0;
		System.arraycopy(a, 0, abGxGy, start, a.length);
		start += a.length;
		System.arraycopy(b, 0, abGxGy, start, b.length);
		start += b.length;
		System.arraycopy(Gx, 0, abGxGy, start, Gx.length);
		start += Gx.length;
		System.arraycopy(Gy, 0, abGxGy, start, Gy.length);
	}

	public static byte[] SM3Digest(byte[] puid, byte[] x, byte[] y, byte[] msg) {
		if (puid == null) {
			return SM3.SM3Digest(msg);
		}

		byte[] tmp = connect(puid, x, y);
		byte[] Z = SM3.SM3Digest(tmp);
		
		tmp = connect(Z, msg);
		return SM3.SM3Digest(tmp);
	}

	public static byte[] connect(byte[] puid, byte[] x, byte[] y) {
		byte[] tmp = new byte[2 + puid.length + abGxGy.length + x.length + y.length];
		// The ID length goes in as bits in two big-endian bytes: a 16-byte ID gives 128, stored as
		// 0x00 0x80.
		int entlen = puid.length * 8;
		byte[] entlenBs = new byte[2];
		entlenBs[0] = (byte) (0xFF & (entlen >> 8));
		entlenBs[1] = (byte) (0xFF & entlen);

		int start = 0;
		System.arraycopy(entlenBs, 0, tmp, start, 2);
		start += 2;
		System.arraycopy(puid, 0, tmp, start, puid.length);
		start += puid.length;
		System.arraycopy(abGxGy, 0, tmp, start, abGxGy.length);
		start += abGxGy.length;
		System.arraycopy(x, 0, tmp, start, x.length);
		start += x.length;
		System.arraycopy(y, 0, tmp, start, y.length);
		return tmp;
	}
	
	private static byte[] connect(byte[] Z, byte[] M){
		byte[] tmp = new byte[Z.length+M.length];
		System.arraycopy(Z, 0, tmp, 0, Z.length);
		System.arraycopy(M, 0, tmp, Z.length, M.length);
		return tmp;
	}
}
