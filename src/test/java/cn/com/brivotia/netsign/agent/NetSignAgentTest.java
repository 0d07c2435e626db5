package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSService;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.PropertyResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The static NetSignAgent API, its wrapper com.brivotia.NetSignAgent and the CCB agent, against the in-process server
 * (sign key DN, envelope key ENC_DN).
 */
class NetSignAgentTest {
	static final String DN = "CN=NetSign Server Sign,O=NetSign Test,C=CN";
	static final String ENC_DN = "CN=NetSign Server Envelope,O=NetSign Test,C=CN";

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		NetSignAgent.initialize(new PropertyResourceBundle(new StringReader(settings())));
	}

	static String settings() throws Exception {
		String shipped = new String(Files.readAllBytes(Paths.get("005_cn/src/main/resources/netsignagent.properties")), "UTF-8");
		return shipped.replace("ServerPort=40000", "ServerPort=" + TestServer.servicePort());
	}

	@Test
	void attachedSignatureVerifies() throws Exception {
		byte[] plain = "attached".getBytes();
		byte[] signed = NetSignAgent.attachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		NetSignResult r = NetSignAgent.attachedVerify(signed, null, true);
		assertArrayEquals(plain, r.getByteArrayResult("Byte_Array_Plain_Text"));
		assertTrue(r.getStringResult("Sign_Subject").contains("NetSign Server Sign"));
	}

	@Test
	void detachedSignatureVerifiesAndATamperedTextFails() throws Exception {
		byte[] plain = "detached".getBytes();
		byte[] signed = NetSignAgent.detachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		NetSignAgent.detachedVerify(plain, signed, null, false);
		assertThrows(ServerProcessException.class, () -> NetSignAgent.detachedVerify("tampered".getBytes(), signed, null, false));
	}

	@Test
	void rawSignatureVerifiesWithTheSignersCertificate() throws Exception {
		byte[] plain = "raw".getBytes();
		byte[] attached = NetSignAgent.attachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		X509Certificate cert = (X509Certificate) NetSignAgent.attachedVerify(attached, null, true).getResult("X509Certificate_Sign_Cert");
		byte[] signed = NetSignAgent.rawSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		NetSignAgent.rawVerify(plain, Base64.getEncoder().encodeToString(signed), null, cert);
	}

	@Test
	void envelopeOpens() throws Exception {
		byte[] plain = "envelope".getBytes();
		byte[] env = NetSignAgent.makeEnvelope(plain, ENC_DN, "3DES").getByteArrayResult("Base64_Enveloped_Text");
		assertArrayEquals(plain, NetSignAgent.decryptEnvelope(env, ENC_DN).getByteArrayResult("Byte_Array_Plain_Text"));
	}

	@Test
	void wrapperReturnsTheServersCodeAndMinusOneForABrokenSignature() throws Exception {
		byte[] signed = NetSignAgent.attachedSignature("wrapper".getBytes(), DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		com.brivotia.NetSignAgent wrapper = new com.brivotia.NetSignAgent();
		assertTrue(wrapper.NetSignSignVerify(Base64.getEncoder().encodeToString(signed)) >= 0);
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
		String changedAttached = b64(new String(attached, "ISO-8859-1").replace("ccb text", "ccb test").getBytes("ISO-8859-1"));
		String cn = "NetSign Server Sign";
		for (NSAgent agent : new NSAgent[] { NSAgentFactory.createNSAgent(conf.toString()),
				NSAgentFactory.createNSAgent(NSAgent.CCB_NSAGENT_V_18, conf.toString(), null) }) {
			CCBNSAgent ccb = (CCBNSAgent) agent;
			for (NSResult r : new NSResult[] { ccb.attachedVerify(b64(attached), "t1", cn), ccb.detachedVerify(plain, detached, "t2", cn),
					ccb.rawVerify(plain, raw, cert, "t3", cn) }) {
				assertEquals("000000", r.getReturnCode());
				assertTrue(r.getSubject().contains("CN=" + cn), r.getSubject());
				assertEquals(cert.getNotBefore(), r.getNotBefore());
				assertEquals(cert.getNotAfter(), r.getNotAfter());
			}
			// changed text: the CMS digest check (-100127) for attached and detached, the signature check (-100104) for raw
			assertArrayEquals(new String[] { "-100127", "-100127", "-100104" }, new String[] {
					ccb.attachedVerify(changedAttached, "t4", cn).getReturnCode(), ccb.detachedVerify(changed, detached, "t5", cn).getReturnCode(),
					ccb.rawVerify(changed, raw, cert, "t6", cn).getReturnCode() });
			assertEquals(String.valueOf(NSProperties.CERT_AUTH_CODE_ERROR), ccb.detachedVerify(plain, detached, "t7", "someone else").getReturnCode());
		}
	}

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	@Test
	void aWrongPortGivesTheConnectionError() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		NSService service = new NSService();
		service.setIp("127.0.0.1");
		service.setPort(port);
		CommunitorManager cm = new CommunitorManager(false);
		cm.addService(service);
		NetSignAgentException e = assertThrows(NetSignAgentException.class,
				() -> NetSignAgentUtil.sendMsgAndCheck(NetSignAgentUtil.createMessage("HeartbeatProcessor"), cm));
		assertTrue(e.getErrorCode() < 0, "" + e.getErrorCode());
	}
}
