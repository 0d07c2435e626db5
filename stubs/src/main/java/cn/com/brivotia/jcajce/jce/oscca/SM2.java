/*
 * Stand-in for the maker's cn.com.brivotia.jcajce.jce.oscca.SM2: SM2 on curve sm2p256v1 with
 * BouncyCastle 1.78: key pair generation (D 32 bytes, public 04||X||Y), public-key encryption and
 * decryption (C1C3C2, as cn.com.brivotia.oscca.encryption.SM24Enc), point decoding, and the SM3 KDF.
 */
package cn.com.brivotia.jcajce.jce.oscca;

import java.security.PublicKey;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KDFParameters;

import cn.com.brivotia.jcajce.math.ec.ECPoint;
import cn.com.brivotia.jce.provider.SM2KeyUtil;
import cn.com.brivotia.oscca.encryption.SM24Enc;

public class SM2 {

    private static final SM2 INSTANCE = new SM2();

    public static SM2 getInstance() {
        return INSTANCE;
    }

    /** A new key pair: D into prik (32 bytes), 04||X||Y into pubk (65 bytes). */
    public void genKeyPair(byte[] prik, byte[] pubk) {
        ECKeyPairGenerator g = new ECKeyPairGenerator();
        g.init(new ECKeyGenerationParameters(SM2KeyUtil.DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair kp = g.generateKeyPair();
        byte[] d = SM2KeyUtil.to32(((ECPrivateKeyParameters) kp.getPrivate()).getD());
        byte[] q = ((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false);
        System.arraycopy(d, 0, prik, 0, 32);
        System.arraycopy(q, 0, pubk, 0, 65);
    }

    /** Encrypts for the public key (04||X||Y / X||Y / SubjectPublicKeyInfo bytes, or a PublicKey); C1C3C2. */
    public static byte[] encrypt(byte[] data, Object pubkey) {
        byte[] pk = pubkey instanceof PublicKey ? ((PublicKey) pubkey).getEncoded() : (byte[]) pubkey;
        return SM24Enc.encrypt(data, pk);
    }

    /** Decrypts C1C3C2 ciphertext with the private key (raw D or PKCS#8) into out; false when it does not check out. */
    public static boolean decrypt(byte[] cipher, byte[] prik, byte[] out) {
        return SM24Enc.decrypt(cipher, prik, out);
    }

    /** The point of an encoding 04||X||Y, X||Y or 02/03||X; null when not on the curve. */
    public static ECPoint octect2point(byte[] pb) {
        try {
            byte[][] xy = SM2KeyUtil.parsePublic(pb);
            return new ECPoint(SM2KeyUtil.point(xy[0], xy[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The SM2 key derivation function: klen bytes of SM3(z || counter), counter from 1. */
    public static byte[] kdf(byte[] z, int klen) {
        KDF2BytesGenerator kdf = new KDF2BytesGenerator(new SM3Digest());
        kdf.init(new KDFParameters(z, null));
        byte[] out = new byte[klen];
        kdf.generateBytes(out, 0, klen);
        return out;
    }
}
