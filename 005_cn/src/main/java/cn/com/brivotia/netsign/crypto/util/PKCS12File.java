/*
 * Reads and writes PKCS#12 key stores and pulls certificates out of PKCS#7 signed-data. parsePFX
 * loads a blob through the KeyStore API and picks the key entry and the certificate entry by
 * alias. It then fills a new instance through its setters with the private key, the certificate
 * and the chain. generatePFX goes the other way and stores one key with its chain. getCertChain
 * stands apart: it decodes DER directly and uses no key store.
 */
package cn.com.brivotia.netsign.crypto.util;

import cn.com.brivotia.jcajce.asn1.ASN1Set;
import cn.com.brivotia.jcajce.asn1.DERConstructedSequence;
import cn.com.brivotia.jcajce.asn1.DERInputStream;
import cn.com.brivotia.jcajce.asn1.DERObject;
import cn.com.brivotia.jcajce.asn1.pkcs.ContentInfo;
import cn.com.brivotia.jcajce.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.brivotia.jcajce.asn1.pkcs.SignedData;
import cn.com.brivotia.jcajce.asn1.x509.X509CertificateStructure;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.jcajce.jce.provider.X509CertificateObject;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

public class PKCS12File {
	/**
	 * Key, certificate and chain change only through the setters; parsePFX fills all three, and a
	 * fresh instance holds nulls.
	 */
	private PrivateKey prik;
	private Certificate cert;
	private Certificate[] certChain;
	
	public static PKCS12File parsePFX(byte[] pfx, byte[] password) throws Exception{
		ByteArrayInputStream bais = null;
		try{
			PKCS12File pfxFile = new PKCS12File();
			bais = new ByteArrayInputStream(pfx);
			KeyStore keyStore = KeyStore.getInstance("PKCS12", "INFOSEC");
			// The password bytes become chars through new String, which uses the platform default
			// charset.
			keyStore.load(bais, new String(password).toCharArray());
			Enumeration aliases = null;
			String keyAlias = null;
			String certAlias = null;
			aliases = keyStore.aliases();
			// When several aliases match, the last key alias and the last certificate alias seen
			// are the ones kept.
			while (aliases.hasMoreElements()) {
				String alias = (String) aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					keyAlias = alias;
				}
				if(keyStore.isCertificateEntry(alias)){
					certAlias = alias;
				}
			}
			X509Certificate cert = (X509Certificate) keyStore.getCertificate(keyAlias);
			// A certificate stored under the key alias wins; otherwise the last
			// trusted-certificate entry is used, if there is one.
			if(cert == null){
				if(certAlias != null){
					cert = (X509Certificate) keyStore.getCertificate(certAlias);
				}
				pfxFile.setCert(cert);
			}else{
				pfxFile.setCert(cert);
			}
			PublicKey pubk = cert.getPublicKey();
			Certificate[] certChain = keyStore.getCertificateChain(keyAlias);
			// The chain follows the same fallback, from the key alias to the certificate alias.
			if(certChain == null){
				pfxFile.setCertChain(keyStore.getCertificateChain(certAlias));
			}else{
				pfxFile.setCertChain(certChain);
			}
			// The key is read with the store password. A file whose key entry uses a different
			// password fails here.
			PrivateKey prik = (PrivateKey)keyStore.getKey(keyAlias, new String(password).toCharArray());
			// For an SM2 public key, the private key is rebuilt from its encoded bytes as an
			// SM2PrivateKey; any other key is kept as the store returned it.
			if(pubk instanceof JCESM2PublicKey){
				pfxFile.setPrik(new SM2PrivateKey(prik.getEncoded()));
			}else{
				pfxFile.setPrik(prik);
			}
			return pfxFile;
		}finally{
			if(bais != null){
				bais.close();
			}
		}
	}
	
	/**
	 * Builds a PKCS#12 blob holding a single key entry. The same password protects both the entry
	 * and the store, so parsePFX can read the key with the store password.
	 */
	public static byte[] generatePFX(PrivateKey privateKey, byte[] password, String alias,Certificate[] certChain) throws NoSuchProviderException, KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException{
		char[] pwd = new String(password).toCharArray();
    	OutputStream out = null;
    	try{
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "INFOSEC");
    		// Loading with null creates an empty store; the KeyStore API rejects setKeyEntry on a
    		// store that was never loaded.
    		keyStore.load(null);
            keyStore.setKeyEntry(alias, privateKey, pwd, certChain);
    		out = new ByteArrayOutputStream();
    		keyStore.store(out, pwd);
    		out.flush();
    		return ((ByteArrayOutputStream)out).toByteArray();
    	}finally{
    		if(out != null){
    			out.close();
    		}
    	}
	}

	 /**
	  * Decodes a DER PKCS#7 ContentInfo, requires signed-data content, and wraps each certificate
	  * from its certificates set in set order. With no certificates set, it returns an empty
	  * array.
	  */
	 public static Certificate[] getCertChain(byte[] in) throws CryptoException, CertificateParsingException
	    {
	    	// can we parse it?
	    	DERInputStream din = new DERInputStream(new ByteArrayInputStream(in));
	    	DERObject pkcs;
	    	try {
	    		pkcs = din.readObject();
	    	} catch (IOException e) {
	    		// The IOException is replaced, so its message and cause are not passed on.
	    		throw new CryptoException("can't decode PKCS7SignedData object");
	    	}
	    	if (!(pkcs instanceof DERConstructedSequence)) {
	    		throw new CryptoException("Not a valid PKCS#7 object - not a sequence");
	    	}
	    	ContentInfo content = ContentInfo.getInstance(pkcs);

	    	if (!content.getContentType().equals(PKCSObjectIdentifiers.signedData)) {
	    		throw new CryptoException("Not a valid PKCS#7 signed-data object - wrong header " + content.getContentType().getId());
	    	}
	    	SignedData data = SignedData.getInstance(content.getContent());
	    	Collection certs = new ArrayList();
	    	if (data.getCertificates() != null) {
	    		Enumeration ec = ASN1Set.getInstance(data.getCertificates()).getObjects();
	                   
	    		while (ec.hasMoreElements()) {
	    			X509CertificateStructure cert = X509CertificateStructure.getInstance(ec.nextElement());
	                      certs.add(new X509CertificateObject(cert));
	    		}
	    	}

	    	// The array passed in gives the result the runtime type X509Certificate[], so the cast
	    	// holds.
	    	return (X509Certificate[])certs.toArray(new X509Certificate[0]);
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
