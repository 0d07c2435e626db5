/*
 * Exercises SM2 key generation, hash signing and verification, DER encoding of signatures, public
 * key point encodings, signatures with a user ID made through SDFJNI, certificate verification and
 * ciphertext decryption. Keys come from SM2.genKeyPair, which fills caller-supplied 32-byte arrays
 * for the private scalar d and the point coordinates x and y. Several tests then assemble the
 * 65-byte uncompressed point 04||x||y by hand. Some results are checked against BouncyCastle's
 * SM3withSM2 to show compatibility with the standard form.
 */
package cn.com.brivotia.oscca.sm2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.base.util.SoftCryptoUtil;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.oscca.SDFJNI;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECPoint;
import java.security.cert.X509Certificate;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.junit.jupiter.api.Test;

class SM2Test {

    /**
     * Sixteen ASCII bytes used as the signer's user ID when computing ZA and signing.
     */
    private static final byte[] ID = "1234567812345678".getBytes();

    @Test
    void signedHashVerifiesAndAChangedHashDoesNot() {
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        SM2.genKeyPair(d, x, y);
        assertTrue(SM2.checkKeyPair(d, x, y));
        assertTrue(SM2.checkPublicKey(x, y));

        byte[] hash = SM3.SM3Digest("message to sign".getBytes());
        byte[] sig = SM2.signHash(hash, d);
        // Uncompressed point encoding: the 04 prefix byte, then 32 bytes of x and 32 bytes of y,
        // 1+32+32 = 65.
        byte[] pub = new byte[65];
        pub[0] = 4;
        System.arraycopy(x, 0, pub, 1, 32);
        System.arraycopy(y, 0, pub, 33, 32);
        assertTrue(SM2.verifyHash(hash, sig, pub));

        // Flipping one bit of the hash must make the same signature fail.
        hash[0] ^= 1;
        assertFalse(SM2.verifyHash(hash, sig, pub));
    }

    @Test
    void shortRPaddedByDerEncodeIsReadBack() {
        // r of 31 bytes: derEncode pads it to 32, an INTEGER with a leading zero byte
        BigInteger r = BigInteger.ONE.shiftLeft(240).add(BigInteger.valueOf(12345));
        // s = 2^255+1 has its top bit set, so its DER INTEGER needs 33 bytes with a leading zero.
        // The round trip must still give back exactly r and s.
        BigInteger s = BigInteger.ONE.shiftLeft(255).add(BigInteger.ONE);
        assertArrayEquals(new BigInteger[] {r, s}, SM2Util.derDecode(SM2Util.derEncode(r, s)));
    }

    @Test
    void compressedPublicKeyGivesTheSameZaAndPointAsItsUncompressedForm() {
        byte[] y;
        do { // keys until one whose y has a leading zero byte
            byte[] d = new byte[32], x = new byte[32];
            y = new byte[32];
            SM2.genKeyPair(d, x, y);
            byte[] pub = new byte[65];
            pub[0] = 4;
            System.arraycopy(x, 0, pub, 1, 32);
            System.arraycopy(y, 0, pub, 33, 32);
            byte[] compressed = new byte[33];
            // SEC1 compressed form: prefix 02 when y is even, 03 when odd, followed by x only.
            compressed[0] = (byte) (2 + (y[31] & 1));
            System.arraycopy(x, 0, compressed, 1, 32);
            // The copy lets the test confirm, after getZA, that the compressed input array was not
            // modified.
            byte[] given = compressed.clone();

            assertArrayEquals(SM2Util.getZA(ID, pub), SM2Util.getZA(ID, compressed));
            assertArrayEquals(given, compressed);
            assertEquals(SM2Util.octect2point(pub), SM2Util.octect2point(compressed));
            byte[] px = new byte[32], py = new byte[32];
            // point2octect writes the coordinates into px and py; the recovered y must match byte
            // for byte, including a leading zero.
            SM2Util.point2octect(SM2Util.octect2point(compressed), px, py);
            assertArrayEquals(y, py);
        } while (y[0] != 0);
    }

    @Test
    void softSdfSignatureWithIdIsStandardSm3WithSm2() throws Exception {
        // Initialises SDFJNI before any of its signing calls.
        SDFJNI.init();
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        SM2.genKeyPair(d, x, y);
        SM2PublicKey pubk = new SM2PublicKey();
        pubk.setX(x);
        pubk.setY(y);
        byte[] data = "plain text".getBytes();

        byte[] sig = SDFJNI.SM2SignWithExternalKey(data, "SM3", d, pubk, ID);
        assertTrue(SDFJNI.SM2VierifyWithExternalKey(data, "SM3", sig, pubk, ID));
        // The signature is bound to the data, so different text with the same key and ID must not
        // verify.
        assertFalse(SDFJNI.SM2VierifyWithExternalKey("other text".getBytes(), "SM3", sig, pubk, ID));

        // signed with DER INTEGERs (not the default fixed 32-byte form), BouncyCastle's SM3withSM2
        // (GB/T 32918, same ID) accepts it
        sig = SDFJNI.SM2SignWithExternalKey(data, "SM3", d, pubk, ID, false);
        // Builds a JCA EC public key from the same x and y, with the curve parameters taken from
        // pubk, so that BouncyCastle verifies against the same point.
        PublicKey bcKey = KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(
                new ECPublicKeySpec(new ECPoint(new BigInteger(1, x), new BigInteger(1, y)), pubk.getParams()));
        Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        // Sets the same ID, so BouncyCastle computes the same ZA that was used when signing.
        verifier.setParameter(new SM2ParameterSpec(ID));
        verifier.initVerify(bcKey);
        verifier.update(data);
        assertTrue(verifier.verify(sig));
    }

    @Test
    void certificateSignedSm2WithSha1OrSha256UnderTheStandardOidVerifies() throws Exception {
        // Registers the provider JVM-wide; addProvider does nothing if a provider with that name
        // is already installed.
        Security.addProvider(new InfosecProvider());
        SDFJNI.init();
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        SM2.genKeyPair(d, x, y);
        SM2PublicKey pubk = new SM2PublicKey();
        pubk.setX(x);
        pubk.setY(y);
        ASN1ObjectIdentifier[] oids = {GMObjectIdentifiers.sm2sign_with_sha1, GMObjectIdentifiers.sm2sign_with_sha256};
        String[] digests = {"SHA1", "SHA256"};
        for (int i = 0; i < oids.length; i++) {
            AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(oids[i]);
            String digestAlg = digests[i];
            // BouncyCastle writes the TBS bytes into tbs. getSignature then signs them through
            // SDFJNI with the chosen digest and a null ID, and wraps any failure because it cannot
            // throw checked exceptions.
            ContentSigner signer = new ContentSigner() {
                private final ByteArrayOutputStream tbs = new ByteArrayOutputStream();
                public AlgorithmIdentifier getAlgorithmIdentifier() { return sigAlg; }
                public OutputStream getOutputStream() { return tbs; }
                public byte[] getSignature() {
                    try {
                        return SDFJNI.SM2SignWithExternalKey(tbs.toByteArray(), digestAlg, d, pubk, null);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            X500Name name = new X500Name("CN=SM2 " + digestAlg);
            long now = System.currentTimeMillis();
            // Self-signed certificate, issuer equal to subject, valid from one minute before now
            // to one hour after.
            X509Certificate c = new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider()).getCertificate(
                    new X509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name,
                            SubjectPublicKeyInfo.getInstance(pubk.getEncoded())).build(signer));
            // verify throws if the signature does not check out, so reaching the next iteration is
            // the pass.
            new SM2Certificate(c, c.getEncoded(), c.getTBSCertificate()).verify(pubk);
        }
    }

    /** An SM2 ciphertext without the 04 point prefix whose X starts with byte 04 is still split right. */
    @Test
    void softCryptoUtilDecryptsAnUnprefixedCipherWhoseXStartsWith04() {
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        SM2.genKeyPair(d, x, y);
        byte[] pub = new byte[65];
        pub[0] = 4;
        System.arraycopy(x, 0, pub, 1, 32);
        System.arraycopy(y, 0, pub, 33, 32);
        byte[] plain = "session key".getBytes();
        byte[] cipher;
        do {
            // Encrypts until the byte after the 04 prefix, the first byte of X, is itself 04; each
            // try has roughly a 1 in 256 chance.
            cipher = cn.com.brivotia.jcajce.jce.oscca.SM2.encrypt(plain, pub);
        } while (cipher[1] != 4);
        // Dropping the prefix leaves a ciphertext that also starts with 04, the case where prefix
        // detection alone is ambiguous.
        byte[] unprefixed = Arrays.copyOfRange(cipher, 1, cipher.length);
        assertArrayEquals(plain, SoftCryptoUtil.asymmDecrypt(unprefixed, new SM2PrivateKey(d)));
        // The prefixed form must still decrypt too.
        assertArrayEquals(plain, SoftCryptoUtil.asymmDecrypt(cipher, new SM2PrivateKey(d)));
    }
}
