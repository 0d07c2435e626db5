package cn.com.brivotia.netsign.base.util;

import cn.com.brivotia.asn1.DERObject;
import cn.com.brivotia.jce.exception.CertificateNotMatchException;
import cn.com.brivotia.jce.exception.DecryptDataException;
import cn.com.brivotia.jce.exception.DecryptKeyException;
import cn.com.brivotia.jce.exception.EncryptDataException;
import cn.com.brivotia.jce.exception.EncryptKeyException;
import cn.com.brivotia.jce.exception.WriteEnvDataException;
import cn.com.brivotia.netsign.crypto.exception.CryptoException;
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
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * @description 电子签名对外接口
 */
public class NetSignImpl {
	/**
	 * Digest names are plain strings rather than an enum, so spelling and case matter wherever
	 * they are compared or passed on as a digestAlg argument.
	 */
	public static final String MD5 = "MD5";
	public static final String MD2 = "MD2";
	public static final String SHA1 = "SHA1";
	/**
	 * Static, so one handler is shared by every instance; setHardCryptoHandler replaces it for all
	 * of them at once.
	 */
	private static HardCryptoImpl handler;
	/**
	 * The symmetric cipher codes are distinct small ints, 1 to 4, and must stay distinct because
	 * callers tell ciphers apart only by this value.
	 */
	public static final int TRIPLE_DES_CBC = 1;
	public static final int DES_CBC = 2;
	public static final int RC2_CBC = 3;
	public static final int RC4 = 4;
	/**
	 * Provider names are passed as the provider argument of the signing, verifying and envelope
	 * methods.
	 */
	public static final String PROVIDER_INFOSEC = "INFOSEC";
	public static final String PROVIDER_DATECH = "DatechCrypto";
	public static final String PROVIDER_SWXA = "SwxaJCE";
	/**
	 * This is PROVIDER_SWXA with a "jce:" prefix, for example "SwxaJCE" becomes "jce:SwxaJCE".
	 * Keep the two in step if either is renamed.
	 */
	public static final String PROVIDER_SWXA_ALG = "jce:SwxaJCE";
	/**
	 * The fields from here on hold per-instance state, so one instance carries the results and
	 * settings of its own calls.
	 */
	private byte[] ContentData;
	private X509Certificate signCert;
	private X509Certificate encCert;
	private String TSAGenTime;
	private String[] certinfo;
	private String[] enccertinfo;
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
	private PKCS7EnvelopedData p7ed;
	/**
	 * Validity bounds are kept as long values, matching the long notBefore and notAfter parameters
	 * of the private verifyCert.
	 */
	private long signCertNotBefore;
	private long signCertNotAfter;
	private long encCertNotBefore;
	private long encCertNotAfter;
	/**
	 * Static, so these maps and gears are shared by all instances rather than held by each one.
	 */
	private static HashMap signCatch;
	private static SM2Gear signGear;
	private static HashMap verifyCatch;
	private static SM2Gear verifyGear;

	public boolean isCheckOSCCAStandards4PBC2G() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setCheckOSCCAStandards4PBC2G(boolean checkOSCCAStandards4PBC2G) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isNeedCheckOSCCAStandards() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setNeedCheckOSCCAStandards(boolean needCheckOSCCAStandards) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSM2SignUnsignedInt(boolean sm2SignUnsignedInt) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean getSM2SignUnsignedInt() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isSM2SigMustQ7() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isRSASignUsingQ7() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isRSASigMustQ7() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isSM2SignUsingQ7() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isSM2SigMustSeq() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isSM2SigMustUnsignedInt() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public boolean isSM2SigMustSignedInt() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSM2SigMustQ7(boolean sm2SigMustQ7) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRSASignUsingQ7(boolean rsaSignUsingQ7) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRSASigMustQ7(boolean rsaSigMustQ7) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSM2SignUsingQ7(boolean sm2SignUsingQ7) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSM2SigMustSeq(boolean sm2SigMustSeq) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSM2SigMustUnsignedInt(boolean sm2SigMustUnsignedInt) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setSM2SigMustSignedInt(boolean sm2SigMustSignedInt) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setP7Standard(String p7Standard) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getEncAlg() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Static, so it can be called without first creating an instance.
	 */
	public static KeyPair generateDatechKeyPair(String provider) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] hash1Base64(byte[] data) throws IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void setHardCryptoHandler(HardCryptoImpl hardCrypto) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public NetSignImpl() {
		throw new Error("Unresolved compilation problems: \n"+
			"\tThe type org.bouncycastle.cms.CMSException cannot be resolved. It is indirectly referenced from required .class files\n"+
			"\tThe type org.bouncycastle.operator.OperatorCreationException cannot be resolved. It is indirectly referenced from required .class files\n"+
			"\tThe method generateCMSSignedData(byte[], PrivateKey, X509Certificate, String, boolean, String) from the type BCCMSSignedDataGenerator refers to the missing type OperatorCreationException\n"+
			"\tThe method generateSM2CMSSignedData(byte[], SM2PrivateKey, SM2Certificate, String, boolean) from the type BCCMSSignedDataGenerator refers to the missing type OperatorCreationException\n"+
			"\tThe method parse(byte[]) from the type BCCMSSignedDataParser refers to the missing type CMSException\n"+
			"\tBinaryXMLParser cannot be resolved to a type\n"+
			"\tBinaryXMLParserFactory cannot be resolved\n"+
			"\tXMLTag cannot be resolved to a type\n");
	}

	public String[] getEncCertInfo() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String[] getSignCertInfo() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public X509Certificate getSignCert() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void getEncCerttmp() {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void getSignCerttmp() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getCertExtensionValue(String oid) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getSignCertInfo(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getEncCertInfo(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] getContentData() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The hard-crypto signing and envelope methods take raw keyData bytes instead of a PrivateKey
	 * object.
	 */
	public byte[] GenerateHardSignedMsg(byte[] plainText, byte[] keyData, Certificate[] certs, String digestAlg, boolean detached) throws CryptoException, InvalidParameterException, NoSuchAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] GenerateSingleSignedMsg(byte[] plainText, PrivateKey privateKey, X509Certificate[] certs, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, String provider, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] GenerateSingleSignedHash(byte[] hash, PrivateKey privateKey, X509Certificate[] certs, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, String provider, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Static, so it uses only its arguments and no instance settings.
	 */
	public static byte[] RSASignHash(byte[] hash, PrivateKey privateKey, String digestAlg, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Private and static, and its only inputs are the hash and the digest name.
	 */
	private static byte[] warpDigest(byte[] hash, String digestAlg) throws NoSuchAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static boolean RSAVerifyHash(byte[] hash, PublicKey publicKey, byte[] signature, String digestAlg, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] GenerateCMSSingleSignedMsg(byte[] plainText, PrivateKey privateKey, X509Certificate cert, String digestAlg, boolean detached, String provider) throws InvalidParameterException, SignatureException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problems: \n"+
			"\tThe type org.bouncycastle.cms.CMSException cannot be resolved. It is indirectly referenced from required .class files\n"+
			"\tThe type org.bouncycastle.operator.OperatorCreationException cannot be resolved. It is indirectly referenced from required .class files\n"+
			"\tThe method generateCMSSignedData(byte[], PrivateKey, X509Certificate, String, boolean, String) from the type BCCMSSignedDataGenerator refers to the missing type OperatorCreationException\n");
	}

	/**
	 * The overloads are chosen by key type at compile time. SM2 keys and certificates select these
	 * versions, which take no provider argument.
	 */
	public byte[] GenerateSingleSignedMsg(byte[] plainText, SM2PrivateKey privateKey, SM2Certificate cert, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] GenerateSingleSignedHash(byte[] hash, SM2PrivateKey privateKey, SM2Certificate cert, DERObject[] authAttrs, Hashtable attrTable, String digestAlg, boolean detached, boolean withAttrs) throws InvalidParameterException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, SignatureException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] GenerateSM2CMSSingleSignedMsg(byte[] plainText, SM2PrivateKey privateKey, SM2Certificate cert, String digestAlg, boolean detached) throws InvalidParameterException, SignatureException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n"+
			"\tThe method generateSM2CMSSignedData(byte[], SM2PrivateKey, SM2Certificate, String, boolean) from the type BCCMSSignedDataGenerator refers to the missing type OperatorCreationException\n");
	}

	/**
	 * There are two overloads, one with plainText and one without. They declare the same set of
	 * exceptions.
	 */
	public void verifyHardSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, boolean checkCert) throws InvalidParameterException, CryptoException, SecurityException, VerifySignatureException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Static, and takes only an int result code. It reports failure only through
	 * CertRevokedException.
	 */
	public static void checkCrlVerifyResult(int result) throws CertRevokedException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void verifyHardSignedMsg(byte[] signedData, TrustConfigMap trustConfigMap, boolean checkCert) throws InvalidParameterException, CryptoException, SecurityException, VerifySignatureException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void VerifySingleSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void VerifySingleSignedHash(byte[] signedData, byte[] hash, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, VerifySignatureException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException, WeekAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException, CryptoException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void VerifyTSASingleSignedMsg(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String provider, boolean checkCert, boolean withAttrs) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void verifyP7SupportAuthAttrs(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException, IllegalOSCCAQ7Exception, IllegalSM2SignatureEncodeException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The private verifyCert takes explicit notBefore and notAfter bounds as well as the raw
	 * certData. Public callers use the shorter overloads.
	 */
	private void verifyCert(X509Certificate cert, byte[] certData, Certificate[] chain, TrustConfigMap trustConfigMap, String provider, long notBefore, long notAfter, boolean checkCert) throws CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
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
		throw new Error("Unresolved compilation problem: \n");
	}

	public void verifyCMSSignedData(byte[] signedData, byte[] plainText, TrustConfigMap trustConfigMap, String digestAlg, String provider, boolean checkCert, boolean withAttrs, boolean detached) throws InvalidParameterException, SecurityException, InvalidKeyException, NoSuchProviderException, NoSuchAlgorithmException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, SignatureException, VerifySignatureException, NotInTrustListException, CMSDigestVerifyException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n"+
			"\tThe method parse(byte[]) from the type BCCMSSignedDataParser refers to the missing type CMSException\n");
	}

	/**
	 * CertTrustException appears twice in the throws clause. Java accepts this, and it has no
	 * effect.
	 */
	public void verifySingleSignedCert(X509Certificate cert, Certificate[] chain, TrustConfigMap trustConfigMap, boolean checkCert) throws CertTrustException, CertTrustException, CertValidateException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void afterwardsVerifyCert(X509Certificate cert, TrustConfigMap trustConfigMap) throws CertTrustException, CertTrustException, NotInTrustListException, CertValidateException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] composeSingleEnvelopedMsg(byte[] plainText, X509Certificate cert, String encAlg, String provider, PublicKey publicKey) throws InvalidParameterException, NoSuchProviderException, NoSuchAlgorithmException, EncryptDataException, EncryptKeyException, WriteEnvDataException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] decomposeSingleEnvelopedMsg(byte[] envelopedData, X509Certificate cert, PrivateKey privateKey, String provider) throws InvalidParameterException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, SecurityException, NoSuchAlgorithmException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] composeHardSingleEnvelopedMsg(byte[] plainText, X509Certificate cert, String encAlg) throws InvalidParameterException, WriteEnvDataException, CryptoException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public byte[] decomposeHardSingleEnvelopedMsg(byte[] envelopedData, X509Certificate cert, byte[] keyData) throws InvalidParameterException, CertificateNotMatchException, SecurityException, CryptoException, NoSuchAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Public overloads of verifyCert differ in their parameters. The two static ones check a raw
	 * signature over tbsData, and the SM2 one also takes a userId.
	 */
	public void verifyCert(X509Certificate cert, Certificate[] chain, TrustConfigMap trustConfigMap, boolean checkCert) throws CertTrustException, CertValidateException, CertRevokedException, VerifyOCSPException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void afterwardsVerifyCert(X509Certificate cert, Certificate[] chain, TrustConfigMap trustConfigMap) throws CertTrustException, CertValidateException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void checkValidity(X509Certificate cert) throws CertValidateException {
		throw new Error("Unresolved compilation problem: \n");
	}

	private X509Certificate[] convertCertificate(Certificate[] chain, X509Certificate cert) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getDigestAlg() {
		throw new Error("Unresolved compilation problem: \n");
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
		throw new Error("Unresolved compilation problem: \n");
	}

	public void isRAWCertRevoked(PBCRAWCert rawCert, TrustConfigMap trustConfigMap) throws CertTrustException, VerifyOCSPException, CertRevokedException, NotInTrustListException {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void verifyRAWCertChain(PBCRAWCert rawCert, TrustConfigMap trustConfigMap) throws CertTrustException, NotInTrustListException, CertValidateException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Declares throws Exception, so callers must handle every checked exception.
	 */
	public static void verifyCert(String sigAlg, byte[] tbsData, byte[] signature, PublicKey publicKey, String provider) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static void verifyCert(String sigAlg, byte[] tbsData, byte[] signature, SM2PublicKey publicKey, byte[] userId) throws Exception {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setTSAGenTime(String tsaGenTime) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getTSAGenTime() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public static TrustConfig getTrustConfig(TrustConfigMap trustConfigMap, X509Certificate cert, String provider) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * There are overloads for both PKCS7SignedDataFX and PKCS7SignedData. The type of the argument
	 * picks which one runs.
	 */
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
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * This overload takes a HashMap of keys in place of a single certificate and private key pair.
	 */
	public byte[] decomposeSingleEnvelopedMsg(byte[] envelopedData, HashMap keyMap, String provider) throws InvalidParameterException, CertificateNotMatchException, DecryptKeyException, DecryptDataException, SecurityException, NoSuchAlgorithmException, WeekAlgorithmException {
		throw new Error("Unresolved compilation problem: \n");
	}
}
