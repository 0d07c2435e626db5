/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.SM4CFBBlockCipher: SM4 in 128-bit CFB
 * mode with a key and IV, BouncyCastle 1.78's CFBBlockCipher over SM4Engine.
 */
package cn.com.brivotia.oscca.encryption;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CFBBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SM4CFBBlockCipher {

    private final byte[] key;
    private final byte[] iv;
    private CFBBlockCipher dec;

    public SM4CFBBlockCipher(byte[] key, byte[] iv) {
        this.key = key.clone();
        this.iv = iv.clone();
    }

    /** Decrypts one 16-byte block from in at inOff into out at outOff, chaining from earlier calls. */
    public int decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        if (dec == null) {
            dec = (CFBBlockCipher) CFBBlockCipher.newInstance(new SM4Engine(), 128);
            dec.init(false, new ParametersWithIV(new KeyParameter(key), iv));
        }
        return dec.processBlock(in, inOff, out, outOff);
    }
}
