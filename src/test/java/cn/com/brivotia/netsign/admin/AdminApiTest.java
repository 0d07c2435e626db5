/*
 * Drives the admin API classes and raw processor messages against the server that TestServer
 * starts in-process. Each test checks both the replies and the files the server writes under its
 * home. The @BeforeAll method must run before any test: it points AdminConfigRes at the test
 * server's admin port, and every later API call reaches the server through that setting. The two
 * send helpers wrap a processor name and its content in an AdminMessage. A failure comes back as a
 * ServerProcessException, and the tests compare its error code. Several tests remove what they
 * add, because all of them share one home. The restart test uses its own copied home in a child
 * process.
 */
package cn.com.brivotia.netsign.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.ObjectNetSignAgent;
import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.config.RAWCert;
import cn.com.brivotia.netsign.base.config.P10Item;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPManager;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPUtil;
import cn.com.brivotia.netsign.base.processors.util.FileUtil;
import cn.com.brivotia.netsign.base.processors.util.KEKUtil;
import cn.com.brivotia.netsign.frame.config.DownloadCRLService;
import cn.com.brivotia.netsign.frame.config.Service;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin API (013) against the server started in-process: services and system info, CRL download servers,
 * PDF stamps, root certificates, P10 requests, key export, bank certificates, BJCP keys.
 */
class AdminApiTest {

	@BeforeAll
	static void pointApiAtServer() throws Exception {
		TestServer.start();
		// AdminConfigRes reads the bundle "adminapi" from the class path: one naming the test server's admin port.
		Path dir = Paths.get(AdminApiTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Properties p = new Properties();
		p.setProperty("ServerIP", "127.0.0.1");
		// The test server has a single admin channel, so all four port settings name the same
		// port.
		for (String k : new String[] { "ManagementPort", "SystemInfoPort", "P10RequestPort", "DownloadCrlPort" })
			p.setProperty(k, String.valueOf(TestServer.adminPort()));
		try (FileOutputStream out = new FileOutputStream(dir.resolve("adminapi.properties").toFile())) {
			p.store(out, null);
		}
		// initialize has to run after the file is written; the assertion shows the new bundle was
		// read and not an older one.
		AdminConfigRes.initialize();
		assertEquals(TestServer.adminPort(), AdminConfigRes.getManagementPort());
	}

	private static Map statuses(boolean dc) throws Exception {
		// Each call fetches a new SystemInfo; dc selects the download-CRL server statuses instead
		// of the service statuses.
		return dc ? new SystemInfoAPI().getSystemInfo().getDcServers() : new SystemInfoAPI().getSystemInfo().getServerStatusMap();
	}

	/** stopServer sends without waiting for the reply, so the state is polled. */
	private static Object waitFor(String name, String state) throws Exception {
		Object s = null;
		// Polls at most 50 times, 100 ms apart, which is about five seconds. The loop condition
		// assigns s before comparing it, so the last state seen is returned even on timeout and
		// appears in the failed assertion.
		for (int i = 0; i < 50 && !state.equals(s = statuses(false).get(name)); i++)
			Thread.sleep(100);
		return s;
	}

	@Test
	void secondServiceStartsStopsAndGoes() throws Exception {
		ManagementAPI api = new ManagementAPI();
		assertEquals("running", statuses(false).get("NetSign"));

		Service s = new Service();
		s.setName("NetSign2");
		s.setIp("127.0.0.1");
		// Port 0 makes the OS pick a free port. The socket is closed before the new service binds
		// to that port.
		try (ServerSocket free = new ServerSocket(0)) {
			s.setPort(free.getLocalPort());
		}
		s.setTimeout(300);
		s.addSignCertAlias("signkey");
		api.addServer(s);
		// Waits until the added service reports running.
		assertEquals("running", waitFor("NetSign2", "running"));

		api.stopServer("NetSign2");
		assertEquals("stopped", waitFor("NetSign2", "stopped"));
		api.statupServer("NetSign2");
		// Unlike stop, startup is checked at once, without polling.
		assertEquals("running", statuses(false).get("NetSign2"));
		api.removeServer("NetSign2");
		assertFalse(statuses(false).containsKey("NetSign2"));

		// Starting a service name the server does not know gives -100021.
		ServerProcessException e = assertThrows(ServerProcessException.class, () -> api.statupServer("NoSuchService"));
		assertEquals(-100021, e.getErrorCode());

		Service netsign = new Service();
		netsign.setName("NetSign");
		netsign.setModifyneed2restart(false);
		api.modifyServer(netsign); // the server rereads its config folder and reloads the channel in place
		assertEquals("running", statuses(false).get("NetSign"));
	}

	@Test
	void pdfStampIsDeleted() throws Exception {
		File stamp = new File(TestServer.home(), "data/pdfstamp/old.png");
		stamp.getParentFile().mkdirs();
		// A single byte is enough; the test looks only at whether the file exists afterwards.
		Files.write(stamp.toPath(), new byte[] { 1 });
		new ManagementAPI().deleteStamp("old.png");
		assertFalse(stamp.exists());
	}

	@Test
	void downloadCrlServerStartsStopsAndGoes() throws Exception {
		Path dchome = TestServer.home().toPath().resolve("DownloadCRL");
		// A minimal config file is placed in the home's DownloadCRL folder, where the file named
		// by setConfigFile is looked for; the missing.xml case below shows the file must exist.
		Files.write(dchome.resolve("crl1.xml"), "<downloadcrl-config/>\n".getBytes("UTF-8"));
		DownloadCrlAPI api = new DownloadCrlAPI();
		DownloadCRLService s = new DownloadCRLService();
		s.setName("crl1");
		s.setConfigFile("crl1.xml");
		api.addServer(s);
		assertEquals("running", statuses(true).get("crl1"));
		api.stopServer("crl1");
		assertEquals("stopped", statuses(true).get("crl1"));
		api.startupServer("crl1");
		assertEquals("running", statuses(true).get("crl1"));
		api.removeServer("crl1");
		assertFalse(statuses(true).containsKey("crl1"));

		DownloadCRLService missing = new DownloadCRLService();
		missing.setName("crl2");
		missing.setConfigFile("missing.xml");
		// When the named config file is absent, addServer fails with -100028.
		ServerProcessException e = assertThrows(ServerProcessException.class, () -> api.addServer(missing));
		assertEquals(-100028, e.getErrorCode());
		api.removeServer("crl2"); // a server whose start failed stays listed as stopped
		// Removing a name that was never added gives -100030.
		assertEquals(-100030, assertThrows(ServerProcessException.class, () -> api.removeServer("nosuch")).getErrorCode());
	}

	@Test
	void keyIsExported() throws Exception {
		HashMap m = new HashMap();
		// The export request carries the decoded KEKUtil.ENCKEY_PUBK bytes and the alias; the
		// reply map holds encKey and the alias's certificate.
		m.put("pubk", KEKUtil.hex2Bytes(KEKUtil.ENCKEY_PUBK));
		m.put("alias", "signkey");
		Map exported = (Map) send("AdminExportSingleKeyProcessor", m).getContent();
		assertNotNull(exported.get("encKey"));
		assertArrayEquals(signCert(), (byte[]) exported.get("cert"));

		m.put("alias", "nosuchkey");
		// An alias missing from the keystore gives -100204.
		assertEquals(-100204, assertThrows(ServerProcessException.class, () -> send("AdminExportSingleKeyProcessor", m)).getErrorCode());
		HashMap imp = new HashMap();
		imp.put("encKey", exported.get("encKey"));
		imp.put("cert", new byte[] { 1, 2, 3 });
		imp.put("usage", "sign");
		// Importing the exported key with three bytes that do not form a certificate gives
		// -100118.
		assertEquals(-100118, assertThrows(ServerProcessException.class, () -> send("AdminImportSingleKeyProcessor", imp)).getErrorCode());
	}

	@Test
	void rootCertIsAddedToTheTrustFieldsAndRemoved() throws Exception {
		byte[] cert = signCert();
		HashMap m = new HashMap();
		m.put("name", "testroot");
		m.put("cert", cert);
		send("AddNewRootCertProcessor", m);
		File home = TestServer.home();
		assertArrayEquals(cert, Files.readAllBytes(new File(home, "store/trust/testroot.cer").toPath()));
		assertTrue(trustFields().contains("name=\"testroot\""));
		// A second add under the same name is refused with -100025, while the modify that follows
		// with the same map succeeds.
		assertEquals(-100025, assertThrows(ServerProcessException.class, () -> send("AddNewRootCertProcessor", m)).getErrorCode());
		send("ModifyRootCertProcessor", m);

		send("RemoveRootCertProcessor", "testroot");
		assertFalse(new File(home, "store/trust/testroot.cer").exists());
		assertFalse(trustFields().contains("name=\"testroot\""));
		// Removing the same root a second time gives -100048.
		assertEquals(-100048, assertThrows(ServerProcessException.class, () -> send("RemoveRootCertProcessor", "testroot")).getErrorCode());
	}

	@Test
	void bankCertIsUploadedListedAndDeleted() throws Exception {
		new File(TestServer.home(), "data/rawcert/deletedCerts").mkdirs(); // where PBCRAWCert.deleteAndSaveAs moves a deleted cert
		// Reloading first makes the list reflect the home's files, which the next assertion
		// expects to hold no banks.
		PBCManagerAPI.reloadRAWCertsConfig();
		assertTrue(PBCManagerAPI.getBankInfoList("PBCRAWCert").isEmpty());
		// A list type the server does not know gives -100037.
		assertEquals(-100037, assertThrows(ServerProcessException.class, () -> PBCManagerAPI.getBankInfoList("nosuch")).getErrorCode());

		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(signCert()));
		// The home's sign certificate is uploaded as the bank's certificate under bank code
		// 102100099996.
		PBCManagerAPI.uploadCert("0", "Test Bank", "102100099996", cert, "PBCRAWCert");
		PBCRAWCertResourceList list = PBCManagerAPI.getBankInfoList("PBCRAWCert");
		assertEquals(1, list.size());
		PBCRAWCert bank = (PBCRAWCert) list.get(0);
		assertEquals("102100099996", bank.getBankCode());
		assertEquals("Test Bank", bank.getBankName());
		assertArrayEquals(cert.getEncoded(), bank.getCertEncoded());

		PBCManagerAPI.deleteBankInfo("102100099996", "PBCRAWCert");
		assertTrue(PBCManagerAPI.getBankInfoList("PBCRAWCert").isEmpty());
		// Once the bank is gone, the one-argument deleteBankInfo fails with -100036.
		assertEquals(-100036, assertThrows(ServerProcessException.class, () -> PBCManagerAPI.deleteBankInfo("102100099996")).getErrorCode());
	}

	@Test
	void bankCertListIsReloadedByName() throws Exception {
		new File(TestServer.home(), "data/rawcert/deletedCerts").mkdirs();
		PBCManagerAPI.reloadRAWCertsConfig();
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(signCert()));
		PBCManagerAPI.uploadCert("0", "Reload Bank", "102100099997", cert, "PBCRAWCert");
		Path detail = TestServer.home().toPath().resolve("data/rawcert/detail.conf");
		// The file's bytes are kept so the bank can be brought back after the empty reload.
		byte[] saved = Files.readAllBytes(detail);
		Files.write(detail, new byte[0]); // the bank is taken out of the list's file
		send("ReloadRAWCertsConfigProcessor", "PBCRAWCert");
		// The reload rereads detail.conf, so emptying that file empties the list.
		assertTrue(PBCManagerAPI.getBankInfoList("PBCRAWCert").isEmpty());
		Files.write(detail, saved);
		send("ReloadRAWCertsConfigProcessor", "PBCRAWCert");
		// Restoring the saved bytes brings back one bank; deleting it afterwards returns the home
		// to its earlier state.
		assertEquals(1, PBCManagerAPI.getBankInfoList("PBCRAWCert").size());
		PBCManagerAPI.deleteBankInfo("102100099997", "PBCRAWCert");
		assertEquals(-100037, assertThrows(ServerProcessException.class, () -> send("ReloadRAWCertsConfigProcessor", "nosuch")).getErrorCode());
	}

	@Test
	void bjcpMasterAndWorkingKeysAreSet() throws Exception {
		// Sixteen ASCII bytes serve as the master key.
		byte[] master = "0123456789abcdef".getBytes("US-ASCII");
		send("AdminBJCPSetMasterKeyProcessor", new String(master, "US-ASCII"));
		// The server runs in this JVM, so BJCPManager's key can be read directly.
		assertArrayEquals(master, BJCPManager.getKey().getMasterKey());
		String xml = new String(Files.readAllBytes(new File(TestServer.home(), "config/bjcpkey.xml").toPath()), "UTF-8");
		assertTrue(xml.contains("<masterkey"), xml);

		byte[] working = "fedcba9876543210".getBytes("US-ASCII");
		// The working key is sent sealed with the master key using SM4 in ECB mode and encoded in
		// Base64; the content is "<base64>;<algorithm>".
		String sealed = Base64.getEncoder().encodeToString(BJCPUtil.symmEncryptECB(working, master, "SM4"));
		send("AdminBJCPSetWorkingKeyProcessor", sealed + ";SM4");
		assertArrayEquals(working, BJCPManager.getKey().getWorkingKey());
		xml = new String(Files.readAllBytes(new File(TestServer.home(), "config/bjcpkey.xml").toPath()), "UTF-8");
		// The key file stores the sealed form that was sent, not the plain working key.
		assertTrue(xml.contains(sealed), xml);
	}

	@Test
	void bjcpMasterKeyAnswersAMessageOfTheWrongKind() throws Exception {
		NSMessage req = new NSMessage();
		req.setProcessor("AdminBJCPSetMasterKeyProcessor");
		// An NSMessage sent to a processor that expects an AdminMessage gives -100003.
		assertEquals(-100003, assertThrows(ServerProcessException.class,
				() -> APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort())).getErrorCode());
	}

	@Test
	void batchUploadLogIsKeptInTheServerLogs() throws Exception {
		// The log is written under id 42 and read back by the same id.
		FileUtil.writeLogToTemp("ok", "42");
		assertTrue(new File(TestServer.home(), "logs/sys_temp.txt").isFile());
		assertEquals("ok", FileUtil.readLogById("42"));
	}

	@Test
	void bjcpWorkingKeySurvivesARestart() throws Exception {
		// A child process with its own home and ports can be killed without touching the shared
		// in-process server.
		int service = TestServer.freePort(), admin = TestServer.freePort();
		Path home = TestServer.copyHome(service, admin);
		Process server = TestServer.startChild(home, service, admin);
		try {
			byte[] master = "0123456789abcdef".getBytes("US-ASCII");
			// Every admin call in this test goes to the child's admin port.
			send("AdminBJCPSetMasterKeyProcessor", new String(master, "US-ASCII"), admin);
			// sealed under the master key's algorithm (the default 3DES), which a restart reads it with
			byte[] working = BJCPUtil.symmEncryptECB("fedcba9876543210".getBytes("US-ASCII"), master, "3DES");
			send("AdminBJCPSetWorkingKeyProcessor", Base64.getEncoder().encodeToString(working) + ";3DES", admin);
			ObjectNetSignAgent agent = new ObjectNetSignAgent();
			// The agent is configured from the settings text TestServer builds for the child's
			// service port.
			agent.initialize(new PropertyResourceBundle(new StringReader(TestServer.agentSettings(service))));
			NSMessage enc = NetSignAgentUtil.createMessage("BJCPKeyEncryptProcessor");
			enc.setPlainText("0612345FFFFFFFFF".getBytes("US-ASCII"));
			enc.setSymmetricalAlg("SM4");
			// The ciphertext is taken before the restart; if the restarted server loaded a
			// different working key, the second result would differ.
			byte[] before = agent.sendMsgAndCheck(enc).getCryptoText();
			server.destroy();
			server.waitFor();
			// The variable is reassigned, so the finally block destroys the restarted child.
			server = TestServer.startChild(home, service, admin);
			assertArrayEquals(before, agent.sendMsgAndCheck(enc).getCryptoText());
		} finally {
			server.destroy();
		}
	}

	@Test
	void rawCertConfigIsReadAndChanged() throws Exception {
		assertEquals(0, rawCerts(null).length); // the shipped config/rawcert.properties lists none
		RAWCert[] available = rawCerts("all"); // the certificates in cert/rawcert/
		// The first certificate in cert/rawcert/ is signcert.cer.
		assertEquals("signcert.cer", available[0].getFileName());
		NSMessage req = new NSMessage();
		req.setProcessor("ModifyRAWCertConfProcessor");
		req.setRAWCerts(available);
		// Sending the full available list rewrites config/rawcert.properties with one cert= line
		// per file.
		APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());
		assertEquals("cert=signcert.cer\n", Files.readString(TestServer.home().toPath().resolve("config/rawcert.properties")));
		// A lookup by the certificate's DN returns the same encoded certificate.
		assertArrayEquals(available[0].getCert().getEncoded(), rawCerts(available[0].getCertDN())[0].getCert().getEncoded());
	}

	private static RAWCert[] rawCerts(String dn) throws Exception {
		NSMessage req = new NSMessage();
		req.setProcessor("GetRAWCertConfProcessor");
		req.setSignCertDN(dn);
		return ((NSMessage) APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort())).getRAWCerts();
	}

	@Test
	void p10RequestIsAnsweredAndTheCaReplyImported() throws Exception {
		P10Item item = new P10Item();
		item.setKeySize(2048);
		item.setSubject("CN=P10 Test,O=Test,C=CN");
		item.setAlias("p10test");
		item.setPassword("22222222");
		// The server generates the key under the alias and password and returns the CSR in Base64.
		// The MIME decoder accepts line breaks inside it.
		String csr = (String) send("GenerateP10RequestProcessor", item).getContent();
		PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(csr));
		// The CSR must be signed by the private key matching the public key it carries.
		assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder().build(req.getSubjectPublicKeyInfo())));
		assertEquals(new X500Name("CN=P10 Test,O=Test,C=CN"), req.getSubject());

		// a test CA answers the request; the reply goes back into the server's JKS under the alias
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair ca = kpg.generateKeyPair();
		// The reply is valid for one day (86400000 ms), has serial 7 and takes its subject and
		// public key from the CSR.
		X509Certificate reply = new JcaX509CertificateConverter().getCertificate(new X509v3CertificateBuilder(
				new X500Name("CN=Test CA,C=CN"), BigInteger.valueOf(7), new Date(), new Date(System.currentTimeMillis() + 86400000L),
				req.getSubject(), req.getSubjectPublicKeyInfo())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
		item.setCert(reply);
		send("ImportJKSCertProcessor", item);
		// The keystore read back from the home holds the reply under p10test, so the import
		// reached disk.
		assertArrayEquals(reply.getEncoded(), TestServer.homeJks().getCertificate("p10test").getEncoded());

		item.setCert((X509Certificate) TestServer.homeJks().getCertificate("signkey")); // not the requested key
		// A certificate for a different key is refused with -100034.
		assertEquals(-100034, assertThrows(ServerProcessException.class, () -> send("ImportJKSCertProcessor", item)).getErrorCode());
	}

	private static String trustFields() throws Exception {
		return new String(Files.readAllBytes(new File(TestServer.home(), "config/trustfield.xml").toPath()), "UTF-8");
	}

	/** The home's sign certificate, as stored in its JKS. */
	private static byte[] signCert() throws Exception {
		return TestServer.homeJks().getCertificate("signkey").getEncoded();
	}

	private static AdminMessage send(String processor, Object content) throws Exception {
		// With no port given, requests go to the management port from AdminConfigRes.
		return send(processor, content, AdminConfigRes.getManagementPort());
	}

	private static AdminMessage send(String processor, Object content, int port) throws Exception {
		// AdminUtil.createMessage builds the request for the processor; the reply is cast back to
		// AdminMessage.
		AdminMessage req = AdminUtil.createMessage(processor);
		req.setContent(content);
		return (AdminMessage) APIToServer.sendAndRecv(req, port);
	}
}
