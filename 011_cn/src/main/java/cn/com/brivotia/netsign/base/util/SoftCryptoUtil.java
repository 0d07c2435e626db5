/*
 * Wraps symmetric, RSA and SM2 encryption behind static byte-array methods that all go through the
 * provider named by INFOSEC_PROVIDER, which the static initializer registers when the class loads.
 * symmEncrypt and symmDecrypt first normalize the algorithm name through SymmKey, then choose
 * between bare-name, ECB and IV-based cipher initialization. genSymmKey maps an algorithm name to
 * a key length and fills it from getKeyData. asymmEncrypt dispatches to RSA with PKCS#1 padding or
 * to the library's SM2 routine. asymmDecrypt performs SM2 decryption step by step: it splits the
 * ciphertext into C1, C3 and C2, derives the shared point, unmasks C2 with the KDF and checks the
 * SM3 hash against C3.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.jca.crypto.Cipher;
import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.oscca.SM3;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.jcajce.math.ec.ECPoint;
import cn.com.brivotia.jcajce.v160.util.BigIntegers;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SoftCryptoUtil {
    /**
     * Names are matched case-insensitively. SymmKey folds DESEDE and 3DES to DESEDE, and AES128,
     * AES192 and AES256 to AES, before any name reaches the provider.
     */
    public static final String SYMM_ALG_DESEDE = "DESEDE";
    public static final String SYMM_ALG_3DES = "3DES";
    public static final String SYMM_ALG_DES = "DES";
    public static final String SYMM_ALG_AES = "AES";
    public static final String SYMM_ALG_AES128 = "AES128";
    public static final String SYMM_ALG_AES192 = "AES192";
    public static final String SYMM_ALG_AES256 = "AES256";
    public static final String SYMM_ALG_RC2 = "RC2";
    public static final String SYMM_ALG_RC4 = "RC4";
    public static final String SYMM_ALG_SM4 = "SM4";


    /**
     * Within this class these names are used only by genSymmKey, to size a key.
     */
    public static final String HMAC_ALG_HMACSHA1 = "HMACSHA1";
    public static final String HMAC_ALG_HMACSHA224 = "HMACSHA224";
    public static final String HMAC_ALG_HMACSHA256 = "HMACSHA256";
    public static final String HMAC_ALG_HMACSHA384 = "HMACSHA384";
    public static final String HMAC_ALG_HMACSHA512 = "HMACSHA512";
    public static final String HMAC_ALG_HMACMD5 = "HMACMD5";
    public static final String HMAC_ALG_HMACMD4 = "HMACMD4";
    public static final String HMAC_ALG_HMACMD2 = "HMACMD2";
    public static final String HMAC_ALG_HMACSM3 = "HMACSM3";

    public static final String INFOSEC_PROVIDER = "INFOSEC";

    public static final String ALG_MODE_ECB = "ECB";

    public static final String ALG_PADDING_PCKS5 = "PKCS5Padding";
    
    /**
     * Full transformation string for both RSA directions, so RSA here always uses PKCS#1 padding
     * with no block mode.
     */
    public static final String RSA_MODE = "RSA/NONE/PKCS1PADDING";

    static {
        // The reflective load into the standard java.security registry discards any exception, so
        // the class still initializes when that provider class cannot be loaded or instantiated.
        try {
            Class providerClass = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
            Security.addProvider((Provider) providerClass.newInstance());
        } catch (Exception e) {

        }
        // Unlike the reflective step above, an exception from this insertion propagates out of
        // class initialization.
        cn.com.brivotia.jca.security.Security.insertProviderAt(new InfosecProvider(), 100);
    }


    /**
     * Key bytes are wrapped as they are, so their length must suit the algorithm. modAndPadding is
     * appended directly to the name, so it must begin with a slash: "/CBC/PKCS5Padding" with AES
     * gives "AES/CBC/PKCS5Padding".
     */
    public static byte[] symmEncrypt(byte[] plainText, String symmAlg, byte[] symmKey, byte[] iv, String modAndPadding) {
        SymmKey encKey = new SymmKey(symmAlg);
        symmAlg = encKey.getSymmAlg();
        if (symmAlg == null) {
            throw new RuntimeException("symm alg is null");
        }
        SecretKey key = new SecretKeySpec(symmKey, symmAlg);
        try {
            Cipher cipher;
            // Ciphers that SymmKey marks as non-block (RC2, RC4) use only the bare name. For them
            // modAndPadding and iv are never read, so both may be null.
            if (!encKey.isBlock) {
                cipher = Cipher.getInstance(symmAlg, INFOSEC_PROVIDER);
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else if (modAndPadding.toUpperCase().indexOf(ALG_MODE_ECB) > -1) {
                // Any mode string containing ECB, in any letter case, takes this branch, which
                // initializes without an IV, so iv may be null here.
                cipher = Cipher.getInstance(symmAlg + modAndPadding, INFOSEC_PROVIDER);
                cipher.init(Cipher.ENCRYPT_MODE, key);
            } else {
                // Every other block mode needs an IV. A null iv makes IvParameterSpec throw, and
                // that exception is rethrown below as a RuntimeException.
                IvParameterSpec param = new IvParameterSpec(iv);

                cipher = Cipher.getInstance(symmAlg + modAndPadding, INFOSEC_PROVIDER);
                cipher.init(Cipher.ENCRYPT_MODE, key, param);
            }
            byte[] encData = cipher.doFinal(plainText);

            // An empty result counts as failure, so a zero-byte output is reported as an exception
            // rather than returned.
            if (encData == null || encData.length == 0) {
                throw new RuntimeException("encrypt plainText fail : encData is null");
            }
            return encData;
        } catch (Exception ex) {
            // Every failure, including the empty-result check above, is rewrapped with the
            // original message and cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Uses the same branch selection as symmEncrypt, so a round trip needs the same algorithm
     * name, key, mode string and IV on both sides.
     */
    public static byte[] symmDecrypt(byte[] encData, String symmAlg, byte[] symmKey, byte[] iv, String modAndPadding) {
        SymmKey encKey = new SymmKey(symmAlg);
        symmAlg = encKey.getSymmAlg();
        if (symmAlg == null) {
            throw new RuntimeException("symm alg is null");
        }
        SecretKey key = new SecretKeySpec(symmKey, symmAlg);
        try {
            Cipher cipher;
            if (!encKey.isBlock) {
                cipher = Cipher.getInstance(symmAlg, INFOSEC_PROVIDER);
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else if (modAndPadding.toUpperCase().indexOf(ALG_MODE_ECB) > -1) {
                cipher = Cipher.getInstance(symmAlg + modAndPadding, INFOSEC_PROVIDER);
                cipher.init(Cipher.DECRYPT_MODE, key);
            } else {
                IvParameterSpec param = new IvParameterSpec(iv);

                cipher = Cipher.getInstance(symmAlg + modAndPadding, INFOSEC_PROVIDER);
                cipher.init(Cipher.DECRYPT_MODE, key, param);
            }
            byte[] plainText = cipher.doFinal(encData);

            // An empty plaintext also counts as failure. Decrypting an ECB/PKCS5 block that holds
            // only padding, for example, throws here.
            if (plainText == null || plainText.length == 0) {
                throw new RuntimeException("decrypt crypto fail : plainText is null");
            }
            return plainText;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * A new SHA1PRNG instance fills length bytes on each call. A length of zero returns an empty
     * array. A negative length throws NegativeArraySizeException before the try, so it is not
     * rewrapped.
     */
    public static byte[] getKeyData(int length) {
        byte[] keyData = new byte[length];

        try {
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.nextBytes(keyData);

            return keyData;
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Key length in bytes is chosen by name. For example, AES192 gives 24 and HMACSHA384 gives 48,
     * while plain AES, like AES128, gives 16.
     */
    public static byte[] genSymmKey(String symmAlg) {
        // A null name skips the trim and falls through every comparison to the
        // unsupported-algorithm exception, which reports it as "null".
        if (symmAlg != null && !"".equals(symmAlg)) {
            symmAlg = symmAlg.trim();
        }
        int length;
        if (SYMM_ALG_DES.equalsIgnoreCase(symmAlg)) {
            length = 8;
        } else if (SYMM_ALG_DESEDE.equalsIgnoreCase(symmAlg) ||
                SYMM_ALG_3DES.equalsIgnoreCase(symmAlg) ||
                SYMM_ALG_RC2.equalsIgnoreCase(symmAlg) ||
                SYMM_ALG_RC4.equalsIgnoreCase(symmAlg) ||
                SYMM_ALG_AES.equalsIgnoreCase(symmAlg) ||
                SYMM_ALG_AES128.equalsIgnoreCase(symmAlg) ||
                SYMM_ALG_SM4.equalsIgnoreCase(symmAlg) ||
                HMAC_ALG_HMACMD2.equalsIgnoreCase(symmAlg) ||
                HMAC_ALG_HMACMD4.equalsIgnoreCase(symmAlg) ||
                HMAC_ALG_HMACMD5.equalsIgnoreCase(symmAlg)) {
            length = 16;
        } else if (HMAC_ALG_HMACSHA1.equalsIgnoreCase(symmAlg)) {
            length = 20;
        } else if (SYMM_ALG_AES192.equalsIgnoreCase(symmAlg)) {
            length = 24;
        } else if (HMAC_ALG_HMACSHA224.equalsIgnoreCase(symmAlg)) {
            length = 28;
        } else if (SYMM_ALG_AES256.equalsIgnoreCase(symmAlg)
                || HMAC_ALG_HMACSHA256.equalsIgnoreCase(symmAlg) || HMAC_ALG_HMACSM3.equalsIgnoreCase(symmAlg)) {
            length = 32;
        } else if (HMAC_ALG_HMACSHA384.equalsIgnoreCase(symmAlg)) {
            length = 48;
        } else if (HMAC_ALG_HMACSHA512.equalsIgnoreCase(symmAlg)) {
            length = 64;
        } else {
            throw new RuntimeException("unsupported algorithm : " + symmAlg);
        }
        return getKeyData(length);
    }

    /**
     * The isRSA flag picks the path, not the key's type. On the SM2 path the key's encoding is
     * re-parsed as an SM2PublicKey and passed to SM2.encrypt in the form that getEncoded4ex
     * returns.
     */
    public static byte[] asymmEncrypt(byte[] plainText, PublicKey pubKey, boolean isRSA) {
        if (isRSA) {
            try {
                Cipher cipher = Cipher.getInstance(RSA_MODE, INFOSEC_PROVIDER);
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);

                return cipher.doFinal(plainText);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        } else {
            SM2PublicKey sm2PubKey = new SM2PublicKey(pubKey.getEncoded());
            return SM2.encrypt(plainText, sm2PubKey.getEncoded4ex());
        }
    }

    /**
     * RSA is chosen by key type. Any other PrivateKey is treated as SM2, so its encoding must
     * parse as an SM2PrivateKey.
     */
    public static byte[] asymmDecrypt(byte[] cryptoText, PrivateKey priKey) {
        if (priKey instanceof RSAPrivateKey) {
            try {
                Cipher cipher = Cipher.getInstance(RSA_MODE, INFOSEC_PROVIDER);
                cipher.init(Cipher.DECRYPT_MODE, priKey);

                return cipher.doFinal(cryptoText);
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage(), ex);
            }
        } else {
            SM2PrivateKey sm2PriKey = new SM2PrivateKey(priKey.getEncoded());
            byte[] d = sm2PriKey.getD();

            // The layout read is C1||C3||C2 with a 32-byte C3. C1 takes 65 bytes when it starts
            // with 04 and decodes as a point, otherwise 64. For a 200-byte input with a valid
            // prefix, C1 is bytes 0–64, C3 is bytes 65–96 and C2 is the remaining 103.
            byte[] c1, c2, c3;
            int c2Length;
            // without the 04 prefix, x may itself start with 04: then 65 bytes read as 04||X||Y are off the curve
            if (cryptoText[0] != 0x04 || SM2.octect2point(ByteBuffer.allocate(65).put(cryptoText, 0, 65).array()) == null) {
                // This SM2 path has no try block, so an input shorter than 96 bytes makes c2Length
                // negative, and allocate throws IllegalArgumentException unwrapped.
                c1 = ByteBuffer.allocate(64).put(cryptoText, 0, 64).array();
                c2Length = cryptoText.length - (64 + 32);
                c2 = ByteBuffer.allocate(c2Length).put(cryptoText, 64 + 32, c2Length).array();
                c3 = ByteBuffer.allocate(32).put(cryptoText, 64, 32).array();
            } else {
                c1 = ByteBuffer.allocate(65).put(cryptoText, 0, 65).array();
                c2Length = cryptoText.length - (65 + 32);
                c2 = ByteBuffer.allocate(c2Length).put(cryptoText, 65 + 32, c2Length).array();
                c3 = ByteBuffer.allocate(32).put(cryptoText, 65, 32).array();
            }
            ECPoint c1p = SM2.octect2point(c1);

            // sm2 step two
            byte[] plainText = new byte[c2Length];
            // The private scalar d is read as unsigned. Multiplying C1 by it yields the point (x2,
            // y2) that the encryptor derived from the public key.
            BigInteger dBigInter = new BigInteger(1, d);
            c1p = c1p.multiply(dBigInter);

            byte[] tmp = BigIntegers.asUnsignedByteArray(c1p.getX().toBigInteger());
            byte[] xy = new byte[64];
            // Each coordinate is right-aligned into its 32-byte half with leading zeros, so a
            // 31-byte X lands at offset 1 and the KDF input keeps its fixed 64-byte width.
            System.arraycopy(tmp, 0, xy, 32 - tmp.length, tmp.length);
            tmp = BigIntegers.asUnsignedByteArray(c1p.getY().toBigInteger());
            System.arraycopy(tmp, 0, xy, 64 - tmp.length, tmp.length);

            // The KDF stretches x2||y2 to exactly the length of C2, and the XOR below removes the
            // mask.
            byte[] t = SM2.kdf(xy, c2Length);

            for (int i = 0; i < c2Length; i++) {
                plainText[i] = (byte) (c2[i] ^ t[i]);
            }

            // C3 is recomputed as SM3(x2 || M || y2). The three updates must follow this order to
            // match the encryptor's hash.
            SM3 md = new SM3();
            md.update(ByteBuffer.allocate(32).put(xy, 0, 32).array());
            md.update(plainText);
            md.update(ByteBuffer.allocate(32).put(xy, 32, 32).array());

            byte[] hash = new byte[32];
            md.digest(hash);

            // The comparison stops at the first differing byte. Any mismatch, from a wrong key or
            // altered data, ends in the exception, so the unmasked bytes are never returned.
            boolean hashMatches = true;
            for (int i = 0; i < 32; i++) {
                if ((hash[i] & 0xff) != (c3[i] & 0xff)) {
                    hashMatches = false;
                    break;
                }
            }
            if (hashMatches) {
                return plainText;
            }
            throw new RuntimeException("asymm decrypt fail");
        }
    }

    /**
     * Chooses RSA when the key implements RSAPublicKey and SM2 for every other key.
     */
    public static byte[] asymmEncrypt(byte[] plainText, PublicKey pubKey) {
        if (pubKey instanceof RSAPublicKey) {
            return asymmEncrypt(plainText, pubKey, true);
        } else {
            return asymmEncrypt(plainText, pubKey, false);
        }
    }

    /*
     **@blockAlg分组算法，如需要分组支持的话，可增加此标记
     */
    static class SymmKey {

        /**
         * Canonicalizes the name so key size then comes only from the key bytes. Names outside the
         * folded groups pass through trimmed, with their letter case unchanged: "sm4" stays "sm4".
         * A blank name becomes an empty string with isBlock true. Only null throws.
         */
        public SymmKey(String symmAlg) {
            boolean isBlock = true;
            if (symmAlg != null) {
                symmAlg = symmAlg.trim();
            }
            if (symmAlg != null && !"".equals(symmAlg.trim())) {
                if (SYMM_ALG_DESEDE.equalsIgnoreCase(symmAlg) || SYMM_ALG_3DES.equalsIgnoreCase(symmAlg)) {
                    symmAlg = SYMM_ALG_DESEDE;
                }
                if (SYMM_ALG_AES128.equalsIgnoreCase(symmAlg)
                        || SYMM_ALG_AES192.equalsIgnoreCase(symmAlg)
                        || SYMM_ALG_AES256.equalsIgnoreCase(symmAlg)) {
                    symmAlg = SYMM_ALG_AES;
                }
                if (SYMM_ALG_RC2.equalsIgnoreCase(symmAlg)
                        || SYMM_ALG_RC4.equalsIgnoreCase(symmAlg)

                ) {
                    isBlock = false;
                }
            }
            if (symmAlg == null) {
                throw new RuntimeException("symm alg is null");
            }
            this.isBlock = isBlock;
            this.symmAlg = symmAlg;
        }


        /**
         * Read directly as encKey.isBlock by symmEncrypt and symmDecrypt. False selects bare-name
         * initialization with no mode or IV.
         */
        private boolean isBlock;
        private String symmAlg;

        public boolean isBlock() {
            return isBlock;
        }

        public void setBlock(boolean block) {
            isBlock = block;
        }

        public String getSymmAlg() {
            return symmAlg;
        }

        public void setSymmAlg(String symmAlg) {
            this.symmAlg = symmAlg;
        }
    }


    /**
     * Round trip using SM4/ECB/PKCS5Padding and a random 16-byte key. The zero IV is passed but
     * not read, because the ECB branch initializes without one. The first print decodes raw
     * ciphertext bytes as text.
     */
    public static void main(String[] args) {
        byte[] plainText = "1234567".getBytes();
        String symmAlg = SYMM_ALG_SM4;
        byte[] symmKey = getKeyData(16);
        byte[] iv = new byte[16];
        String modAndPadding = "/ECB/PKCS5Padding";
        byte[] encData = symmEncrypt(plainText, symmAlg, symmKey, iv, modAndPadding);
        System.out.println("new String(encData) = " + new String(encData));

        byte[] result = symmDecrypt(encData, symmAlg, symmKey, iv, modAndPadding);
        System.out.println("decryptResult = " + new String(result));


    }

}
