/*
 * Round-trips CMS signed data made by BCCMSSignedDataGenerator through BCCMSSignedDataParser and
 * through FastPkcs7, using one RSA key and self-signed certificate made once for all tests. A last
 * test checks that the SM2 content signer signs data written to it in several chunks. The attached
 * test verifies the parsed signature over the parsed to-be-signed bytes with the parsed
 * certificate's key, so generator and parser must agree on what getTbs returns.
 */
package cn.com.brivotia.bccms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.jce.provider.InfosecProvider;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BCCMSSignedDataTest {

    private static KeyPair kp;
    private static X509Certificate cert;

    @BeforeAll
    static void setUp() throws Exception {
        Security.addProvider(new InfosecProvider());
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=signer,O=test");
        // Subject and issuer are the same name, so the certificate is self-signed. Its validity
        // runs from one minute back to one hour ahead, so it is already valid and stays valid
        // while the tests run.
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(11), new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
        cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    @Test
    void attachedSignatureIsParsedBack() throws Exception {
        byte[] plain = "data to be signed".getBytes();
        // The false flag keeps the content inside the signed data; the detached test passes true
        // and expects no content back.
        byte[] p7 = BCCMSSignedDataGenerator.generateCMSSignedData(plain, kp.getPrivate(), cert, "SHA256", false, "INFOSEC");

        InfosecCMSSignedData parsed = BCCMSSignedDataParser.parse(p7);
        assertArrayEquals(plain, parsed.getContent());
        // The "SHA256" argument must come back as the SHA-256 OID, and the recorded content digest
        // must equal a fresh SHA-256 of the plain text.
        assertEquals("2.16.840.1.101.3.4.2.1", parsed.getDigestAlg());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(plain), parsed.getContentDigest());
        assertArrayEquals(cert.getEncoded(), parsed.getSignCert().getEncoded());
        assertEquals(1, parsed.getCertChain().length);

        // getTbs is what the signature covers, so verifying it with the embedded certificate's key
        // checks generator and parser together.
        Signature v = Signature.getInstance("SHA256withRSA");
        v.initVerify(parsed.getSignCert().getPublicKey());
        v.update(parsed.getTbs());
        assertTrue(v.verify(parsed.getSignature()));
    }

    @Test
    void detachedSignatureCarriesNoContent() throws Exception {
        byte[] p7 = BCCMSSignedDataGenerator.generateCMSSignedData("detached".getBytes(), kp.getPrivate(), cert, "SHA256", true, "INFOSEC");
        InfosecCMSSignedData parsed = BCCMSSignedDataParser.parse(p7);
        // Even with no content carried, the digest of the signed text is still recorded and must
        // match.
        assertNull(parsed.getContent());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("detached".getBytes()), parsed.getContentDigest());
    }

    @Test
    void fastParserFindsSignerCertificateDigestAndContent() throws Exception {
        byte[] plain = "fast parser".getBytes();
        byte[] p7 = BCCMSSignedDataGenerator.generateCMSSignedData(plain, kp.getPrivate(), cert, "SHA256", false, "INFOSEC");
        InfosecCMSSignedData parsed = BCCMSSignedDataParser.parse(p7);

        cn.com.brivotia.pkcs.FastPkcs7 fp7 = new cn.com.brivotia.pkcs.FastPkcs7();
        // FastPkcs7 reports items as offsets into the array it parsed, so p7 is replaced here and
        // every later slice is cut from this DER form.
        p7 = org.bouncycastle.asn1.ASN1Primitive.fromByteArray(p7).getEncoded("DER"); // BC writes BER (indefinite lengths)
        fp7.pkcs7SignedData(p7, "INFOSEC");
        assertEquals(2, fp7.getContentType());
        assertEquals(1, fp7.getCerts().size());
        assertArrayEquals(cert.getEncoded(), bytes(p7, fp7.getSignCert()));
        assertEquals("2.16.840.1.101.3.4.2.1", fp7.getDigestAlgorithm());
        // The expected OID is the SHA-256-with-RSA signature algorithm, matching the RSA key and
        // the SHA256 digest.
        assertEquals("1.2.840.113549.1.1.11", fp7.getDigestEncryptionAlgorithm());
        // getDigest locates the signature bytes, which must equal what the other parser read.
        assertArrayEquals(parsed.getSignature(), bytes(p7, fp7.getDigest()));
        assertArrayEquals(plain, bytes(p7, fp7.getRawData()));
    }

    @Test
    void sm2SignerSignsEverythingWrittenInSeveralChunks() throws Exception {
        cn.com.brivotia.oscca.SDFJNI.init();
        byte[] d = new byte[32], x = new byte[32], y = new byte[32];
        // genKeyPair fills d with the private value and x, y with the public point, 32 bytes each;
        // they feed the private and public key objects below.
        cn.com.brivotia.oscca.sm2.SM2.genKeyPair(d, x, y);
        cn.com.brivotia.jce.provider.JCESM2PublicKey pubk = new cn.com.brivotia.jce.provider.JCESM2PublicKey(x, y);
        cn.com.brivotia.jce.provider.JCESM2PrivateKey prik = new cn.com.brivotia.jce.provider.JCESM2PrivateKey();
        prik.setD(d);
        JcaSM2ContentSignerBuilder builder = new JcaSM2ContentSignerBuilder("SM3withSM2");
        // The same user ID is passed to the verification below, since SM2 signing mixes it into
        // the digest.
        builder.setPucId("1234567812345678".getBytes());
        org.bouncycastle.operator.ContentSigner signer = builder.build("SM3", pubk, prik);

        // Two separate writes, verified over the joined text, show that both chunks reached the
        // signature.
        signer.getOutputStream().write("first part, ".getBytes());
        signer.getOutputStream().write("second part".getBytes());
        byte[] sig = signer.getSignature();

        cn.com.brivotia.oscca.sm2.SM2PublicKey sm2Pubk = new cn.com.brivotia.oscca.sm2.SM2PublicKey(pubk.getEncoded());
        assertTrue(cn.com.brivotia.oscca.SDFJNI.SM2VierifyWithExternalKey("first part, second part".getBytes(), "SM3", sig,
                sm2Pubk, "1234567812345678".getBytes()));
    }

    /**
     * Cuts the bytes an Item locates (offset, length) out of the array FastPkcs7 parsed.
     */
    private static byte[] bytes(byte[] src, cn.com.brivotia.pkcs.Item item) {
        return java.util.Arrays.copyOfRange(src, item.offset, item.offset + item.length);
    }
}
