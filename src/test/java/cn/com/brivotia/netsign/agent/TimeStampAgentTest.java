/*
 * Runs time-stamped signing and verification through the static NetSignAgent by switching
 * NetSignAgent.cm between two CommunitorManagers. One is the manager NetSignAgentTest.start set up
 * for the test server; the other, tsaServer, lists a second server started in a child JVM. That
 * child's home is a copy with <tsa> enabled and tsa-port pointed at an HTTP TSA responder in this
 * JVM. The responder's certificate store/tsa.cer is read to validate tokens, and @AfterEach
 * switches back so a failed assertion cannot leave later tests on the TSA server.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.brivotia.netcert.tsa.server.TsaResponder;
import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.service.NSService;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.cert.*;
import java.util.Base64;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;

/**
 * useTSA signatures and verifies with a token: against a second server (own JVM, server state is static) whose service
 * has <tsa> on, pointed at a TSA responder in this JVM, and against the test server, whose shipped <tsa> is off.
 */
class TimeStampAgentTest {
	private static HttpServer responder;
	private static Process server;
	/**
	 * tsaServer gets its single service in start; testServer is read from NetSignAgent.cm only
	 * after NetSignAgentTest.start has run.
	 */
	private static CommunitorManager testServer, tsaServer = new CommunitorManager(false);
	private static X509Certificate tsaCert;

	@BeforeAll
	static void start() throws Exception {
		NetSignAgentTest.start();
		testServer = NetSignAgent.cm;
		int tsaPort = TestServer.freePort();
		responder = TsaResponder.start(tsaPort, "stubs/tsa/tsa.p12", "11111111");
		NSService tsaService = new NSService();
		tsaService.setIp("127.0.0.1");
		tsaService.setPort(TestServer.freePort());
		tsaServer.addService(tsaService);
		// The child's service port is the port tsaServer points at; its admin port only has to be
		// free.
		Path home = TestServer.copyHome(tsaService.getPort(), TestServer.freePort());
		Path service = home.resolve("config/service.xml");
		// Both strings must match the shipped service.xml exactly, or the child starts with <tsa>
		// off or with the wrong port.
		Files.writeString(service, Files.readString(service).replace("<tsa enabled=\"false\">", "<tsa enabled=\"true\">")
				.replace("<tsa-port>40002</tsa-port>", "<tsa-port>" + tsaPort + "</tsa-port>"));
		try (InputStream in = Files.newInputStream(home.resolve("store/tsa.cer"))) {
			tsaCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		// startChild returns once the service port accepts connections, or after 300 polls of 100
		// ms, about 30 seconds.
		server = TestServer.startChild(home, tsaService.getPort());
	}

	@AfterAll
	static void stop() {
		server.destroy();
		responder.stop(0);
	}

	/** The static agent's services: the server with <tsa> on (true) or the test server. */
	static void useTSAServer(boolean on) {
		NetSignAgent.cm = on ? tsaServer : testServer;
	}

	/**
	 * Returns the error code of the ServerProcessException the call must throw; the test fails if
	 * the call throws nothing or something else.
	 */
	static int error(Executable call) {
		return assertThrows(ServerProcessException.class, call).getErrorCode();
	}

	static byte[] token(NetSignResult r) throws Exception {
		return r.getByteArrayResult("Base64_TSA_Text");
	}

	@AfterEach
	void backToTheTestServer() {
		useTSAServer(false);
	}

	@Test
	void signaturesAskingForATimeStampCarryTheRespondersTokenOverTheText() throws Exception {
		byte[] plain = "time-stamped".getBytes();
		useTSAServer(true);
		for (NetSignResult r : new NetSignResult[] { NetSignAgent.attachedSignature(plain, NetSignAgentTest.DN, "SHA256", true),
				NetSignAgent.detachedSignature(plain, NetSignAgentTest.DN, "SHA256", true) }) {
			// For both the attached and the detached signature, the token must validate against
			// the responder's certificate and stamp the SHA-256 of the plain text.
			TimeStampToken t = new TimeStampToken(new CMSSignedData(token(r)));
			t.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(plain), t.getTimeStampInfo().getMessageImprintDigest());
		}
		useTSAServer(false);
		assertEquals(ErrorInfoRes.UNABAILABLE_TSA_ERROR, error(() -> NetSignAgent.attachedSignature(plain, NetSignAgentTest.DN, "SHA256", true)));
	}

	@Test
	void verifiesAnswerTheTokensTimeAndRefuseATokenOfOtherData() throws Exception {
		byte[] plain = "time-stamped".getBytes();
		useTSAServer(true);
		NetSignResult attached = NetSignAgent.attachedSignature(plain, NetSignAgentTest.DN, "SHA256", true);
		NetSignResult detached = NetSignAgent.detachedSignature(plain, NetSignAgentTest.DN, "SHA256", true);
		String tsa = Base64.getEncoder().encodeToString(token(detached));
		byte[] signed = detached.getByteArrayResult("Base64_Signed_Text");
		for (NetSignResult r : new NetSignResult[] { NetSignAgent.detachedVerify(plain, signed, tsa, false),
				NetSignAgent.attachedVerify(attached.getByteArrayResult("Base64_Signed_Text"), tsa, false) })
			assertTrue(Math.abs(Long.parseLong(r.getStringResult("TSA_Gen_Time")) - System.currentTimeMillis() / 1000) < 300);
		String other = Base64.getEncoder().encodeToString(token(NetSignAgent.attachedSignature("other".getBytes(), NetSignAgentTest.DN, "SHA256", true)));
		// A token stamped over other data fails verification with VERIFY_TSA_ERROR.
		assertEquals(ErrorInfoRes.VERIFY_TSA_ERROR, error(() -> NetSignAgent.detachedVerify(plain, signed, other, false)));
		useTSAServer(false);
		// The same verify against the test server, whose <tsa> is off, fails with
		// UNABAILABLE_TSA_ERROR.
		assertEquals(ErrorInfoRes.UNABAILABLE_TSA_ERROR, error(() -> NetSignAgent.detachedVerify(plain, signed, tsa, false)));
	}
}
