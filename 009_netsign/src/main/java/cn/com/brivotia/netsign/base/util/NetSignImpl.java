/*
 * Builds and checks PKCS#7 / CMS signed data and PKCS#7 envelopes for RSA, EC and SM2 keys, and
 * checks signer certificates against a trust map. The signing entry points all pass their inputs
 * to signCMS, and most verifying entry points pass theirs to verifyCMS. verifyCMS checks the first
 * signer's signature, then sends its certificate either to the private verifyCert (trust list,
 * validity window, CRL, OCSP) or to afterwardsVerifyCert (trust list and current validity only).
 * Each instance keeps what its latest call produced: the signer certificate with its info array
 * and validity times, the digest name, the recovered content, and the envelope certificate and
 * algorithm. Read the getters after the call that fills them.
 */
package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.jce.PKCS7SignedDataFX;
import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.DecryptDataException;
import cn.com.brivotia.jce.exception.DecryptKeyException;
import cn.com.brivotia.jce.exception.EncryptDataException;
import cn.com.brivotia.jce.exception.EncryptKeyException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.HardCryptoImpl;
import cn.com.brivotia.netsign.crypto.util.PKCS7EnvelopedData;
import cn.com.brivotia.netsign.crypto.weekalg.WeekAlgorithmException;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.exceptions.IllegalOSCCAQ7Exception;
import cn.com.brivotia.netsign.exceptions.IllegalSM2SignatureEncodeException;
import cn.com.brivotia.netsign.exceptions.PlaintextStructureException;
import cn.com.brivotia.netsign.exceptions.SignatureStructureException;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCert;
import cn.com.brivotia.oscca.sm2.SM2Certificate;
import cn.com.brivotia.oscca.sm2.SM2Gear;
import cn.com.brivotia.oscca.sm2.SM2PrivateKey;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.encoders.Hex;

/**
 * @description 电子签名对外接口
 */
public class NetSignImpl {
	/**
	 * Digest names. SHA1 is also what normDigest returns for a null or blank digest name.
	 */
	public static final String MD5 = "MD5";
	public static final String MD2 = "MD2";
	public static final String SHA1 = "SHA1";
	/**
	 * Static, so setHardCryptoHandler replaces this handler for every instance at once.
	 */
	private static HardCryptoImpl handler;
	public static final int TRIPLE_DES_CBC = 1;
	public static final int DES_CBC = 2;
	public static final int RC2_CBC = 3;
	public static final int RC4 = 4;
	public static final String PROVIDER_INFOSEC = "INFOSEC";
	public static final String PROVIDER_DATECH = "DatechCrypto";
	public static final String PROVIDER_SWXA = "SwxaJCE";
	public static final String PROVIDER_SWXA_ALG = "jce:SwxaJCE";
	/**
	 * Content recovered by the latest verifyCMS call that was not in hash mode. For a detached
	 * signature it is the caller's plainText.
	 */
	private byte[] ContentData;
	/**
	 * Set by signCMS to certs[0] and by verifyCMS to the certificate matched to the signer, in
	 * both cases together with certinfo and the validity times.
	 */
	private X509Certificate signCert;
	/**
	 * Set by the envelope methods. After a keyMap decrypt it is whatever the envelope helper
	 * reports, which may be null.
	 */
	private X509Certificate encCert;
	/**
	 * Epoch seconds as a decimal string, written only after a time-stamp token passes every check.
	 */
	private String TSAGenTime;
	/**
	 * Five entries in the layout certInfo builds: subject, hex serial, issuer, not before, not
	 * after.
	 */
	private String[] certinfo;
	private String[] enccertinfo;
	/**
	 * Digest name in normalized form, such as "SHA256". verifyCMS sets it before the signature is
	 * checked, so it can be filled even when verification then fails.
	 */
	private String digAlg;
	private String encAlg;
	private String p7Standard;
	private boolean needCheckOSCCAStandards;
	private boolean checkOSCCAStandards4PBC2G;
	private boolean SM2SigMustQ7;
	private boolean RSASignUsingQ7;
	private boolean RSASigMustQ7;
	private boolean SM2SignUsingQ7;
	private boolean SM2SigMustSeq;
	private boolean SM2SigMustUnsignedInt;
	private boolean SM2SigMustSignedInt;
	private boolean SM2SignUnsignedInt;
	/**
	 * Envelope helper from the latest compose or decompose call. Each call replaces it before
	 * doing its work.
	 */
	private PKCS7EnvelopedData p7ed;
	/**
	 * Milliseconds since the epoch, unlike the seconds in certinfo. verifyCMS passes these as the
	 * validity window to the private verifyCert.
	 */
	private long signCertNotBefore;
	private long signCertNotAfter;
	private long encCertNotBefore;
	private long encCertNotAfter;
	private static HashMap signCatch;
	private static SM2Gear signGear;
	private static HashMap verifyCatch;
	private static SM2Gear verifyGear;

	public boolean isCheckOSCCAStandards4PBC2G() {
		return checkOSCCAStandards4PBC2G;
	}

	public void setCheckOSCCAStandards4PBC2G(boolean checkOSCCAStandards4PBC2G) {
		this.checkOSCCAStandards4PBC2G = checkOSCCAStandards4PBC2G;
	}

	public boolean isNeedCheckOSCCAStandards() {
		return needCheckOSCCAStandards;
	}

	public void setNeedCheckOSCCAStandards(boolean needCheckOSCCAStandards) {
		this.needCheckOSCCAStandards = needCheckOSCCAStandards;
	}

	public void setSM2SignUnsignedInt(boolean sm2SignUnsignedInt) {
		this.SM2SignUnsignedInt = sm2SignUnsignedInt;
	}

	public boolean getSM2SignUnsignedInt() {
		return SM2SignUnsignedInt;
	}

	public boolean isSM2SigMustQ7() {
		return SM2SigMustQ7;
	}

	public boolean isRSASignUsingQ7() {
		return RSASignUsingQ7;
	}

	public boolean isRSASigMustQ7() {
		return RSASigMustQ7;
	}

	public boolean isSM2SignUsingQ7() {
		return SM2SignUsingQ7;
	}

	public boolean isSM2SigMustSeq() {
		return SM2SigMustSeq;
	}

	public boolean isSM2SigMustUnsignedInt() {
		return SM2SigMustUnsignedInt;
	}

	public boolean isSM2SigMustSignedInt() {
		return SM2SigMustSignedInt;
	}

	public void setSM2SigMustQ7(boolean sm2SigMustQ7) {
		this.SM2SigMustQ7 = sm2SigMustQ7;
	}

	public void setRSASignUsingQ7(boolean rsaSignUsingQ7) {
		this.RSASignUsingQ7 = rsaSignUsingQ7;
	}

	public void setRSASigMustQ7(boolean rsaSigMustQ7) {
		this.RSASigMustQ7 = rsaSigMustQ7;
	}

	public void setSM2SignUsingQ7(boolean sm2SignUsingQ7) {
		this.SM2SignUsingQ7 = sm2SignUsingQ7;
	}

	public void setSM2SigMustSeq(boolean sm2SigMustSeq) {
		this.SM2SigMustSeq = sm2SigMustSeq;
	}

	public void setSM2SigMustUnsignedInt(boolean sm2SigMustUnsignedInt) {
		this.SM2SigMustUnsignedInt = sm2SigMustUnsignedInt;
	}

	public void setSM2SigMustSignedInt(boolean sm2SigMustSignedInt) {
		this.SM2SigMustSignedInt = sm2SigMustSignedInt;
	}

	public void setP7Standard(String p7Standard) {
		this.p7Standard = p7Standard;
	}

	public String getEncAlg() {
		return encAlg;
	}

	public static KeyPair generateDatechKeyPair(String provider) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * A SHA-1 digest is 20 bytes, which Base64 turns into 28 characters. A missing SHA-1 engine is
	 * reported as an IOException.
	 */
	public byte[] hash1Base64(byte[] data) throws IOException {
		try {
			return Base64.encode(MessageDigest.getInstance("SHA1").digest(data)).getBytes();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Static setter, so the change affects all instances and not only the caller's.
	 */
	public static void setHardCryptoHandler(HardCryptoImpl hardCrypto) {
		handler = hardCrypto;
	}

	public NetSignImpl() {

	}

	public String[] getEncCertInfo() {
		return enccertinfo;
	}

	public String[] getSignCertInfo() {
		return certinfo;
	}

	public X509Certificate getSignCert() {
		return signCert;
	}

	/**
	 * Needs encCert to be non-null, so every caller assigns it first. It refreshes the info array
	 * and the millisecond validity bounds together.
	 */
	private void readEncCertInfo() {
		enccertinfo = certInfo(encCert);
		encCertNotBefore = encCert.getNotBefore().getTime();
		encCertNotAfter = encCert.getNotAfter().getTime();
	}

	/**
	 * Needs signCert to be non-null. It keeps certinfo and the sign validity window consistent
	 * with the certificate just stored.
	 */
	private void readSignCertInfo() {
		certinfo = certInfo(signCert);
		signCertNotBefore = signCert.getNotBefore().getTime();
		signCertNotAfter = signCert.getNotAfter().getTime();
	}

	/**
	 * Reads from the sign certificate held by the latest sign or verify call.
	 */
	public String getCertExtensionValue(String oid) {
		if (signCert == null)
			return null;
		// getExtensionValue returns the DER OCTET STRING wrapper, and parseExtensionValue unwraps
		// it to the inner ASN.1 object.
		byte[] value = signCert.getExtensionValue(oid);
		if (value == null)
			return null;
		try {
			ASN1Primitive p = JcaX509ExtensionUtils.parseExtensionValue(value);
			// String types come back as text. Any other type comes back as the hex of its DER
			// encoding; an INTEGER 5, for example, gives "020105".
			if (p instanceof ASN1String)
				return ((ASN1String) p).getString();
			return Hex.toHexString(p.getEncoded());
		} catch (IOException e) {
			// A parse failure returns null, the same as a missing extension or a missing sign
			// certificate, so callers cannot tell these cases apart.
			return null;
		}
	}

	public String getSignCertInfo(int index) {
		// Valid indexes are 0 to 4. It returns null before any sign or verify call, and an index
		// outside that range throws ArrayIndexOutOfBoundsException.
		return certinfo == null ? null : certinfo[index];
	}

	public String getEncCertInfo(int index) {
		return enccertinfo == null ? null : enccertinfo[index];
	}

	public byte[] getContentData() {
		return ContentData;
	}

	public byte[] GenerateHardSignedMsg(byte[] plainText, byte[] keyData, Certificate[] certs, String digestAlg, boolean detached) throws CryptoException, InvalidParameterException, NoSuchAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Only plainText, the key, certs, digestAlg, detached and withAttrs reach signCMS. With
	 * withAttrs false the result is a direct signature with no signed attributes.
	 */
	public byte[] GenerateSingleSignedMsg(byte[] plainText, PrivateKey privateKey, X509Certificate[] certs, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, String provider, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException {
		return signCMS(plainText, privateKey, certs, digestAlg, detached, withAttrs, null);
	}

	public byte[] GenerateSingleSignedHash(byte[] hash, PrivateKey privateKey, X509Certificate[] certs, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, String provider, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		// The hash is passed both as the content and as the preset digest. The output is therefore
		// always detached and always carries signed attributes, and its messageDigest attribute
		// equals this hash.
		return signCMS(hash, privateKey, certs, digestAlg, true, true, hash);
	}

	public static byte[] RSASignHash(byte[] hash, PrivateKey privateKey, String digestAlg, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// PKCS#1 v1.5 encryption with the private key over a DigestInfo gives the same bytes as a
		// PKCS#1 v1.5 signature over the precomputed hash. The provider argument is not used; BC
		// does the work.
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		c.init(Cipher.ENCRYPT_MODE, privateKey);
		return c.doFinal(wrapDigest(hash, digestAlg));
	}

	private static byte[] wrapDigest(byte[] hash, String digestAlg) throws NoSuchAlgorithmException {
		// The digest name is normalized first, so "SHA-256" and "sha256withRSA" both resolve to
		// the same algorithm identifier.
		AlgorithmIdentifier algId = new DefaultDigestAlgorithmIdentifierFinder().find(normDigest(digestAlg));
		// A null lookup result is reported as NoSuchAlgorithmException carrying the caller's name
		// as given.
		if (algId == null)
			throw new NoSuchAlgorithmException(digestAlg);
		try {
			// The algorithm identifier is rebuilt with explicit NULL parameters, the DigestInfo
			// form PKCS#1 v1.5 expects. For SHA-1 this gives 35 bytes: a 15-byte prefix plus the
			// 20-byte hash.
			return new DigestInfo(new AlgorithmIdentifier(algId.getAlgorithm(), DERNull.INSTANCE), hash).getEncoded("DER");
		} catch (IOException e) {
			throw new NoSuchAlgorithmException(e.toString());
		}
	}

	public static boolean RSAVerifyHash(byte[] hash, PublicKey publicKey, byte[] signature, String digestAlg, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
		c.init(Cipher.DECRYPT_MODE, publicKey);
		// The recovered block is compared byte for byte with a freshly built DigestInfo, so the
		// same digest encoded without the NULL parameters compares as false. Bad padding throws
		// BadPaddingException instead of returning false.
		return Arrays.equals(c.doFinal(signature), wrapDigest(hash, digestAlg));
	}

	public byte[] GenerateCMSSingleSignedMsg(byte[] plainText, PrivateKey privateKey, X509Certificate cert, String digestAlg, boolean detached, String provider) throws InvalidParameterException, SignatureException, WeekAlgorithmException {
		// The single certificate is wrapped as the only chain entry. Signed attributes are always
		// included.
		return signCMS(plainText, privateKey, new X509Certificate[] { cert }, digestAlg, detached, true, null);
	}

	public byte[] GenerateSingleSignedMsg(byte[] plainText, SM2PrivateKey privateKey, SM2Certificate cert, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException {
		// The digestAlg argument is replaced by "SM3", which signatureAlg maps to SM3withSM2 for
		// any key. The SM2 certificate fits the X509Certificate array because it is a subtype.
		return signCMS(plainText, privateKey, new X509Certificate[] { cert }, "SM3", detached, withAttrs, null);
	}

	public byte[] GenerateSingleSignedHash(byte[] hash, SM2PrivateKey privateKey, SM2Certificate cert, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException {
		// Same hash-mode signing as the RSA overload. The given hash becomes the messageDigest
		// attribute, and the output is detached.
		return signCMS(hash, privateKey, new X509Certificate[] { cert }, "SM3", true, true, hash);
	}

	public byte[] GenerateSM2CMSSingleSignedMsg(byte[] plainText, SM2PrivateKey privateKey, SM2Certificate cert, String digestAlg, boolean detached) throws InvalidParameterException, SignatureException, WeekAlgorithmException {
		return signCMS(plainText, privateKey, new X509Certificate[] { cert }, "SM3", detached, true, null);
	}

	public void verifyHardSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, boolean checkCert) throws InvalidParameterException, CryptoException, SecurityException, VerifySignatureException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void checkCrlVerifyResult(int result) throws CertRevokedException {
		// Any other result value, such as 0, returns normally.
		if (result == 1)
			throw new CertRevokedException("certificate is revoked");
		if (result == 2)
			throw new CertRevokedException("no CRL file for the certificate");
		if (result == 3)
			throw new CertRevokedException("the CRL file has expired");
	}

	public void verifyHardSignedMsg(byte[] signedData, TrustConfigMap trustConfigMap, boolean checkCert) throws InvalidParameterException, CryptoException, SecurityException, VerifySignatureException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void VerifySingleSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		// digestAlg and withAttrs are not used. Attached and detached signatures both work, and
		// the certificate always goes through the full trust check.
		verifyCMS(signedData, plainText, false, trustConfigMap, provider, checkCert, true);
	}

	public void VerifySingleSignedHash(byte[] signedData, byte[] hash, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, VerifySignatureException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException, WeekAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException, CryptoException {
		try {
			// Hash mode compares the hash with the signer's messageDigest attribute and never
			// rebuilds the content.
			verifyCMS(signedData, hash, true, trustConfigMap, provider, checkCert, true);
		} catch (InvalidParameterException e) {
			throw new VerifySignatureException(e);
		} catch (CMSDigestVerifyException e) {
			throw new VerifySignatureException(e);
		} catch (SignatureException e) {
			throw new VerifySignatureException(e);
		}
	}

	public void VerifyTSASingleSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String provider, boolean checkCert, boolean withAttrs) throws Exception {
		// A time-stamp token: its message imprint must be the digest of plainText, its signature must
		// verify over the TSTInfo, and the time-stamp authority's certificate must be trusted.
		TimeStampToken token = new TimeStampToken(signedData);
		// A null plainText skips the imprint check, so only the token's own signature and
		// certificate are then checked.
		if (plainText != null) {
			// The token's hash algorithm name is normalized the same way as other digests and
			// recomputed with BC.
			byte[] hash = MessageDigest.getInstance(normDigest(token.getMessageHashAlg()), BC).digest(plainText);
			if (!Arrays.equals(hash, token.getHashedMessage()))
				throw new VerifySignatureException("the time stamp is not over this data");
		}
		// plainText is null here, so the token must carry its content attached; a detached token
		// fails with InvalidParameterException.
		verifyCMS(signedData, null, false, trustConfigMap, provider, checkCert, true);
		// getGenTime is in milliseconds, and dividing by 1000 stores epoch seconds, matching
		// certinfo.
		setTSAGenTime(String.valueOf(token.getGenTime().getTime() / 1000));
	}

	private void verifyP7SupportAuthAttrs(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void verifyCert(X509Certificate cert, byte[] certData, Certificate[] chain, TrustConfigMap trustConfigMap, String provider, long notBefore, long notAfter, boolean checkCert) throws CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		// No trust configuration for the certificate stops the check before any chain, date or
		// revocation step runs.
		TrustConfig tc = getTrustConfig(trustConfigMap, cert, provider);
		if (tc == null)
			throw new NotInTrustListException("the issuer of " + cert.getSubjectDN().getName() + " is not in the trust list");
		// The trust configuration checks the certificate at the given notBefore time, so the chain
		// check does not depend on the current clock.
		tc.VerifyCert(cert, null, false, null, notBefore, System.currentTimeMillis());
		// With checkCert false an expired certificate passes this step. For example, notAfter
		// 1,000 ms and a current time of 2,000 ms throws only when checkCert is true.
		if (checkCert && (System.currentTimeMillis() < notBefore || System.currentTimeMillis() > notAfter))
			throw new CertValidateException("cert " + cert.getSubjectDN().getName() + " not before:" + cert.getNotBefore() + " not after:" + cert.getNotAfter());
		// The revocation steps run only after the trust and date checks have passed. CRL comes
		// before OCSP, and each runs only when enabled in the configuration.
		if (tc.isCrlEnabled())
			checkCrlVerifyResult(tc.VerifyCRL(cert));
		if (tc.isOCSPEnabled())
			tc.VerifyOCSP(cert);
	}

	private void verifyTSASignerCert(X509Certificate cert, byte[] certData, Certificate[] chain, TrustConfigMap trustConfigMap, String provider, long notBefore, long notAfter, boolean checkCert) throws CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void verifyP7UnsupportAuthAttrs(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void verifyHashP7UnsupportAuthAttrs(byte[] signedData, byte[] hash, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws VerifySignatureException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException, WeekAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, CryptoException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void afterwardsVerifySingleSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, SignatureException, VerifySignatureException, NotInTrustListException, VerifyOCSPException, CertRevokedException, CMSDigestVerifyException, WeekAlgorithmException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		// trust is false, so the certificate goes to afterwardsVerifyCert: trust list and current
		// validity only, with no CRL or OCSP.
		verifyCMS(signedData, plainText, false, trustConfigMap, provider, false, false);
	}

	public void verifyCMSSignedData(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs, boolean detached) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException {
		// When detached is false the caller's plainText is dropped, so the signed data must carry
		// its content. Otherwise verifyCMS fails with InvalidParameterException.
		verifyCMS(signedData, detached ? plainText : null, false, trustConfigMap, provider, checkCert, true);
	}

	public void verifySingleSignedCert(X509Certificate cert, Certificate[] chain, TrustConfigMap trustConfigMap, boolean checkCert) throws CertTrustException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		verifyCert(cert, chain, trustConfigMap, checkCert);
	}

	public void afterwardsVerifyCert(X509Certificate cert, TrustConfigMap trustConfigMap) throws CertTrustException, CertTrustException, NotInTrustListException, CertValidateException {
		afterwardsVerifyCert(cert, null, trustConfigMap);
	}

	public byte[] composeSingleEnvelopedMsg(byte[] plainText, X509Certificate cert, String encAlg, String provider, PublicKey publicKey) throws InvalidParameterException, NoSuchProviderException, NoSuchAlgorithmException, EncryptDataException, EncryptKeyException, WriteEnvDataException, WeekAlgorithmException {
		// An empty plainText array is not rejected, only null.
		if (plainText == null || cert == null)
			throw new InvalidParameterException("plainText or certificate is null for envelope");
		p7ed = new PKCS7EnvelopedData();
		// A non-null publicKey is used instead of the certificate's own key for the recipient
		// encryption.
		byte[] enveloped = p7ed.encrypt(plainText, cert, encAlg, provider, publicKey == null ? cert.getPublicKey() : publicKey);
		// Instance state is updated only after encryption succeeds. p7ed has already been replaced
		// before that, even when encryption fails.
		this.encCert = cert;
		this.encAlg = encAlg;
		readEncCertInfo();
		return enveloped;
	}

	public byte[] decomposeSingleEnvelopedMsg(byte[] envelopedData, X509Certificate cert, PrivateKey privateKey, String provider) throws InvalidParameterException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, SecurityException, NoSuchAlgorithmException, WeekAlgorithmException {
		if (envelopedData == null || cert == null || privateKey == null)
			throw new InvalidParameterException("envelope, certificate or private key is null");
		p7ed = new PKCS7EnvelopedData();
		byte[] plain = p7ed.decrypt(envelopedData, cert, privateKey, provider);
		this.encCert = cert;
		// The symmetric algorithm is read from the envelope itself, so it is known only after
		// decrypt succeeds.
		this.encAlg = p7ed.getEncAlg();
		readEncCertInfo();
		return plain;
	}

	public byte[] composeHardSingleEnvelopedMsg(byte[] plainText, X509Certificate cert, String encAlg) throws InvalidParameterException, WriteEnvDataException, CryptoException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] decomposeHardSingleEnvelopedMsg(byte[] envelopedData, X509Certificate cert, byte[] keyData) throws InvalidParameterException, CertificateNotMatchException, SecurityException, CryptoException, NoSuchAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void verifyCert(X509Certificate cert, Certificate[] chain, TrustConfigMap trustConfigMap, boolean checkCert) throws CertTrustException, CertValidateException, CertRevokedException, VerifyOCSPException, NotInTrustListException {
		// Uses the certificate's own validity dates as both the trust-check time and the checkCert
		// window.
		verifyCert(cert, null, chain, trustConfigMap, null, cert.getNotBefore().getTime(), cert.getNotAfter().getTime(), checkCert);
	}

	public void afterwardsVerifyCert(X509Certificate cert, Certificate[] chain, TrustConfigMap trustConfigMap) throws CertTrustException, CertValidateException, NotInTrustListException {
		TrustConfig tc = getTrustConfig(trustConfigMap, cert, null);
		if (tc == null)
			throw new NotInTrustListException("the issuer of " + cert.getSubjectDN().getName() + " is not in the trust list");
		// Both time arguments are the current time, so the chain is judged as of now and not as of
		// the certificate's start date.
		tc.VerifyCert(cert, null, false, null, System.currentTimeMillis(), System.currentTimeMillis());
		// The validity check always runs here, unlike in verifyCert, where checkCert controls it.
		// No CRL or OCSP step follows.
		checkValidity(cert);
	}

	private void checkValidity(X509Certificate cert) throws CertValidateException {
		try {
			// Both expired and not-yet-valid failures are caught and reported as one
			// CertValidateException that includes both dates.
			cert.checkValidity();
		} catch (Exception e) {
			throw new CertValidateException("cert " + cert.getSubjectDN().getName() + " not before:" + cert.getNotBefore() + " not after:" + cert.getNotAfter());
		}
	}

	private X509Certificate[] convertCertificate(Certificate[] chain, X509Certificate cert) {
		// A null or empty chain yields a one-element array holding cert. Otherwise cert is not
		// added, and any entry that is not an X509Certificate throws ClassCastException.
		if (chain == null || chain.length == 0)
			return new X509Certificate[] { cert };
		X509Certificate[] result = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
			result[i] = (X509Certificate) chain[i];
		return result;
	}

	public String getDigestAlg() {
		return digAlg;
	}

	public void verifyQLBKB(byte[] signature, byte[] plainText, String digestAlg, PublicKey publicKey, String provider) throws SignatureException, SignatureStructureException, PlaintextStructureException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private byte[] getViewInQLBKB(byte[] plainText) {
		throw new Error("Unresolved compilation problems: \n"+
			"\tBinaryXMLParser cannot be resolved to a type\n"+
			"\tBinaryXMLParserFactory cannot be resolved\n"+
			"\tXMLTag cannot be resolved to a type\n");
	}

	public void verifyRAWCert(PBCRAWCert rawCert, TrustConfigMap trustConfigMap) throws CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		// Passing checkCert true means the certificate's validity window is enforced along with
		// the trust and revocation checks.
		verifyCert(rawCert.getCert(), null, trustConfigMap, true);
	}

	public void isRAWCertRevoked(PBCRAWCert rawCert, TrustConfigMap trustConfigMap) throws CertTrustException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		// Checks revocation only; the chain and dates are not checked. If neither CRL nor OCSP is
		// enabled, it returns without checking anything.
		X509Certificate cert = rawCert.getCert();
		TrustConfig tc = getTrustConfig(trustConfigMap, cert, null);
		if (tc == null)
			throw new NotInTrustListException("the issuer of " + cert.getSubjectDN().getName() + " is not in the trust list");
		if (tc.isCrlEnabled())
			checkCrlVerifyResult(tc.VerifyCRL(cert));
		if (tc.isOCSPEnabled())
			tc.VerifyOCSP(cert);
	}

	public void verifyRAWCertChain(PBCRAWCert rawCert, TrustConfigMap trustConfigMap) throws CertTrustException, NotInTrustListException, CertValidateException {
		// Checks the chain and validity at the current time without any revocation query.
		afterwardsVerifyCert(rawCert.getCert(), null, trustConfigMap);
	}

	public static void verifyCert(String sigAlg, byte[] tbsData, byte[] signature, PublicKey publicKey, String provider) throws Exception {
		// sigAlg must be a full JCA name such as "SHA256withRSA". EC-family keys are re-encoded
		// for BC, while RSA keys pass through unchanged.
		Signature s = Signature.getInstance(sigAlg, BC);
		s.initVerify(toBCPublicKey(publicKey));
		s.update(tbsData);
		// A false result becomes SignatureException. A malformed signature can also throw from
		// verify itself.
		if (!s.verify(signature))
			throw new SignatureException("signature verify failed");
	}

	public static void verifyCert(String sigAlg, byte[] tbsData, byte[] signature, SM2PublicKey publicKey, byte[] userId) throws Exception {
		// The sigAlg argument is not used; SM3withSM2 is fixed.
		Signature s = Signature.getInstance("SM3withSM2", BC);
		// The ID must be set before initVerify, which reads it. A null userId leaves BC's default
		// SM2 ID in place.
		if (userId != null)
			s.setParameter(new SM2ParameterSpec(userId));
		s.initVerify(toBCPublicKey(publicKey));
		s.update(tbsData);
		if (!s.verify(signature))
			throw new SignatureException("signature verify failed");
	}

	public void setTSAGenTime(String tsaGenTime) {
		this.TSAGenTime = tsaGenTime;
	}

	public String getTSAGenTime() {
		return TSAGenTime;
	}

	public static TrustConfig getTrustConfig(TrustConfigMap trustConfigMap, X509Certificate cert, String provider) {
		// A null map or certificate gives null, which callers turn into NotInTrustListException.
		// The provider argument is not used.
		if (trustConfigMap == null || cert == null)
			return null;
		// The lookup is keyed by the certificate itself, through whatever TrustConfigMap.get does
		// with it.
		return (TrustConfig) trustConfigMap.get(cert);
	}

	private void checkOSCCAQ7andSM2Signature(PKCS7SignedDataFX signedData) throws IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void checkOSCCAQ7andSM2Signature(PKCS7SignedData signedData) throws IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void checkOSCCAQ7(PKCS7SignedDataFX signedData) throws IllegalOSCCAQ7Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void checkOSCCAQ7(PKCS7SignedData signedData) throws IllegalOSCCAQ7Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void checkSM2Signature(byte[] signature, PublicKey publicKey) throws IllegalSM2SignatureEncodeException {
		try {
			// Accepts only a DER SEQUENCE of exactly two INTEGERs (r and s). The publicKey
			// argument is not consulted.
			ASN1Sequence seq = ASN1Sequence.getInstance(signature);
			if (seq.size() != 2 || !(seq.getObjectAt(0) instanceof ASN1Integer) || !(seq.getObjectAt(1) instanceof ASN1Integer))
				throw new IllegalSM2SignatureEncodeException("SM2 signature is not a sequence of two integers");
		} catch (IllegalArgumentException e) {
			throw new IllegalSM2SignatureEncodeException("SM2 signature is not DER encoded");
		}
	}

	public byte[] decomposeSingleEnvelopedMsg(byte[] envelopedData, HashMap keyMap, String provider) throws InvalidParameterException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, SecurityException, NoSuchAlgorithmException, WeekAlgorithmException {
		// keyMap supplies the candidate decryption keys; the envelope helper decides which
		// recipient matches.
		if (envelopedData == null || keyMap == null)
			throw new InvalidParameterException("envelope or envelope certificates are null");
		p7ed = new PKCS7EnvelopedData();
		byte[] plain = p7ed.decrypt(envelopedData, keyMap, provider);
		// The recipient certificate comes from the helper and may be null.
		this.encCert = p7ed.getEncCert();
		this.encAlg = p7ed.getEncAlg();
		// When it is null, enccertinfo and the encryption validity times keep their values from an
		// earlier call.
		if (encCert != null)
			readEncCertInfo();
		return plain;
	}
	/**
	 * The sign and verify work is done by BouncyCastle's CMS classes, whatever provider name the
	 * caller passes.
	 */
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * Subject, serial number (hex), issuer, not before and not after (epoch seconds, as the agents
	 * read them) of a certificate.
	 */
	public static String[] certInfo(X509Certificate cert) {
		// The serial is in uppercase hex, so serial 255 gives "FF". The dates are milliseconds
		// divided by 1000, so 1,500,000 ms gives "1500". A null certificate throws
		// NullPointerException.
		return new String[] { cert.getSubjectDN().getName(), cert.getSerialNumber().toString(16).toUpperCase(),
				cert.getIssuerDN().getName(), String.valueOf(cert.getNotBefore().getTime() / 1000),
				String.valueOf(cert.getNotAfter().getTime() / 1000) };
	}

	/**
	 * "SHA-1", "sha1" and "SHA1withRSA" all give "SHA1"; null gives SHA1.
	 */
	private static String normDigest(String digestAlg) {
		// Both null and whitespace-only names fall back to SHA1.
		if (digestAlg == null || digestAlg.trim().length() == 0)
			return SHA1;
		// For example, "sha-256withRSA" becomes "SHA256WITHRSA", "WITH" is found at index 6, and
		// "SHA256" is returned.
		String d = digestAlg.trim().toUpperCase().replace("-", "");
		int i = d.indexOf("WITH");
		// The i > 0 test keeps a name that starts with "WITH" whole instead of cutting it to an
		// empty string.
		return i > 0 ? d.substring(0, i) : d;
	}

	private static boolean isSM2Key(Key k) {
		// An EC key from another provider whose algorithm name is "EC" does not count as SM2 under
		// this test.
		return k instanceof SM2PrivateKey || k instanceof SM2PublicKey || "SM2".equalsIgnoreCase(k.getAlgorithm());
	}

	private static boolean isRSAKey(Key k) {
		return "RSA".equalsIgnoreCase(k.getAlgorithm());
	}

	/**
	 * Non-RSA keys are rebuilt from their PKCS#8 encoding through BC's EC key factory so BC's
	 * signer accepts them. A key with no encoding, or one that is not EC, fails here, and signCMS
	 * reports that as SignatureException.
	 */
	private static PrivateKey toBCPrivateKey(PrivateKey k) throws GeneralSecurityException {
		if (isRSAKey(k))
			return k;
		return KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(k.getEncoded()));
	}

	/**
	 * Same rebuild for public keys, through the X.509 SubjectPublicKeyInfo encoding.
	 */
	private static PublicKey toBCPublicKey(PublicKey k) throws GeneralSecurityException {
		if (isRSAKey(k))
			return k;
		return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(k.getEncoded()));
	}

	private static String signatureAlg(String digest, Key k) {
		// RSA is tested first, so ("SHA256", RSA key) gives "SHA256withRSA" even when the digest
		// is SM3.
		if (isRSAKey(k))
			return digest + "withRSA";
		// An SM2 key gives SM3withSM2 whatever the digest. A plain EC key with digest "SM3" also
		// gives SM3withSM2, and with "SHA256" it gives "SHA256withECDSA".
		if (isSM2Key(k) || "SM3".equals(digest))
			return "SM3withSM2";
		return digest + "withECDSA";
	}

	/**
	 * PKCS#7 / CMS signed data over content. With presetDigest the content is a digest already:
	 * it goes into the messageDigest attribute as it is, and the content is left out.
	 */
	private byte[] signCMS(byte[] content, PrivateKey key, X509Certificate[] certs, String digestAlg, boolean detached,
			boolean withAttrs, final byte[] presetDigest) throws InvalidParameterException, SignatureException {
		// An empty content array is accepted; only null is rejected.
		if (content == null)
			throw new InvalidParameterException("plainText is null for sign");
		// Only certs[0] must be non-null. A later null entry fails when its holder is built and
		// comes out as SignatureException.
		if (key == null || certs == null || certs.length == 0 || certs[0] == null)
			throw new InvalidParameterException("sign key or certificate is null");
		try {
			String digest = normDigest(digestAlg);
			// The signature algorithm is chosen from the normalized digest and the key type, and
			// the key is converted for BC before the signer is built.
			ContentSigner signer = new JcaContentSignerBuilder(signatureAlg(digest, key)).setProvider(BC).build(toBCPrivateKey(key));
			JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider(BC).build());
			// In BC the default attribute generator takes the messageDigest value from the DIGEST
			// parameter. Putting the preset digest there makes the attribute carry the caller's
			// hash instead of a hash of the content.
			if (presetDigest != null) {
				final CMSAttributeTableGenerator attrs = new DefaultSignedAttributeTableGenerator();
				builder.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {
					public AttributeTable getAttributes(Map params) throws CMSAttributeTableGenerationException {
						// The parameter map from BC is copied before the put, so the map BC passed
						// in stays unchanged.
						Map m = new HashMap(params);
						m.put(CMSAttributeTableGenerator.DIGEST, presetDigest.clone());
						return attrs.getAttributes(m);
					}
				});
			} else if (!withAttrs) {
				builder.setDirectSignature(true);
			}
			// The holders keep the order of certs, so index 0 is the signer.
			List holders = new ArrayList();
			for (int i = 0; i < certs.length; i++)
				holders.add(new JcaX509CertificateHolder(certs[i]));
			CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
			// The signer info names certs[0] as its signer, and the key must belong to that
			// certificate for verifiers to accept the result.
			gen.addSignerInfoGenerator(builder.build(signer, (X509CertificateHolder) holders.get(0)));
			// Every certificate, including the signer's, goes into the certificates set so
			// verifyCMS can find the signer there.
			gen.addCertificates(new CollectionStore(holders));
			// detached is negated to choose encapsulation: false embeds the content, and true
			// leaves it out. The result is DER encoded.
			byte[] signed = gen.generate(new CMSProcessableByteArray(content), !detached).getEncoded("DER");
			// Instance state changes only after generation has succeeded, so a failed call leaves
			// the previous signer info in place.
			this.signCert = certs[0];
			this.digAlg = digest;
			readSignCertInfo();
			return signed;
		} catch (Exception e) {
			// Every failure, from an unsupported key to an encoding error, becomes
			// SignatureException carrying the original exception's text.
			throw new SignatureException(e.toString());
		}
	}

	/**
	 * Checks the first signer of a PKCS#7 / CMS signed data (attached, or detached over plainText,
	 * or over the digest when contentIsHash), then its certificate against the trust list unless
	 * trust is false.
	 */
	private void verifyCMS(byte[] signedData, byte[] plainText, boolean contentIsHash, TrustConfigMap trustConfigMap,
			String provider, boolean checkCert, boolean trust) throws InvalidParameterException, VerifySignatureException,
			CMSDigestVerifyException, SignatureException, CertTrustException, CertValidateException, VerifyOCSPException,
			CertRevokedException, NotInTrustListException {
		if (signedData == null)
			throw new InvalidParameterException("signedData is null for verify");
		CMSSignedData sd;
		try {
			sd = new CMSSignedData(signedData);
			// Hash mode never attaches content, because the signature is then checked only against
			// the signed attributes. When content is already embedded, plainText is ignored.
			if (!contentIsHash && sd.getSignedContent() == null) {
				if (plainText == null)
					throw new InvalidParameterException("plainText is null for a detached signature");
				// Rebuilds the signed data with plainText as its detached content so BC can
				// recompute the content digest.
				sd = new CMSSignedData(new CMSProcessableByteArray(plainText), signedData);
			}
		} catch (CMSException e) {
			throw new VerifySignatureException("not a well formed signed data: " + e.getMessage());
		} catch (RuntimeException e) {
			// InvalidParameterException is itself a RuntimeException, so it is rethrown here to
			// keep the null-plainText error from being reported as malformed data.
			if (e instanceof InvalidParameterException)
				throw e;
			throw new VerifySignatureException("not a well formed signed data: " + e.getMessage());
		}
		// Only the first signer is checked; any further signers are ignored.
		Iterator signers = sd.getSignerInfos().getSigners().iterator();
		if (!signers.hasNext())
			throw new VerifySignatureException("no signer in the signed data");
		SignerInformation si = (SignerInformation) signers.next();
		// The signer certificate must be embedded in the signed data; certificates from anywhere
		// else are not consulted.
		Collection matches = sd.getCertificates().getMatches(si.getSID());
		if (matches.isEmpty())
			throw new VerifySignatureException("no signer certificate in the signed data");
		X509Certificate cert;
		// A null selector matches every certificate in the store, so chain holds all embedded
		// certificates.
		Collection all = sd.getCertificates().getMatches(null);
		X509Certificate[] chain = new X509Certificate[all.size()];
		try {
			JcaX509CertificateConverter conv = new JcaX509CertificateConverter().setProvider(BC);
			// The first certificate matching the signer ID is used as the signer certificate.
			cert = conv.getCertificate((X509CertificateHolder) matches.iterator().next());
			Iterator it = all.iterator();
			for (int i = 0; it.hasNext(); i++)
				chain[i] = conv.getCertificate((X509CertificateHolder) it.next());
		} catch (CertificateException e) {
			throw new VerifySignatureException(e);
		}
		// BC's name, for example "SHA-256", is normalized to "SHA256" so signatureAlg can build a
		// JCA signature name from it.
		String digest = new DefaultAlgorithmNameFinder().getAlgorithmName(si.getDigestAlgorithmID());
		this.digAlg = normDigest(digest);
		boolean ok;
		try {
			if (contentIsHash) {
				// Without signed attributes there is no messageDigest to compare the caller's hash
				// against, so hash mode fails.
				if (si.getSignedAttributes() == null)
					throw new VerifySignatureException("no signed attributes to check the digest against");
				Attribute md = si.getSignedAttributes().get(CMSAttributes.messageDigest);
				// The attribute's first value must equal the caller's hash byte for byte.
				if (md == null || !Arrays.equals(ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets(), plainText))
					throw new VerifySignatureException("the digest does not match the signature");
				// The signature is checked directly over the DER-encoded signed attributes,
				// because BC's si.verify would recompute a content digest that hash mode does not
				// have.
				Signature s = Signature.getInstance(signatureAlg(this.digAlg, cert.getPublicKey()), BC);
				s.initVerify(toBCPublicKey(cert.getPublicKey()));
				s.update(si.getEncodedSignedAttributes());
				ok = s.verify(si.getSignature());
			} else {
				// si.verify recomputes the content digest, compares it with the messageDigest
				// attribute (when attributes are present), and then checks the signature.
				ok = si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(toBCPublicKey(cert.getPublicKey())));
			}
		} catch (CMSSignerDigestMismatchException e) {
			// A digest mismatch is reported separately from a bad signature, so callers can tell
			// altered content from an invalid signature.
			throw new CMSDigestVerifyException(e.getMessage());
		} catch (VerifySignatureException e) {
			// Rethrows this method's own failures unchanged so they are not wrapped a second time
			// below.
			throw e;
		} catch (Exception e) {
			throw new VerifySignatureException(e);
		}
		if (!ok)
			throw new VerifySignatureException("signature verify failed");
		// Hash mode has no content, so ContentData keeps its earlier value in that case.
		if (!contentIsHash) {
			CMSTypedData content = sd.getSignedContent();
			this.ContentData = content == null ? plainText : (byte[]) content.getContent();
		}
		// The signer certificate and its info are stored before the trust checks, so they are
		// still available to the caller after a trust failure.
		this.signCert = cert;
		readSignCertInfo();
		// trust true runs the full check over the signer's own validity window, honoring
		// checkCert. trust false checks only the trust list and the current validity.
		if (trust)
			verifyCert(cert, null, chain, trustConfigMap, provider, signCertNotBefore, signCertNotAfter, checkCert);
		else
			afterwardsVerifyCert(cert, chain, trustConfigMap);
	}
}
