/*
 * Computes SM3 or provider-backed SHA digests of a message, optionally prefixed by an identity
 * hash Z. With an ID, Z hashes the ID's 16-bit bit length, the ID, the curve bytes a, b, Gx and Gy
 * prepared once in the static block, and the key coordinates x and y. The message is then hashed
 * as Z followed by msg. A null ID skips Z.
 */
package cn.com.brivotia.oscca;

import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.oscca.sm2.SM2Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class OSCCAMessageDigest {

    private static byte[] abGxGy;

    static {
        // toByteArray can carry a leading sign byte, and copying 32 bytes from index 1 drops it.
        // That copy needs at least 33 bytes, or class initialization throws. a and Gy are trimmed
        // this way, while b and Gx are used as returned.
        byte[] aBytes = SM2Util.gma.toByteArray();
        byte[] tmp = new byte[32];
        System.arraycopy(aBytes, 1, tmp, 0, 32);
        aBytes = tmp;

        byte[] bBytes = SM2Util.gmb.toByteArray();

        byte[] Gx = SM2Util.gmgx.toByteArray();
        byte[] Gy = SM2Util.gmgy.toByteArray();
        tmp = new byte[32];
        System.arraycopy(Gy, 1, tmp, 0, 32);
        Gy = tmp;

        abGxGy = new byte[aBytes.length + bBytes.length + Gx.length
                + Gy.length];

        int start = 0;
        System.arraycopy(aBytes, 0, abGxGy, start, aBytes.length);
        start += aBytes.length;
        System.arraycopy(bBytes, 0, abGxGy, start, bBytes.length);
        start += bBytes.length;
        System.arraycopy(Gx, 0, abGxGy, start, Gx.length);
        start += Gx.length;
        System.arraycopy(Gy, 0, abGxGy, start, Gy.length);
    }

    public OSCCAMessageDigest() {
    }

    public static byte[] SM3Digest(byte[] puid, byte[] x, byte[] y, byte[] msg) {
        // A null puid hashes msg alone and ignores x and y.
        if (puid == null)
            return SM3.SM3Digest(msg);
        byte[] tmp = connect(puid, x, y);
        byte[] Z = SM3.SM3Digest(tmp);
        tmp = connect(Z, msg);
        return SM3.SM3Digest(tmp);
    }

    public static byte[] SHADigest(String alg, byte[] puid, byte[] x, byte[] y,
            byte[] msg) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        MessageDigest md = MessageDigest.getInstance(alg, "INFOSEC");
        if (puid == null)
            return md.digest(msg);
        byte[] Z = (byte[]) null;
        byte[] tmp = connect(puid, x, y);
        // Z uses SHA256 unless alg itself ends in 256; for example alg "SHA1" gives
        // SHA1(SHA256(block) || msg). Reusing md is fine because digest() resets it.
        if (!alg.endsWith("256")) {
            MessageDigest md256 = MessageDigest.getInstance("SHA256",
                    "INFOSEC");
            Z = md256.digest(tmp);
        } else {
            Z = md.digest(tmp);
        }
        tmp = connect(Z, msg);
        return md.digest(tmp);
    }

    private static byte[] connect(byte[] Z, byte[] M) {
        byte[] tmp = new byte[Z.length + M.length];
        System.arraycopy(Z, 0, tmp, 0, Z.length);
        System.arraycopy(M, 0, tmp, Z.length, M.length);
        return tmp;
    }

    private static byte[] connect(byte[] puid, byte[] x, byte[] y) {
        byte[] tmp = new byte[2 + puid.length + abGxGy.length + x.length
                + y.length];
        // The length is in bits, stored as two big-endian bytes: a 16-byte ID gives 128, stored as
        // 0x00 0x80. IDs longer than 8191 bytes lose their high bits.
        int entlen = puid.length * 8;
        byte[] entlenBs = new byte[2];
        entlenBs[0] = ((byte) (0xFF & entlen >> 8));
        entlenBs[1] = ((byte) (0xFF & entlen));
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

    public static void main(String[] args) {
        // A null ID takes the plain SM3 path, so x and y may be null.
        byte[] md = SM3Digest(null, null, null, "11111111".getBytes());
        CryptoUtil.debug(md);
    }
}
