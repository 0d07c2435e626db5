package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.jcajce.jce.PKCS7SignedDataFX;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.PDFParameters;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.util.DataUtils;
import java.io.PrintWriter;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;

public class NetSignAgent {
	/**
	 * The NetSign server software version
	 */
	public static final String version = "NetSignServer5.5.40.16_patch2.0";

	private static PrintWriter _writer = null;

	static {

		// Register the Infosec JCE provider if it is available
		try {
			// The provider is loaded by name and any failure is ignored, so the agent still starts
			// when this class is not on the classpath. Only the JCA provider below is always
			// registered.
			Class sun = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) sun.newInstance());
		} catch (Exception e) {
			/* Ignore exception */ }
		// Register the Infosec JCA provider
		cn.com.brivotia.jca.security.Security.insertProviderAt(new InfosecProvider(), 100);
	}

	static CommunitorManager cm;

	public static final String PKCS7_STANDARD_PBCSHLC = "PBCSHLC";
	public static final String ILJ_KEY2G_STANDARD_KLB = "VerifyQLBKeyBusinessProcessor";

	private static final String CHAIN_PORT_DEFAULT_ENCODE = "utf-8";

	/**
	 * Canonical XML Version 1.0
	 */
	public static final String CANONICALTYPE_XML10 = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	/**
	 * Canonical XML Version 1.1
	 */
	public static final String CANONICALTYPE_XML11 = "http://www.w3.org/2006/12/xml-c14n11";
	/**
	 * Exclusive XML Canonicalization Version 1.0
	 */
	public static final String CANONICALTYPE_EXCLUSIVE10 = "http://www.w3.org/2001/10/xml-exc-c14n#";
	/**
	 * Canonical XML Version 1.0 With Comments
	 */
	public static final String CANONICALTYPE_XML10_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	/**
	 * Canonical XML Version 1.1 With Comments
	 */
	public static final String CANONICALTYPE_XML11_COMMENTS = "http://www.w3.org/2006/12/xml-c14n11#WithComments";
	/**
	 * Exclusive XML Canonicalization Version 1.0 With Comments
	 */
	public static final String CANONICALTYPE_EXCLUSIVE10_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";
	/**
	 * APK signing standard
	 */
	public static final String APKSIGN_STANDARD_INFOSEC_NEWLANG = "infosec_newland";

	private static final String GROUP_ENVELOPE_SPLITER = "<>";

	public static NetSignResult heartbeat() throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = new NetSignResult();
		result.setResult(res.getResult());
		// freeObjects is reached only when sendMsgAndCheck returns normally.
		freeObjects(req, res);
		return result;
	}

	/**
	 * 
	 * @description Add image(s) to PDF
	 * @param para
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult addImage2PDF(PDFParameters para) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AddImage2PDFProcessor");
		byte[] plainBytes = para.getPdf();
		// The PDF bytes go through the same compress-then-encrypt order as signing input. The
		// owner password and images are attached unchanged.
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setPdfpasswd(para.getOwnerPassword());
		req.setPdfImages(para.getImages());
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedAfterwardsVerify(String signedText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedAfterwardsVerifyProcessor");
		// Verification inputs go through checkOrZip rather than checkAndZip, then encryption. Keep
		// this order consistent with the other verify overloads.
		byte[] signedBytes = NetSignAgentUtil.decode(signedText);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedSignature(byte[] plainText, String subject, String digestAlg, boolean useTSA)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		byte[] plainBytes = plainText;
		// Compression comes before encryption because encrypted bytes do not compress. Swapping
		// these two calls would send a different payload shape.
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		req.setSignCertDN(subject);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		// The subject is sent as the signing certificate DN. The overload that takes CSRParameters
		// sends no DN.
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * Attached signature with a PFX certificate
	 * 
	 * @param plainText
	 * @param digestAlg
	 * @param pfx
	 * @param pfxpin
	 * @param useTSA
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult attachedSignWithPFX(byte[] plainText, String digestAlg, byte[] pfx, String pfxpin,
			boolean useTSA) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignWithPFXProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setCryptoText(pfx);
		// The same PFX bytes go into both the crypto-text and the hash-value fields of the
		// request.
		req.setHashValue(pfx);
		// The PIN travels in the TSA-text field, encoded with the platform default charset, so
		// client and server must share that charset for non-ASCII PINs. A null pfxpin throws
		// NullPointerException here, before any request is sent.
		req.setTSAText(pfxpin.getBytes());
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult detachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		// csr is optional. When it is null, no CSR parameters are put on the request.
		if (csr != null) {
			req.setCSRParameters(csr);
		}
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult rawSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		req.setTransCert(true);// Add certificate in result

		// The digest algorithm is set only when it is non-empty. Otherwise the request keeps
		// whatever value the message was created with.
		if (digestAlg != null && !"".equals(digestAlg)) {
			req.setDigestAlg(digestAlg);
		}

		if (csr != null) {
			req.setCSRParameters(csr);
		}
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult rawSignHash(byte[] digest, String digestAlg, CSRParameters csr, boolean useTSA)
			throws ServerProcessException, NetSignAgentException {
		// Checks run in order: digest, then csr, then digestAlg, and each failure throws code
		// -1026. The digest is sent as is, without the zip and encrypt steps used for plain text.
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		} else if (csr == null) {
			throw new NetSignAgentException(-1026, "Param csr is null.");
		} else if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		} else {
			NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
			req.setPlainText(digest);
			req.setDigestAlg(digestAlg);
			req.setCSRParameters(csr);
			req.setUsedTSA(useTSA);
			req.setTransCert(true);// Add certificate in result
			NSMessage res = sendMsgAndCheck(req);
			NetSignResult result = NetSignAgentUtil.signatureResult(res);
			freeObjects(req, res);
			return result;
		}
	}

	public static NetSignResult rawSignHash(byte[] digest, String digestAlg, String certId, boolean useTSA)
			throws ServerProcessException, NetSignAgentException {
		// In this overload the certId replaces the CSR and is sent as the signing certificate DN.
		// digestAlg is not checked and may be null.
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param digest is null.");
		} else if (DataUtils.isEmpty(certId)) {
			throw new NetSignAgentException(-1026, "Param certId is null.");
		} else {
			NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
			req.setPlainText(digest);
			req.setDigestAlg(digestAlg);
			req.setSignCertDN(certId);
			req.setUsedTSA(useTSA);
			req.setTransCert(true);// Add certificate in result
			NSMessage res = sendMsgAndCheck(req);
			NetSignResult result = NetSignAgentUtil.signatureResult(res);
			freeObjects(req, res);
			return result;
		}
	}

	public static NetSignResult rawAfterwardsVerifyHash(byte[] digest, String signedText, X509Certificate cert,
			String digestAlg) throws ServerProcessException, NetSignAgentException {
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param digest is null.");
		} else if (signedText == null || signedText.length() == 0) {
			throw new NetSignAgentException(-1026, "Param signedText is null.");
		} else if (cert == null) {
			throw new NetSignAgentException(-1026, "Param cert is null.");
		} else if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		} else {
			NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyHashProcessor");
			req.setPlainText(digest);
			// signedText is expected to be Base64. It is decoded here, before the request is sent.
			req.setCryptoText(Base64.decode(signedText));
			req.setCert(cert);
			req.setDigestAlg(digestAlg);
			NSMessage res = sendMsgAndCheck(req);
			NetSignResult result = NetSignAgentUtil.signatureResult(res);
			freeObjects(req, res);
			return result;
		}
	}

	public static NetSignResult rawAfterwardsVerifyHash(byte[] digest, String signedText, String certId,
			String digestAlg) throws ServerProcessException, NetSignAgentException {
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		} else if (signedText == null || signedText.length() == 0) {
			throw new NetSignAgentException(-1026, "Param signedText is null.");
		} else if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		} else {
			NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyHashProcessor");
			req.setPlainText(digest);
			req.setCryptoText(Base64.decode(signedText));
			req.setSignCertDN(certId);
			req.setDigestAlg(digestAlg);
			NSMessage res = sendMsgAndCheck(req);
			NetSignResult result = NetSignAgentUtil.signatureResult(res);
			freeObjects(req, res);
			return result;
		}
	}

	public static NetSignResult attachedSignature(byte[] plainText, String digestAlg, boolean usedTSA, CSRParameters csr)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(usedTSA);
		req.setDigestAlg(digestAlg);
		if (csr != null) {
			req.setCSRParameters(csr);
		}
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedVerify(byte[] signedText, String tsaText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = signedText;
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedVerify(byte[] signedText, String digestAlg, String tsaText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = signedText;
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		req.setDigestAlg(digestAlg);
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedVerify(String signedText, String tsaText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(signedText);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedVerify(String signedText, String digestAlg, String tsaText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(signedText);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		req.setDigestAlg(digestAlg);
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * Verifies an attached PKCS7 signature for UKey2G by unpacking it and doing a raw verification
	 * 
	 * @param signedText
	 * @param tsaText
	 * @param needCert
	 * @param standard
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult attachedVerify4UKey2G(byte[] signedText, String tsaText, boolean needCert,
			String standard) throws NetSignAgentException, ServerProcessException {
		byte[] plainText;
		byte[] signed;
		X509Certificate cert;
		String digestAlg;
		try {
			PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(signedText, "INFOSEC");
			plainText = p7.getContentData();
			cert = p7.getSigningCertificate();
			signed = NetSignAgentUtil.getSignatureInPKCS7(signedText, cert);
			digestAlg = p7.getDigestAlgorithm();
			// The signature algorithm name is cut at "with", so "SM3withSM2" becomes "SM3". The
			// test is i > 0, so a name that starts with "with" or lacks it is passed on unchanged.
			int i = digestAlg.indexOf("with");
			if (i > 0) {
				digestAlg = digestAlg.substring(0, i);
			}
		} catch (Exception e) {
			throw new ServerProcessException(-100004, "Unpackage PKCS7SignedData failed");
		}
		// The verification is done as a raw check on the unpacked content, signature and
		// certificate. The envelope is not sent to the server as a whole.
		NetSignResult result = RAWVerify4UKey2G(plainText, signed, cert, digestAlg, standard);
		// Content and certificate are attached to the result after verification, and needCert
		// decides whether the certificate is included.
		NetSignAgentUtil.setVerifyResult(plainText, cert, needCert, result);
		return result;
	}

	public static NetSignResult attachedVerify4UKey2G(String signedText, String tsaText, boolean needCert,
			String standard) throws NetSignAgentException, ServerProcessException {
		// The text is decoded first. A decoding failure surfaces from decode, not from the PKCS7
		// parsing step.
		return attachedVerify4UKey2G(NetSignAgentUtil.decode(signedText), tsaText, needCert, standard);
	}

	/**
	 * Null, empty or undecodable input all yield null, so callers cannot tell bad Base64 from
	 * missing input.
	 */
	public static byte[] base64Decode(String b64) {
		if (b64 == null || b64.equals("")) {
			return null;
		}
		byte[] result = null;
		try {
			result = NetSignAgentUtil.decode(b64);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Null or zero-length input yields null, not an empty string.
	 */
	public static String base64Encode(byte[] bs) {
		if (bs == null || bs.length == 0) {
			return null;
		}
		return NetSignAgentUtil.encode(bs);
	}

	static void checkResult(AbstractMessage res) throws ServerProcessException {
		NetSignAgentUtil.checkResult(res);

	}

	/**
	 * Closes the debug writer if one is set, then clears it. Calling this twice is harmless.
	 */
	public static void clearDebugWriter() {
		if (_writer != null) {
			_writer.close();
		}
		_writer = null;
	}

	public static NetSignResult CMSAttachedSignature(byte[] plainText, String subject, String digestAlg, boolean useTSA)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("CMSAttachedSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		req.setSignCertDN(subject);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult CMSDetachedSignature(byte[] plainText, String subject, String digestAlg,
			boolean useTSA) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("CMSDetachedSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		req.setSignCertDN(subject);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * Decrypt data
	 * 
	 * @param encText
	 * @param subject
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult decryptEnvelope(String encText, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		byte[] encBytes = NetSignAgentUtil.decode(encText);
		// Envelope decryption compresses the ciphertext but skips the encrypt step used on the
		// signing paths.
		encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
		req.setCryptoText(encBytes);
		req.setEncCertDN(subject);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult decryptEnvelope(byte[] encText, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		encText = NetSignAgentUtil.checkAndZip(encText, req);
		req.setCryptoText(encText);
		req.setEncCertDN(subject);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * Decrypt an MS envelope and return the plain text
	 * 
	 * @param encText
	 * @param subject
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult decryptMSEnvelope(String encText, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
		byte[] encBytes = NetSignAgentUtil.decode(encText);
		encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
		req.setCryptoText(encBytes);
		req.setEncCertDN(subject);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * Decrypt an MS envelope with the given algorithm and return the plain text
	 * 
	 * @param encText
	 * @param subject
	 * @param algorithm
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult decryptMSEnvelope(String encText, String subject, String algorithm)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
		byte[] encBytes = NetSignAgentUtil.decode(encText);
		encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
		req.setCryptoText(encBytes);
		req.setEncCertDN(subject);
		// The algorithm value is carried in the digest-algorithm field of the request.
		req.setDigestAlg(algorithm);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}

}
