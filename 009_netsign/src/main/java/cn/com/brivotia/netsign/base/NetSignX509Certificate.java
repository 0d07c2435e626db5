/*
 * Wraps an X509Certificate and caches its serial number, issuer and subject principals with their
 * string names, and its validity bounds. It also carries a public key, an optional private key and
 * a key label. The factories choose the public key: normally the certificate's own, but for the
 * DatechCrypto provider one from NetSignImpl's key pair for the label. equals compares certificate
 * and public key, and the chain classes use it for their lookups.
 */
package cn.com.brivotia.netsign.base;

import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.logger.ConsoleLogger;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class NetSignX509Certificate {
	private PublicKey pubk;
	private PrivateKey prik;
	private BigInteger sn;
	private Principal issuer;
	private String issuerStr;
	private Principal dn;
	private String subjectStr;
	private X509Certificate cert;
	private String keyLable;
	/**
	 * Validity bounds cached as epoch milliseconds.
	 */
	private long notBefore, notAfter;
	
	/**
	 * cert must be non-null; every cached value is read from it once, here.
	 */
	private NetSignX509Certificate(X509Certificate cert, PublicKey pubk, PrivateKey prik, String keyLable){
		this.pubk = pubk;
		this.sn = cert.getSerialNumber();
		this.issuer = cert.getIssuerDN();
		this.issuerStr = issuer.getName();
		this.dn = cert.getSubjectDN();
		this.subjectStr = dn.getName();
		this.cert = cert;
		this.prik = prik;
		this.keyLable = keyLable;
		this.notBefore = cert.getNotBefore().getTime();
		this.notAfter = cert.getNotAfter().getTime();
	}
	
	public long getNotAfter() {
		return notAfter;
	}
	
	public long getNotBefore() {
		return notBefore;
	}
	
	public String getKeyLable() {
		return this.keyLable;
	}
	
	public PrivateKey getPrivateKey() {
		return this.prik;
	}
	
	public String getSubjectDNStr() {
		return this.subjectStr;
	}
	
	public String getIssuerDNStr() {
		return this.issuerStr;
	}
	
	public X509Certificate getCert() {
		return this.cert;
	}
	
	public Principal getSubjectDN() {
		return this.dn;
	}
	
	private void setPublicKey(PublicKey pubk) {
		this.pubk = pubk;
	}
	
	public PublicKey getPublicKey() {
		return this.pubk;
	}
	
	public BigInteger getSerialNumber() {
		return this.sn;
	}
	
	public Principal getIssuerDN() {
		return this.issuer;
	}
	
	public void checkValidity() throws CertificateNotYetValidException, CertificateExpiredException {
		cert.checkValidity();
	}
	
	public static NetSignX509Certificate getInstance(X509Certificate cert){
		if(cert == null) return null;
		// Wraps a certificate with no private key or label; null input returns null.
		return new NetSignX509Certificate(cert, cert.getPublicKey(), null, null);
	}

	
	/**
	 * DatechCrypto方式下公钥取自keyLable对应的密钥对，其余方式使用证书公钥和传入的私钥
	 */
	public static NetSignX509Certificate getInstance(X509Certificate cert, PrivateKey prik, String keyLable, String provider) throws Exception {
		// provider must be non-null and is matched case-sensitively. For DatechCrypto the prik
		// argument is ignored, and the private key stays null.
		if(provider.equals("DatechCrypto"))
			return generate4Datech(cert, keyLable); 
		else
			return generate(cert, prik, keyLable);
	}
	
	private static NetSignX509Certificate generate(X509Certificate cert, PrivateKey prik, String keylable) throws Exception {
		return new NetSignX509Certificate(cert, cert.getPublicKey(), prik, keylable);
	}
	
	private static NetSignX509Certificate generate4Infosec(X509Certificate cert) throws Exception {
		return new NetSignX509Certificate(cert, cert.getPublicKey(), null, null);
	}
	
	private static NetSignX509Certificate generate4Datech(X509Certificate cert, String keyLable) throws Exception{
		NetSignX509Certificate nscert = generate4Infosec(cert);
		try {
			// If the key pair cannot be produced, the failure is logged and the certificate's own
			// public key is kept.
			KeyPair kp = NetSignImpl.generateDatechKeyPair(keyLable);
			nscert.setPublicKey(kp.getPublic());
		} catch(Exception e) {
			ConsoleLogger.logException(e);
		}

		return nscert;
	}
	
	/**
	 * Two wrappers are equal only when their certificates and public keys are equal. A
	 * DatechCrypto instance whose key differs from the certificate's is therefore not equal to a
	 * plain getInstance of the same certificate.
	 */
	public boolean equals(Object anObj){
		if(anObj == null) return false;
		if(anObj instanceof NetSignX509Certificate) {
			NetSignX509Certificate nscert = (NetSignX509Certificate)anObj;
			if(this == nscert) return true;
			if(this.cert == null && nscert.cert != null)
				return false;
			if(this.cert != null && !this.cert.equals(nscert.cert))
				return false;
			if(this.pubk == null && nscert.pubk != null)
				return false;
			if(this.pubk != null && !this.pubk.equals(nscert.pubk))
				return false;
			return true;
		}
		return false;
	}
}
