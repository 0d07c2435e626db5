/*
 * Tests PKCS7EnvelopedData by enveloping content for a recipient certificate and opening it again
 * with the matching private key, once with RSA and 3DES and once with SM2 and SM4. Before any
 * test, the INFOSEC provider is registered and AlgorithmUtil is initialized from an algorithm list
 * written to a temporary file, which maps 3DES, SM4 and SHA1 to their OIDs and settings.
 * Certificates are signed with BouncyCastle and parsed again through the INFOSEC certificate
 * factory, so the class under test receives that provider's certificate objects.
 */
package cn.com.brivotia.netsign.crypto.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.provider.InfosecProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PKCS7EnvelopedDataTest {

    /**
     * A minimal algorithm list in "soft" mode with an inline DTD. It has one digest, SHA1, and two
     * ciphers, 3DES and SM4. Each cipher gives its key generator name, key-enc-algorithm and
     * content OIDs, whether an IV is used, and whether it takes sequence parameters. SM4 also sets
     * an IV length of 16.
     */
    private static final String ALGORITHMS = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE algorithm-list [\n"
            + "<!ELEMENT algorithm-list (digest-algorithm-list, symmetrical-algorithm-list)>\n"
            + "<!ATTLIST algorithm-list mode CDATA #REQUIRED>\n"
            + "<!ELEMENT digest-algorithm-list (digest-algorithm*)>\n"
            + "<!ELEMENT digest-algorithm (oid)>\n"
            + "<!ATTLIST digest-algorithm name CDATA #REQUIRED>\n"
            + "<!ELEMENT symmetrical-algorithm-list (symmetrical-algorithm*)>\n"
            + "<!ELEMENT symmetrical-algorithm (key-gen-mechanism, key-enc-algorithm, oid, has-iv, iv-length?, is-seq-param)>\n"
            + "<!ATTLIST symmetrical-algorithm name CDATA #REQUIRED>\n"
            + "<!ELEMENT oid EMPTY><!ATTLIST oid value CDATA #REQUIRED>\n"
            + "<!ELEMENT key-gen-mechanism EMPTY><!ATTLIST key-gen-mechanism value CDATA #REQUIRED>\n"
            + "<!ELEMENT key-enc-algorithm EMPTY><!ATTLIST key-enc-algorithm value CDATA #REQUIRED>\n"
            + "<!ELEMENT has-iv EMPTY><!ATTLIST has-iv value CDATA #REQUIRED>\n"
            + "<!ELEMENT iv-length EMPTY><!ATTLIST iv-length value CDATA #REQUIRED>\n"
            + "<!ELEMENT is-seq-param EMPTY><!ATTLIST is-seq-param value CDATA #REQUIRED>\n"
            + "]>\n"
            + "<algorithm-list mode=\"soft\">\n"
            + "<digest-algorithm-list><digest-algorithm name=\"SHA1\"><oid value=\"1.3.14.3.2.26\"/></digest-algorithm></digest-algorithm-list>\n"
            + "<symmetrical-algorithm-list>\n"
            + "<symmetrical-algorithm name=\"3DES\"><key-gen-mechanism value=\"DESEDE\"/><key-enc-algorithm value=\"1.2.840.113549.3.7\"/>"
            + "<oid value=\"1.2.840.113549.3.7\"/><has-iv value=\"true\"/><is-seq-param value=\"false\"/></symmetrical-algorithm>\n"
            + "<symmetrical-algorithm name=\"SM4\"><key-gen-mechanism value=\"SM4\"/><key-enc-algorithm value=\"1.2.156.10197.1.104\"/>"
            + "<oid value=\"1.2.156.10197.1.104\"/><has-iv value=\"true\"/><iv-length value=\"16\"/><is-seq-param value=\"false\"/></symmetrical-algorithm>\n"
            + "</symmetrical-algorithm-list>\n"
            + "</algorithm-list>\n";

    @TempDir
    static Path dir;

    @BeforeAll
    static void setUp() throws Exception {
        // The provider is added before any certificate is made, since certificate() asks for the
        // X.509 factory of the provider named INFOSEC.
        Security.addProvider(new InfosecProvider());
        File f = dir.resolve("algorithm.xml").toFile();
        Files.write(f.toPath(), ALGORITHMS.getBytes("UTF-8"));
        // The mode passed here matches the mode attribute in the written file.
        AlgorithmUtil.initialize(f.getPath(), "soft");
    }

    private static X509Certificate certificate(KeyPair kp, String dn, long sn) throws Exception {
        return certificate(kp, dn, sn, "SHA256withRSA");
    }

    /**
     * The certificate is self-issued with the given serial and is valid from a minute ago for one
     * hour (3600000 ms). Its DER is parsed back through the INFOSEC factory.
     */
    private static X509Certificate certificate(KeyPair kp, String dn, long sn, String sigAlg) throws Exception {
        X500Name name = new X500Name(dn);
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(sn), new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, kp.getPublic())
                .build(new JcaContentSignerBuilder(sigAlg).setProvider(new BouncyCastleProvider()).build(kp.getPrivate())).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509", "INFOSEC")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    @Test
    void envelopeForAnRsaCertificateOpensWithItsKeyOnly() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate cert = certificate(kp, "CN=envelope,O=test", 7);
        byte[] plain = "secret content of the envelope".getBytes();

        // Enveloping needs only the recipient certificate and a cipher name from the algorithm
        // list.
        byte[] env = new PKCS7EnvelopedData().encrypt(plain, cert, "3DES");

        PKCS7EnvelopedData opener = new PKCS7EnvelopedData();
        assertArrayEquals(plain, opener.decrypt(env, cert, kp.getPrivate()));
        // getEncAlg is read after decrypt on the same instance, which records the cipher name
        // found in the envelope.
        assertEquals("3DES", opener.getEncAlg());

        // The key pair is the same, but the subject and serial differ. decrypt still throws
        // CertificateNotMatchException, so the recipient is matched against the certificate, not
        // only against the key.
        X509Certificate other = certificate(kp, "CN=someone else,O=test", 8);
        assertThrows(CertificateNotMatchException.class,
                () -> new PKCS7EnvelopedData().decrypt(env, other, kp.getPrivate()));
    }

    @Test
    void sm4EnvelopeForAnSm2CertificateOpensWithItsKey() throws Exception {
        // The SM2 key comes from BouncyCastle on curve sm2p256v1, and its certificate is signed
        // with SM3withSM2.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        kpg.initialize(new ECNamedCurveGenParameterSpec("sm2p256v1"));
        KeyPair kp = kpg.generateKeyPair();
        X509Certificate cert = certificate(kp, "CN=sm2 envelope,O=test", 9, "SM3withSM2");
        byte[] plain = "SM2 / SM4 envelope content".getBytes();

        byte[] env = new PKCS7EnvelopedData().encrypt(plain, cert, "SM4");

        // The private scalar S is written as exactly 32 unsigned big-endian bytes, with leading
        // zeros padding a shorter value, and then wrapped in JCESM2PrivateKey for decrypt.
        byte[] d = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32,
                ((java.security.interfaces.ECPrivateKey) kp.getPrivate()).getS());
        PKCS7EnvelopedData opener = new PKCS7EnvelopedData();
        assertArrayEquals(plain, opener.decrypt(env, cert, new cn.com.brivotia.jce.provider.JCESM2PrivateKey(d)));
        assertEquals("SM4", opener.getEncAlg());
    }
}
