/*
 * Runs two sync peers: B is this JVM's test server, and A is a child process started from a copied
 * home with its own ports. Each side's nssyn.xml names the other, with its own authcode matching
 * the one the other lists for it. Admin requests reach B over its admin port as AdminMessage
 * objects. The tests then upload and delete a bank certificate through A's service port and check
 * that B's PBCRAWCert list follows, and that B refuses a request signed with a name that is not
 * among its peers.
 */
package cn.com.brivotia.netsign.synfwimpl;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.agent.NetSignAgent;
import cn.com.brivotia.netsign.agent.NetSignService;
import cn.com.brivotia.netsign.agent.PBCAgent;
import cn.com.brivotia.netsign.base.AdminMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.communication.ObjectCommunicator;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.cert.*;
import java.util.PropertyResourceBundle;
import org.junit.jupiter.api.*;

/** Sync peers: B is this JVM's test server, A a second server in its own JVM (server state is static) pushing to B. */
class SyncTest {
	private static Process a;
	private static int aService;
	/**
	 * B's nssyn.xml as it was before the tests, written back in stopPeers.
	 */
	private static String bSettings;

	static String nssyn(String me, String code, String peer, int port, String peerCode) {
		return "<n><localname>" + me + "</localname><authcode>" + code + "</authcode><host name=\"" + peer
				+ "\" ip=\"127.0.0.1\" port=\"" + port + "\" authcode=\"" + peerCode + "\"/></n>";
	}

	/**
	 * Each call opens its own socket to B's admin port, sends one request naming the processor,
	 * and returns the single reply before the socket closes.
	 */
	static AdminMessage admin(String processor, Object content) throws Exception {
		try (Socket s = new Socket("127.0.0.1", TestServer.adminPort())) {
			var comm = new ObjectCommunicator(s);
			var req = new AdminMessage();
			req.setProcessor(processor);
			req.setContent(content);
			comm.send(req);
			return (AdminMessage) comm.recv();
		}
	}

	@BeforeAll
	static void startPeers() throws Exception {
		TestServer.start();
		// the JVM's agent settings name B, as in NetSignAgentTest (PBCAgent.initialize would take that turn)
		NetSignAgent.initialize(new PropertyResourceBundle(new StringReader(TestServer.agentSettings(TestServer.servicePort()))));
		int aAdmin = TestServer.freePort();
		Path home = TestServer.copyHome(aService = TestServer.freePort(), aAdmin);
		// A's configuration gets inSynFW=true appended, and a peer entry pointing at B's admin
		// port.
		Files.writeString(home.resolve("config/extension.properties"), "\ninSynFW=true\n", StandardOpenOption.APPEND);
		Files.writeString(home.resolve("config/nssyn.xml"), nssyn("a", "code-a", "b", TestServer.adminPort(), "code-b"));

		bSettings = Files.readString(TestServer.home().toPath().resolve("config/nssyn.xml"));
		// B must list A before A starts, because A greets B during startup; a result of 1 is taken
		// as the change being accepted.
		assertEquals(1, admin("SYNModifyConfigProcessor", nssyn("b", "code-b", "a", aAdmin, "code-a")).getResult());

		a = TestServer.startChild(home, aService); // A greets B (SYNShakeHands) before it opens its ports
		// The message carries A's home path so a failure points at the child's files.
		assertTrue(PBCRAWCertSynManagerFactory.getSynManager().isOnline(), home.toString());
	}

	@AfterAll
	static void stopPeers() throws Exception {
		if (a != null)
			a.destroy();
		// B's own sync settings are restored even when A failed to start.
		admin("SYNModifyConfigProcessor", bSettings);
	}

	@Test
	void bankCertUploadedAndDeletedOnAReachesB() throws Exception {
		// The agent talks only to A, so anything found on B afterwards got there through sync.
		assertEquals(1, PBCAgent.initialize(new NetSignService[] { NetSignService.getInstance("127.0.0.1", aService, "11111111") }));
		X509Certificate cert = TestServer.trustCert("root.cer");
		assertEquals(1, PBCAgent.uploadCert("Sync Bank", "102100099997", cert)[0]);
		assertArrayEquals(cert.getEncoded(), PBCAgent.downloadCert("102100099997").getEncoded());
		var onB = ProcessUtil.getPBCRAWCertList("PBCRAWCert");
		PBCRAWCert synced = (PBCRAWCert) onB.get("102100099997");
		assertEquals("Sync Bank", synced.getBankName());
		assertArrayEquals(cert.getEncoded(), synced.getCertEncoded());
		// After B rereads its certificates from disk, the entry must still decode, which shows the
		// synced certificate was persisted.
		admin("ReloadRAWCertsConfigProcessor", null); // B rereads its data/rawcert, as at a restart
		assertArrayEquals(cert.getEncoded(), ((PBCRAWCert) onB.get("102100099997")).getCert().getEncoded());

		assertEquals(1, PBCAgent.deleteCert("102100099997")[0]);
		assertNull(PBCAgent.downloadCert("102100099997"));
		// The delete made on A must also be gone from B's list.
		assertNull(onB.get("102100099997"));
	}

	@Test
	void unknownPeerIsRefused() throws Exception {
		// signed with B's own name, which is not among B's peers
		var rs = new PBCRAWCertSynEmissary(new HostOfRAWCert("b", "127.0.0.1", TestServer.adminPort(), "code-b"))
				.send("SYNUploadCertProcessor", new CertSYNParameters(null, "102100099997", null));
		assertEquals(ErrorInfoRes.SYNPARAMETERS_CANNOT_VERIFIED, rs.getResult());
	}
}
