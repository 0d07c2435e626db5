/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.SM4ECB: streaming SM4 in ECB mode
 * with PKCS#5-style padding (init / update / doFinal), BouncyCastle 1.78's SM4Engine.
 */
package cn.com.brivotia.oscca.encryption;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class SM4ECB {

    public static final int ENC_MOD = 1;
    public static final int DEC_MOD = 0;

    private final int mode;
    private PaddedBufferedBlockCipher cipher;

    public SM4ECB(int mode) {
        this.mode = mode;
    }

    public void init(byte[] key) {
        cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(mode == ENC_MOD, new KeyParameter(key));
    }

    public byte[] update(byte[] data) {
        byte[] out = new byte[cipher.getUpdateOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        return trim(out, n);
    }

    public byte[] doFinal() throws InvalidCipherTextException {
        byte[] out = new byte[cipher.getOutputSize(0)];
        int n = cipher.doFinal(out, 0);
        return trim(out, n);
    }

    private static byte[] trim(byte[] b, int n) {
        if (n == b.length) {
            return b;
        }
        byte[] r = new byte[n];
        System.arraycopy(b, 0, r, 0, n);
        return r;
    }
}
