package cn.com.brivotia.oscca.sm2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.oscca.SDFJNI;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;

import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class SM2Test {

    /**
     * The same 16-byte user ID goes to the SDF signer and to BouncyCastle's SM2ParameterSpec;
     * verification across them needs the two to match.
     */
    private static final byte[] ID = "1234567812345678".getBytes();

    @Test
    void signedHashVerifiesAndAChangedHashDoesNot() {
        // genKeyPair fills the 32-byte private key d and the coordinates x and y in place.
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        SM2.genKeyPair(d, x, y);
        assertTrue(SM2.checkKeyPair(d, x, y));
        assertTrue(SM2.checkPublicKey(x, y));

        byte[] hash = SM3.SM3Digest("message to sign".getBytes());
        byte[] sig = SM2.signHash(hash, d);
        // Uncompressed point form: 0x04, then 32 bytes of x, then 32 bytes of y, 65 bytes in all.
        byte[] pub = new byte[65];
        pub[0] = 4;
        System.arraycopy(x, 0, pub, 1, 32);
        System.arraycopy(y, 0, pub, 33, 32);
        assertTrue(SM2.verifyHash(hash, sig, pub));

        // Flipping a single bit of the hash must make the signature fail.
        hash[0] ^= 1;
        assertFalse(SM2.verifyHash(hash, sig, pub));
    }

    @Test
    void shortRPaddedByDerEncodeIsReadBack() {
        // r of 31 bytes: derEncode pads it to 32, an INTEGER with a leading zero byte
        BigInteger r = BigInteger.ONE.shiftLeft(240).add(BigInteger.valueOf(12345));
        // s = 2^255 + 1 has its top bit set, so its DER INTEGER takes a leading zero byte, 33
        // bytes in all.
        BigInteger s = BigInteger.ONE.shiftLeft(255).add(BigInteger.ONE);
        assertArrayEquals(new BigInteger[] {r, s}, SM2Util.derDecode(SM2Util.derEncode(r, s)));
    }

    @Test
    void softSdfSignatureWithIdIsStandardSm3WithSm2() throws Exception {
        SDFJNI.init();
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        SM2.genKeyPair(d, x, y);
        SM2PublicKey pubk = new SM2PublicKey();
        pubk.setX(x);
        pubk.setY(y);
        byte[] data = "plain text".getBytes();

        byte[] sig = SDFJNI.SM2SignWithExternalKey(data, "SM3", d, pubk, ID);
        assertTrue(SDFJNI.SM2VierifyWithExternalKey(data, "SM3", sig, pubk, ID));
        assertFalse(SDFJNI.SM2VierifyWithExternalKey("other text".getBytes(), "SM3", sig, pubk, ID));

        // signed with DER INTEGERs (not the default fixed 32-byte form), BouncyCastle's SM3withSM2
        // (GB/T 32918, same ID) accepts it
        sig = SDFJNI.SM2SignWithExternalKey(data, "SM3", d, pubk, ID, false);
        PublicKey bcKey = KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(
                new ECPublicKeySpec(new ECPoint(new BigInteger(1, x), new BigInteger(1, y)), pubk.getParams()));
        Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        verifier.setParameter(new SM2ParameterSpec(ID));
        verifier.initVerify(bcKey);
        verifier.update(data);
        assertTrue(verifier.verify(sig));
    }
}
