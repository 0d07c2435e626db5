/*
 * Wraps a JKS keystore loaded from a file on disk. It imports PKCS#12 bundles, certificates and
 * private keys into the store and rewrites the whole file after each change. Entries are named by
 * genAlias (the subject DN plus the subject key id), and each key password comes from genPassword,
 * so any method can rebuild it from the alias alone. RSA material goes into the keystore; SM2
 * material is only handed back to the caller. prepareP10 parks a key under a caller label, and
 * importP10 later moves it under the alias built from its certificate.
 */
package cn.com.brivotia.netsign.frame.util;

import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.sm2.SM2;
import cn.com.brivotia.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Enumeration;

public class JKSFile {
	/**
	 * Path the store was loaded from; every store() call in this class writes back to this same
	 * path.
	 */
	private String file;
	private String storePwd;
	/**
	 * In-memory store; a change made here reaches disk only when the method that makes it also
	 * calls store.
	 */
	private KeyStore keyStore;
	private JKSFile jks;
	/**
	 * JCE provider name used only by importPFX to parse PKCS#12; the two-argument constructor
	 * keeps this default.
	 */
	private String provider = "INFOSEC";

	/**
	 * Leaves keyStore null, so only methods that never touch the store, such as genPassword from
	 * main, can be used on such an instance.
	 */
	private JKSFile() {
	}

	/**
	 * Same loading as the two-argument constructor, but it also sets the provider used later by
	 * importPFX.
	 */
	public JKSFile(String file, String storePwd, String provider) throws Exception {
		this.provider = provider;

		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			keyStore = KeyStore.getInstance("JKS");
			// A null store password still loads the entries; KeyStore.load then skips the
			// integrity check.
			if (storePwd != null)
				keyStore.load(in, storePwd.toCharArray());
			else
				keyStore.load(in, null);
			this.file = file;
			this.storePwd = storePwd;
		} catch (Exception e) {
			throw e;
		} finally {
			// Errors from close are swallowed so they cannot replace an exception thrown by load.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public JKSFile(String file, String storePwd) throws Exception {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			keyStore = KeyStore.getInstance("JKS");
			if (storePwd != null)
				keyStore.load(in, storePwd.toCharArray());
			else
				keyStore.load(in, null);
			this.file = file;
			this.storePwd = storePwd;
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public String[] listAliases() throws KeyStoreException {
		Enumeration aliases = keyStore.aliases();
		if (aliases != null) {
			ArrayList list = new ArrayList();
			while (aliases.hasMoreElements())
				list.add(aliases.nextElement());
			return (String[]) list.toArray(new String[0]);
		}
		return null;
	}

	/**
	 * Deletes the entry and rewrites the file; any exception is logged and reported as false.
	 */
	public boolean remove(String alias) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			keyStore.deleteEntry(alias);
			if (storePwd != null)
				keyStore.store(out, storePwd.toCharArray());
			else
				keyStore.store(out, null);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	/**
	 * Returns null on any failure. Otherwise it returns {alias, key password, SM2 encrypted
	 * private key or null, Base64 certificate, "SM2" or "RSA"}.
	 */
	public String[] importPFX(String pfxFile, String pwd) {
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			KeyStore pfx = KeyStore.getInstance("PKCS12", provider);
			in = new FileInputStream(pfxFile);
			pfx.load(in, pwd.toCharArray());
			Enumeration aliases = pfx.aliases();
			String keyAlias = null;
			String certAlias = null;
			// When the bundle holds several entries, the last key alias and the last certificate
			// alias in enumeration order are the ones used.
			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				if (pfx.isCertificateEntry(alias))
					certAlias = alias;
				if (pfx.isKeyEntry(alias))
					keyAlias = alias;
			}
			if (keyAlias == null) {
				ConsoleLogger.logStringForce(new StringBuffer("No key entry in the pfx file: ").append(pfxFile)
						.toString());
				return null;
			}
			// The key is recovered with an empty password, whatever pwd was given for the bundle.
			Key k = pfx.getKey(keyAlias, "".toCharArray());
			X509Certificate cert = (X509Certificate) pfx.getCertificate(keyAlias);
			// Falls back to a standalone certificate entry when the key entry carries no
			// certificate.
			if (cert == null) {
				if (certAlias != null)
					cert = (X509Certificate) pfx.getCertificate(certAlias);
				if (cert == null) {
					ConsoleLogger.logStringForce(new StringBuffer("No certificate found in the pfx file: ")
							.append(pfxFile).toString());
					return null;
				}
			}
			if (!testCertbySunJce(cert))
				return null;
			Certificate[] certChain = pfx.getCertificateChain(keyAlias);
			if (certChain == null)
				certChain = pfx.getCertificateChain(certAlias);
			if (certChain == null) {
				ConsoleLogger.logStringForce(new StringBuffer("No certificate chain found in the pfx file: ")
						.append(pfxFile).toString());
				return null;
			}
			PublicKey pubk = cert.getPublicKey();
			String[] result = new String[5];
			result[0] = genAlias(cert);
			// A key-pair mismatch throws SecurityException, which the outer catch turns into a
			// null result; other public key types skip this check.
			if (pubk instanceof RSAPublicKey) {
				compareKey((RSAPrivateKey) k, (RSAPublicKey) pubk, result[0]);
			} else if (pubk instanceof JCESM2PublicKey) {
				compareKey((JCESM2PrivateKey) k, (JCESM2PublicKey) pubk, result[0]);
			}
			if (result[0] == null || "".equals(result[0]))
				return null;
			result[1] = genPassword(result[0]);
			// The SM2 path neither touches the keystore nor writes the file: the private scalar is
			// encrypted with the alias as password, and result[1] is overwritten with the alias.
			if (pubk instanceof JCESM2PublicKey) {
				JCESM2PrivateKey prik = (JCESM2PrivateKey) k;
				result[1] = result[0];
				result[2] = PrivateKeyUtil.encryptPrivateKey(prik.getD(), result[0]);
			} else {
				// A new alias is simply added. For an existing alias the pair is rechecked before
				// replacing it; a failure there is only logged, and the old entry is written back
				// unchanged.
				if (!keyStore.containsAlias(result[0])) {
					keyStore.setKeyEntry(result[0], k, result[1].toCharArray(), certChain);
				} else {
					RSAPrivateKey priK = (RSAPrivateKey) k;
					RSAPublicKey pubK = (RSAPublicKey) cert.getPublicKey();
					try {
						compareKey(priK, pubK, result[0]);
						keyStore.deleteEntry(result[0]);
						keyStore.setKeyEntry(result[0], k, result[1].toCharArray(), certChain);
					} catch (Exception e) {
						ConsoleLogger.logException(e);
					}
				}
				out = new FileOutputStream(file);
				if (storePwd != null)
					keyStore.store(out, storePwd.toCharArray());
				else
					keyStore.store(out, null);
			}
			result[3] = new String(Base64.encode(cert.getEncoded()));
			result[4] = pubk instanceof JCESM2PublicKey ? "SM2" : "RSA";
			return result;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With a key, returns the certificate whose RSA modulus equals the key's modulus, or null.
	 * Without a key, returns the chain member that issued none of the others: for [leaf, CA] the
	 * CA's subject matches the leaf's issuer, so the leaf is returned.
	 */
	private static X509Certificate getCert(Key k, Certificate[] certs) {
		if (certs == null)
			return null;
		if (k != null) {
			RSAKey priK = (RSAKey) k;
			BigInteger priM = priK.getModulus();
			for (int i = 0, length = certs.length; i < length; i++) {
				X509Certificate cert = (X509Certificate) certs[i];
				RSAKey pubK = (RSAKey) cert.getPublicKey();
				if (priM.equals(pubK.getModulus()))
					return cert;
			}
			return null;
		}
		// A lone certificate is returned directly, because a self-signed one names itself as
		// issuer and would be rejected by the loop below.
		if (certs.length == 1)
			return (X509Certificate) certs[0];
		// Without a key, pick the certificate that is not the issuer of any certificate in the chain
		for (int i = 0, length = certs.length; i < length; i++) {
			X509Certificate certi = (X509Certificate) certs[i];
			boolean find = true;
			for (int j = 0, lengthj = certs.length; j < lengthj; j++) {
				X509Certificate certj = (X509Certificate) certs[j];
				if (certi.getSubjectDN().equals(certj.getIssuerDN())) {
					find = false;
					break;
				}
			}
			if (find)
				return certi;
		}
		return null;
	}

	/**
	 * Recovers the key that prepareP10 stored under keyLable, using the password derived from that
	 * label. It then moves the key to the alias derived from its matching certificate and returns
	 * {alias, password}. Failures are logged and give null.
	 */
	String[] importP10(String keyLable, Certificate[] certs) throws Exception{
		FileOutputStream out = null;
		try {
			String pwd = genPassword(keyLable);
			Key k = keyStore.getKey(keyLable, pwd.toCharArray());
			if(k == null){
				return null;
			}
			String[] results = new String[2];
			X509Certificate cert = getCert(k,certs);
			if(cert == null){
				ConsoleLogger.logStringForce("Can not find certificate by the private key.");
				return null;
			}
			if(!testCertbySunJce(cert))
				return null;
			results[0] = genAlias(cert);
			results[1]=genPassword(results[0]);
			// The label entry is removed, so afterwards the key is reachable only under the
			// certificate-derived alias.
			keyStore.deleteEntry(keyLable);
			keyStore.setKeyEntry(results[0],k,results[1].toCharArray(), certs);
			out = new FileOutputStream(file);
			if(storePwd != null)
				keyStore.store(out, storePwd.toCharArray());
			else
				keyStore.store(out, null);
			return results;
		}catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		} finally{
			try{if(out != null)out.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Stores the key under the label with a label-derived password and returns that password. The
	 * store is serialized into memory first, so the file is opened, and truncated, only after
	 * serialization has succeeded.
	 */
	String prepareP10(Key key, String keyLable, Certificate[] certs) throws Exception{
		FileOutputStream out = null;
		try {
			String pwd = genPassword(keyLable);
			keyStore.setKeyEntry(keyLable, key, pwd.toCharArray(), certs);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if(storePwd != null)
				keyStore.store(buf, storePwd.toCharArray());
			else
				keyStore.store(buf, null);
			out = new FileOutputStream(file);
			out.write(buf.toByteArray());
			return pwd;
		} catch (Exception e) {
			throw e;
		} finally {
			try{if(out != null)out.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Always throws; nothing is imported.
	 */
	public String[][] importJKS(JKSFile jks,String[][] aliasAndPwd)throws NoSuchMethodException{
		throw new NoSuchMethodException();
	}

	/**
	 * Loads the certificate file through CertificateUtil and delegates to
	 * importCert(X509Certificate); a null parse result or any exception gives null.
	 */
	public String[] importCert(String certFile) {
		try {
			X509Certificate cert = CertificateUtil.generateCertificate(certFile);
			if (cert == null)
				return null;
			return importCert(cert);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}


	/**
	 * Picks the end-entity certificate of the chain by issuer relations, since no key is available
	 * to match against.
	 */
	public String[] importCert(Certificate[] certs) {
		X509Certificate cert = getCert(null, certs);
		return importCert(cert);
	}

	/**
	 * An RSA pair is taken to match when both moduli are equal.
	 */
	private void compareKey(RSAPrivateKey prik, RSAPublicKey pubk, String alias) throws SecurityException {
		if (!prik.getModulus().equals(pubk.getModulus()))
			throw new SecurityException(new StringBuffer(
					"The publickey of certificate is not for the privatekey,the alias of the certificate is :")
					.append(alias).toString());
	}
	/**
	 * The SM2 pair check passes the private scalar and the public point's coordinates to
	 * SM2.checkKeyPair.
	 */
	private void compareKey(JCESM2PrivateKey prik, JCESM2PublicKey pubk, String alias) throws SecurityException {
		if (!SM2.checkKeyPair(prik.getD(), pubk.getX(), pubk.getY()))
			throw new SecurityException(new StringBuffer(
					"The publickey of certificate is not for the privatekey,the alias of the certificate is :")
					.append(alias).toString());
	}

	/**
	 * SM2 certificates pass without a check. Others are re-encoded and re-parsed by the default
	 * X.509 CertificateFactory, and any failure is logged and gives false.
	 */
	private boolean testCertbySunJce(Certificate cert) {
		if (cert.getPublicKey() instanceof JCESM2PublicKey) {
			return true;
		}
		try {
			byte[] bs = cert.getEncoded();
			ByteArrayInputStream in= new ByteArrayInputStream(bs);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate c = cf.generateCertificate(in);
			if(c != null)return true;
			ConsoleLogger.logStringForce("Parse certificate by sun jce failed");
			return false;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return false;
		} 
	}

	/**
	 * An RSA certificate is stored and returns {alias, "cert" or "key", null, "RSA"}. An SM2
	 * certificate changes nothing and returns {alias, "cert", Base64 certificate, "SM2"}. Any
	 * other key type gives null.
	 */
	public String[] importCert(X509Certificate cert) {
		if (cert == null)
			return null;
		if (!testCertbySunJce(cert))
			return null;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			String alias = genAlias(cert);
			if (alias == null || "".equals(alias))
				return null;
			if (cert.getPublicKey() instanceof RSAPublicKey) {
				String entryType = "cert";
				// An existing certificate entry is overwritten. An existing key entry keeps its
				// key, recovered with the derived password, and gets this certificate as its
				// one-element chain if the moduli match. On a mismatch the entry stays as it was,
				// but entryType is still "key" and the file is rewritten.
				if (keyStore.containsAlias(alias)) {
					if (keyStore.isCertificateEntry(alias))
						keyStore.setCertificateEntry(alias, cert);
					else {
						entryType = "key";
						String keypasswd = genPassword(alias);
						Key k = keyStore.getKey(alias, keypasswd.toCharArray());
						RSAPrivateKey priK = (RSAPrivateKey) k;
						RSAPublicKey pubK = (RSAPublicKey) cert.getPublicKey();
						try {
							compareKey(priK, pubK, alias);
							keyStore.deleteEntry(alias);
							keyStore.setKeyEntry(alias, k, keypasswd.toCharArray(), new Certificate[] { cert });
						} catch (Exception e) {
							ConsoleLogger.logException(e);
						}
					}
				} else
					keyStore.setCertificateEntry(alias, cert);
				out = new FileOutputStream(file);
				if (storePwd != null)
					keyStore.store(out, storePwd.toCharArray());
				else
					keyStore.store(out, null);
				String[] ss = new String[4];
				ss[0] = alias;
				ss[1] = entryType;
				ss[3] = "RSA";
				return ss;
			}
			if (cert.getPublicKey() instanceof JCESM2PublicKey) {
				String[] results = new String[4];
				results[0] = alias;
				results[1] = "cert";
				results[2] = new String(Base64.encode(cert.getEncoded()));
				results[3] = "SM2";
				return results;
			}
			return null;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Stores the key under keylable with a one-element chain holding cert, and returns the derived
	 * password. As in prepareP10 the store is buffered before the file is opened, but here
	 * exceptions are logged and give null.
	 */
	public String importPrivateKey(String keylable, Key key, java.security.cert.Certificate cert) {
		if (keylable == null || key == null)
			return null;
		FileOutputStream out = null;
		try {
			String pwd = genPassword(keylable);
			java.security.cert.Certificate[] chain = new java.security.cert.Certificate[1];
			chain[0] = cert;
			keyStore.setKeyEntry(keylable, key, pwd.toCharArray(), chain);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (storePwd != null)
				keyStore.store(buf, storePwd.toCharArray());
			else
				keyStore.store(buf, null);
			out = new FileOutputStream(file);
			out.write(buf.toByteArray());
			return pwd;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Example: subject "CN=a<b" with key id K gives "CN=a&lt;b:K". The angle brackets are escaped
	 * as entities before the colon and subject key id are appended, and any exception gives null.
	 */
	public String genAlias(X509Certificate cert) {
		String alias = "";
		try {
			alias = cert.getSubjectDN().getName();
			alias = alias.replaceAll("<", "&lt;");
			alias = alias.replaceAll(">", "&gt;");
			alias = new StringBuffer(String.valueOf(alias)).append(":")
					.append(CertificateUtil.getSubjectKid(cert)).toString();
		} catch (Exception e) {
			return null;
		}
		return alias;
	}

	/**
	 * Deterministic: the SHA-1 of the alias bytes, in the configured encoding, is Base64-encoded,
	 * so a 20-byte digest gives a 28-character password. The same alias always gives the same
	 * password, which is how stored keys are recovered without keeping their passwords.
	 */
	private String genPassword(String alias) {
		MessageDigest dig;
		byte digest[] = null;
		try {
			dig = MessageDigest.getInstance("SHA1");
			digest = dig.digest(alias.getBytes(cn.com.brivotia.netsign.frame.config.ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			ConsoleLogger.logException(e);
		}
		return new String(Base64.encode(digest));
	}

	/**
	 * A null pwd falls back to the derived password. The cast means only RSA keys can be returned;
	 * SM2 keys are never stored by this class.
	 */
	public RSAPrivateKey getPrivateKey(String alias, String pwd) {
		if (alias == null)
			return null;
		try {
			if (keyStore.containsAlias(alias) && keyStore.isKeyEntry(alias)) {
				if (pwd == null)
					pwd = genPassword(alias);
				return (RSAPrivateKey) keyStore.getKey(alias, pwd.toCharArray());
			}
			return null;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}

	/**
	 * Returns null for an unknown alias instead of relying on KeyStore.getCertificate.
	 */
	public X509Certificate getCertificate(String alias) {
		if (alias == null)
			return null;
		try {
			if (!keyStore.containsAlias(alias))
				return null;
			return (X509Certificate) keyStore.getCertificate(alias);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}

	/**
	 * Same alias check as getCertificate; for a certificate-only entry, KeyStore returns a null
	 * chain.
	 */
	public Certificate[] getCertChain(String alias) {
		if (alias == null)
			return null;
		try {
			if (!keyStore.containsAlias(alias))
				return null;
			return keyStore.getCertificateChain(alias);
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			return null;
		}
	}

	public String getFile() {
		return file;
	}

	/**
	 * Changes where later store() calls write; the loaded entries are not reloaded from the new
	 * path.
	 */
	public void setFile(String file) {
		this.file = file;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	/**
	 * Replaces the in-memory store; storePwd is still used when the new store is written.
	 */
	public void setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
	}

	public String getStorePwd() {
		return storePwd;
	}

	public void setStorePwd(String storePwd) {
		this.storePwd = storePwd;
	}
	
	/**
	 * Prints the derived password for a fixed alias; the no-argument instance is enough because
	 * genPassword never reads keyStore.
	 */
	public static void main(String[] args){
		JKSFile f = new JKSFile();
		System.out.println(f.genPassword("northwind_registry"));
	}
}
