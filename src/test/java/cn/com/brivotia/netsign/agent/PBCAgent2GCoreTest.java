/*
 * Tests PBCAgent2GCore, the instance agent, against the in-process server. Each server test opens
 * its own connection and closes it in finally, along with any certificate it uploaded under a bank
 * code, so nothing is left on the shared server. The tests cover raw signing and verification by
 * key name or uploaded code, the format-0 PIN block helpers, document encrypt/re-wrap/decrypt, and
 * CUPCQP sign and verify. One CUPCQP test runs without a server and checks only the agent's
 * refusal code.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.processors.ProcTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class PBCAgent2GCoreTest {

    @Test
    void rawSignatureOfTheServerVerifiesAndATamperedTextDoesNot() throws Exception {
        TestServer.start();
        PBCAgent2GCore agent = new PBCAgent2GCore();
        // openSignServer returns false on failure; the other agent calls would then have no
        // connection.
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            String signature = agent.rawSign("hello".getBytes(), "signkey");
            assertNotNull(signature, agent.getReturnCode() + " " + agent.getErrorMsg());
            assertTrue(agent.rawVerify("hello".getBytes(), signature, "signkey"), agent.getReturnCode() + " " + agent.getErrorMsg());
            // One changed letter is enough to fail verification; the agent returns false and keeps
            // the reason in its return code.
            assertFalse(agent.rawVerify("hellO".getBytes(), signature, "signkey"));
            assertTrue(agent.getReturnCode() < 0 && agent.getReturnCode() != -1004, "" + agent.getReturnCode());
        } finally {
            agent.closeSignServer();
        }
    }

    /** The format-0 PIN block that encPin encrypts is built from the account, and decPin reads the PIN back. */
    @Test
    void thePinBlockOfEncPinIsBuiltAndReadBack() {
        byte[] block = DataUtil.makePinBlockPlain("6222021234567890123", "1234");
        assertNotNull(block);
        // Format 0 XORs the PIN field "041234FFFFFFFFFF" with "0000" plus the account's rightmost
        // 12 digits before the check digit, "123456789012"; this gives "041226CBA9876FED".
        assertEquals("041226CBA9876FED", DataUtil.byte2Hex(block));
        assertEquals("1234", DataUtil.extractPin(block, "6222021234567890123"));
    }

    /**
     * rawVerify by the bank code of an uploaded certificate: the server's sign certificate, and a self-made SM2 one
     * (its signature is checked; only its trust fails). An unknown code's error carries its text.
     */
    @Test
    void rawVerifyByTheBankCodeOfAnUploadedCertificate() throws Exception {
        TestServer.start();
        KeyStore jks = TestServer.homeJks();
        KeyStore.PrivateKeyEntry sm2 = ProcTestSupport.selfSigned(true, "CN=SM2 Bank,O=Elsewhere");
        X509Certificate sm2Cert = (X509Certificate) sm2.getCertificate();
        Signature s = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        s.initSign(sm2.getPrivateKey());
        s.update("hello".getBytes());
        String sm2Signature = Base64.getEncoder().encodeToString(s.sign());

        PBCAgent2GCore agent = new PBCAgent2GCore();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            // uploadCert stores the certificate under a bank code, and rawVerify can then name the
            // signer by that code instead of a key name.
            assertTrue(agent.uploadCert("102100077777", (X509Certificate) jks.getCertificate("signkey")), agent.getErrorMsg());
            String signature = agent.rawSign("hello".getBytes(), "signkey");
            assertTrue(agent.rawVerify("hello".getBytes(), signature, "102100077777"), agent.getReturnCode() + " " + agent.getErrorMsg());
            assertFalse(agent.rawVerify("hello".getBytes(), signature, "102100000000"));
            // A code that was never uploaded fails, and the error text carries that code.
            assertEquals("Cannot find raw cert by dn: 102100000000", agent.getErrorMsg());

            assertTrue(agent.uploadCert("102100088888", sm2Cert), agent.getErrorMsg());
            assertFalse(agent.rawVerify("hello".getBytes(), sm2Signature, "102100088888"));
            // With the right text the SM2 signature is checked and passes, so the only failure is
            // that the self-made certificate is not in the trust list.
            assertEquals(ErrorInfoRes.CERT_NOT_IN_TRUSTLIIST_ERROR, agent.getReturnCode(), agent.getErrorMsg());
            assertFalse(agent.rawVerify("hellO".getBytes(), sm2Signature, "102100088888"));
            // Changed text gives the signature error instead of the trust error, which shows the
            // signature is checked before trust.
            assertEquals(ErrorInfoRes.VERIFY_SIGNATURE_ERROR, agent.getReturnCode(), agent.getErrorMsg());
        } finally {
            // The deletes run in finally so that the codes do not stay on the server, which other
            // tests and runs share.
            agent.deleteCert("102100077777");
            agent.deleteCert("102100088888");
            agent.closeSignServer();
        }
    }

    /** A document re-wrapped for a recipient opens to the text it was first encrypted from. */
    @Test
    void reWrappedDocumentDecryptsToThePlainText() throws Exception {
        NetSignAgentTest.start();
        byte[] plain = "a document for the next recipient".getBytes();
        String[] to = { NetSignAgentTest.ENC_DN };
        PBCAgent2GCore agent = new PBCAgent2GCore();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            // The encryption certificate is uploaded under a code; the document calls below still
            // name the recipient by ENC_DN.
            assertTrue(agent.uploadCert("102100099999", (X509Certificate) TestServer.homeJks().getCertificate("enckey")), agent.getErrorMsg());
            ByteArrayOutputStream cipher = new ByteArrayOutputStream();
            // The document calls return nothing, so success is read from the return code after
            // each step.
            agent.INSDocumentEncrypt(to, "3DES", new ByteArrayInputStream(plain), cipher);
            assertTrue(agent.getReturnCode() >= 0, "" + agent.getReturnCode());
            ByteArrayOutputStream reWrapped = new ByteArrayOutputStream();
            // Re-wrap opens the cipher with the first recipient's key and writes it out again for
            // the recipient list, using the same algorithm here.
            agent.INSDocumentReWrap(to[0], "3DES", new ByteArrayInputStream(cipher.toByteArray()), to, "3DES", reWrapped);
            assertTrue(agent.getReturnCode() >= 0, "" + agent.getReturnCode());
            ByteArrayOutputStream opened = new ByteArrayOutputStream();
            agent.INSDocumentDecrypt(to[0], "3DES", new ByteArrayInputStream(reWrapped.toByteArray()), opened);
            assertTrue(agent.getReturnCode() >= 0, "" + agent.getReturnCode());
            assertArrayEquals(plain, opened.toByteArray());
        } finally {
            agent.deleteCert("102100099999");
            agent.closeSignServer();
        }
    }

    /** A CUPCQP message without a signature is not passed as verified when a verify certificate is named. */
    @Test
    void unsignedCupcqpMessageIsRefusedWhenASignCertIsNamed() {
        PBCAgent2GCore agent = new PBCAgent2GCore();
        // No server is opened; a message with no signature, checked against a named sign
        // certificate, must give null and code -1061.
        assertNull(agent.CUPCQPDecryptAndVerify("{\"orderId\":\"1\"}", "enckey", "102100077777"));
        assertEquals(-1061, agent.getReturnCode());
    }

    /** A CUPCQP message with number, boolean and object fields is signed, and its signature verifies. */
    @Test
    void cupcqpMessageWithNonStringFieldsIsSignedAndVerifies() throws Exception {
        TestServer.start();
        PBCAgent2GCore agent = new PBCAgent2GCore();
        assertTrue(agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111"));
        try {
            // Besides the string fields, amount is a number, paid a boolean and extra a nested
            // object; these non-string values must survive signing.
            String json = "{\"appId\":\"a1\",\"indUsrId\":\"u1\",\"nonceStr\":\"n1\",\"timestamp\":\"20240101\","
                    + "\"chnl\":\"c1\",\"amount\":100,\"paid\":true,\"extra\":{\"k\":\"v\"}}";
            String signed = agent.CUPCQPEncryptAndSign(json, "enckey", "signkey");
            assertNotNull(signed, agent.getReturnCode() + " " + agent.getErrorMsg());
            // The same enc and sign keys are named on both sides, so decrypt-and-verify reverses
            // what was just produced.
            assertNotNull(agent.CUPCQPDecryptAndVerify(signed, "enckey", "signkey"), agent.getReturnCode() + " " + agent.getErrorMsg());
        } finally {
            agent.closeSignServer();
        }
    }
}
