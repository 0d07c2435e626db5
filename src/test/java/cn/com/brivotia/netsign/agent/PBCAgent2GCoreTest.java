package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.base.ErrorInfoRes;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class PBCAgent2GCoreTest {

    @Test
    void rawSignatureOfTheServerVerifiesAndATamperedTextDoesNot() throws Exception {
        TestServer.start();
        PBCAgent2GCore agent = new PBCAgent2GCore();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            String signature = agent.rawSign("hello".getBytes(), "signkey");
            assertNotNull(signature, agent.getReturnCode() + " " + agent.getErrorMsg());
            assertTrue(agent.rawVerify("hello".getBytes(), signature, "signkey"), agent.getReturnCode() + " " + agent.getErrorMsg());
            assertFalse(agent.rawVerify("hellO".getBytes(), signature, "signkey"));
            assertTrue(agent.getReturnCode() < 0 && agent.getReturnCode() != -1004, "" + agent.getReturnCode());
        } finally {
            agent.closeSignServer();
        }
    }

    /**
     * rawVerify by the bank code of an uploaded certificate: the server's sign certificate, and a self-made SM2 one
     * (its signature is checked; only its trust fails). An unknown code's error carries its text.
     */
    @Test
    void rawVerifyByTheBankCodeOfAnUploadedCertificate() throws Exception {
        TestServer.start();
        KeyStore jks = TestServer.homeJks();
        Provider bc = new BouncyCastleProvider();
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", bc);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair kp = g.generateKeyPair();
        X500Name dn = new X500Name("CN=SM2 Bank,O=Elsewhere");
        X509Certificate sm2Cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(new JcaX509v3CertificateBuilder(dn,
                BigInteger.TEN, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), dn,
                kp.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(kp.getPrivate())));
        Signature s = Signature.getInstance("SM3withSM2", bc);
        s.initSign(kp.getPrivate());
        s.update("hello".getBytes());
        String sm2Signature = Base64.getEncoder().encodeToString(s.sign());

        PBCAgent2GCore agent = new PBCAgent2GCore();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            assertTrue(agent.uploadCert("102100077777", (X509Certificate) jks.getCertificate("signkey")), agent.getErrorMsg());
            String signature = agent.rawSign("hello".getBytes(), "signkey");
            assertTrue(agent.rawVerify("hello".getBytes(), signature, "102100077777"), agent.getReturnCode() + " " + agent.getErrorMsg());
            assertFalse(agent.rawVerify("hello".getBytes(), signature, "102100000000"));
            assertEquals("Cannot find raw cert by dn: 102100000000", agent.getErrorMsg());

            assertTrue(agent.uploadCert("102100088888", sm2Cert), agent.getErrorMsg());
            assertFalse(agent.rawVerify("hello".getBytes(), sm2Signature, "102100088888"));
            assertEquals(ErrorInfoRes.CERT_NOT_IN_TRUSTLIIST_ERROR, agent.getReturnCode(), agent.getErrorMsg());
            assertFalse(agent.rawVerify("hellO".getBytes(), sm2Signature, "102100088888"));
            assertEquals(ErrorInfoRes.VERIFY_SIGNATURE_ERROR, agent.getReturnCode(), agent.getErrorMsg());
        } finally {
            agent.deleteCert("102100077777");
            agent.deleteCert("102100088888");
            agent.closeSignServer();
        }
    }
}
