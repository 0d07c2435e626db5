/*
 * Checks the static NetSignAgent API against the in-process server: attached, detached, raw,
 * stream and PFX signatures, certificate checks, user-info extensions, time stamps and envelopes.
 * start() starts the server and loads the agent from settings made for the server's port; the
 * other agent test classes call it too and reuse DN and ENC_DN. The agent's settings are static
 * shared state. The mode tests therefore reload them through initializeAgain and restore the
 * shipped settings in a finally block, so later tests are unaffected. Further tests cover the
 * com.brivotia wrapper, the CCB agents built from the sample conf directory, and the error raised
 * when nothing listens on the port.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.processors.ProcTestSupport;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.function.Predicate;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The static NetSignAgent API, its wrapper com.brivotia.NetSignAgent and the CCB agent, against the in-process server
 * (sign key DN, envelope key ENC_DN).
 */
class NetSignAgentTest {
	/**
	 * The sign key's subject DN on the test server; EnvelopeAgentTest and PBCAgent2GCoreTest read
	 * it and ENC_DN from here.
	 */
	static final String DN = "CN=NetSign Server Sign,O=NetSign Test,C=CN";
	static final String ENC_DN = "CN=NetSign Server Envelope,O=NetSign Test,C=CN";

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		// Builds the settings bundle in memory from text that carries the server's port, so no
		// settings file is needed here.
		NetSignAgent.initialize(new PropertyResourceBundle(new StringReader(TestServer.agentSettings(TestServer.servicePort()))));
	}

	@Test
	void attachedSignatureVerifies() throws Exception {
		byte[] plain = "attached".getBytes();
		byte[] signed = NetSignAgent.attachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		// Passing no plain text works because the attached signature holds its own content, which
		// the result returns as Byte_Array_Plain_Text.
		NetSignResult r = NetSignAgent.attachedVerify(signed, null, true);
		assertArrayEquals(plain, r.getByteArrayResult("Byte_Array_Plain_Text"));
		assertTrue(r.getStringResult("Sign_Subject").contains("NetSign Server Sign"));
	}

	@Test
	void detachedSignatureVerifiesAndATamperedTextFails() throws Exception {
		byte[] plain = "detached".getBytes();
		byte[] signed = NetSignAgent.detachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		NetSignAgent.detachedVerify(plain, signed, null, false);
		// The same detached signature over different text must make the server refuse, and the
		// agent turns that refusal into a ServerProcessException.
		assertThrows(ServerProcessException.class, () -> NetSignAgent.detachedVerify("tampered".getBytes(), signed, null, false));
	}

	@Test
	void rawSignatureVerifiesWithTheSignersCertificate() throws Exception {
		byte[] plain = "raw".getBytes();
		X509Certificate cert = signCert();
		byte[] signed = NetSignAgent.rawSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		// A raw signature holds no certificate, so the signer's certificate from signCert is
		// passed for the check.
		NetSignAgent.rawVerify(plain, Base64.getEncoder().encodeToString(signed), null, cert);
	}

	@Test
	void streamSignatureVerifiesAsAStream() throws Exception {
		byte[] plain = "stream".getBytes();
		// The stream overloads take no certificate flag; verifying with true still returns the
		// signer subject.
		byte[] signed = NetSignAgent.detachedSignature(new ByteArrayInputStream(plain), DN, null).getByteArrayResult("Base64_Signed_Text");
		NetSignResult r = NetSignAgent.detachedVerify(new ByteArrayInputStream(plain), Base64.getEncoder().encodeToString(signed), true);
		assertTrue(r.getStringResult("Sign_Subject").contains("NetSign Server Sign"));
	}

	@Test
	void pfxSignaturesVerifyWithThePfxCertificateAndAWrongPinIsAnError() throws Exception {
		byte[] plain = "pfx".getBytes();
		byte[] pfx = ProcTestSupport.revokedPfx();
		X509Certificate cert = (X509Certificate) ProcTestSupport.pkcs12(pfx).getCertificate("revoked");
		byte[] p7 = NetSignAgent.detachedSignWithPFX(plain, "SHA256", pfx, "11111111", false).getByteArrayResult("Base64_Signed_Text");
		// The PKCS#7 signature from the PFX key is checked locally with BouncyCastle against the
		// PFX's own certificate, not by the server.
		assertTrue(new CMSSignedData(new CMSProcessableByteArray(plain), p7).getSignerInfos().iterator().next()
				.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
		Signature raw = Signature.getInstance("SHA256withRSA");
		raw.initVerify(cert);
		raw.update(plain);
		// The raw signature must be a plain SHA256withRSA signature, because a standard JCA
		// Signature verifies it.
		assertTrue(raw.verify(NetSignAgent.rawSignWithPFX(plain, "SHA256", pfx, "11111111", false).getByteArrayResult("Base64_Signed_Text")));
		// A PIN that does not open the PFX is an error the server reports, for both the detached
		// and the raw call.
		assertThrows(ServerProcessException.class, () -> NetSignAgent.detachedSignWithPFX(plain, "SHA256", pfx, "wrong", false));
		assertThrows(ServerProcessException.class, () -> NetSignAgent.rawSignWithPFX(plain, "SHA256", pfx, "wrong", false));
	}

	@Test
	void verifyCertificateAnswersTheSubjectAndSerial() throws Exception {
		X509Certificate cert = signCert();
		NetSignResult r = NetSignAgent.verifyCertificate(cert);
		assertTrue(r.getStringResult("Sign_Subject").contains("NetSign Server Sign"));
		// The server returns the serial number as a hex string, so it is parsed in base 16; for
		// example "0A" becomes 10.
		assertEquals(cert.getSerialNumber(), new BigInteger(r.getStringResult("Sign_Ser_Number"), 16));
	}

	/** A user-info extension holding a DER string, and one holding bare text, read back as their text. */
	@Test
	void userInfoByOidIsTheExtensionsValue() throws Exception {
		KeyStore.PrivateKeyEntry key = ProcTestSupport.selfSigned(false, "CN=user");
		ASN1ObjectIdentifier der = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1"), bare = new ASN1ObjectIdentifier("1.2.156.10260.4.1.2");
		X509Certificate self = (X509Certificate) key.getCertificate();
		// Re-issues the self-signed key's certificate with serial 1 and two non-critical
		// extensions: one holds a DER PrintableString, the other holds raw ASCII bytes with no DER
		// wrapping.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(self.getSubjectX500Principal(),
				BigInteger.ONE, self.getNotBefore(), self.getNotAfter(), self.getSubjectX500Principal(), self.getPublicKey())
				.addExtension(der, false, new DERPrintableString("110101199001011234")).addExtension(bare, false, "staff-42".getBytes())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivateKey())));
		// Both encodings must come back as the same plain text, through both the static agent call
		// and ExtendInfoUtil.
		assertEquals("110101199001011234", NetSignAgent.GetUserInfoByOid(cert, der.getId()));
		assertEquals("staff-42", NetSignAgent.GetUserInfoByOid(cert, bare.getId()));
		assertEquals("110101199001011234", new cn.com.brivotia.netsign.agent.util.ExtendInfoUtil().GetUserInfoByOid(cert, der.getId()));
	}

	@Test
	void timeStampTokenIsAcceptedOnlyOverItsData() throws Exception {
		KeyStore ks = TestServer.homeJks();
		X509Certificate tsa = (X509Certificate) ks.getCertificate("signkey");
		byte[] plain = "stamped".getBytes();
		// The message imprint is the SHA-1 of the plain text, so the token matches only these
		// bytes.
		TSTInfo info = new TSTInfo(new ASN1ObjectIdentifier("1.2.3.4"), new MessageImprint(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1),
				MessageDigest.getInstance("SHA-1").digest(plain)), new ASN1Integer(1), new ASN1GeneralizedTime(new Date()), null, null, null, null, null);
		CMSSignedDataGenerator g = new CMSSignedDataGenerator();
		g.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", (PrivateKey) ks.getKey("signkey", "11111111".toCharArray()), tsa));
		g.addCertificate(new JcaX509CertificateHolder(tsa));
		// The true argument encapsulates the TSTInfo in the CMS structure, with the id_ct_TSTInfo
		// content type a time-stamp token needs.
		byte[] token = g.generate(new CMSProcessableByteArray(PKCSObjectIdentifiers.id_ct_TSTInfo, info.getEncoded()), true).getEncoded("DER");
		assertTrue(NetSignAgent.verifyTSASignature(plain, token).getStringResult("TSA_Gen_Time") != null);
		// For other text the imprint no longer matches its digest, and the server reports this as
		// VERIFY_SIGNATURE_ERROR.
		assertEquals(ErrorInfoRes.VERIFY_SIGNATURE_ERROR,
				assertThrows(ServerProcessException.class, () -> NetSignAgent.verifyTSASignature("other".getBytes(), token)).getErrorCode());
	}

	static X509Certificate signCert() throws Exception {
		byte[] attached = NetSignAgent.attachedSignature("cert".getBytes(), DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		// The server's sign certificate is read from the verify result; with the flag set to true,
		// the result holds it under X509Certificate_Sign_Cert.
		return (X509Certificate) NetSignAgent.attachedVerify(attached, null, true).getResult("X509Certificate_Sign_Cert");
	}

	@Test
	void envelopeOpens() throws Exception {
		byte[] plain = "envelope".getBytes();
		byte[] env = NetSignAgent.makeEnvelope(plain, ENC_DN, "3DES").getByteArrayResult("Base64_Enveloped_Text");
		assertArrayEquals(plain, NetSignAgent.decryptEnvelope(env, ENC_DN).getByteArrayResult("Byte_Array_Plain_Text"));
	}

	@Test
	void secureModeWorksAndItsAnswersArriveEncrypted() throws Exception {
		// Runs the jobs with CommunicateMode switched from 1 to 0; the raw answer must carry mode
		// 0.
		jobsInMode("CommunicateMode=1", "CommunicateMode=0", res -> res.getCommunicateMode() == 0);
	}

	@Test
	void zipModeWorksAndItsAnswersArriveZipped() throws Exception {
		jobsInMode("ZipMode=false", "ZipMode=true", NSMessage::isZipMode);
	}

	/**
	 * The static agent with the shipped settings changed from one setting to another: sign/verify and envelope jobs
	 * on a text of 300 KB, and attachedVerify's answer as it travels is marked and not the text; then the shipped
	 * settings again.
	 */
	private static void jobsInMode(String from, String to, Predicate<NSMessage> marked) throws Exception {
		// If the shipped settings lack the "from" text, replace changes nothing, and the jobs run
		// in the shipped mode.
		initializeAgain(TestServer.agentSettings(TestServer.servicePort()).replace(from, to));
		try {
			// 27 characters repeated 11000 times gives 297,000 bytes, a large enough text for the
			// zip and secure paths.
			byte[] plain = "a text of a few hundred KB ".repeat(11000).getBytes();
			byte[] attached = NetSignAgent.attachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
			assertArrayEquals(plain, NetSignAgent.attachedVerify(attached, null, false).getByteArrayResult("Byte_Array_Plain_Text"));
			byte[] detached = NetSignAgent.detachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
			NetSignAgent.detachedVerify(plain, detached, null, false);
			byte[] env = NetSignAgent.makeEnvelope(plain, ENC_DN, "3DES").getByteArrayResult("Base64_Enveloped_Text");
			assertArrayEquals(plain, NetSignAgent.decryptEnvelope(env, ENC_DN).getByteArrayResult("Byte_Array_Plain_Text"));
			NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
			// The request is built by hand in the agent's order, compressing first and encrypting
			// second, so the raw answer can be inspected before the agent unpacks it.
			req.setCryptoText(NetSignAgentUtil.checkAndEncrypt(NetSignAgentUtil.checkOrZip(attached, req), req));
			NSMessage res = NetSignAgentUtil.sendMsgAndCheck(req, NetSignAgent.cm);
			assertTrue(marked.test(res));
			// The answer's plain-text field is still zipped or encrypted on the wire, so it must
			// differ from the original text.
			assertFalse(Arrays.equals(plain, res.getPlainText()));
		} finally {
			// The agent's settings are static, so the shipped ones must be restored even when an
			// assertion above fails.
			initializeAgain(TestServer.agentSettings(TestServer.servicePort()));
		}
	}

	/** NetSignAgent.initialize(file) once more (NetSignAgentRes keeps its first bundle unless it is dropped). */
	private static void initializeAgain(String settings) throws Exception {
		// initialize(String) reads a file path, so the settings text is written to a temporary
		// properties file.
		Path file = Files.createTempFile("netsignagent", ".properties");
		Files.write(file, settings.getBytes("UTF-8"));
		Field bundle = NetSignAgentRes.class.getDeclaredField("resBundle");
		bundle.setAccessible(true);
		// Clears the cached bundle and the hasDone flag together; the reload happens only with
		// both of them reset.
		bundle.set(null, null);
		NetSignAgentRes.hasDone = false;
		NetSignAgent.initialize(file.toString());
	}

	@Test
	void wrapperReturnsTheServersCodeAndMinusOneForABrokenSignature() throws Exception {
		byte[] signed = NetSignAgent.attachedSignature("wrapper".getBytes(), DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		com.brivotia.NetSignAgent wrapper = new com.brivotia.NetSignAgent();
		// The wrapper takes Base64 text and returns a code that is at least zero on success,
		// instead of throwing.
		assertTrue(wrapper.NetSignSignVerify(Base64.getEncoder().encodeToString(signed)) >= 0);
		// Flips the lowest bit of the tenth byte from the end, which breaks the signature; the
		// wrapper then returns -1.
		signed[signed.length - 10] ^= 1;
		assertEquals(-1, wrapper.NetSignSignVerify(Base64.getEncoder().encodeToString(signed)));
	}

	/** The sample confHome 014_agent/conf (copied with the test server's port) for agent.version 3 and 2. */
	@Test
	void ccbAgentsOfTheSampleConfHomeVerify() throws Exception {
		Path conf = Files.createTempDirectory("ccbconf");
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("014_agent/conf"))) {
			for (Path p : files) {
				String text = new String(Files.readAllBytes(p), "UTF-8");
				Files.write(conf.resolve(p.getFileName().toString()),
						text.replace("ServerPort=40000", "ServerPort=" + TestServer.servicePort()).getBytes("UTF-8"));
			}
		}
		byte[] plain = "ccb text".getBytes();
		byte[] changed = "ccb test".getBytes();
		byte[] attached = NetSignAgent.attachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		String detached = b64(NetSignAgent.detachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text"));
		String raw = b64(NetSignAgent.rawSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text"));
		X509Certificate cert = (X509Certificate) NetSignAgent.attachedVerify(attached, null, true).getResult("X509Certificate_Sign_Cert");
		// "ccb text" and "ccb test" are the same length, and ISO-8859-1 maps each byte to one
		// character and back, so only the signed content changes and the DER structure stays
		// valid.
		String changedAttached = b64(new String(attached, "ISO-8859-1").replace("ccb text", "ccb test").getBytes("ISO-8859-1"));
		String cn = "NetSign Server Sign";
		// One agent takes its version from the conf directory, the other is asked for
		// CCB_NSAGENT_V_18 explicitly; both must act alike.
		for (NSAgent agent : new NSAgent[] { NSAgentFactory.createNSAgent(conf.toString()),
				NSAgentFactory.createNSAgent(NSAgent.CCB_NSAGENT_V_18, conf.toString(), null) }) {
			CCBNSAgent ccb = (CCBNSAgent) agent;
			for (NSResult r : new NSResult[] { ccb.attachedVerify(b64(attached), "t1", cn), ccb.detachedVerify(plain, detached, "t2", cn),
					ccb.rawVerify(plain, raw, cert, "t3", cn) }) {
				// "000000" is the success code; the subject and validity dates must match the
				// certificate the server returns.
				assertEquals("000000", r.getReturnCode());
				assertTrue(r.getSubject().contains("CN=" + cn), r.getSubject());
				assertEquals(cert.getNotBefore(), r.getNotBefore());
				assertEquals(cert.getNotAfter(), r.getNotAfter());
			}
			// changed text: the CMS digest check (-100127) for attached and detached, the signature check (-100104) for raw
			assertArrayEquals(new String[] { "-100127", "-100127", "-100104" }, new String[] {
					ccb.attachedVerify(changedAttached, "t4", cn).getReturnCode(), ccb.detachedVerify(changed, detached, "t5", cn).getReturnCode(),
					ccb.rawVerify(changed, raw, cert, "t6", cn).getReturnCode() });
			// The signature is valid, but the expected CN does not match, so the check fails with
			// CERT_AUTH_CODE_ERROR as a string code.
			assertEquals(String.valueOf(NSProperties.CERT_AUTH_CODE_ERROR), ccb.detachedVerify(plain, detached, "t7", "someone else").getReturnCode());
		}
	}

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	@Test
	void aWrongPortGivesTheConnectionError() throws Exception {
		int port;
		// Binds a free loopback port and releases it at the end of the try block, which leaves a
		// port with nothing listening.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		NSService service = new NSService();
		service.setIp("127.0.0.1");
		service.setPort(port);
		CommunitorManager cm = new CommunitorManager(false);
		cm.addService(service);
		// A failed connection comes back as NetSignAgentException with a negative code.
		NetSignAgentException e = assertThrows(NetSignAgentException.class,
				() -> NetSignAgentUtil.sendMsgAndCheck(NetSignAgentUtil.createMessage("HeartbeatProcessor"), cm));
		assertTrue(e.getErrorCode() < 0, "" + e.getErrorCode());
	}
}
