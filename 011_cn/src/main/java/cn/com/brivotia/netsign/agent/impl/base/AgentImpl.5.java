package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.CUPCQPType;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.BcpAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.FacePayAgentImpl;
import cn.com.brivotia.netsign.base.IESParameter;
import cn.com.brivotia.netsign.crypto.util.Base64;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Each *Impl method follows the same pattern. It calls reset() to clear earlier state, delegates
 * to the service returned by an init method, and on NetSignAgentException calls reset(e) and
 * returns null or false. Callers must read returnCode to tell a failure from a legitimately empty
 * result.
 */
public class AgentImpl extends BaseAgent{
	/**
	 * Static and shared by every instance. It is filled once in the static block below, keyed by
	 * the implementation class name with the init method name as the value.
	 */
	private static Map reflectMethodMap = new HashMap();

	protected byte[][] asymmEncryptImpl(byte[] text, IESParameter param, String mode) {
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().asymmEncrypt(text, param, mode);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}
	protected byte[] asymmDecryptImpl(byte[] cryptoText, String algorithm, String mode) {
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().asymmDecrypt(cryptoText, algorithm, mode);
		} catch (NetSignAgentException e) {
			reset(e);
		} finally{
			// The finally block fetches the service again so the service cost is recorded even
			// when decryption throws.
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] asymmDecryptImpl(byte[] cryptoText, String algorithm, String mode, String dn) {
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().asymmDecrypt(cryptoText, algorithm, mode, dn);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}
	protected byte[] asymmDecryptImpl(byte[] cryptoText,String algorithm,byte[] priKey,String symmAlg,String mode){
		reset();
		byte[] ret = null;
		try {
			// The null argument is passed in place of a certificate subject, so the raw priKey
			// bytes are used for decryption.
			ret = initEncryption().asymmDecrypt(cryptoText, algorithm, null,priKey, symmAlg, mode);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}

	protected byte[] encryptWithPublicKeyImpl(byte[] plain, String keySubject){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().encryptWithPublicKey(plain, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[] asymmDecryptImpl(byte[] cryptText, IESParameter param){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().asymmDecrypt(cryptText, param);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return ret;
	}
	protected byte[] encryptWithPublicKeyImpl(byte[] plain, PublicKey pubKey){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().encryptWithPublicKey(plain, pubKey);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] encryptWithPublicKeyImpl(byte[] plain, X509Certificate cert){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().encryptWithPublicKey(plain, cert);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPrivateKeyImpl(byte[] crypto, String keySubject){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().decryptWithPrivateKey(crypto, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPrivateKeyImpl(byte[] crypto, PrivateKey priKey){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().decryptWithPrivateKey(crypto, priKey);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] encryptWithPrivateKeyImpl(byte[] plain, String keySubject){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().encryptWithPrivateKey(plain, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] encryptWithPrivateKeyImpl(byte[] plain, String keyLabel, String algorithm, int bitLength) {
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().encryptWithPrivateKey(plain, keyLabel, algorithm, bitLength);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPublicKeyImpl(byte[] crypto, String keySubject){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().decryptWithPublicKey(crypto, keySubject);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPublicKeyImpl(byte[] crypto, PublicKey pubKey){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().decryptWithPublicKey(crypto, pubKey);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] decryptWithPublicKeyImpl(byte[] crypto, X509Certificate cert){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().decryptWithPublicKey(crypto, cert);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[][] unSymm2SymmEncryptImpl(byte[] crypto, String srcDn, String srcMode, String desLabel, String desMode, byte[] desIV){
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().unSymm2SymmEncrypt(crypto, srcDn, srcMode, desLabel, desMode, desIV);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] unSymm2SymmEncryptImpl(byte[] crypto, String srcDn, String srcMode, byte[] desKey, String desMode, byte[] desIV){
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().unSymm2SymmEncrypt(crypto, srcDn, srcMode, desKey, desMode, desIV);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] unSymm2SymmEncryptImpl(byte[] crypto, String srcDn, String srcMode, String keyLabel, byte[] keyCrypto, String desMode, byte[] desIV){
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().unSymm2SymmEncrypt(crypto, srcDn, srcMode, keyLabel, keyCrypto, desMode, desIV);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[][] encryptRewrapImpl(byte[][] crypto,String[] dn,String[] token){
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().encryptRewrap(crypto,dn,token);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected byte[][] symm2AsymmEncryptImpl(byte[][] crypto,String[] dn,String desDN,String desEncMode){
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().symm2AsymmEncrypt(crypto,dn,desDN,desEncMode);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] getSessionKeyImpl(String dn, byte[] crypto, String mainKeyLabel){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().getSessionKey(dn, crypto, mainKeyLabel);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] symmEncryptWithEncKeyImpl(byte[] plain,byte[] key,byte[] iv,String al,String keyLabel){
		reset();
		byte[][] ret = null;
		try {
			ret = initEncryption().symmEncryptWithEncKey(plain,key,iv,al,keyLabel);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] symmDecryptWithEncKeyImpl(byte[] cryptoText,byte[] key,byte[] iv,String al,String keyLabel){
		reset();
		byte[] ret = null;
		try {
			ret = initEncryption().symmDecryptWithEncKey(cryptoText,key,iv,al,keyLabel);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initEncryption().getServiceTotalCost();
		}
		return ret;
	}

	protected String[] makeWangLianEnvelopeImpl(byte[][]text,String algorithm,String certID){
		reset();
		String[] ret = null;
		try {
			ret = initNucc().makeWangLianEnvelope(text,algorithm, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}

	protected String[] makeWangLianEnvelopeImpl(byte[][]text,String algorithm,byte[] symmKey,String certID){
		reset();
		String[] ret = null;
		try {
			ret = initNucc().makeWangLianEnvelope(text,algorithm, symmKey, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected String makeWangLianEnvelopeImpl(InputStream in,String encAlgorithm,String certID,OutputStream out){
		reset();
		String ret = null;
		try {
			ret = initNucc().makeWangLianEnvelope(in, encAlgorithm,certID,out);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] decryptWangLianEnvelopeImpl(String[] cryptoText,String algName,String certID){
		reset();
		byte[][] ret = null;
		try {
			ret = initNucc().decryptWangLianEnvelope(cryptoText,algName,certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[][] decryptWangLianEnvelopeImpl(String[] cryptoText,String algName,byte[] key,String certID){
		reset();
		byte[][] ret = null;
		try {
			ret = initNucc().decryptWangLianEnvelope(cryptoText,algName,key,certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
		return ret;
	}
	protected void decryptWangLianEnvelopeImpl(String crypto,InputStream in,String algorithm,OutputStream out){
		reset();
		try {
			initNucc().decryptWangLianEnvelope(crypto,in,algorithm,out);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNucc().getServiceTotalCost();
		}
	}
	protected String CUPNCPRawSignImpl(byte[] plain, String dn, String digestAlg) {
		reset();
		String ret = null;
		try {
			// pwd comes from the base agent and is passed through unchanged with each raw sign.
			ret = initNcp().CUPNCPRawSign(plain, dn, digestAlg, pwd);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPNCPRawVerifyImpl(byte[] plain, String signature, String certID, String digestAlg) {
		reset();
		boolean ret = false;
		try {
			ret = initNcp().CUPNCPRawVerify(plain, signature, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected String[] CUPNCPEncryptImpl(byte[] plain, String certID, String digestAlg) {
		reset();
		String[] ret = null;
		try {
			ret = initNcp().CUPNCPEncrypt(plain, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] CUPNCPDecryptImpl(String[] crypto, String certID, String digestAlg) {
		reset();
		byte[] ret = null;
		try {
			ret = initNcp().CUPNCPDecrypt(crypto, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initNcp().getServiceTotalCost();
		}
		return ret;
	}
	protected String CUPBCPRawSignImpl(byte[] plain, String certID, String digestAlg) {
		// An empty certID is rejected, but a null certID passes this check because "".equals(null)
		// is false. A null or empty plain is rejected only when null.
		if (plain != null && !"".equals(certID)) {
			// A null digest defaults to "SHA1", and any other value is upper-cased, so "sha256"
			// becomes "SHA256".
			digestAlg = (digestAlg == null) ? "SHA1" : digestAlg
					.toUpperCase();
			byte[] bcpPlain = getCUPBCPPlainImpl(plain,digestAlg);
			// A negative returnCode left by getCUPBCPPlainImpl means building the BCP plain
			// failed. Signing is skipped and null is returned.
			if(returnCode < 0){
				return null;
			}
			// The BCP plain, not the caller's plain, is what gets signed, using the normalised
			// digest name.
			return rawSignImpl(bcpPlain, certID, digestAlg);
		} else {
			// -1026 marks rejected input. It is set without calling reset(), so other state from
			// the previous call is left as it was.
			returnCode = -1026;
			return null;
		}
	}
	protected String CUPBCPRawSignImpl(byte[] plain, String keyLabel, String alg, byte[] iv){
		reset();
		String ret = null;
		try {
			ret = initCqp().bcpRawSign(plain, keyLabel, alg, iv);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPBCPRawVerifyImpl(String signature,byte[] plain, String keyLabel, String alg, byte[] iv){
		reset();
		boolean ret = false;
		try {
			ret = initCqp().bcpRawVerify(signature,plain, keyLabel, alg, iv);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initCqp().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPBCPRawVerifyImpl(byte[] plain, String signature, String certID, String digestAlg) {
		// Unlike the signing variant, this also requires a non-null, non-empty signature before
		// any work is done.
		if (plain != null && !"".equals(certID) && signature != null && !"".equals(signature)) {
			digestAlg = (digestAlg == null) ? "SHA1" : digestAlg
					.toUpperCase();
			byte[] bcpPlain = getCUPBCPPlainImpl(plain,digestAlg);
			// Verification is skipped when building the BCP plain left a negative returnCode.
			if(returnCode < 0){
				return false;
			}
			// The signature is checked against the BCP plain, using the normalised digest name.
			return rawVerifyImpl(bcpPlain, signature, certID, digestAlg);
		} else {
			returnCode = -1026;
			return false;
		}
	}
	protected boolean CUPBCPRawVerifyImpl(byte[] plain, String signature, X509Certificate cert, String digestAlg){
		// This overload takes a certificate instead of a certID, so there is no certID check.
		if (plain != null && signature != null && !"".equals(signature)) {
			digestAlg = (digestAlg == null) ? "SHA1" : digestAlg
					.toUpperCase();
			byte[] bcpPlain = getCUPBCPPlainImpl(plain,digestAlg);
			if(returnCode < 0){
				return false;
			}else{
				// A second reset() follows the successful plain build so that the verify call
				// starts from fresh state. costTime then reflects the sign service only.
				reset();
				boolean ret = false;
				try {
					// The null argument stands in for the certID, because the certificate is
					// passed directly.
					ret = initSign().rawVerify(bcpPlain, signature, digestAlg, null, cert);
				} catch (NetSignAgentException e) {
					reset(e);
				}finally{
					costTime = initSign().getServiceTotalCost();
				}
				return ret;
			}
		} else {
			returnCode = -1026;
			return false;
		}
	}
	protected String CUPBCPEncryptImpl(byte[] plain, String certID) {
		byte[] crypto = asymmEncryptImpl(plain,
				"/ECB/PKCS1Padding", certID);
		// A null result means the encryption failed and returnCode already holds the reason.
		// Success returns the ciphertext as Base64 text.
		if (crypto != null) {
			return Base64.encode(crypto);
		} else {
			return null;
		}
	}
	protected byte[] CUPBCPDecryptImpl(String cryptText, String certID) {
		// Null or empty cryptText, or an empty certID, fails with -1026 before decoding. The text
		// is Base64-decoded and decrypted with "RSA/ECB/PKCS1Padding".
		if (cryptText == null || cryptText.length() == 0 || "".equals(certID)) {
			returnCode = -1026;
			return null;
		} else {
			// Any result from this call, including a null on failure, is returned to the caller
			// unchanged.
			return asymmDecryptImpl(Base64.decode(cryptText),
					"RSA/ECB/PKCS1Padding",
					certID);
		}
	}
	/**
	 * This is a static helper on BcpAgentImpl, so no service is initialised and costTime is not
	 * touched. On failure it returns null and sets state through reset(e).
	 */
	protected byte[] getCUPBCPPlainImpl(byte[] plain, String digestAlg){
		byte[] bcpPlain = null;
		reset();
		try {
			bcpPlain = BcpAgentImpl.getCUPBCPPlain(plain, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}
		return bcpPlain;
	}
	protected String CUPSTCRawSignImpl(byte[] plain, String certID, String digestAlg) {
		reset();
		String ret = null;
		try {
			ret = initStc().CUPSTCRawSign(plain, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPSTCRawVerifyImpl(byte[] plain, String signature, String certID, String digestAlg) {
		reset();
		boolean ret = false;
		try {
			ret = initStc().CUPSTCRawVerify(plain, signature, certID, digestAlg);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected String CUPSTCEncryptImpl(byte[] plain, String keyType) {
		reset();
		String ret = null;
		try {
			ret = initStc().CUPSTCEncrypt(plain, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] CUPSTCDecryptImpl(String cryptoText, String keyType) {
		reset();
		byte[] ret = null;
		try {
			ret = initStc().CUPSTCDecrypt(cryptoText, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected String CUPSTCEncryptWorkingKeyImpl(String keyText, String certID) {
		reset();
		String ret = null;
		try {
			ret = initStc().CUPSTCEncryptWorkingKey(keyText, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}	
	protected String CUPSTCDecryptWorkingKeyImpl(String cryptoKeyText, String certID) {
		reset();
		String ret = null;
		try {
			ret = initStc().CUPSTCDecryptWorkingKey(cryptoKeyText, certID);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPSTCRenewKeyImpl(String keyType) {
		reset();
		// There is no try block here, so costTime is not updated by this call.
		return initStc().CUPSTCRenewKey(keyType);
	}

	protected boolean CUPSTCSetWorkingKeyImpl(String cryptoKeyText, String keyType) {
		reset();
		boolean b = false;
		try{
			b = initStc().CUPSTCSetWorkingKey(cryptoKeyText, keyType);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return b;
	}

	/**
	 * The default charset for the STC encrypt-and-sign and decrypt-and-verify calls. The setter
	 * changes it for later calls on this instance only.
	 */
	private String CUPSTCEncoding = "GBK";
	protected void setCUPSTCEncodingImpl(String cupSTCEncoding) {
		this.CUPSTCEncoding = cupSTCEncoding;		
	}
	/**
	 * The default business type for this instance. The setter replaces it for later calls.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;
	protected void setCUPCQPBusinessImpl(String CUPCQPBusiness){
		this.CUPCQPBusiness = CUPCQPBusiness;
	}

	/**
	 * The default encoding for this instance, used until setCUPCQPENCODINGImpl replaces it.
	 */
	private String CUPCQPENCODING = "UTF-8";

	// Maps agent implementation class names to the init method that creates them
	static {
		reflectMethodMap.put(FacePayAgentImpl.class.getName(), "initFacePay");
		reflectMethodMap.put(EncryptionAgentImpl.class.getName(), "initEncryption");
		reflectMethodMap.put(SignAgentImpl.class.getName(), "initSign");
	}

	protected void setCUPCQPENCODINGImpl(String CUPCQPENCODING){
		this.CUPCQPENCODING = CUPCQPENCODING;
	}
	protected String CUPSTCEncryptAndSignImpl(String plainJson, String encCertID, String signCertID) {
		reset();
		String ret = null;
		try {
			// The current CUPSTCEncoding is passed through, so changing it with
			// setCUPSTCEncodingImpl affects the output charset of every later call.
			ret = initStc().CUPSTCEncryptAndSign(plainJson, encCertID, signCertID, CUPSTCEncoding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}

	protected String CUPSTCDecryptAndVerifyImpl(String cryptoJson, String decCertID, String verifyCertID) {
		reset();
		String ret = null;
		try {
			// The same CUPSTCEncoding must be used here as when encrypting, or decoding the plain
			// text will differ.
			ret = initStc().CUPSTCDecryptAndVerify(cryptoJson, decCertID, verifyCertID,CUPSTCEncoding);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected boolean CUPSTCSetWorkingKeyImpl(String cryptoKeyText, String certID, String keyType){
		reset();
		boolean b = false;
		try{
			b = initStc().CUPSTCSetWorkingKey(cryptoKeyText,certID, keyType);
		}catch(NetSignAgentException e){
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return b;
	}
	protected String CUPSTCEncryptImpl(byte[] plain, String certID, String keyType) {
		reset();
		String ret = null;
		try {
			ret = initStc().CUPSTCEncrypt(plain, certID, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
	protected byte[] CUPSTCDecryptImpl(String cryptoText, String certID, String keyType) {
		reset();
		byte[] ret = null;
		try {
			ret = initStc().CUPSTCDecrypt(cryptoText, certID, keyType);
		} catch (NetSignAgentException e) {
			reset(e);
		}finally{
			costTime = initStc().getServiceTotalCost();
		}
		return ret;
	}
}
