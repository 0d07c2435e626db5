/*
 * Wraps a standard X509Certificate and caches its serial, issuer, subject, validity dates (also as
 * formatted strings), signature algorithm OID and name, the raw SubjectPublicKeyInfo as an
 * SM2PublicKey, and a CRL distribution point name. Both constructors set x509Cert first and then
 * run parseTBSCert, which reads from it. The getters return these cached values, and the remaining
 * X509Certificate methods delegate to the wrapped certificate. verifyWithID picks a digest from
 * the signature OID and passes the TBS bytes, signature, SM2 key and optional ID to the native
 * SDFJNI check.
 */
package cn.com.brivotia.oscca.sm2;

import cn.com.brivotia.asn1.ASN1InputStream;
import cn.com.brivotia.asn1.ASN1Sequence;
import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.asn1.x509.X509Extensions;
import cn.com.brivotia.asn1.x509.X509Name;
import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.oscca.OID;
import cn.com.brivotia.oscca.SDFJNI;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class SM2Certificate extends X509Certificate implements Serializable {
	/**
	 * Built from pubKeyEncoded in parseTBSCert, so getPublicKey and getPublicKeyEncoded describe
	 * the same key.
	 */
	private SM2PublicKey pubk;
	
	private byte[] pubKeyEncoded;
	
	private BigInteger sn;
	
	private Principal issuerSubject;
	
	private String issuerSubjectStr;
	
	private Principal subject;
	
	private String subjectStr;
	
	private byte[] certEncoded;
	
	private String sigAlgOID;
	
	private String sigAlgName;
	
	private byte[] signature;
		
	private byte[] tbsCert;
	
	private Date notBefore;
	
	private String notBeforeStr;
	
	private Date notAfter;
	
	private String notAfterStr;
	
	/**
	 * One formatter per instance, used only while parsing: 24-hour time to the second, in the JVM
	 * default time zone.
	 */
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private X509Certificate x509Cert;
	
	/**
	 * Stays null when the certificate has no CRL distribution points extension or its layout
	 * cannot be read.
	 */
	private String crldp;
	
	/**
	 * The encoding and TBS arrays are stored as given and returned by getEncoded and
	 * getTBSCertificate; x509Cert must be assigned before parseTBSCert, which reads from it.
	 */
	public SM2Certificate(X509Certificate cert, byte[]certEncoded, byte[] tbs){
		this.x509Cert=cert;
		this.certEncoded=certEncoded;
		this.tbsCert=tbs;
		this.parseTBSCert(tbsCert);
		this.signature=x509Cert.getSignature();
	}
	
	public SM2Certificate(InputStream in) throws IOException, CertificateException, NoSuchProviderException{
		// Needs a provider named INFOSEC offering the X.509FX type to be registered, as main does;
		// otherwise getInstance throws NoSuchProviderException.
		CertificateFactory cf=CertificateFactory.getInstance("X.509FX", "INFOSEC");
		x509Cert=(X509Certificate)cf.generateCertificate(in);
		certEncoded=x509Cert.getEncoded();
		tbsCert=x509Cert.getTBSCertificate();
		this.parseTBSCert(tbsCert);
		this.signature=x509Cert.getSignature();
	}
	
	/**
	 * Apart from the public key, every value is copied from x509Cert; only the public key is cut
	 * from the tbs bytes.
	 */
	private void parseTBSCert(byte[]tbs){
		sn=x509Cert.getSerialNumber();
		issuerSubject=x509Cert.getIssuerDN();
		issuerSubjectStr=issuerSubject.toString();
		notBefore=x509Cert.getNotBefore();
		notBeforeStr=dateFormat.format(notBefore);
		notAfter=x509Cert.getNotAfter();
		notAfterStr=dateFormat.format(notAfter);
		subject=x509Cert.getSubjectDN();
		subjectStr=subject.toString();
		sigAlgOID=x509Cert.getSigAlgOID();
		sigAlgName=OID.getAlgrithmNameByOid(sigAlgOID);
		DERSegment seg=new DERSegment(tbs);
		// Counting the TBSCertificate elements from 0 (version [0], serial, signature, issuer,
		// validity, subject), index 6 is subjectPublicKeyInfo for certificates that carry the
		// explicit version field.
		seg=seg.getInnerDERSegment().getDERSegment(6);
		// Keeps the whole SubjectPublicKeyInfo element, algorithm identifier included, as
		// SM2PublicKey expects.
		pubKeyEncoded=seg.getEncoded();
		pubk=new SM2PublicKey(pubKeyEncoded);
		parseCRLDP();
	}
	
	private void parseCRLDP() {
		// Any failure while walking or decoding the extension is swallowed, leaving crldp null.
		try {
			byte[] ext = x509Cert
					.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
			if (ext == null) {
				return;
			}
			DERSegment seg = new DERSegment(ext);
			// Descends from the extension's OCTET STRING wrapper to the first GeneralName of the
			// first distribution point's fullName; any later points or names are ignored.
			seg = seg.getInnerDERSegment().getInnerDERSegment()
					.getDERSegment(0).getInnerDERSegment().getDERSegment(0)
					.getInnerDERSegment().getDERSegment(0).getInnerDERSegment()
					.getDERSegment(0);
			// -92 is tag 0xA4 (directoryName), -122 is tag 0x86 (URI)
			if (seg.getType() == -92) {
				ASN1InputStream derIn = new ASN1InputStream(
						new ByteArrayInputStream(seg.getInnerData()));
				DERObject derObj = derIn.readObject();
				ASN1Sequence seq = ASN1Sequence.getInstance(derObj);
				X509Name name = new X509Name(seq);
				String crlFullName = name.toString();
				// Takes the text between the first "CN=" and the next comma: for
				// "CN=crl1,OU=CA,C=CN" the split yields "crl1". A name without CN makes pieces1[1]
				// throw, which leaves crldp null.
				String[] pieces1 = crlFullName.split("CN=");
				String[] pieces2 = pieces1[1].split(",");
				crldp = pieces2[0];
			} else if (seg.getType() == -122) {
				// Converts the URI bytes with the platform default charset.
				crldp = new String(seg.getInnerData());
			}
		} catch (Exception e) {
		}
	}
	
	public String getSigAlgOID(){
		return this.sigAlgOID;
	}

	@Override
	public String getSigAlgName() {
		return this.sigAlgName;
	}
	
	@Override
	public byte[] getSignature(){
		return this.signature;
	}
	
	@Override
	public byte[] getTBSCertificate(){
		return this.tbsCert;
	}
	
	@Override
	public Date getNotBefore() {
		return this.notBefore;
	}
	
	public String getNotBeforeStr(){
		return this.notBeforeStr;
	}
	
	@Override
	public Date getNotAfter() {
		return this.notAfter;
	}
	
	public String getNotAfterStr(){
		return this.notAfterStr;
	}
	
	public String getCRLDP(){
		return this.crldp;
	}
	
	public String getSubjectDNStr(){
		return this.subjectStr;
	}
	
	public String getIssuerDNStr(){
		return this.issuerSubjectStr;
	}

	@Override
	public Principal getSubjectDN() {
		return this.subject;
	}

	@Override
	public PublicKey getPublicKey() {
		return this.pubk;
	}
	
	public SM2PublicKey getSM2PublicKey(){
		return this.pubk;
	}
	
	public byte[] getPublicKeyEncoded(){
		return this.pubKeyEncoded;
	}
	
	@Override
	public BigInteger getSerialNumber() {
		return this.sn;
	}
	
	@Override
	public Principal getIssuerDN() {
		return this.issuerSubject;
	}

	public X509Certificate getX509Cert(){
		return this.x509Cert;
	}
	
	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return this.certEncoded;
	}
	
	/**
	 * Built only from cached strings; the serial appears in decimal.
	 */
	@Override
	public String toString(){
		StringBuilder builder=new StringBuilder();
		builder.append("------------------BEGIN CERTIFICATER------------------\n");
		builder.append("ISSUER:").append(this.issuerSubjectStr).append("\n");
		builder.append("SERIAL NUMBER:").append(this.sn.toString()).append("\n");
		builder.append("SUBJECT:").append(this.subjectStr).append("\n");
		builder.append("NOT BEFORE:").append(this.notBeforeStr).append("\n");
		builder.append("NOT AFTER:").append(this.notAfterStr).append("\n");
		builder.append("-------------------END CERTIFICATER------------------\n");
		return builder.toString();
	}

	@Override
	public void verify(PublicKey key, String sigProvider)
			throws CertificateException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		// Throws for every key and provider; signature checks go through verify(PublicKey) or
		// verifyWithID.
		throw new NoSuchAlgorithmException("Can not support SM2");
	}

	/**
	 * Both bounds are inclusive and compared in seconds since the epoch: with notBefore 100 and
	 * notAfter 200, a current time of 200 still returns true.
	 */
	private boolean checkCertValidity(long notBefore, long notAfter) {
		long now = System.currentTimeMillis() / 1000;
		if ((notBefore <= now) && (notAfter >= now)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void verify(PublicKey key) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
		try {
			// A null ID is passed, and the provider and crypto exceptions are rethrown as
			// SignatureException carrying only their toString text.
			verifyWithID(key, null);
		} catch (NoSuchProviderException e) {
			throw new SignatureException(e.toString());
		} catch (CryptoException e) {
			throw new SignatureException(e.toString());
		} 

	}
	
	public void verifyWithID(PublicKey key, byte[] id) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException,
			NoSuchProviderException, CryptoException {
		// Non-SM2 keys are rejected before any native call.
		if (!(key instanceof SM2PublicKey)) {
			throw new InvalidKeyException("Only SM2PublicKey accept");
		}
		SM2PublicKey sm2k = (SM2PublicKey) key;
		String digestAlg = "SM3";
		// SM3 is the default digest; only the SHA1 and SHA256 signature OIDs (197 or 10197 arc) select SHA1 or SHA256.
		if (this.sigAlgOID.equals("1.2.156.197.1.502") || this.sigAlgOID.equals("1.2.156.10197.1.502")) {
			digestAlg = "SHA1";
		}
		if (this.sigAlgOID.equals("1.2.156.197.1.503") || this.sigAlgOID.equals("1.2.156.10197.1.503")) {
			digestAlg = "SHA256";
		}
		// A false result and any exception from the native call both end as SignatureException;
		// the exception thrown inside the try is itself caught below and rewrapped as the cause.
		try {
			if (!SDFJNI.SM2VierifyWithExternalKey(tbsCert, digestAlg, signature,
					sm2k, id)) {
				throw new SignatureException(
						"Certificate verify failed by root public key");
			}
		} catch (Exception e) {
			throw new SignatureException(
					"Certificate verify failed by root public key", e);
		}
	}
	
	/**
	 * Registers the provider before parsing, then prints the parsed fields, with the serial in
	 * hexadecimal.
	 */
	public static void main(String[] args){
		try{
			Security.addProvider(new InfosecProvider());
			FileInputStream in=new FileInputStream("d:/测验/5year.cer");
			SM2Certificate cert=new SM2Certificate(in);
			System.out.println("sn:"+cert.getSerialNumber().toString(16));
			System.out.println("issuer:"+cert.getIssuerDNStr());
			System.out.println("notBefore:"+cert.notBeforeStr);
			System.out.println("notAfter:"+cert.notAfterStr);
			System.out.println("alg:"+cert.getSigAlgOID());
			System.out.println("subject:"+cert.subjectStr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * From here on, results come from the wrapped certificate rather than from cached fields.
	 */
	@Override
	public Set getCriticalExtensionOIDs() {
		return x509Cert.getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return x509Cert.getExtensionValue(oid);
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return x509Cert.getNonCriticalExtensionOIDs();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return x509Cert.hasUnsupportedCriticalExtension();
	}

	@Override
	public void checkValidity() throws CertificateExpiredException,
			CertificateNotYetValidException {
		// Checks against the wrapped certificate's dates and the current time; checkCertValidity
		// is not involved.
		x509Cert.checkValidity();
	}

	@Override
	public void checkValidity(Date date) throws CertificateExpiredException,
			CertificateNotYetValidException {
		x509Cert.checkValidity(date);
	}

	@Override
	public int getBasicConstraints() {
		return x509Cert.getBasicConstraints();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return x509Cert.getIssuerUniqueID();
	}

	@Override
	public boolean[] getKeyUsage() {
		return x509Cert.getKeyUsage();
	}

	@Override
	public byte[] getSigAlgParams() {
		// Always null; the wrapped certificate's parameters are never consulted.
		return null;
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return x509Cert.getSubjectUniqueID();
	}

	@Override
	public int getVersion() {
		return x509Cert.getVersion();
	}

}
