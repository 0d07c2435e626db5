/*
 * Stand-in for the maker's cn.com.brivotia.oscca.encryption.SM24Enc: SM2 public-key encryption
 * (GM/T 0003.4) on curve sm2p256v1, BouncyCastle 1.78's SM2Engine; ciphertext is
 * 04||X1||Y1||C3(SM3 hash, 32)||C2 (C1C3C2). gmp/gma/gmg are the curve's p, a and G.
 */
package cn.com.brivotia.oscca.encryption;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;

import cn.com.brivotia.jce.provider.SM2KeyUtil;

public class SM24Enc {

    public static final BigInteger gmp = SM2KeyUtil.X9.getCurve().getField().getCharacteristic();
    public static final BigInteger gma = SM2KeyUtil.X9.getCurve().getA().toBigInteger();
    public static final ECPoint gmg = SM2KeyUtil.X9.getG();

    /**
     * Encrypts data for the public key (04||X||Y, X||Y or SubjectPublicKeyInfo DER); null when the
     * key is unusable.
     */
    public static byte[] encrypt(byte[] data, byte[] pubkey) {
        try {
            byte[][] xy = SM2KeyUtil.parsePublic(pubkey);
            ECPublicKeyParameters pub = new ECPublicKeyParameters(SM2KeyUtil.point(xy[0], xy[1]), SM2KeyUtil.DOMAIN);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(pub, new SecureRandom()));
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Decrypts C1C3C2 ciphertext with the private key (raw D or PKCS#8) into out (length of the
     * ciphertext less 97); false when the ciphertext does not check out.
     */
    public static boolean decrypt(byte[] enc, byte[] prik, byte[] out) {
        try {
            ECPrivateKeyParameters pri = new ECPrivateKeyParameters(new BigInteger(1, SM2KeyUtil.parsePrivate(prik)),
                    SM2KeyUtil.DOMAIN);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, pri);
            byte[] plain = engine.processBlock(enc, 0, enc.length);
            if (out.length < plain.length) {
                return false;
            }
            System.arraycopy(plain, 0, out, 0, plain.length);
            return true;
        } catch (InvalidCipherTextException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
