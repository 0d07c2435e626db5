/*
 * Checks that JKSFile operations which fail leave the store file on disk unchanged. Before each
 * test, the home's server.jks is copied into a temporary folder and opened, and its "signkey"
 * private key is read. After each failing call the file is opened again from disk to confirm the
 * key entry is still there.
 */
package cn.com.brivotia.netsign.frame.util;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A write to the key store that fails leaves the store file as it was (a copy of the home's store/server.jks). */
class JKSFileTest {
	/**
	 * Used both as the store password and as the password of the "signkey" entry.
	 */
	private static final char[] PWD = "11111111".toCharArray();

	@TempDir
	Path dir;
	private String file;
	private JKSFile jks;
	private Key signKey;

	@BeforeEach
	void copyStore() throws Exception {
		file = dir.resolve("server.jks").toString();
		// The relative path resolves against the working directory; copying keeps the shared store
		// untouched by the writes under test.
		Files.copy(Paths.get("009_netsign/home/store/server.jks"), Paths.get(file));
		jks = new JKSFile(file, "11111111");
		signKey = jks.getKeyStore().getKey("signkey", PWD);
	}

	private void assertStoreKept() throws Exception {
		// A fresh JKSFile reads the file from disk, so in-memory changes to jks cannot make this
		// pass.
		assertTrue(new JKSFile(file, "11111111").getKeyStore().isKeyEntry("signkey"));
	}

	@Test
	void certForAKeyThatCannotBeReadKeepsTheStore() throws Exception {
		KeyStore ks = jks.getKeyStore();
		X509Certificate cert = (X509Certificate) ks.getCertificate("signkey");
		// The entry goes under the alias genAlias derives for this certificate, so importCert
		// meets an existing key it cannot read and returns null.
		ks.setKeyEntry(jks.genAlias(cert), signKey, PWD, ks.getCertificateChain("signkey")); // not under the derived password
		assertNull(jks.importCert(cert));
		assertStoreKept();
	}

	@Test
	void privateKeyWithoutCertificateKeepsTheStore() throws Exception {
		// A null certificate chain makes importPrivateKey return null instead of writing.
		assertNull(jks.importPrivateKey("newkey", signKey, null));
		assertStoreKept();
	}

	@Test
	void p10KeyWithoutChainKeepsTheStore() throws Exception {
		// A null chain must be rejected with IllegalArgumentException before anything is saved.
		assertThrows(IllegalArgumentException.class, () -> jks.prepareP10(signKey, "p10key", (Certificate[]) null));
		assertStoreKept();
	}
}
