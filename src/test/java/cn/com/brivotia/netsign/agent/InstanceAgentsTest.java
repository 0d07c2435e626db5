/*
 * Drives the instance agents of 005 and the bbms signing service against the in-process server
 * that NetSignAgentTest.start brings up. Most tests sign with the key of DN, verify the result,
 * then make one call with bad input and check the returned code or the thrown exception. Agents
 * are opened with the loopback address and TestServer.servicePort, or through settings, which
 * copies a shipped properties file with its port 40000 rewritten. All tests share the static
 * server and the static agent settings, so the @BeforeAll order matters.
 */
package cn.com.brivotia.netsign.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.mof.MOFClient;
import cn.com.brivotia.netsign.agent.projects.nhsa.AdvanceSignClient;
import cn.com.brivotia.netsign.agent.projects.nhsa.exception.NewCSSException;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.isc.authclt.IscJcrypt;
import cn.com.brivotia.netsign.newagent.ConnectConfig;
import cn.com.brivotia.netsign.newagent.NetSignAgentBasic;
import cn.com.brivotia.netsign.newagent.cypher.key.NSKeyFactory;
import cn.jalsara.bbms.common.X509CertInfo;
import cn.jalsara.bbms.sign.InfosecSignatureServiceImpl;

import java.io.StringReader;
import java.security.cert.X509Certificate;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.PropertyResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The instance agents of 005 against the in-process server: a detached signature and its verification,
 * and an empty input answered by the agent's own error code.
 */
class InstanceAgentsTest {
	/**
	 * The subject of the server's sign certificate; the bbms test expects it back as the signer's
	 * DN.
	 */
	static final String DN = "CN=NetSign Server Sign,O=NetSign Test,C=CN";

	@BeforeAll
	static void start() throws Exception {
		// The static NetSignAgent settings are made once per JVM, by whichever initialize comes first; PBCAgent.initialize
		// would take that turn without giving NetSignAgent its connection, so NetSignAgent is initialized first.
		NetSignAgentTest.start();
	}

	@Test
	void upkiAgentSignsAndVerifies() throws Exception {
		UpkiAgent agent = new UpkiAgent();
		agent.openSignServer("127.0.0.1", String.valueOf(TestServer.servicePort()), "11111111", false, 0);
		byte[] plain = "upki".getBytes();
		UpkiResult signed = agent.detachedSign(plain, DN, "SHA1");
		// Non-negative return codes count as success here; the results map goes into the failure
		// message.
		assertTrue(signed.getReturnCode() >= 0, signed.getResults().toString());
		UpkiResult verified = agent.detachedVerify(plain, signed.getStringResult(UpkiResult.SIGN_TEXT));
		assertTrue(verified.getReturnCode() >= 0, verified.getResults().toString());
		// An empty plain text is answered with return code -1027 rather than with a signature.
		assertEquals(-1027, agent.detachedSign(new byte[0], DN, "SHA1").getReturnCode());
	}

	@Test
	void pbcAgent2GSignsAndVerifies() {
		PBCAgent2G agent = new PBCAgent2G();
		agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111");
		// heartbeat runs first so that a later failure points at signing rather than at reaching
		// the server.
		assertTrue(agent.heartbeat(), agent.getReturnCode() + " " + agent.getErrorMsg());
		byte[] plain = "pbc".getBytes();
		String signed = agent.detachedSign(plain, DN, "SHA1");
		assertNotNull(signed, agent.getReturnCode() + " " + agent.getErrorMsg());
		assertNotNull(agent.detachedVerify(plain, signed), agent.getReturnCode() + " " + agent.getErrorMsg());
		// An empty signature gives null and leaves -1026 in getReturnCode.
		assertNull(agent.detachedVerify(plain, ""));
		assertEquals(-1026, agent.getReturnCode());
	}

	@Test
	void mofClientSignsFromItsSettingsFile() throws Exception {
		// MOFClient reads its server from a file path, so the shipped cssconfig.properties is
		// copied with ServerPort rewritten.
		Path conf = Files.createTempFile("cssconfig", ".properties");
		String shipped = new String(Files.readAllBytes(Paths.get("005_cn/src/main/resources/cssconfig.properties")), "UTF-8");
		Files.write(conf, shipped.replace("ServerPort=40000", "ServerPort=" + TestServer.servicePort()).getBytes("UTF-8"));
		MOFClient client = new MOFClient(conf.toString());
		assertTrue(client.rawSign(DN, "mof".getBytes()).getSignData().length > 0);
		// An empty DN throws NewCSSException carrying -1026 instead of returning a result.
		NewCSSException e = assertThrows(NewCSSException.class, () -> client.rawSign("", "mof".getBytes()));
		assertEquals(-1026, e.getErrorCode());
	}

	@Test
	void netSignAgentBasicReachesTheServer() {
		// The config is registered under the name "test", and INSMGetAgent looks it up by that
		// same name.
		ConnectConfig cfg = new ConnectConfig("test", "app");
		cfg.addServer("127.0.0.1", TestServer.servicePort(), "11111111");
		NetSignAgentBasic.INSMAddConnectConfig(cfg);
		NetSignAgentBasic agent = NetSignAgentBasic.INSMGetAgent("test");
		assertEquals(1, agent.INSMTestNetSignServer()[0]);
		// An HMAC over empty input returns null and sets -1050.
		assertNull(agent.INSMHmac(new byte[0], NSKeyFactory.getInnerSecretKey("list", "label")));
		assertEquals(-1050, agent.INSMGetReturnCode());
	}

	/** The shipped settings file (under 005_cn/src/main/resources) with the test server's port, in a temp folder. */
	static Path settings(String shipped, String name) throws Exception {
		Path dir = Files.createTempDirectory("agentconf");
		String text = new String(Files.readAllBytes(Paths.get("005_cn/src/main/resources", shipped)), "UTF-8");
		Path file = dir.resolve(name);
		// The multiline pattern rewrites only whole lines ServerPort=40000 or port=40000 and keeps
		// the key through $1, so port=40000 becomes port=<servicePort>.
		Files.write(file, text.replaceAll("(?m)^(ServerPort|port)=40000$", "$1=" + TestServer.servicePort()).getBytes("UTF-8"));
		return file;
	}

	@Test
	void iscJcryptSignsThroughItsIniFile() throws Exception {
		IscJcrypt isc = new IscJcrypt();
		// loadProperties takes a folder and a base name, so the copy is named isctest.ini and its
		// parent folder is passed together with "isctest".
		isc.loadProperties(settings("properties/authclt.ini", "isctest.ini").getParent().toString(), "isctest");
		assertEquals(0, isc.openDevice("authclt", "slot1", 1540, "11111111"), isc.getErrMsg());
		assertEquals(0, isc.sign("isc", 3, "SHA1", 0, DN), isc.getErrMsg());
		assertTrue(isc.getStrResult().length() > 0);
		// An empty text gives 11 instead of 0.
		assertEquals(11, isc.sign("", 0, "SHA1", 0, DN));
		// The envelope is made for the certificate under alias enckey in the server's store.
		String encCert = Base64.getEncoder().encodeToString(TestServer.homeJks().getCertificate("enckey").getEncoded());
		assertEquals(0, isc.envelopData(encCert, "isc envelope"), isc.getErrMsg());
		assertEquals(0, isc.unenvelopData(isc.getStrResult()), isc.getErrMsg()); // the server's default envelope key
	}

	@Test
	void iscJcryptUnenvelopGivesThePlainTextInHex() throws Exception {
		IscJcrypt isc = new IscJcrypt();
		isc.loadProperties(settings("properties/authclt.ini", "isctest.ini").getParent().toString(), "isctest");
		assertEquals(0, isc.openDevice("authclt", "slot1", 1540, "11111111"), isc.getErrMsg());
		String encCert = Base64.getEncoder().encodeToString(TestServer.homeJks().getCertificate("enckey").getEncoded());
		assertEquals(0, isc.envelopData(encCert, "isc envelope"), isc.getErrMsg());
		assertEquals(0, isc.unenvelopData(isc.getStrResult()), isc.getErrMsg());
		// The unenveloped result is the hex of the UTF-8 plain text, not the text itself.
		assertEquals(Utils.toHexString("isc envelope".getBytes("UTF-8")), isc.getStrResult());
	}

	@Test
	void advanceSignClientSignsFromItsSettingsFile() throws Exception {
		AdvanceSignClient client = new AdvanceSignClient(settings("nhsa.properties", "nhsa.properties").toString());
		assertTrue(client.rawSign(DN, "nhsa".getBytes()).getSignData().length > 0);
		// Null data throws instead of signing.
		assertThrows(NewCSSException.class, () -> client.rawSign(DN, null));
	}

	@Test
	void abcAgentSignsAndVerifies() throws Exception {
		ABCAgent agent = new ABCAgent();
		agent.openSignServer("127.0.0.1", String.valueOf(TestServer.servicePort()), "11111111", false, 0);
		byte[] plain = "abc".getBytes();
		String signed = agent.detachedSign(plain, DN, "SHA1").getStringResult(ArmorResult.SIGN_TEXT);
		// Verification must report the signer's subject under SIGN_SUBJECT.
		assertTrue(agent.detachedVerify(plain, signed).getStringResult(ArmorResult.SIGN_SUBJECT).contains("NetSign Server Sign"));
		// Empty address, port and password throw at open time with -1025.
		NetSignAgentException e = assertThrows(NetSignAgentException.class, () -> agent.openSignServer("", "", "", false, 0));
		assertEquals(-1025, e.getErrorCode());
	}

	@Test
	void rbcAgentSignsAndVerifies() {
		RBCAgent agent = new RBCAgent();
		agent.openSignServer("127.0.0.1", TestServer.servicePort(), "11111111");
		byte[] plain = "rbc".getBytes();
		String signed = agent.detachedSign(plain, DN);
		assertNotNull(signed, "" + agent.getReturnCode());
		assertNotNull(agent.detachedVerify(plain, signed), "" + agent.getReturnCode());
		assertNull(agent.detachedVerify(plain, ""));
	}

	@Test
	void objectNetSignAgentSignsAndVerifies() throws Exception {
		ObjectNetSignAgent agent = new ObjectNetSignAgent();
		agent.initialize(new PropertyResourceBundle(new StringReader(new String(Files.readAllBytes(
				settings("netsignagent.properties", "netsignagent.properties")), "UTF-8"))));
		byte[] plain = "object".getBytes();
		byte[] signed = agent.detachedSignature(plain, DN, "SHA1", false).getByteArrayResult("Base64_Signed_Text");
		// There is no assertion: the test passes unless detachedVerify throws for the signature
		// just made.
		agent.detachedVerify(plain, signed, null, false);
	}

	/** The host application "bbms" calls its signing service with the server's address on every call. */
	@Test
	void bbmsSigningServiceSignsAndVerifies() {
		InfosecSignatureServiceImpl service = new InfosecSignatureServiceImpl();
		int port = TestServer.servicePort();
		byte[] plain = "bbms".getBytes();
		// Each call takes the address, port and password itself, but the password's position
		// differs between the sign and verify calls.
		String p7 = service.p7SignMsg(plain, DN, "11111111", "127.0.0.1", port);
		X509CertInfo info = service.p7VerifySignMsg(plain, p7, "127.0.0.1", port, "11111111");
		assertNotNull(info, "" + service.getReturnCode());
		assertEquals(DN, info.getDn());
		String p1 = service.p1SignMsg(plain, DN, "11111111", "127.0.0.1", port);
		assertTrue(service.p1VerifySignMsg(plain, p1, DN, null, "127.0.0.1", port, "11111111"), "" + service.getReturnCode());
		// An unknown DN makes p7SignMsg return null, with the cause left in getReturnCode.
		assertNull(service.p7SignMsg(plain, "CN=nobody", "11111111", "127.0.0.1", port));
		assertEquals(-100204, service.getReturnCode()); // the sign certificate of the DN is not found
	}

	@Test
	void sdfAgentGetsTheServersAnswerForAProcessorItLacks() {
		SDFAgent agent = new SDFAgent();
		// Any negative code except -1001 counts as the server's answer.
		assertNull(agent.SDFOpenSession("127.0.0.1", TestServer.servicePort(), "11111111"));
		assertTrue(agent.getReturnCode() < 0 && agent.getReturnCode() != -1001, agent.getReturnCode() + " " + agent.getErrorMsg());
	}

	/** PBCAgent talks through the old APIToServer layer: a bank certificate goes up and is deleted again. */
	@Test
	void pbcAgentReachesTheServerThroughTheOldConnectionLayer() throws Exception {
		// initialize with one service returns 1. The empty array is tried only at the end and
		// answered with -1026.
		assertEquals(1, PBCAgent.initialize(new NetSignService[] { NetSignService.getInstance("127.0.0.1", TestServer.servicePort(), "11111111") }));
		X509Certificate cert = TestServer.trustCert("root.cer");
		// The certificate is uploaded under a bank name and code, then removed again by the code
		// alone.
		assertEquals(1, PBCAgent.uploadCert("testbank", "102100099998", cert)[0]);
		assertEquals(1, PBCAgent.deleteCert("102100099998")[0]);
		assertEquals(-1026, PBCAgent.initialize(new NetSignService[0]));
	}
}
