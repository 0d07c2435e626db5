/*
 * Shared helpers for the processor tests. request builds a message naming a processor. send
 * delivers it to the test server over a fresh socket with MultiCommunicator and reads one reply.
 * Other helpers load the revoked-certificate PFX from test resources, open a PKCS#12 store with
 * the shared password, and make a new self-signed key entry. send starts the server itself, so
 * callers need no setup of their own.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.TestServer;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.communication.multiple.MultiCommunicator;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Requests to the test server over its service socket, in the agents' wire format. */
public final class ProcTestSupport {
	/**
	 * This password opens the shipped PFX and also protects the PFX files the tests build.
	 */
	static final String PFX_PASSWORD = "11111111";

	private ProcTestSupport() {
	}

	/**
	 * Only type and processor name are set here; callers add the payload fields each processor
	 * reads.
	 */
	static NSMessage request(String processor) {
		NSMessage req = new NSMessage();
		req.setType("request");
		req.setProcessor(processor);
		return req;
	}

	/**
	 * Each call opens its own socket, sends one message, reads one reply and closes the socket
	 * through try-with-resources. The reply is cast to whatever message type the caller assigns it
	 * to, so a wrong type shows up as a ClassCastException in the caller.
	 */
	static <T extends AbstractMessage> T send(NSMessage req) throws Exception {
		TestServer.start();
		try (Socket s = new Socket()) {
			// The connect waits up to 5 seconds; after that, each read waits up to 30 seconds
			// before a SocketTimeoutException.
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
		// The resource path is absolute on the test class path.
		try (InputStream in = ProcTestSupport.class.getResourceAsStream("/proc/revoked.pfx")) {
			return in.readAllBytes();
		}
	}

	public static KeyStore pkcs12(byte[] pfx) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new java.io.ByteArrayInputStream(pfx), PFX_PASSWORD.toCharArray());
		return ks;
	}

	/**
	 * A new key (SM2 on sm2p256v1, else RSA 2048) with its self-signed certificate of this DN (serial 10, valid from a
	 * minute ago for a day), made with Bouncy Castle.
	 */
	public static KeyStore.PrivateKeyEntry selfSigned(boolean sm2, String dn) throws Exception {
		// A fresh provider instance is handed to each factory, so nothing needs to be registered
		// with Security.
		Provider bc = new BouncyCastleProvider();
		KeyPairGenerator g = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", bc);
		if (sm2)
			g.initialize(new ECGenParameterSpec("sm2p256v1"));
		else
			g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		X500Name name = new X500Name(dn);
		// Issuer and subject are the same name, and the certificate is signed with its own private
		// key, using SM3withSM2 or SHA256withRSA to match the key type.
		X509Certificate cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.TEN, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), name,
				kp.getPublic()).build(new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(bc).build(kp.getPrivate())));
		// The chain holds only the self-signed certificate.
		return new KeyStore.PrivateKeyEntry(kp.getPrivate(), new Certificate[] { cert });
	}
}
