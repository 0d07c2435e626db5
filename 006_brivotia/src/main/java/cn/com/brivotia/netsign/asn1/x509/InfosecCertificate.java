/*
 * Parses a DER-encoded X.509 certificate into fields that the getters then return. The constructor
 * buffers the whole input and splits the outer sequence into the to-be-signed part, the signature
 * algorithm and the signature bits. parseTBSCert reads the serial, names, validity, public key and
 * extensions by fixed position, then parseCRLDP pulls out one CRL distribution point name. Fields
 * are only written during construction. The verify methods pass the stored TBS bytes and signature
 * to the native SM2 verifier with SM3, and VerifyCert adds an optional, config-gated date check in
 * seconds.
 */
package cn.com.brivotia.netsign.asn1.x509;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.ASN1TaggedObject;
import cn.com.brivotia.asn1.DERBitString;
import cn.com.brivotia.asn1.DEREncodable;
import cn.com.brivotia.asn1.DERInteger;
import cn.com.brivotia.asn1.x509.AlgorithmIdentifier;
import cn.com.brivotia.asn1.x509.Time;
import cn.com.brivotia.asn1.x509.X509Extension;
import cn.com.brivotia.asn1.x509.X509Extensions;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.oscca.SDFJNI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * 功能:根据X509证书编码构造的证书
 */
public class InfosecCertificate extends Certificate {
	
	public X509Certificate getX509Cert() {
		return x509Cert;
	}
	public X509Extensions getExtensions() {
		return extensions;
	}
	/**
	 * X509证书结构
	 */
	/* cert fields */
	private java.security.PublicKey pubk; // java:PublicKey
	/**
	 * DER encoding of the SubjectPublicKeyInfo element; pubk is built from these same bytes.
	 */
	private byte[] pubKeyEncoded;
	private BigInteger sn;// java:SerialNumber

	private Principal issuerSubject;// java:Issuer
	private String issuerSubjectStr;
	
	private Principal subject;// java:Subject
	private String subjectStr;
	private byte[] certEncoded;// der encoded cert data
	private AlgorithmIdentifier encryptAlg;
	private String sigOID;
	private byte[] signature;
	private byte[] tbsCert;
	
	private Date notBefore;// java:NotBefore
	private String notBeforeStr;
	
	private Date notAfter;// java:NotAfter
	private String notAfterStr;
	/**
	 * Instance initializers run after super("X.509") but before the constructor body, so this
	 * formatter is ready when parseTBSCert formats the validity dates; it uses the JVM default
	 * time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private X509Extensions extensions;

	private X509Certificate x509Cert;
	
	/**
	 * Stays null when the certificate has no CRL distribution points extension or when parsing it
	 * failed.
	 */
	private String crldp;

	private InfosecCertificate(InputStream in) throws IOException {
		super("X.509");
		// The stream is read to its end, so it must hold the whole certificate and nothing after
		// it.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bout.write(buf, 0, n);
		}
		certEncoded = bout.toByteArray();
		/*SEQ { */
		ASN1InputStream asn1In = new ASN1InputStream(certEncoded);
		// Only the first ASN.1 object in the buffer is decoded; its elements 0, 1 and 2 must be
		// the TBS sequence, the algorithm sequence and the signature bit string.
		ASN1Sequence wholeCert = ASN1Sequence.getInstance(asn1In.readObject());
		/* tbsCertificate SEQ { */
		ASN1Sequence tbs = ASN1Sequence.getInstance(wholeCert.getObjectAt(0));
		// Re-encoded TBS bytes; both verify methods check the signature over exactly these bytes.
		tbsCert = tbs.getEncoded();
		parseTBSCert(tbs);
		/* } */
		/* signatureAlgorithm SEQ { */
		ASN1Sequence alg = ASN1Sequence.getInstance(wholeCert.getObjectAt(1));
		encryptAlg = AlgorithmIdentifier.getInstance(alg.getObjectAt(0));// OID
		// The OID is taken from the outer signatureAlgorithm, not from the copy inside the TBS
		// sequence.
		sigOID =encryptAlg.getObjectId().getId();
		/* } */
		/* signatureValue BITSTRING { */
		DERBitString sig = DERBitString.getInstance(wholeCert.getObjectAt(2));
		signature = sig.getBytes();
		/*} } */
	}

	/**
	 * 功能:解析证书的抽象签名数据
	 * @param tbs
	 */
	private void parseTBSCert(ASN1Sequence tbs) {
		// Fixed indexes require a v3 layout where element 0 is the explicit version tag: 1 is the
		// serial, 2 the inner algorithm (skipped), 3 the issuer, 4 the validity, 5 the subject and
		// 6 the public key info.
		DERInteger dsn = DERInteger.getInstance(tbs.getObjectAt(1));
		sn = dsn.getValue();
		ASN1Sequence asnIssuer = ASN1Sequence.getInstance(tbs.getObjectAt(3));
		X509Name x509Issuer = X509Name.getInstance(asnIssuer);
		issuerSubjectStr = x509Issuer.toString();
		// The principal is rebuilt from the X509Name string form, so its value depends on how that
		// string renders the name.
		issuerSubject = new X500Principal(issuerSubjectStr);
		ASN1Sequence asnValidity = ASN1Sequence
				.getInstance(tbs.getObjectAt(4));
		Time derNotBefore = Time.getInstance(asnValidity.getObjectAt(0));
		notBefore = derNotBefore.getDate();
		notBeforeStr = dateFormat.format(notBefore);
		Time derNotAfter = Time.getInstance(asnValidity.getObjectAt(1));
		notAfter = derNotAfter.getDate();

		// Both date strings use the same pattern; checkValidity puts them into its exception
		// messages.
		notAfterStr = dateFormat.format(notAfter);
		ASN1Sequence asnSubject = ASN1Sequence
				.getInstance(tbs.getObjectAt(5));
		X509Name x509Subject = X509Name.getInstance(asnSubject);
		ConsoleLogger.logBinary("subject", x509Subject.getDEREncoded());
		subjectStr = x509Subject.toString();
		subject = new X500Principal(subjectStr);
		pubKeyEncoded = tbs.getObjectAt(6).getDERObject().getDEREncoded();
		pubk = new InfosecPublicKey(pubKeyEncoded);
		// The last TBS element must be a tagged object holding the extensions, otherwise the cast
		// throws ClassCastException and construction fails.
		ASN1TaggedObject tmp=(ASN1TaggedObject) tbs.getObjectAt(tbs.size()-1);
		// The true flag unwraps the explicit tag around the extensions sequence.
		extensions=X509Extensions.getInstance(tmp, true);
		//解析扩展域
		parseExtensions();
	}
/**
 * 功能:	解析扩展字段
 */
	private void parseExtensions() {
		//CRL分发点
		parseCRLDP();
	}
/**
 * crldp:CN-->123.cer
 */
	private void parseCRLDP() {
		try {
			X509Extension ext=extensions.getExtension(X509Extensions.CRLDistributionPoints);
			if(ext==null)
				return;
			// Only the first DistributionPoint in the sequence is read; any others are ignored.
			ASN1Sequence crldpsSeq=ASN1Sequence.getInstance(X509Extension.convertValueToObject(ext));
			ASN1Sequence crldpSeq=ASN1Sequence.getInstance(crldpsSeq.getObjectAt(0));
			ASN1TaggedObject crldpTagObj=ASN1TaggedObject.getInstance(crldpSeq.getObjectAt(0));
			// Steps through nested explicit tags to reach the fullName general name; a structure
			// that does not match throws and is handled by the outer catch.
			ASN1TaggedObject distributionPointTagObj=ASN1TaggedObject.getInstance(crldpTagObj.getObjectParser(0, true));
			ASN1TaggedObject fullNameTagObj=ASN1TaggedObject.getInstance(distributionPointTagObj.getObjectParser(0, true));
			DEREncodable fullName =  fullNameTagObj.getObjectParser(0, true);
			ConsoleLogger.logBinary("fullName", fullName.getDERObject().getEncoded());
			try {
				X509Name name=X509Name.getInstance(fullName);
				String crlFullName=name.toString();
				// The name is the text after the first "CN=" up to the next comma; for example
				// "C=CN,O=Org,CN=crl1,OU=x" gives pieces1[1] = "crl1,OU=x" and then "crl1".
				String[] pieces1=crlFullName.split("CN=");
				String[] pieces2=pieces1[1].split(",");
				crldp=pieces2[0];
			} catch (Exception e) {
				// Reached when fullName is not an X509Name or has no CN (pieces1[1] is then out of
				// bounds); the inner DER content bytes are used as text in the platform default
				// charset.
				byte[] fullNameDer=fullName.getDERObject().getDEREncoded();
				crldp=new String(CryptoUtil.getDERInnerData(fullNameDer));
			}
			
		} catch (Exception e) {
			// Parse failures are only logged, so construction still succeeds and crldp stays null.
			ConsoleLogger.logException(e);
		}
		
	}
	
	public String getCRLDP() {
		return crldp;
	}
	/**
	 * 功能:获取证书主题格式化字符串
	 * @return String
	 */
	public String getSubjectDNStr(){
		return subjectStr;
	}
	/**
	 * 功能:获取证书发行者格式化字符串
	 * @return String
	 */
	public String getIssuerDNStr() {
		return issuerSubjectStr;
	}
	/**
	 * 功能:获取证书主题
	 * @return Principal
	 */
	public Principal getSubjectDN(){
		return subject;
	}
	/**
	 * 功能:获取证书公钥
	 */
	public java.security.PublicKey getPublicKey() {
		return pubk;
	}
	/**
	 * 功能:获取证书公钥编码数据
	 * @return byte[]
	 */
	public byte[] getPublicKeyEncoded() {
		return pubKeyEncoded;
	}
	/**
	 * 功能:获取证书序列号
	 * @return BigInteger
	 */
	public BigInteger getSerialNumber() {
		return sn;
	}

	/**
	 * 功能:获取证书发行者
	 * @return Principal
	 */
	public Principal getIssuerDN() {
		return issuerSubject;
	}
	/**
	 * 功能:检查证书日期有效性
	 * @throws CertificateNotYetValidException
	 * @throws CertificateExpiredException
	 */
	public void checkValidity() throws CertificateNotYetValidException,
			CertificateExpiredException {
		long now = System.currentTimeMillis();

		// Both bounds are inclusive: a time exactly equal to notBefore or notAfter passes.
		if (now < notBefore.getTime()) {
			throw new CertificateNotYetValidException(
					"Certificate not valid till " + notBeforeStr);
		}

		if (now > notAfter.getTime()) {
			throw new CertificateExpiredException(
					"Certificate valid expired at " + notAfterStr);
		}
	}

	/**
	 * 功能:构造一个证书对象
	 * @param in
	 * @return InfosecCertificate
	 * @throws IOException
	 */
	public static InfosecCertificate getInstance(InputStream in)
			throws IOException {
		// The stream is read to its end but is not closed here; closing it is left to the caller.
		InfosecCertificate cert = new InfosecCertificate(in);
		return cert;
	}
/**
 * 功能:根据X509证书信息构造一个Infosec证书
 * @param cert
 * @return InfosecCertificate
 * @throws CertificateEncodingException
 * @throws IOException
 */
	public static InfosecCertificate getInstance(X509Certificate cert)
			throws CertificateEncodingException, IOException {
		// Re-parses the platform certificate from its encoding, so any X509Certificate
		// implementation can be wrapped.
		return InfosecCertificate.getInstance(new ByteArrayInputStream(cert
				.getEncoded()));
	}
	/**
	 * 功能:获取签名算法OID
	 * @return AlgorithmIdentifier
	 */
	public AlgorithmIdentifier getEncryptAlg() {
		return encryptAlg;
	}
	/**
	 * 功能:获取签名算法字符串形式OID
	 * @return String
	 */
	public String getSigAlgOID(){
		return sigOID;
	}
	/**
	 * 功能:获取证书签名值
	 * @return byte[]
	 */
	public byte[] getSignature() {
		return signature;
	}
	/**
	 * 功能:获取证书签名值的数据源
	 * @return byte[]
	 */
	public byte[] getTBSCertificate() {
		return tbsCert;
	}
	/**
	 * 功能:获取证书生效日期
	 * @return Date
	 */
	public Date getNotBefore() {
		return notBefore;
	}
	/**
	 * 功能:获取证书生效日期字符串形式
	 * @return String
	 */
	public String getNotBeforeStr() {
		return notBeforeStr;
	}
	/**
	 * 功能:获取证书过期日期
	 * @return Date
	 */
	public Date getNotAfter() {
		return notAfter;
	}

	/**
	 * 功能:获取证书过期日期字符串形式
	 * @return String
	 */
	public String getNotAfterStr() {
		return notAfterStr;
	}
/**
 * 功能:判断两个证书是否相同
 */
	public boolean equals(Object anObj) {
		if (anObj == null)
			return false;
		
		if (anObj instanceof InfosecCertificate) {
			InfosecCertificate nscert=(InfosecCertificate) anObj;
			if(this==nscert)
				return true;
			
			// Two different instances are equal only when their encoded bytes match and their
			// public keys are both null or compare equal.
			if(certEncoded==null&&nscert.getEncoded()!=null)
				return false;
			if(certEncoded!=null&&
					!Arrays.equals(certEncoded, nscert.getEncoded()))
				return false;
			if(pubk==null&&nscert.pubk!=null)
				return false;
			if(pubk!=null&&!pubk.equals(nscert.pubk))
				return false;
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 功能:获取证书编码数据
	 */
	public byte[] getEncoded() {
		return certEncoded;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder
				.append("------------------BEGIN CERTIFICATER------------------\n");
		builder.append("ISSUER:").append(issuerSubjectStr).append("\n");
		// Serial number is printed in decimal here, while main prints it in hex.
		builder.append("SERIAL NUMBER:").append(sn.toString()).append("\n");
		builder.append("SUBJECT:").append(subjectStr).append("\n");
		builder.append("NOT BEFORE:").append(notBeforeStr).append("\n");

		builder.append("NOT AFTER:").append(notAfterStr).append("\n");
		builder
				.append("-------------------END CERTIFICATER------------------\n");
		return builder.toString();
	}

	public void verify(java.security.PublicKey key) throws CertificateException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		// Delegates with the provider name "INFOSEC".
		verify(key, "INFOSEC");
	}

	public void verify(java.security.PublicKey key, String sigProvider)
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		boolean verified;
		try {
			// The native call gets the TBS bytes, the "SM3" digest name, the signature and the
			// key's encoding; both an exception and a false result reach the caller as
			// SignatureException.
			verified = SDFJNI.SM2VierifyWithExternalKey(getTBSCertificate(), "SM3", getSignature(),
					key.getEncoded(), null);
		} catch (Exception e) {
			throw new SignatureException(
					"Public key presented not for certificate signature", e);
		}
		if (!verified) {
			throw new SignatureException(
					"Public key presented not for certificate signature");
		}
	}
	/**
	 * 功能:外部验证证书签名的接口函数
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws CryptoException
	 */
	public void verify()
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException,
			CryptoException {
		try {
			// Checks the certificate against its own public key, which succeeds for a self-signed
			// certificate. A false result throws InvalidKeyException, but the catch below wraps
			// it, so every failure reaches the caller as SignatureException.
			if(!SDFJNI.SM2VierifyWithExternalKey(getTBSCertificate(), "SM3", getSignature(),
			          pubk.getEncoded(),null)){
				throw new InvalidKeyException("Public key presented not for certificate signature");
			}
		} catch (Exception e) {
			throw new SignatureException(
					"Public key presented not for certificate signature", e);
		}
	}
	
	/**
	 * 功能:校验证书链
	 * @param signCert	签署证书
	 * @param tbs	待签名数据
	 * @param checkValidity 是否检查证书有效性
	 * @param provider 密码提供者
	 * @param notBefore 生效日期
	 * @param notAfter 过期日期
	 * @throws Exception  证书不在有效期内
	 */
	public void VerifyCert(InfosecCertificate signCert, byte[] tbs,
			boolean checkValidity, String provider, long notBefore, long notAfter)
			throws Exception {
		
		 // This certificate's signature is checked with signCert's public key first.
		 verify(signCert.getPublicKey(), provider);
		 // notBefore and notAfter here are in seconds, unlike the millisecond Date fields. Only
		 // the passed values are checked, while the message reports signCert's dates. When
		 // checkValidity is false, or the config turns checking off, the dates are not checked.
		 if (checkValidity&&!checkCertValidity(notBefore, notAfter))
		 throw new Exception("From:" + signCert.getNotBefore() + " To:" +
		 signCert.getNotAfter());
		 
		 	
	}
	
	/**
	 * 功能:检查证书的过期日期
	 * @param notBefore
	 * @param notAfter
	 * @return boolean
	 */
	private boolean checkCertValidity(long notBefore, long notAfter) {
		// When the configuration turns checking off, every pair of dates passes.
		if (ExtendedConfig.isCheckCertValidity()) {
			// Compared in seconds. For example, with notBefore = 100 and notAfter = 200, a now of
			// 200 passes and a now of 201 fails.
			long now=System.currentTimeMillis()/1000;
			if(notBefore<=now&&notAfter>=now)
				return true;
			else
				return false;
		} else {
			return true;
		}
	}

	public static void main(String[] args) {
		try {
			FileInputStream in=new FileInputStream("d:/3.cer.4netsign.cer");
	        // Prints the parsed fields of one certificate file to the console, and the stack trace
	        // if reading or parsing fails.
	        InfosecCertificate cert = new InfosecCertificate(in);
	        ConsoleLogger.logString("sn:"+cert.getSerialNumber().toString(16));
	        ConsoleLogger.logString("issuer:"+cert.getIssuerDNStr());
	        ConsoleLogger.logString("notBefore:"+cert.notBeforeStr);
	        ConsoleLogger.logString("notAfter:"+cert.notAfterStr);
	        // Reads private fields directly, which works because main is a member of this class.
	        ConsoleLogger.logString("alg:"+cert.encryptAlg.getObjectId());
	        ConsoleLogger.logString("subject:"+cert.subjectStr);
	        ConsoleLogger.logBinary("public key", cert.getPublicKeyEncoded());
	        ConsoleLogger.logBinary("signature", cert.signature);
	        ConsoleLogger.logString("crldp:"+cert.crldp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	
}
}
