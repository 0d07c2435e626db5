/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.SM3Digest: SM3 (GB/T 32905),
 * BouncyCastle 1.78's SM3Digest with update(byte[]) and digest(byte[] out) (32 bytes, then reset).
 */
package cn.com.brivotia.oscca.encryption;

public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest {

    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    public int digest(byte[] out) {
        return doFinal(out, 0);
    }
}
