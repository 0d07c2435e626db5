/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.SM4: SM4 (GB/T 32907) in ECB and CBC
 * with PKCS#5-style padding (always 1..16 bytes), BouncyCastle 1.78's SM4Engine. The forms with
 * an output array write into it; the ECB array decrypt leaves the padding in place for the caller.
 */
package cn.com.brivotia.oscca.encryption;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SM4 {

    private static final int BLOCK = 16;

    private static byte[] key16(byte[] key, int keyLen) {
        byte[] k = new byte[BLOCK];
        System.arraycopy(key, 0, k, 0, Math.min(BLOCK, Math.min(keyLen, key.length)));
        return k;
    }

    private static byte[] pad(byte[] in, int inLen) {
        int padLen = BLOCK - inLen % BLOCK;
        byte[] p = new byte[inLen + padLen];
        System.arraycopy(in, 0, p, 0, inLen);
        for (int i = inLen; i < p.length; i++) {
            p[i] = (byte) padLen;
        }
        return p;
    }

    /** The data without its padding, or null when the padding is not valid. */
    private static byte[] unpad(byte[] in, int len) {
        if (len == 0 || len % BLOCK != 0) {
            return null;
        }
        int padLen = in[len - 1] & 0xff;
        if (padLen < 1 || padLen > BLOCK) {
            return null;
        }
        for (int i = len - padLen; i < len; i++) {
            if ((in[i] & 0xff) != padLen) {
                return null;
            }
        }
        byte[] out = new byte[len - padLen];
        System.arraycopy(in, 0, out, 0, out.length);
        return out;
    }

    private static void run(BlockCipher c, byte[] in, int len, byte[] out) {
        for (int off = 0; off + BLOCK <= len; off += BLOCK) {
            c.processBlock(in, off, out, off);
        }
    }

    private static BlockCipher ecb(boolean encrypt, byte[] key) {
        SM4Engine e = new SM4Engine();
        e.init(encrypt, new KeyParameter(key));
        return e;
    }

    private static BlockCipher cbc(boolean encrypt, byte[] key, byte[] iv) {
        BlockCipher c = CBCBlockCipher.newInstance(new SM4Engine());
        c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv, 0, BLOCK));
        return c;
    }

    /** Pads and encrypts inLen bytes of in into out (inLen rounded up to the next full block); returns the length. */
    public static int sm4_ecb_encrypt(byte[] in, int inLen, byte[] out, byte[] key, int keyLen) {
        byte[] p = pad(in, inLen);
        run(ecb(true, key16(key, keyLen)), p, p.length, out);
        return p.length;
    }

    /** Decrypts inLen bytes (whole blocks) of in into out, padding left in place; returns the length. */
    public static int sm4_ecb_decrypt(byte[] in, int inLen, byte[] out, int outLen, byte[] key, int keyLen) {
        int len = Math.min(inLen, outLen) / BLOCK * BLOCK;
        run(ecb(false, key16(key, keyLen)), in, len, out);
        return len;
    }

    /** Pads and encrypts. */
    public static byte[] sm4_ecb_encrypt(byte[] in, byte[] key) {
        byte[] p = pad(in, in.length);
        byte[] out = new byte[p.length];
        run(ecb(true, key16(key, key.length)), p, p.length, out);
        return out;
    }

    /** Decrypts and strips the padding; null when the padding is not valid. */
    public static byte[] sm4_ecb_decrypt(byte[] in, byte[] key) {
        byte[] out = new byte[in.length / BLOCK * BLOCK];
        run(ecb(false, key16(key, key.length)), in, out.length, out);
        return unpad(out, out.length);
    }

    /** Pads and encrypts inLen bytes of in into out in CBC mode; returns the length. */
    public static int sm4_cbc_encrypt(byte[] in, int inLen, byte[] out, byte[] key, int keyLen, byte[] iv) {
        byte[] p = pad(in, inLen);
        run(cbc(true, key16(key, keyLen), iv), p, p.length, out);
        return p.length;
    }

    /**
     * Decrypts inLen bytes of in in CBC mode and strips the padding; the result is a new array
     * (out may be null), or null when the padding is not valid.
     */
    public static byte[] sm4_cbc_decrypt(byte[] in, int inLen, byte[] out, int outLen, byte[] key, int keyLen,
            byte[] iv) {
        int len = inLen / BLOCK * BLOCK;
        byte[] tmp = new byte[len];
        run(cbc(false, key16(key, keyLen), iv), in, len, tmp);
        return unpad(tmp, len);
    }
}
