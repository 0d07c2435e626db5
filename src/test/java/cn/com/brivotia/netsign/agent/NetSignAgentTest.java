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

	@Test
	void ccbAgentVerifiesThroughTheFactory() throws Exception {
		Path conf = Files.createTempDirectory("ccbconf");
		String ccb = new String(Files.readAllBytes(Paths.get("014_agent/conf/ccbnsagent.properties")), "UTF-8");
		Files.write(conf.resolve("ccbnsagent.properties"), ccb.replace("log.path=logs", "log.path=" + conf.resolve("logs")).getBytes("UTF-8"));
		Files.write(conf.resolve("netsignagent.properties"), settings().getBytes("UTF-8"));
		CCBNSAgent agent = (CCBNSAgent) NSAgentFactory.createNSAgent(conf.toString());
		byte[] plain = "ccb".getBytes();
		byte[] signed = NetSignAgent.detachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		NSResult r = agent.detachedVerify(plain, Base64.getEncoder().encodeToString(signed), "t1", "NetSign Server Sign");
		assertEquals("000000", r.getReturnCode());
		assertEquals(String.valueOf(NSProperties.CERT_AUTH_CODE_ERROR),
				agent.detachedVerify(plain, Base64.getEncoder().encodeToString(signed), "t2", "someone else").getReturnCode());
		// agent.version 2: the old SDK entry point com.brivotia.NetSignServer, configured by netsign.properties
		Files.write(conf.resolve("netsign.properties"), settings().getBytes("UTF-8"));
		CCBNSAgent old = (CCBNSAgent) NSAgentFactory.createNSAgent(NSAgent.CCB_NSAGENT_V_18, conf.toString(), null);
		assertEquals("000000", old.detachedVerify(plain, Base64.getEncoder().encodeToString(signed), "t3", "NetSign Server Sign").getReturnCode());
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
