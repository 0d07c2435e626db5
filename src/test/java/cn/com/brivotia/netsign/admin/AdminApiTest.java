package cn.com.brivotia.netsign.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.admin.communication.APIToServer;
import cn.com.brivotia.netsign.admin.exception.ServerProcessException;
import cn.com.brivotia.netsign.admin.resource.AdminConfigRes;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.processors.util.KEKUtil;
import cn.com.brivotia.netsign.frame.config.DownloadCRLService;
import cn.com.brivotia.netsign.frame.config.Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The admin API (013) against the server started in-process: services and system info, CRL download servers, key export.
 */
class AdminApiTest {

	@BeforeAll
	static void pointApiAtServer() throws Exception {
		TestServer.start();
		// AdminConfigRes reads the bundle "adminapi" from the class path: one naming the test server's admin port.
		Path dir = Paths.get(AdminApiTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Properties p = new Properties();
		p.setProperty("ServerIP", "127.0.0.1");
		for (String k : new String[] { "ManagementPort", "SystemInfoPort", "P10RequestPort", "DownloadCrlPort" })
			p.setProperty(k, String.valueOf(TestServer.adminPort()));
		try (FileOutputStream out = new FileOutputStream(dir.resolve("adminapi.properties").toFile())) {
			p.store(out, null);
		}
		AdminConfigRes.initialize();
		assertEquals(TestServer.adminPort(), AdminConfigRes.getManagementPort());
	}

	private static Map statuses(boolean dc) throws Exception {
		return dc ? new SystemInfoAPI().getSystemInfo().getDcServers() : new SystemInfoAPI().getSystemInfo().getServerStatusMap();
	}

	/** stopServer sends without waiting for the reply, so the state is polled. */
	private static Object waitFor(String name, String state) throws Exception {
		Object s = null;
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
		try (ServerSocket free = new ServerSocket(0)) {
			s.setPort(free.getLocalPort());
		}
		s.setTimeout(300);
		s.addSignCertAlias("signkey");
		api.addServer(s);
		assertEquals("running", waitFor("NetSign2", "running"));

		api.stopServer("NetSign2");
		assertEquals("stopped", waitFor("NetSign2", "stopped"));
		api.statupServer("NetSign2");
		assertEquals("running", statuses(false).get("NetSign2"));
		api.removeServer("NetSign2");
		assertFalse(statuses(false).containsKey("NetSign2"));

		ServerProcessException e = assertThrows(ServerProcessException.class, () -> api.statupServer("NoSuchService"));
		assertEquals(-100021, e.getErrorCode());
	}

	@Test
	void downloadCrlServerStartsStopsAndGoes() throws Exception {
		Path dchome = TestServer.home().toPath().resolve("DownloadCRL");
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
		ServerProcessException e = assertThrows(ServerProcessException.class, () -> api.addServer(missing));
		assertEquals(-100028, e.getErrorCode());
		api.removeServer("crl2"); // a server whose start failed stays listed as stopped
		assertEquals(-100030, assertThrows(ServerProcessException.class, () -> api.removeServer("nosuch")).getErrorCode());
	}

	@Test
	void keyIsExported() throws Exception {
		HashMap m = new HashMap();
		m.put("pubk", KEKUtil.hex2Bytes(KEKUtil.ENCKEY_PUBK));
		m.put("alias", "signkey");
		Map exported = (Map) send("AdminExportSingleKeyProcessor", m).getContent();
		assertNotNull(exported.get("encKey"));
		KeyStore jks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(new File(TestServer.home(), "store/server.jks"))) {
			jks.load(in, "11111111".toCharArray());
		}
		assertArrayEquals(jks.getCertificate("signkey").getEncoded(), (byte[]) exported.get("cert"));

		m.put("alias", "nosuchkey");
		assertEquals(-100204, assertThrows(ServerProcessException.class, () -> send("AdminExportSingleKeyProcessor", m)).getErrorCode());
		HashMap imp = new HashMap();
		imp.put("encKey", exported.get("encKey"));
		imp.put("cert", new byte[] { 1, 2, 3 });
		imp.put("usage", "sign");
		assertEquals(-100118, assertThrows(ServerProcessException.class, () -> send("AdminImportSingleKeyProcessor", imp)).getErrorCode());
	}

	private static AdminMessage send(String processor, Object content) throws Exception {
		AdminMessage req = AdminUtil.createMessage(processor);
		req.setContent(content);
		return (AdminMessage) APIToServer.sendAndRecv(req, AdminConfigRes.getManagementPort());
	}
}
