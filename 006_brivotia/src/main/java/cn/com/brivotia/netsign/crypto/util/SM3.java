package cn.com.brivotia.netsign.crypto.util;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * SM3 digest (GB/T 32905): a one-shot static form and an incremental form.
 */
public class SM3 {

    private final SM3Digest md = new SM3Digest();

    /**
     * A fresh SM3 per call, so calls share no state; the result is the 32-byte SM3 digest of data.
     */
    public static byte[] SM3Digest(byte[] data) {
        SM3 sm3 = new SM3();
        sm3.update(data);
        // The buffer is sized from the digest itself, so doFinal always has room from index 0.
        byte[] out = new byte[sm3.getDigestLength()];
        sm3.digest(out);
        return out;
    }

    public void update(byte[] data) {
        // A null data fails here on data.length.
        md.update(data, 0, data.length);
    }

    /**
     * Offset and length go to the digest unchecked.
     */
    public void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    /**
     * Writes the 32-byte digest into out from index 0 and resets for the next message.
     */
    public int digest(byte[] out) {
        return md.doFinal(out, 0);
    }

    public int getDigestLength() {
        return md.getDigestSize();
    }
}
