package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

/** Requests to the test server over its service socket, in the agents' wire format. */
public final class ProcTestSupport {
	static final String PFX_PASSWORD = "11111111";

	private ProcTestSupport() {
	}

	static NSMessage request(String processor) {
		NSMessage req = new NSMessage();
		req.setType("request");
		req.setProcessor(processor);
		return req;
	}

	static <T extends AbstractMessage> T send(NSMessage req) throws Exception {
		TestServer.start();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", TestServer.servicePort()), 5000);
			s.setSoTimeout(30000);
			MultiCommunicator comm = new MultiCommunicator(s);
			comm.send(req);
			@SuppressWarnings("unchecked")
			T res = (T) comm.recv();
			return res;
		}
	}

	/** The PFX of the certificate that the shipped CRL revokes. */
	public static byte[] revokedPfx() throws Exception {
		try (InputStream in = ProcTestSupport.class.getResourceAsStream("/proc/revoked.pfx")) {
			return in.readAllBytes();
		}
	}

	public static KeyStore pkcs12(byte[] pfx) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new java.io.ByteArrayInputStream(pfx), PFX_PASSWORD.toCharArray());
		return ks;
	}
}
