/*
 * Parses a PKCS#12 blob into a private key, a certificate and its chain, kept in three plain
 * fields. parsePFX loads the keystore, picks the alias that supplies the certificate, then reads
 * the key and re-wraps an SM2 key as SM2PrivateKey.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class PKCS12File {

	private PrivateKey prik;
	private Certificate cert;
	private Certificate[] certChain;

	public static PKCS12File parsePFX(byte[] pfx, byte[] password) throws Exception {
		PKCS12File pfxFile = new PKCS12File();

		ByteArrayInputStream bais = new ByteArrayInputStream(pfx);
		KeyStore keyStore = KeyStore.getInstance("PKCS12", "INFOSEC");
		// The password bytes are decoded with the platform default charset before they become the
		// char array, and the same conversion is done again for the key.
		keyStore.load(bais, new String(password).toCharArray());
		Enumeration aliases = null;
		String keyAlias = null;
		String certAlias = null;
		aliases = keyStore.aliases();
		// When several aliases of one kind exist, the last one listed wins.
		while (aliases.hasMoreElements()) {
			String alias = (String) aliases.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				keyAlias = alias;
			}
			if (keyStore.isCertificateEntry(alias)) {
				certAlias = alias;
			}
		}
		// A key entry takes priority: aliases "k" (key) and "c" (certificate) give the cert and
		// chain from "k". The certificate alias is used only when no key entry exists.
		if (certAlias == null || keyAlias != null) {
			// certchain of key entry
			pfxFile.setCert(keyStore.getCertificate(keyAlias));
			pfxFile.setCertChain(keyStore.getCertificateChain(keyAlias));
		} else {
			// cert and certchain
			pfxFile.setCert(keyStore.getCertificate(certAlias));
			pfxFile.setCertChain(keyStore.getCertificateChain(certAlias));
		}

		// prik
		PrivateKey prik = (PrivateKey) keyStore.getKey(keyAlias, new String(password).toCharArray());
		if (prik instanceof JCESM2PrivateKey) {
			pfxFile.setPrik(new SM2PrivateKey(((JCESM2PrivateKey) prik).getEncoded()));
		} else {
			pfxFile.setPrik(prik);
		}
		return pfxFile;
	}

	public PrivateKey getPrik() {
		return prik;
	}

	public Certificate getCert() {
		return cert;
	}

	public Certificate[] getCertChain() {
		return certChain;
	}

	public void setPrik(PrivateKey prik) {
		this.prik = prik;
	}

	public void setCert(Certificate cert) {
		this.cert = cert;
	}

	public void setCertChain(Certificate[] certChain) {
		this.certChain = certChain;
	}

}
