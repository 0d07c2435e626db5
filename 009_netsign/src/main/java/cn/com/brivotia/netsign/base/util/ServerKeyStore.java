/*
 * Holds one configured signing key and its certificate details, built once in the constructor from
 * a Key entry and then read through getters. The constructor picks an initializer from the mode
 * string. Each initializer parses the certificate, fills the subject, issuer, hex serial and
 * formatted validity strings, and loads the private and public keys. The soft path takes the key
 * from the configuration or from JKSManager, the SM2 path decrypts a configured private key, and
 * the hard-store path exports the pair from a crypto device. Only the two hardware paths can fill
 * certChainEncoded and isAndsns, and each initializer reports failures as ChannelException.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.DERInteger;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.pkcs.IssuerAndSerialNumber;
import cn.com.brivotia.jce.X509Principal;
import cn.com.brivotia.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.netsign.base.channels.ChannelException;
import cn.com.brivotia.netsign.crypto.cryptodevice.CryptoDevice;
import cn.com.brivotia.netsign.crypto.cryptodevice.CryptoDeviceFactory;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.frame.config.Key;
import cn.com.brivotia.netsign.frame.util.CertificateUtil;
import cn.com.brivotia.netsign.frame.util.PrivateKeyUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.manager.JKSManager;
import cn.com.brivotia.oscca.sm2.SM2Certificate;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public class ServerKeyStore implements Serializable{
	private static final long serialVersionUID = 5448645554507725029L;

	private String mode;//soft:软支持;hard.sm2:SM2硬件;hard.store:密码机
	
	private String type;// RSA SM2 ...
	
	private String certDN;
	
	private String X500CertDN;
	
	private String issuerDN;
	
	/**
	 * Holds the serial in uppercase hex, so serial 255 is stored as FF, unlike the decimal form
	 * used in the isAndsns keys.
	 */
	private String serialNumber;
	
	private String notBefore;
	
	private String notAfter;
	
	private X509Certificate[] certChain;
	
	private X509Certificate cert;
	
	/**
	 * Parsed ASN.1 form of the single certificate in certChain, filled only by the hardware
	 * initializers.
	 */
	private DERObject[] certChainEncoded;
	
	/**
	 * Maps the issuer DN name plus the decimal serial to an IssuerAndSerialNumber. For issuer
	 * CN=CA and serial 255, the key is CN=CA255.
	 */
	private Hashtable isAndsns = new Hashtable();
	
	private PrivateKey privateKey;
	
	private PublicKey publicKey;
	

	
	private byte[] label;
	
	private String alias;
	
	private String keyName;
	
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is shared across all keystores that
	 * are built concurrently, so every use synchronizes on it.
	 */
	private static SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	

	/**
	 * A mode other than the three handled here leaves every certificate and key field null, and a
	 * null mode throws NullPointerException.
	 */
	public ServerKeyStore(Key key,String provider) throws ChannelException{
		type = key.getKeytype();
		mode = key.getMode();
		alias = key.getAlias();
		keyName = key.getKeyName();
		if(mode.equals("soft")){
			initRSAKey(key,provider);
		}else if(mode.equals("hard.sm2")){
			initSM2Key(key);
		}else if(mode.equals("hard.store")){
			initHardStoreKey(key);
		}
	}

	private void initHardStoreKey(Key key) throws ChannelException{
		ConsoleLogger.logString("init hard store key:"+key.getAlias()+" "+key.getKeylable());
		CryptoDevice cd = CryptoDeviceFactory.getCryptoDevice(ExtendedConfig.getHardKeyStoreDevice());
		try {
			// In this mode the certificate is optional, and its text bytes are parsed directly,
			// without the Base64 decode step used by the other initializers.
			if(key.getCert()!=null){
				cert = CertificateUtil.generateCertificate(key.getCert().getBytes());
				certDN = cert.getSubjectDN().getName();
				X500CertDN = cert.getSubjectX500Principal().getName();
				issuerDN = cert.getIssuerDN().getName();
				serialNumber = cert.getSerialNumber().toString(16).toUpperCase();
				synchronized (dformat) {
					notBefore = dformat.format(cert.getNotBefore());
					notAfter = dformat.format(cert.getNotAfter());
				}
				certChain = new X509Certificate[]{cert};
				ASN1InputStream asn1In = new ASN1InputStream(new ByteArrayInputStream(certChain[0].getEncoded()));
				certChainEncoded = new DERObject[]{asn1In.readObject()};
				// The cast requires getIssuerDN to return an X509Principal; any other Principal
				// type fails and ends up as a ChannelException.
				IssuerAndSerialNumber isAndsn = new IssuerAndSerialNumber((X509Principal)cert.getIssuerDN(),new DERInteger(cert.getSerialNumber()));
				isAndsns.put(certChain[0].getIssuerDN().getName()+certChain[0].getSerialNumber().toString(10),isAndsn);
			}
			// The key label must contain a colon, and the part after the first colon is the device
			// index. A label of x:3 selects index 3, while a label with no colon fails here.
			int keyindex = Integer.parseInt(key.getKeylable().split(":")[1]);
			KeyPair kp = cd.exportKeyPair(keyindex, key.getKeytype());
			if(key.getKeytype().equals("SM2")){
				privateKey = new SM2PrivateKey(((JCESM2PrivateKey)kp.getPrivate()).getD());
				publicKey = new SM2PublicKey(kp.getPublic().getEncoded());
				// For SM2 the certificate is re-parsed as an SM2Certificate, so an SM2 hard-store
				// key needs a configured certificate. With none, cert is null at this point and
				// initialization fails.
				cert = new SM2Certificate(new ByteArrayInputStream(cert.getEncoded()));
				certChain = new X509Certificate[]{cert};
			}else {
				privateKey = kp.getPrivate();
				publicKey = kp.getPublic();
			}
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new ChannelException(e);
		} 
	}

	/**
	 * SM2硬件模式下初始化SM2密钥
	 * @param key
	 * @throws ChannelException
	 */
	private void initSM2Key(Key key) throws ChannelException {
		try {
			// Here the certificate text is Base64 and must be present. It is parsed straight into
			// an SM2Certificate.
			byte[] certbs = Base64.decode(key.getCert());
			
			//加载SM2 证书
			cert = new SM2Certificate(new ByteArrayInputStream(certbs));
			certDN = cert.getSubjectDN().getName();
			X500CertDN = cert.getSubjectX500Principal().getName();
			issuerDN = cert.getIssuerDN().getName();
			serialNumber = cert.getSerialNumber().toString(16).toUpperCase();
			synchronized (dformat) {
				notBefore = dformat.format(cert.getNotBefore());
				notAfter = dformat.format(cert.getNotAfter());
			}
			certChain = new X509Certificate[]{cert};
			ASN1InputStream asn1In = new ASN1InputStream(new ByteArrayInputStream(certChain[0].getEncoded()));
			certChainEncoded = new DERObject[]{asn1In.readObject()};
			IssuerAndSerialNumber isAndsn = new IssuerAndSerialNumber((X509Principal)cert.getIssuerDN(),new DERInteger(cert.getSerialNumber()));
			isAndsns.put(certChain[0].getIssuerDN().getName()+certChain[0].getSerialNumber().toString(10),isAndsn);
			//加载SM2私钥 
			if(key.getPrikey()!=null){
				// Without a configured private key, only the public key is set and getPrivateKey
				// returns null.
				privateKey = new SM2PrivateKey(PrivateKeyUtil.decryptPrivateKey(key.getPrikey(),key.getAlias()));
			}
			publicKey = cert.getPublicKey();
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new ChannelException(e);
		}
	}

	private void initRSAKey(Key key, String provider) throws ChannelException {
		try {
			// A key with its certificate in keystore.xml carries its private key there too
			// (encrypted, PKCS#8); otherwise both come from the JKS under the key's alias.
			if (key.getCert() != null) {
				cert = CertificateUtil.generateCertificate(Base64.decode(key.getCert()));
				certChain = new X509Certificate[]{cert};
				if (key.getPrikey() != null) {
					// The KeyFactory algorithm comes from the certificate's public key, so the
					// decrypted PKCS#8 bytes must match that key type.
					privateKey = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm()).generatePrivate(
							new PKCS8EncodedKeySpec(PrivateKeyUtil.decryptPrivateKey(key.getPrikey(), key.getAlias())));
				}
			} else {
				cert = JKSManager.getCertificate(key.getAlias());
				privateKey = JKSManager.getPriKey(key.getAlias());
				certChain = JKSManager.getCertChain(key.getAlias());
				// A JKS entry with no stored chain falls back to a one-element chain holding only
				// the leaf certificate.
				if (certChain == null || certChain.length == 0)
					certChain = new X509Certificate[]{cert};
			}
			// Rejects a null certificate from either branch, naming the alias, before its fields
			// are read below.
			if (cert == null)
				throw new ChannelException("no certificate for key " + key.getAlias());
			certDN = cert.getSubjectDN().getName();
			X500CertDN = cert.getSubjectX500Principal().getName();
			issuerDN = cert.getIssuerDN().getName();
			serialNumber = cert.getSerialNumber().toString(16).toUpperCase();
			synchronized (dformat) {
				notBefore = dformat.format(cert.getNotBefore());
				notAfter = dformat.format(cert.getNotAfter());
			}
			publicKey = cert.getPublicKey();
		} catch (ChannelException e) {
			throw e;
		} catch (Exception e) {
			ConsoleLogger.logException(e);
			throw new ChannelException(e);
		}
	}
	
	

	public String getX500CertDN() {
		return X500CertDN;
	}

	public X509Certificate getCert() {
		return cert;
	}

	public String getType() {
		return type;
	}

	public String getCertDN() {
		return certDN;
	}
	
	public X509Certificate[] getCertChain() {
		return certChain;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}
	
	public byte[] getLabel(){
		return label;
	}

	/**
	 * Returns the live table, not a copy, so a caller that modifies it changes this keystore's
	 * state.
	 */
	public Hashtable getIsAndsns() {
		return isAndsns;
	}

	public DERObject[] getCertChainEncoded() {
		return certChainEncoded;
	}

	public String getIssuerDN() {
		return issuerDN;
	}

	public void setIssuerDN(String issuerDN) {
		this.issuerDN = issuerDN;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}

	public String getAlias() {
		return alias;
	}

	public String getKeyName() {
		return keyName;
	}

}
