/*
 * Implements SM2 elliptic-curve key generation, key-pair checking, digest signing and digest
 * verification with BigInteger arithmetic over constants held in SM2Util: the point gmg, the
 * modulus gmn used for every scalar, and gmp and gmb for the curve equation. A single static
 * SecureRandom feeds both genKeyPair and signHash. Keys and coordinates travel as 32-byte
 * big-endian arrays. signHash returns DER through SM2Util.derEncode, and verifyHash accepts either
 * that DER form or a raw 64- or 65-byte r||s. Alongside these sit static, process-wide settings
 * with getters and setters that signHash and verifyHash do not read.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.jcajce.math.ec.ECAlgorithms;
import cn.com.brivotia.jcajce.math.ec.ECPoint;
import cn.com.brivotia.jcajce.util.BigIntegers;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

public class SM2 {

    /**
     * Static mode flags, names and cache settings are shared by every caller in the JVM, so
     * changing one affects all later readers.
     */
    private static boolean SM2_SIGN_MODE_HARD = false;

    private static boolean SM2_VERIFY_MODE_HARD = false;

    private static String SM2_PROVIDER = null;

    public static boolean isIntegerIsUnsignedSignature() {
        return integerIsUnsignedSignature;
    }

    public static void setIntegerIsUnsignedSignature(boolean integerIsUnsignedSignature) {
        SM2.integerIsUnsignedSignature = integerIsUnsignedSignature;
    }

    private static boolean isCacheSM2 = false;
    private static int sm2CacheSize = 0;
    private static String sm2SignGear;
    private static String sm2VerifyGear;
    /**
     * Defaults to true, while the other boolean settings start as false.
     */
    private static boolean integerIsUnsignedSignature = true;

    public static boolean isCacheSM2() {
        return isCacheSM2;
    }

    /**
     * 是否缓存SM2 过程
     */
    public static void setCacheSM2(boolean isCacheSM2) {
        SM2.isCacheSM2 = isCacheSM2;
    }

    public static int getSm2CacheSize() {
        return sm2CacheSize;
    }

    public static void setSm2CacheSize(int sm2CacheSize) {
        SM2.sm2CacheSize = sm2CacheSize;
    }

    public static String getSm2SignGear() {
        return sm2SignGear;
    }

    public static void setSm2SignGear(String sm2SignGear) {
        SM2.sm2SignGear = sm2SignGear;
    }

    public static String getSm2VerifyGear() {
        return sm2VerifyGear;
    }

    public static void setSm2VerifyGear(String sm2VerifyGear) {
        SM2.sm2VerifyGear = sm2VerifyGear;
    }


    public static void setSM2Provider(String provider_name) {
        SM2_PROVIDER = provider_name;
    }

    public static String getSM2Provider() {
        return SM2_PROVIDER;
    }

    public static void setSM2SignModeHard(boolean sm2_sign_mode_hard) {
        SM2_SIGN_MODE_HARD = sm2_sign_mode_hard;
    }

    public static boolean isSM2SignModeHard() {
        return SM2_SIGN_MODE_HARD;
    }

    public static void setSM2VerifyModeHard(boolean sm2_sign_mode_hard) {
        SM2_VERIFY_MODE_HARD = sm2_sign_mode_hard;
    }

    public static boolean isSM2VerifyModeHard() {
        return SM2_VERIFY_MODE_HARD;
    }

    protected static String cryptoDevice = null;

    public static void setCryptoDevice(String device_name)
    {
        cryptoDevice = device_name;
    }

    public static String getCryptoDevice()
    {
        return cryptoDevice;
    }

    /**
     * Created once when the class loads and shared by genKeyPair and signHash.
     */
    private static final SecureRandom random = getRandom();

    private static SecureRandom getRandom() {
        SecureRandom random;
        // SHA1PRNG is requested by name. If getInstance throws, for example
        // NoSuchAlgorithmException on a platform without it, the default SecureRandom is used
        // instead.
        try {
            random = SecureRandom
                    .getInstance("SHA1PRNG");
        } catch (Exception exp) {
            random = new SecureRandom();
        }
        return random;
    }

    /**
     * sm2key pair generation
     *
     * @param privKey 	private key
     * @param pubKeyX 	public key x field
     * @param pubKeyY 	public key y field
     */
    public static void genKeyPair(byte[] privKey, byte[] pubKeyX, byte[] pubKeyY) {
        BigInteger k = null;


        int nBitLength = SM2Util.gmn.bitLength();
        ECPoint kg;
        do {

            // Draws bitLength(gmn) random bits and reduces them mod gmn, so k lies in [0, gmn-1].
            // A k of 0 gives the point at infinity, which the loop condition rejects.
            k = new BigInteger(nBitLength, random);
            k = k.mod(SM2Util.gmn);


            kg = SM2Util.gmg.multiply(k);
        } while (kg.isInfinity());

        byte[] temp = BigIntegers.asUnsignedByteArray(k);
        // Left-pads to 32 bytes. A 31-byte value is copied at offset 1 and byte 0 is left as it
        // was, so a freshly allocated array ends up with a leading zero. Each output array must be
        // at least 32 bytes long.
        System.arraycopy(temp, 0, privKey, Math.max(0, 32 - temp.length), Math.min(temp.length, 32));

        temp = BigIntegers.asUnsignedByteArray(kg.getX().toBigInteger());
        System.arraycopy(temp, 0, pubKeyX, Math.max(0, 32 - temp.length), Math.min(temp.length, 32));

        temp = BigIntegers.asUnsignedByteArray(kg.getY().toBigInteger());
        System.arraycopy(temp, 0, pubKeyY, Math.max(0, 32 - temp.length), Math.min(temp.length, 32));
        return;
    }

    /**
     * Check that whether the private and public key can be matched or not.
     *
     * @param privKey         private key
     * @param pubKeyX         public key x field
     * @param pubKeyY         public key y field
     * @return true if the public key matches the private key
     */
    public static boolean checkKeyPair(byte[] privKey, byte[] pubKeyX, byte[] pubKeyY) {
        // BigInteger(byte[]) is signed, so a zero byte is prepended when the top byte exceeds
        // 0x79. A key starting 0x9A would otherwise read as negative. For top bytes 0x7A to 0x7F
        // the prefix leaves the value unchanged.
        if ((0xff & privKey[0]) > 0x79) {
            byte[] tmp = new byte[privKey.length + 1];
            tmp[0] = 0;
            System.arraycopy(privKey, 0, tmp, 1, privKey.length);
            privKey = tmp;
        }
        CryptoUtil.debug(pubKeyX);
        CryptoUtil.debug(pubKeyY);

        BigInteger k = new BigInteger(privKey);

        // Recomputes the public point as k times gmg and compares its coordinates, each padded to
        // 32 bytes the way genKeyPair writes them. Arrays.equals can match only if pubKeyX and
        // pubKeyY are exactly 32 bytes.
        ECPoint kg = SM2Util.gmg.multiply(k);

        byte[] x = new byte[32];
        byte[] y = new byte[32];

        byte[] temp = BigIntegers.asUnsignedByteArray(kg.getX().toBigInteger());
        System.arraycopy(temp, 0, x, Math.max(0, 32 - temp.length), Math.min(temp.length, 32));
        if (!Arrays.equals(x, pubKeyX)) {
            return false;
        }

        temp = BigIntegers.asUnsignedByteArray(kg.getY().toBigInteger());
        System.arraycopy(temp, 0, y, Math.max(0, 32 - temp.length), Math.min(temp.length, 32));
        if (!Arrays.equals(y, pubKeyY)) {
            return false;
        }

        return true;
    }

    /**
     * sign digest
     *
     * @param msg_hash 			hash Value which is need sign
     * @param privKey 	private key
     * @return DER encoded signature, or null on bad input
     */
    public static byte[] signHash(byte[] msg_hash, byte[] privKey) {
        // Only 32-byte digests and 32-byte private keys are accepted. Any other length returns
        // null rather than throwing.
        if (msg_hash.length != 32) {
            return null;
        }
        if (privKey.length != 32) {
            return null;
        }

        // The digest is read as an unsigned big-endian integer and is not reduced mod gmn here.
        BigInteger e = new BigInteger(1, msg_hash);
        BigInteger r = null;
        BigInteger s = null;

        // retry with a new k until s is non-zero
        while (true) {

            BigInteger k = null;

            do {

                int nBitLength = SM2Util.gmn.bitLength();

                // Rejection sampling keeps k in [1, gmn-1] without reducing it mod gmn.
                do {
                    k = new BigInteger(nBitLength, random);
                } while (k.equals(BigInteger.ZERO)
                        || k.compareTo(SM2Util.gmn) >= 0);

                ECPoint p = SM2Util.gmg.multiply(k);
                BigInteger x = p.getX().toBigInteger();

                // r is first x1 mod gmn. The candidate is discarded, and a fresh k drawn, when
                // that value is zero or when e + r equals gmn exactly.
                r = x.mod(SM2Util.gmn);
            } while (r.equals(BigInteger.ZERO)
                    || e.add(r).compareTo(SM2Util.gmn) == 0);

            BigInteger d = new BigInteger(1, privKey);

            // r becomes (e + x1) mod gmn and s = (1 + d)^-1 * (k - r*d) mod gmn. BigInteger.mod
            // returns a non-negative result even when k - r*d is negative. If 1 + d has no inverse
            // mod gmn, modInverse throws ArithmeticException, which propagates to the caller.
            r = e.add(r).mod(SM2Util.gmn);
            s = BigInteger.ONE.add(d).modInverse(SM2Util.gmn)
                    .multiply(k.add(d.multiply(r).negate())).mod(SM2Util.gmn);

            // A zero s restarts the outer loop with a new k. A DER encoding exception yields null.
            if (!s.equals(BigInteger.ZERO)) {
                try {
                    byte[] derSign = SM2Util.derEncode(r, s);
                    return derSign;

                } catch (Exception expDerEncode) {
                    return null;
                }
            }
        }
    }

    /**
     * Packs the separate parts into a raw r||s signature and a 0x04-prefixed 65-byte point, then
     * delegates. Each input must hold at least 32 bytes, and only its first 32 are used.
     */
    private static boolean verifyHash(byte[] msg_hash, byte[] r, byte[] s,
                                      byte[] x, byte[] y) {
        byte[] signature = new byte[64];
        System.arraycopy(r, 0, signature, 0, 32);
        System.arraycopy(s, 0, signature, 32, 32);

        byte[] pubkey = new byte[65];
        pubkey[0] = 0x04;
        System.arraycopy(x, 0, pubkey, 1, 32);
        System.arraycopy(y, 0, pubkey, 33, 32);

        return verifyHash(msg_hash, signature, pubkey);
    }

    /**
     * verify digest
     *
     * @param msg_hash			hash value
     * @param signature 		signature
     * @param pubkey	 		public key
     * @return true if the signature is valid
     */
    public static boolean verifyHash(byte[] msg_hash, byte[] signature,
                                     byte[] pubkey) {

        if (msg_hash.length != 32) {
            System.out.println("msg_hash length is wrong!");
            return false;
        }

        // Accepted signature lengths are 64, 65, and 69 or more; lengths below 64 and from 66 to
        // 68 are rejected. Every failure prints a message to standard output and returns false.
        if ((signature.length != 64) && (signature.length != 65)
                && (signature.length < 69)) {
            System.out
                    .println("signatuer length is wrong!\nsignature length="
                            + signature.length);
            return false;
        }
        if ((pubkey.length != 64) && (pubkey.length != 65)) {
            System.out.println("public key length is wrong!");
            return false;
        }

        BigInteger e = new BigInteger(1, msg_hash);

        BigInteger r = null;
        BigInteger s = null;
        // A signature of 69 bytes or more is treated as DER and decoded by SM2Util.derDecode. A
        // decode exception counts as an invalid signature.
        if (signature.length >= 69) {
            try {
                BigInteger rs[] = SM2Util.derDecode(signature);
                r = rs[0];
                s = rs[1];
            } catch (Exception expDerDecode) {
                System.out.println("signature structure is wrong!");
                return false;
            }
        } else {
            byte[] signpart = new byte[32];
            int pos = 0;
            // A 65-byte raw signature skips a leading 0x04. Without that prefix, bytes 0 to 63 are
            // read and the last byte is ignored.
            if (signature[0] == 0x04 && signature.length == 65) {
                pos = 1;
            }

            System.arraycopy(signature, pos, signpart, 0, 32);
            r = new BigInteger(1, signpart);
            System.arraycopy(signature, pos + 32, signpart, 0, 32);
            s = new BigInteger(1, signpart);

        }

        // r and s must each lie in [1, gmn-1].
        if (r.compareTo(BigInteger.ONE) < 0
                || r.compareTo(SM2Util.gmn) >= 0) {
            System.out.println("Signature's R is wrong!");
            return false;
        }

        if (s.compareTo(BigInteger.ONE) < 0
                || s.compareTo(SM2Util.gmn) >= 0) {
            System.out.println("Signature's S is wrong!");
            return false;
        }

        // Computes s*gmg + t*Q in one combined multiplication, with t = (r + s) mod gmn; for
        // example, r = gmn - 1 and s = 2 give t = 1. The signature is accepted when (x1 + e) mod
        // gmn equals r.
        BigInteger t = r.add(s).mod(SM2Util.gmn);

        ECPoint Q = SM2Util.octect2point(pubkey);
        ECPoint xy1 = ECAlgorithms.sumOfTwoMultiplies(SM2Util.gmg, s, Q, t);

        BigInteger v = xy1.getX().toBigInteger().add(e).mod(SM2Util.gmn);
        if (v.compareTo(r) == 0) {
            return true;
        } else {
            System.out.println("public key is wrong!");
            return false;
        }
    }

    /**
     * performance test
     */
    public static void main0(String[] args) {

        // Generates a fresh key pair and reuses the private key bytes as the 32-byte digest,
        // purely as test input.
        byte[] privKey = new byte[32];
        byte[] pubKeyX = new byte[32];
        byte[] pubKeyY = new byte[32];
        SM2.genKeyPair(privKey, pubKeyX, pubKeyY);

        byte[] msg_hash = new byte[32];
        byte[] sign = new byte[64];
        System.arraycopy(privKey, 0, msg_hash, 0, 32);

        // Times 100 signings, then 100 verifications of the last signature, using
        // System.currentTimeMillis. If a loop takes under a millisecond, the rate divides a double
        // by zero and prints Infinity.
        long startTime = System.currentTimeMillis();
        int max = 100;
        for (int i = 0; i < max; i++) {
            sign = SM2.signHash(msg_hash, privKey);
        }
        long endTime = System.currentTimeMillis();
        System.out.println(max + "\t sign opertation(s) estimated \t"
                + (endTime - startTime) + " nanoSecond(s) or \t"
                + ((endTime - startTime) * 1.0 / 1000000000)
                + " second(s)\n per second has "
                + (max * 1000000000.00 / (endTime - startTime)) + " op(s)");

        // The verify loop gets a 64-byte X||Y key and the DER signature that signHash returned.
        byte[] pubKey = new byte[64];
        System.arraycopy(pubKeyX, 0, pubKey, 0, 32);
        System.arraycopy(pubKeyY, 0, pubKey, 32, 32);
        boolean result = true;
        startTime = System.currentTimeMillis();
        for (int i = 0; i < max; i++) {
            result = SM2.verifyHash(msg_hash, sign,
                    pubKey);
        }

        endTime = System.currentTimeMillis();
        System.out.println(max + "\t verify opertation(s) estimated \t"
                + (endTime - startTime) + " nanoSecond(s) or \t"
                + ((endTime - startTime) * 1.0 / 1000000000)
                + " second(s)\n per second has "
                + (max * 1000000000.00 / (endTime - startTime)) + " op(s)");
        System.out.println("result is " + result);

    }

    /**
     * Holds 3, which checkPublicKey subtracts from x squared on the right-hand side.
     */
    private static BigInteger t = new BigInteger("3");

    // checks y^2 = x^3 - 3x + b (mod p)
    public static boolean checkPublicKey(byte[] x, byte[] y) {
        // A zero byte is prepended to each coordinate so BigInteger(byte[]) reads it as
        // non-negative. An empty array therefore yields 0.
        byte[] tmp = new byte[x.length + 1];
        System.arraycopy(x, 0, tmp, 1, x.length);
        BigInteger px = new BigInteger(tmp);
        tmp = new byte[y.length + 1];
        System.arraycopy(y, 0, tmp, 1, y.length);
        BigInteger py = new BigInteger(tmp);

        py = py.multiply(py).mod(SM2Util.gmp);

        // Evaluates ((x^2 - 3) * x + b) mod gmp and compares it with y^2 mod gmp. Neither
        // coordinate has to be below gmp beforehand, because both sides are reduced.
        BigInteger s = px.multiply(px).subtract(t).multiply(px).add(SM2Util.gmb).mod(SM2Util.gmp);
        if (py.equals(s)) {
            return true;
        } else {
            System.out.println("Wrong SM2 PublicKey");
            return false;
        }
    }
}
