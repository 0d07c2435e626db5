package cn.com.brivotia.netsign.agent.impl.base;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.basic.BaseAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.base.XMLVerifyResult;
import cn.com.brivotia.netsign.crypto.util.Base64;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

// Protected wrapper methods that verify, sign and check signatures, each delegating to the
// signing agent and recording the service cost.
public class AgentImpl extends BaseAgent {

	/**
	 * Each wrapper follows the same order: reset(), one call on initSign(), then reading the
	 * service cost. Keep that order when adding overloads so every call starts from the same
	 * state.
	 */
	protected boolean rawVerifyByPublicKeyImpl(byte[] origBytes, String signedStr, String algHash, String pubKeyId) {
		reset();
		try {
			return initSign().rawVerifyByPubkey(origBytes, signedStr, algHash, pubKeyId);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			// A false result covers two cases: the signature did not verify, or the agent threw.
			// Callers can tell them apart only through returnCode and errMsg, which reset(nsae)
			// fills in the second case.
			return false;
		} finally {
			// The finally block runs on success and on the exception path alike. The cost of a
			// call is therefore recorded even when it returns false. initSign() is called a second
			// time here to read the cost.
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * This overload takes a PublicKey object instead of a key identifier. Its error and cost
	 * handling matches the identifier form.
	 */
	protected boolean rawVerifyByPublicKeyImpl(byte[] origBytes, String signedStr, String algHash, PublicKey publicKey) {
		reset();
		try {
			return initSign().rawVerifyByPubkey(origBytes, signedStr, algHash, publicKey);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifySimpleImpl(byte[] origBytes, String signedStr, String dn) {
		reset();
		try {
			// This is the same call as the four-argument overload, with null passed as digestAlg.
			return initSign().rawVerifySimple(origBytes, signedStr, dn, null);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected boolean rawVerifySimpleImpl(byte[] origBytes, String signedStr, String dn, String digestAlg) {
		reset();
		try {
			return initSign().rawVerifySimple(origBytes, signedStr, dn, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * The afterwards-verify wrappers return false on an agent exception, the same as the plain
	 * verify wrappers.
	 */
	protected boolean rawAfterwardsVerifyImpl(byte[] plainText, String signedText, X509Certificate cert) {
		reset();
		try {
			return initSign().rawAfterwardsVerify(plainText, signedText, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawAfterwardsVerifyImpl(byte[] plainText, String signedText, String algHash, X509Certificate cert) {
		reset();
		try {
			return initSign().rawAfterwardsVerify(plainText, signedText, algHash, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * The digest is passed through as given. The digest algorithm name travels with it so the
	 * service can interpret the bytes.
	 */
	protected boolean rawAfterwardsVerifyHashImpl(byte[] digest, String signedStr, String dn, X509Certificate certificate,
			String digestAlg) {
		reset();
		try {
			return initSign().rawAfterwardsVerifyHash(digest, signedStr, dn, certificate, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyHashImpl(byte[] digest, String signedStr, String dn, X509Certificate cert,
			String digestAlg) {
		reset();
		try {
			return initSign().rawVerifyHash(digest, signedStr, dn, cert, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected boolean rawVerifyHashImpl(byte[] digest, String signedStr, String dn, PublicKey pk, X509Certificate cert,
			String digestAlg) {
		reset();
		try {
			return initSign().rawVerifyHash(digest, signedStr, dn, pk, cert, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyHashImpl(byte[] digest, String signed, String algHash, X509Certificate cert) {
		reset();
		try {
			// The two middle arguments are passed as null. Only digest, signature, algorithm and
			// certificate come from the caller.
			return initSign().nssRawVerifyHash(digest, signed, algHash, null, null, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * All eight arguments are forwarded in order. idType and userId are passed through without
	 * checks.
	 */
	protected boolean rawVerifyImpl(byte[] plain, byte[] signed, String label, PublicKey key,
			X509Certificate cert, String digestAlg, int idType, byte[] userId) {
		reset();
		try {
			return initSign().rawVerify(plain, signed, label, key, cert, digestAlg, idType, userId);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * This is the byte[] signature form with no hash algorithm argument.
	 */
	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedBytes, String tsaText, PublicKey publickey) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedBytes, tsaText, publickey);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyImpl(byte[] plainText, String signedBytes, String tsaText, PublicKey publickey, String algHash) {
		reset();
		// A null, empty or whitespace-only signature is rejected with code -1026 before any Base64
		// decoding or service call. On this path costTime is not touched.
		if (signedBytes == null || signedBytes.trim().length() == 0) {
			errMsg = "The signedBytes can't be empty";
			returnCode = -1026;
			return false;
		} else {
			// The byte[] overload calls reset() again and records costTime itself. Only the Base64
			// decoding happens in this method.
			return rawVerifyImpl(plainText, Base64.decode(signedBytes), tsaText, publickey, algHash);
		}
	}

	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedBytes, String tsaText, PublicKey publickey, String algHash) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedBytes, tsaText, publickey, algHash);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedText, String tsaText, String certDN) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedText, tsaText, certDN);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected boolean rawVerifyImpl(byte[] plainText, String signedBytes, String tsaText, String certDN, String algHash) {
		reset();
		// This applies the same -1026 guard as the public-key variant. Only non-blank text reaches
		// Base64.decode.
		if (signedBytes == null || signedBytes.trim().length() == 0) {
			errMsg = "The signedBytes can't be empty";
			returnCode = -1026;
			return false;
		} else {
			// The decoded bytes go to the byte[] overload with the same argument order, so certDN
			// and algHash keep their positions.
			return rawVerifyImpl(plainText, Base64.decode(signedBytes), tsaText, certDN, algHash);
		}
	}

	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedText, String tsaText, String certDN, String algHash) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedText, tsaText, certDN, algHash);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected boolean rawVerifyImpl(byte[] plainText, byte[] signedBytes, String algHash, String tsaText, X509Certificate cert) {
		reset();
		try {
			return initSign().rawVerify(plainText, signedBytes, algHash, tsaText, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Same pattern as the other verify wrappers: false on an agent exception, with cost recorded
	 * in finally.
	 */
	protected boolean rawVerify4QLBKBImpl(byte[] plainText, byte[] signedBytes, String algHash, X509Certificate cert) {
		reset();
		try {
			return initSign().rawVerify4QLBKB(plainText, signedBytes, algHash, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return false;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * On failure this returns null rather than a GenericCertificate, so callers must check for
	 * null.
	 */
	protected GenericCertificate RAWVerify4UKey2GImpl(byte[] plainText, byte[] signed, X509Certificate cert, String algHash,
			String standard) {
		reset();
		try {
			return initSign().RAWVerify4UKey2G(plainText, signed, cert, algHash, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			// Methods that return an object report failure as null rather than throwing. Callers
			// must check for null before using the result.
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * An array result of null signals failure. The reason is found in errMsg and returnCode.
	 */
	protected String[] unstandardDetachedSignatureImpl(byte[] plainText, String subject, boolean useTSA,
			String standard) {
		reset();
		try {
			return initSign().unstandardDetachedSignature(plainText, subject, useTSA, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate unstandardDetachedVerifyImpl(byte[] plainText, String signedText, String tsaText,
			boolean needCert, String standard) {
		reset();
		// This is the same -1026 guard for blank signed text. Null is returned here without
		// contacting the service.
		if (signedText == null || signedText.trim().length() == 0) {
			errMsg = "The signedText can't be empty";
			returnCode = -1026;
			return null;
		} else {
			// After decoding, this delegates to the byte[] overload, which performs its own
			// reset() and cost bookkeeping.
			return unstandardDetachedVerifyImpl(plainText, Base64.decode(signedText), tsaText, needCert, standard);
		}
	}

	protected GenericCertificate unstandardDetachedVerifyImpl(byte[] plainText, byte[] signedText, String tsaText, boolean needCert,
			String standard) {
		reset();
		try {
			return initSign().unstandardDetachedVerify(plainText, signedText, tsaText, needCert, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * A null return marks an agent exception, and the error fields then hold its details.
	 */
	protected String VerifyCertChainProcessorImpl(String certDN) {
		reset();
		try {
			return initSign().VerifyCertChainProcessor(certDN);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected GenericCertificate verifyCertificateImpl(X509Certificate cert) {
		reset();
		try {
			return initSign().verifyCertificate(cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected String XMLAlipaySignImpl(byte[] xml, String subjectDN) {
		reset();
		try {
			// Encoding happens inside the try, so costTime is still recorded through the finally
			// block. A NetSignAgentException from the signing call yields null instead of encoded
			// text.
			return Base64.encode(initSign().XMLAlipaySign(xml, subjectDN));
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected ArrayList XMLAlipayVerifyImpl(byte[] xml, X509Certificate cert) {
		reset();
		try {
			return initSign().XMLAlipayVerify(xml, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected ArrayList XMLVerifyByCertImpl(byte[] xml, X509Certificate cert) {
		reset();
		try {
			return initSign().XMLVerifyByCert(xml, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * The XML signing overloads differ only in forwarded arguments. Each returns null on an agent
	 * exception.
	 */
	protected String[] XMLDetachedSignImpl(byte[] xml, boolean needCanonial, String tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLDetachedSign(xml, needCanonial, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String[] XMLDetachedSignImpl(byte[] xml, boolean needCanonial, String tbsID, String signCertSubject, String sigID, String algHash, String canonicalType) {
		reset();
		try {
			return initSign().XMLDetachedSign(xml, needCanonial, tbsID, signCertSubject, sigID, algHash, canonicalType);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * tbsID is an array here. It is forwarded to the array overload of XMLDetachedSign.
	 */
	protected String[] XMLDetachedSignImpl(byte[] xml, boolean needCanonial, String[] tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLDetachedSign(xml, needCanonial, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String[] XMLEnvelopedSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLEnvelopedSign(xml, needCanonial, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected String[] XMLEnvelopedSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String algHash, String canonicalType) {
		reset();
		try {
			return initSign().XMLEnvelopedSign(xml, needCanonial, signCertSubject, sigID, algHash, canonicalType);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String[] XMLEnvelopingSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLEnvelopingSign(xml, needCanonial, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String[] XMLEnvelopingSignImpl(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String algHash, String canonicalType) {
		reset();
		try {
			return initSign().XMLEnvelopingSign(xml, needCanonial, signCertSubject, sigID, algHash, canonicalType);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected ArrayList XMLSignatureAfterwardsVerifyImpl(byte[] xml, boolean needCanonical, boolean needCert) {
		reset();
		// res is declared outside the try but is only used inside it. Nothing in the finally block
		// depends on it.
		ArrayList res;
		try {
			res = initSign().XMLSignatureAfterwardsVerify(xml, needCanonical, needCert);
			// The first element of the returned list carries the overall outcome. Its error
			// message and code are copied into errMsg and returnCode, so even a successful call
			// reports the status given by the service, not the values left by reset().
			XMLVerifyResult result = (XMLVerifyResult) res.get(0);
			errMsg = result.getErrMsg();
			returnCode = result.getReturnCode();
			return res;
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected ArrayList XMLSignatureVerifyImpl(byte[] xml, boolean needCanonical, boolean needCert) {
		reset();
		ArrayList res;
		try {
			res = initSign().XMLSignatureVerify(xml, needCanonical, needCert);
			// This mirrors the afterwards-verify wrapper: element 0 is read as an XMLVerifyResult
			// and its status is copied into the agent fields before the whole list is returned.
			XMLVerifyResult result = (XMLVerifyResult) res.get(0);
			errMsg = result.getErrMsg();
			returnCode = result.getReturnCode();
			return res;
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected String[] XMLTenPaySignImpl(byte[] xml, String tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLTenPaySign(xml, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	//百付宝XML签名接口
	protected String[] XMLBaiFuBaoSignImpl(byte[] xml, String tbsID, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLBaiFuBaoSign(xml, tbsID, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected String[] XMLChinaPortSignImpl(byte[] xml, String signCertSubject, String sigID, String keyName,
			boolean hasPubCert) {
		reset();
		try {
			return initSign().XMLChinaPortSign(xml, signCertSubject, sigID, keyName, hasPubCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected String[] XMLChinaPortEnvelopingSignImpl(byte[] xml, boolean needCanonial, String keyName, String signCertSubject, String sigID) {
		reset();
		try {
			return initSign().XMLChinaPortEnvelopingSign(xml, needCanonial, keyName, signCertSubject, sigID);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	protected ArrayList xmlSignatureVerifyImpl(byte[] xml, boolean needCanonical, X509Certificate cert) {
		reset();
		try {
			return initSign().xmlSignatureVerify(xml, needCanonical, cert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}
	
	/**
	 * isContianPBC is forwarded as given, after the digest algorithm.
	 */
	protected String detachedSignImpl(byte[] origBytes, String dn, String digestAlg, boolean isContianPBC) {
		reset();
		try {
			return initSign().detachedSign(origBytes, dn, digestAlg, isContianPBC);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * This wrapper is public, unlike the protected ones around it. Changing its visibility affects
	 * callers outside the class hierarchy.
	 */
	public String dettachedSignByKeyLabelImpl(byte[] origBytes, String keyLabel) {
		reset();
		try {
			return initSign().detachedSignByKeyLabelImpl(origBytes, keyLabel);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * This returns raw bytes, not text. The result is not Base64 encoded.
	 */
	protected byte[] p7detachedSignImpl(byte[] origBytes, String dn, String digestAlg) {
		reset();
		try {
			return initSign().p7DetachedSign(origBytes, dn, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected String detachedSignImpl(byte[] origBytes, String dn, String digestAlg) {
		reset();
		try {
			return initSign().detachedSign(origBytes, dn, digestAlg);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * This overload catches the agent exception like the others. It has no finally block, so
	 * costTime is not assigned in this method.
	 */
	protected String detachedSignImpl(byte[] origBytes, String dn, String digestAlg, byte[] userid) {
		reset();
		try {
			return initSign().detachedSign(origBytes, dn, digestAlg, userid);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		}
	}

	/**
	 * Signed data can be given as bytes here or as a String in the next overload. Both return null
	 * on an agent exception.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] origBytes, byte[] signed) {
		reset();
		try {
			return initSign().detachedVerify(origBytes, signed);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyImpl(byte[] origBytes, String signedStr) {
		reset();
		try {
			return initSign().detachedVerify(origBytes, signedStr);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyImpl(byte[] plainText, byte[] signedText, String tsaText,
			boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyImpl(byte[] plainText, byte[] signedText, String algHash, String tsaText,
			boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, algHash, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyImpl(byte[] plainText, String signedText, String tsaText, boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	protected GenericCertificate detachedVerifyImpl(byte[] plainText, String signedText, String algHash, String tsaText,
			boolean needCert) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, algHash, tsaText, needCert);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

	/**
	 * Like the signing overload with userid, this method has no finally block. costTime is left as
	 * it was before the call.
	 */
	protected GenericCertificate detachedVerifyImpl(byte[] plainText, String signedText, String algHash, String tsaText,
			boolean needCert, byte[] userid) {
		reset();
		try {
			return initSign().detachedVerify(plainText, signedText, algHash, tsaText, needCert, userid);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		}
	}

	/**
	 * The result is a raw Object[] passed through unchanged. A failure yields null and sets the
	 * error fields through reset(nsae).
	 */
	protected Object[] detachedVerify4UKey2GImpl(byte[] plainText, byte[] signedText, String tsaText, boolean needCert,
			String standard) {
		reset();
		try {
			return initSign().detachedVerify4UKey2G(plainText, signedText, tsaText, needCert, standard);
		} catch (NetSignAgentException nsae) {
			reset(nsae);
			return null;
		} finally {
			costTime = initSign().getServiceTotalCost();
		}
	}

}
