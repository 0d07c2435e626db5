/*
 * Exposes signing, verification, envelope, PDF, XML, barcode and file operations as static calls.
 * Each call builds an NSMessage naming a server processor, fills its fields and hands it to
 * sendMsgAndCheck, which sends it over cm on a long or short connection chosen from
 * NetSignAgentRes and checks the reply before a NetSignAgentUtil helper converts it. Document
 * bytes usually pass through checkAndZip (or checkOrZip) and then checkAndEncrypt, with the same
 * request passed to both. Stream, video and APK methods call getSignCert for the digest algorithm,
 * hash locally and send only the digest. Several processors read values from reused fields, such
 * as a PIN carried in TSAText.
 */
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
import cn.com.brivotia.jca.security.cert.CertificateFactory;
import cn.com.brivotia.netsign.base.BarCodeParameters;
import cn.com.brivotia.netsign.base.util.TimeStampToken;
import cn.com.brivotia.oscca.encryption.SM3Digest;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.base.apksign.ApkSignUtil;
import cn.com.brivotia.netsign.base.util.Utils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPublicKey;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import javax.crypto.Cipher;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.util.FileUtils;
import cn.com.brivotia.netsign.util.VersionUtilsFrom16;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

/**
 * NetSignAgent is the interface of math operation of joint encryption SRV
 * packaging. It contains almost all math operations.
 *
 */
public class NetSignAgent {
	/**
	 * The NetSign server software version
	 */
	public static final String version = "NetSignServer5.5.40.16_patch2.0";

	/**
	 * Debug writer shared by every caller of the class. setDebugWriter stores it and
	 * clearDebugWriter closes and drops it. Inside this class only getDebugWriter reads it.
	 */
	private static PrintWriter _writer = null;

	static {

		// Register the Infosec JCE provider if it is available
		try {
			// The provider is loaded by name, so an absent class or a failed instantiation only
			// raises an exception that is caught below. Class initialization still succeeds and
			// the second registration still runs.
			Class sun = Class.forName("cn.com.brivotia.jce.provider.InfosecProvider");
			Security.addProvider((Provider) sun.newInstance());
		} catch (Exception e) {
			/* Ignore exception */ }
		// Register the Infosec JCA provider
		cn.com.brivotia.jca.security.Security.insertProviderAt(new InfosecProvider(), 100);
	}

	/**
	 * Transport used by sendMsgAndCheck, which calls its long-connection or short-connection send
	 * method. The field is static, so every thread and caller of this class shares the same
	 * object.
	 */
	static CommunitorManager cm;

	public static final String PKCS7_STANDARD_PBCSHLC = "PBCSHLC";
	/**
	 * Holds the same text as the processor name that rawVerify4QLBKB sends. It can therefore be
	 * passed as the standard argument of RAWVerify4UKey2G, which uses that argument directly as a
	 * processor name.
	 */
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

	/**
	 * Separator text, equal to the "<>" literal that both makeGroupEnvelope overloads put between
	 * recipients.
	 */
	private static final String GROUP_ENVELOPE_SPLITER = "<>";

	/**
	 * The request carries nothing but the processor name. sendMsgAndCheck either throws or returns
	 * a reply that checkResult has examined, and only the reply's numeric result is copied into
	 * the returned object.
	 */
	public static NetSignResult heartbeat() throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("HeartbeatProcessor");
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = new NetSignResult();
		result.setResult(res.getResult());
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
		// This is the pattern most methods follow: zip first, then encrypt. Compressing ciphertext
		// gains little, so the order matters. Both helpers receive req as well as the bytes, so
		// the two steps are applied as part of this particular message.
		NSMessage req = NetSignAgentUtil.createMessage("AddImage2PDFProcessor");
		byte[] plainBytes = para.getPdf();
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		// The owner password is forwarded even when null. pdfSignature and the other PDF signing
		// methods set it only when it is non-null.
		req.setPdfpasswd(para.getOwnerPassword());
		req.setPdfImages(para.getImages());
		NSMessageOpt res = sendMsgAndCheck(req);
		// The reply is read by the same builder that the PDF signing methods use, so callers take
		// the modified PDF out of that result.
		NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedAfterwardsVerify(String signedText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedAfterwardsVerifyProcessor");
		// The Base64 text is decoded locally first. The signed bytes then go through checkOrZip,
		// not the checkAndZip used for plain text, before the usual encryption step.
		byte[] signedBytes = NetSignAgentUtil.decode(signedText);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		// needCert is forwarded as the TransCert flag. attachedVerifyResult then builds the result
		// from whatever the reply carries.
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedSignature(byte[] plainText, String subject, String digestAlg, boolean useTSA)
			throws NetSignAgentException, ServerProcessException {
		// The subject picks the server-side signing certificate by DN. digestAlg and the TSA flag
		// are forwarded without any check, so null or empty values reach the request as they are.
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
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
		// The placement of fields is part of this processor's request format. The plain text is
		// zipped and encrypted like any other document, while the PFX and its PIN are set
		// directly.
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignWithPFXProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		// The PFX bytes fill two fields, CryptoText and HashValue, and the PIN rides in TSAText as
		// platform-default bytes.
		req.setCryptoText(pfx);
		req.setHashValue(pfx);
		// pfxpin must not be null: calling getBytes on null throws NullPointerException before any
		// request is sent.
		req.setTSAText(pfxpin.getBytes());
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult detachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr)
			throws NetSignAgentException, ServerProcessException {
		// In this overload the only signer selector is the optional CSR. A null csr leaves that
		// field unset.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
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
		// Raw signing with the certificate requested back in the reply. The signer is described by
		// an optional CSR, not by a DN.
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setUsedTSA(useTSA);
		req.setTransCert(true);// Add certificate in result

		// A null or empty digestAlg leaves the field unset instead of sending an empty algorithm
		// name.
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
		// The checks run in the order digest, csr, digestAlg, and each throws code -1026 before
		// any request is built. Unlike the plain-text methods, the digest is sent without zip or
		// encryption.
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

	/**
	 * certId must be non-empty by DataUtils.isEmpty. digestAlg is not checked here and is
	 * forwarded even when null.
	 */
	public static NetSignResult rawSignHash(byte[] digest, String digestAlg, String certId, boolean useTSA)
			throws ServerProcessException, NetSignAgentException {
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

	/**
	 * All four inputs are checked in turn, each with code -1026. signedText is decoded with
	 * Base64.decode directly, and the certificate is set without the transcertificate conversion
	 * that most verify methods apply.
	 */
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
			req.setCryptoText(Base64.decode(signedText));
			req.setCert(cert);
			req.setDigestAlg(digestAlg);
			NSMessage res = sendMsgAndCheck(req);
			// The reply is read with signatureResult, the builder the signing methods use, rather
			// than rawVerifyResult.
			NetSignResult result = NetSignAgentUtil.signatureResult(res);
			freeObjects(req, res);
			return result;
		}
	}

	/**
	 * Unlike the certificate overload, certId is not checked here and may reach the server as
	 * null.
	 */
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
		// Same flow as the subject overload, except the signer is described by an optional
		// CSRParameters instead of a DN.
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
		// Verification of attached signed data supplied as bytes. The signed data is zipped with
		// checkOrZip and then encrypted before it is sent.
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = signedText;
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		req.setCryptoText(signedBytes);
		// checkAndSetTSA decides from tsaText whether and how a time-stamp goes into the request,
		// so callers without a time-stamp pass null.
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		req.setTransCert(needCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult attachedVerify(byte[] signedText, String digestAlg, String tsaText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		// Same as the overload above, plus a digest algorithm that is forwarded without an
		// emptiness check.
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
		// String form: the signed data is Base64-decoded locally, then processed exactly like the
		// byte overload.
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
		// String form of the digest-algorithm overload. It decodes first and otherwise matches the
		// byte version.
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
			// No server-side attached verify is used here. The PKCS#7 is unpacked locally into its
			// content, signer certificate and bare signature value, which are then sent to
			// RAWVerify4UKey2G under the processor named by standard.
			PKCS7SignedDataFX p7 = new PKCS7SignedDataFX(signedText, "INFOSEC");
			plainText = p7.getContentData();
			cert = p7.getSigningCertificate();
			signed = NetSignAgentUtil.getSignatureInPKCS7(signedText, cert);
			digestAlg = p7.getDigestAlgorithm();
			// Strips the key-algorithm suffix from a combined name. "SHA256withRSA" has "with" at
			// index 6, which leaves "SHA256". A name without "with", or with it at index 0, is
			// kept whole.
			int i = digestAlg.indexOf("with");
			if (i > 0) {
				digestAlg = digestAlg.substring(0, i);
			}
		} catch (Exception e) {
			// Any parsing failure, including null or malformed input, becomes
			// ServerProcessException -100004. The detached variant reports the same code as a
			// NetSignAgentException.
			throw new ServerProcessException(-100004, "Unpackage PKCS7SignedData failed");
		}
		NetSignResult result = RAWVerify4UKey2G(plainText, signed, cert, digestAlg, standard);
		// setVerifyResult adds the extracted content, and the certificate when needCert is true,
		// to the result of the raw verify.
		NetSignAgentUtil.setVerifyResult(plainText, cert, needCert, result);
		return result;
	}

	public static NetSignResult attachedVerify4UKey2G(String signedText, String tsaText, boolean needCert,
			String standard) throws NetSignAgentException, ServerProcessException {
		// Decodes the Base64 text with NetSignAgentUtil.decode and delegates to the byte overload.
		return attachedVerify4UKey2G(NetSignAgentUtil.decode(signedText), tsaText, needCert, standard);
	}

	public static byte[] base64Decode(String b64) {
		// Null, empty and undecodable input all come back as null, so callers cannot tell these
		// cases apart and must check for null themselves.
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

	public static String base64Encode(byte[] bs) {
		// Returns null, not an empty string, for null or zero-length input.
		if (bs == null || bs.length == 0) {
			return null;
		}
		return NetSignAgentUtil.encode(bs);
	}

	static void checkResult(AbstractMessage res) throws ServerProcessException {
		// Package-visible wrapper, so that code in this class shares NetSignAgentUtil's reply
		// check.
		NetSignAgentUtil.checkResult(res);

	}

	public static void clearDebugWriter() {
		// Closing the writer before dropping the reference releases it. A second call finds null
		// and only resets the field.
		if (_writer != null) {
			_writer.close();
		}
		_writer = null;
	}

	public static NetSignResult CMSAttachedSignature(byte[] plainText, String subject, String digestAlg, boolean useTSA)
			throws NetSignAgentException, ServerProcessException {
		// Same request shape as attachedSignature with a subject, addressed to the CMS attached
		// processor instead.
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
		// Same fields as the CMS attached call, sent to the CMS detached processor.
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
		// Ciphertext passes through checkAndZip but not through checkAndEncrypt. subject picks the
		// decryption certificate and may be null, which is what SHZNFileDecrypt passes.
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
		// The byte form skips Base64 decoding; the remaining steps match the String overload.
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
		// Decodes the Base64 envelope and zips it, with no encryption step, before it is sent to
		// the MS envelope decryption processor.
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
		// The algorithm argument is carried in the request's DigestAlg field.
		req.setDigestAlg(algorithm);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}


    @SuppressWarnings("deprecation")
    public static NetSignResult detachedAfterwardsVerify(byte plainText[], String signedText, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyProcessor");
        // The decoded Base64 signature is held in a variable named cert, but it is the signature
        // value and goes into CryptoText unchanged. Only the plain text is zipped and encrypted.
        byte cert[] = NetSignAgentUtil.decode(signedText);
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        
        req.setCryptoText(cert);
        req.setPlainText(plain);
        req.setTransCert(isTransCertificate);
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
    
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedSignature(byte plainText[], String signUserDN, String digestAlg, boolean tsaStatus) throws NetSignAgentException, ServerProcessException {
        // Detached signing with the signer chosen by DN. The TSA flag and digest algorithm are
        // forwarded as given.
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        req.setUsedTSA(tsaStatus);
        req.setSignCertDN(signUserDN);
        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedSignWithPFX(byte plainText[], String digestAlg, byte pfxData[], String pfxPasswd, boolean TSASwitch) throws NetSignAgentException, ServerProcessException {
    	NSMessage req = NetSignAgentUtil.createMessage("DetachedSignWithPFXProcessor");
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        req.setUsedTSA(TSASwitch);
        req.setDigestAlg(digestAlg);
        // Here the PFX bytes go into HashValue only, whereas attachedSignWithPFX also fills
        // CryptoText. The password goes into TSAText, and a null pfxPasswd throws
        // NullPointerException from getBytes.
        req.setHashValue(pfxData);
        req.setTSAText(pfxPasswd.getBytes());
        
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedVerify(byte plainText[], byte cert[], String TSAUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        // The parameter named cert holds the detached signature. In this overload it is sent
        // without zip or encryption.
        byte sign[] = cert;
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setCryptoText(sign);
        req.setPlainText(plain);
        // checkAndSetTSA handles a null or absent time-stamp reference, so the parameter can be
        // omitted by passing null.
        NetSignAgentUtil.checkAndSetTSA(TSAUserDN, req);
        req.setTransCert(isTransCertificate);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    @SuppressWarnings("deprecation")
    public static NetSignResult detachedVerify(byte plainText[], byte cert[], String digestAlg, String TSAUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        byte sign[] = cert;
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        // Unlike the four-argument byte overload, the signature bytes here also pass through zip
        // and encryption, so both payload fields of this request go through those helpers.
        sign = NetSignAgentUtil.checkAndZip(sign, req);
        sign = NetSignAgentUtil.checkAndEncrypt(sign, req);
        
        req.setCryptoText(sign);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(TSAUserDN, req);
        req.setTransCert(isTransCertificate);
        req.setDigestAlg(digestAlg);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult detachedVerify(byte plainText[], String signature, String stampUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
    	NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        // The Base64 signature is decoded locally and sent unchanged; only the plain text is
        // zipped and encrypted.
        byte cert[] = NetSignAgentUtil.decode(signature);

        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        
        req.setCryptoText(cert);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(stampUserDN, req);
        req.setTransCert(isTransCertificate);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    @SuppressWarnings("deprecation")
    public static NetSignResult detachedVerify(byte plainText[], String signature, String digestAlg, String stampUserDN, boolean isTransCertificate) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
        // Same as the String overload above, with a digest algorithm forwarded as given.
        byte cert[] = NetSignAgentUtil.decode(signature);
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setCryptoText(cert);
        req.setPlainText(plain);
        NetSignAgentUtil.checkAndSetTSA(stampUserDN, req);
        req.setTransCert(isTransCertificate);
        req.setDigestAlg(digestAlg);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
        
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult verifyTSASignature(byte plainText[], byte token[]) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("VerifyTSASignatureProcessor");
        TimeStampToken timestamptoken = null;
        try {
            // The token is parsed locally only to learn which hash algorithm it stamps. A parsing
            // failure throws NetSignAgentException without a numeric code.
            timestamptoken = new TimeStampToken(token);
        } catch (Exception e) {
            throw new NetSignAgentException("Parse stamptoken error.");
        }
        String digest = timestamptoken.getMessageHashAlg();
        byte sourceDigest[] = null;
        // SM3 is computed with the bundled SM3Digest into a 32-byte buffer, matching its 256-bit
        // output. Any other name goes to NetSignAgentUtil.digest. The comparison is
        // case-sensitive, so "sm3" takes the second path.
        if (digest.equals("SM3")) {
            sourceDigest = new byte[32];
            SM3Digest sm3 = new SM3Digest();
            sm3.update(plainText);
            sm3.digest(sourceDigest);
        } else {
            sourceDigest = NetSignAgentUtil.digest(plainText, digest);
        }
        
        // The locally computed hash, not the plain text, is what gets zipped, encrypted and sent,
        // in the TSAText field, with the raw token in CryptoText.
        sourceDigest = NetSignAgentUtil.checkAndZip(sourceDigest, req);
        sourceDigest = NetSignAgentUtil.checkAndEncrypt(sourceDigest, req);
        
        req.setCryptoText(token);
        req.setTSAText(sourceDigest);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.TSASigVerifyResult(res);
    
        return result;
    }

    public static NetSignResult detachedVerify4UKey2G(byte plainText[], byte PKCS7SignedData[], String stampUserDN, boolean isTransCertificate, String standard) throws NetSignAgentException, ServerProcessException {
        PKCS7SignedDataFX pkcs7 = null;
        X509Certificate cert = null;
        byte[] signature = null;
        String algorithm = null;
        try {
            // Uses the same local unpacking as attachedVerify4UKey2G, except the content is not
            // taken from the PKCS#7. The caller's plainText is checked against the extracted
            // signature, and failures become NetSignAgentException -100004.
            pkcs7 = new PKCS7SignedDataFX(PKCS7SignedData, "INFOSEC");
            cert = pkcs7.getSigningCertificate();
            signature = NetSignAgentUtil.getSignatureInPKCS7(PKCS7SignedData, cert);
            algorithm = pkcs7.getDigestAlgorithm();
            int index = algorithm.indexOf("with");
            if (index > 0) {
                algorithm = algorithm.substring(0, index);
            }
        } catch (Exception e) {
            throw new NetSignAgentException(-100004, "Unpackage PKCS7SignedData failed");
        }
        NetSignResult result = RAWVerify4UKey2G(plainText, signature, cert, algorithm, standard);
        
        // The content argument is null because the detached content is the caller's own input, so
        // only the certificate can be added to the result.
        NetSignAgentUtil.setVerifyResult(null, cert, isTransCertificate, result);
        return result;
    }

    public static NetSignResult detachedVerify4UKey2G(byte plainText[], String signedText, String stampUserDN, boolean isTransCertificate, String standard) throws NetSignAgentException, ServerProcessException {
        // base64Decode returns null for bad text. The null then fails inside the PKCS#7 parsing
        // and surfaces as -100004.
        byte pkcs7[] = base64Decode(signedText);
        return detachedVerify4UKey2G(plainText, pkcs7, stampUserDN, isTransCertificate, standard);
    }

    public static void digestVerify(byte digest[], byte signature[], X509Certificate signCert) throws NetSignAgentException, ServerProcessException {
        // Nothing is returned: the outcome is conveyed only by whether sendMsgAndCheck throws. The
        // certificate is sent without the transcertificate conversion.
        NSMessage req = NetSignAgentUtil.createMessage("DigestSignVerifyProcessor");
        req.setHashValue(digest);
        req.setCert(signCert);
        req.setCryptoText(signature);
        
        NSMessageOpt res = sendMsgAndCheck(req);
        
        freeObjects(req, res);
    }

    protected static void freeObjects(AbstractMessage req, AbstractMessage resp) {
        req = null;
        resp = null;
    }

    public static NetSignResult generateBarCode128(BarCodeParameters para, String barCodeMessage) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCode128Processor");
        // getBytes uses the platform default charset, so non-ASCII barcode text depends on the
        // JVM's default encoding.
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * Code 39 settings (checksum, wide factor, start/stop display) are set beside the shared
     * BarCodeParameters.
     */
    public static NetSignResult generateBarCode39(BarCodeParameters para, String barCodeMessage, boolean addCheckSUM, float wideFactor, boolean displayStartStop) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCode39Processor");
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        req.setBcAddCheckSUM(addCheckSUM);
        req.setBcWideFactor(wideFactor);
        req.setBcDisplayHumanReadableStartStop(displayStartStop);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCode417(byte plainText[], boolean isBinary, int errorCorrectLevel, float aspectRatio, float yheight, int returnFormat) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodePDF417Processor");
        req.setPlainText(plainText);
        // isBinary true maps to encoding mode 0 and false maps to 1.
        req.setBcEncodingMode(isBinary ? 0 : 1);
        req.setBcErrorCorrectingLevel(errorCorrectLevel);
        req.setBcAspectRatio(aspectRatio);
        req.setBcYHeight(yheight);
        req.setBcReturnFormat(returnFormat);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCodeCodabar(BarCodeParameters para, String barCodeMessage, float wideFactor, boolean displayStartStop) throws NetSignAgentException, ServerProcessException {
        // Codabar has no checksum option here, only the wide factor and the start/stop display
        // flag.
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodeCodabarProcessor");
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        req.setBcWideFactor(wideFactor);
        req.setBcDisplayHumanReadableStartStop(displayStartStop);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCodeInter25(BarCodeParameters para, String barCodeMessage, boolean addCheckSUM, float wideFactor) throws NetSignAgentException, ServerProcessException {
        // Interleaved 2 of 5 takes a checksum flag and a wide factor but no start/stop display
        // flag.
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodeInter25Processor");
        byte plainText[] = barCodeMessage.getBytes();
        req.setPlainText(plainText);
        req.setBarCodeParameters(para);
        req.setBcAddCheckSUM(addCheckSUM);
        req.setBcWideFactor(wideFactor);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult generateBarCodeQRCode(byte plainText[], int encodeMode, int errorCorrecting, int barSize, int returnFormat) throws NetSignAgentException, ServerProcessException {
        // QR settings are passed through numerically without range checks on the client side.
        NSMessage req = NetSignAgentUtil.createMessage("GenerateBarCodeQRCodeProcessor");
        req.setPlainText(plainText);
        req.setBcEncodingMode(encodeMode);
        req.setBcErrorCorrectingLevel(errorCorrecting);
        req.setBcBarSize(barSize);
        req.setBcReturnFormat(returnFormat);
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.barcodeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static String messageDigest(byte plainText[], String digestAlg) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");
        req.setPlainText(plainText);
        req.setDigestAlg(digestAlg);
        NSMessageOpt res = sendMsgAndCheck(req);
        
        // The server computes the digest, and the raw bytes from CryptoText are returned
        // Base64-encoded. For example, a 32-byte SHA-256 value becomes a 44-character string.
        String result = Base64.encode(res.getCryptoText());
        freeObjects(req, res);
        return result;
    }

    public static X509Certificate generateCertificate(byte cert[]) throws Exception {
        ByteArrayInputStream in = null;

        // DER input: a SEQUENCE with a long-form length; otherwise treat the input as PEM/Base64
        if (cert[0] == 0x30) {
            // For a long-form DER length, the second byte is 0x80 plus the number of length bytes.
            // For 30 82 04 A1, tl = 2 and length = 0x04A1 = 1185, so the array must hold exactly 2
            // + 2 + 1185 = 1189 bytes. An empty array fails earlier, at cert[0].
            int tl = (cert[1] & 0xFF) - 0x80;
            // A short-form length byte (below 0x80), or 0x80 itself, makes tl zero or negative and
            // is rejected.
            if (tl <= 0) throw new CertificateException("Illegal code: 30 " + (cert[1] & 0xFF));
            byte[] ltmp = new byte[tl];
            System.arraycopy(cert, 2, ltmp, 0, tl);
            // BigInteger reads the length bytes as signed, so a leading byte of 0x80 or more gives
            // a negative value that the next check rejects.
            int length = new BigInteger(ltmp).intValue();
            // Trailing bytes after the certificate, or a truncated array, fail the equality check
            // and throw.
            if (length <= 0 || length != cert.length - 2 - tl)
                    throw new CertificateException("Illegal length: " + length);

            in = new ByteArrayInputStream(cert);
        } else {
            String head = "-----BEGIN CERTIFICATE-----";
            String tail = "-----END CERTIFICATE-----";

            // Non-DER input is read as text in the platform charset. The PEM markers are removed
            // if present, and what remains is trimmed and Base64-decoded.
            String b64Cert = new String(cert);
            if (b64Cert.indexOf(head) > -1) {
                // replaceFirst treats the markers as regular expressions. They contain only
                // letters, spaces and hyphens, so they match literally.
                b64Cert = b64Cert.replaceFirst(head, "").replaceFirst(tail, "");
            }
            // base64Decode returns null on bad text, and the ByteArrayInputStream constructor then
            // throws NullPointerException.
            byte[] certTmp = base64Decode(b64Cert.trim());
            in = new ByteArrayInputStream(certTmp);
        }

        // The "X.509FX" type is requested from the named provider, so parsing uses that provider's
        // certificate class rather than the JDK default factory.
        CertificateFactory cf = CertificateFactory.getInstance("X.509FX", "INFOSEC");
        return (X509Certificate) cf.generateCertificate(in);
    }

    public static X509Certificate generateX509(String cert, X509Certificate signCert) throws Exception {
        X509Certificate tmp = null;
        // signCert wins when both arguments are given. Either way the certificate goes through
        // transcertificate before it is returned, and null for both arguments returns null.
        if (signCert != null) {
            tmp = NetSignAgentUtil.transcertificate(signCert);
            tmp.getSubjectDN();

            return tmp;
        }
        if (cert == null) return null;

        byte[] certBs = NetSignAgentUtil.decode(cert);
        tmp = generateCertificate(certBs);
        tmp = NetSignAgentUtil.transcertificate(tmp);
        tmp.getSubjectDN();

        return tmp;
    }

    public static String getCertificateDetail(X509Certificate cert, int command) {
        // Delegates to a new ExtendInfoUtil instance on each call, with command choosing which
        // detail is returned.
        ExtendInfoUtil ex = new ExtendInfoUtil();
        return ex.getCertificateDetail(cert, command);
    }

    public static PrintWriter getDebugWriter() {
        return _writer;
    }


    public static String GetUserInfoByOid(X509Certificate certificate, String Oid) {
        ExtendInfoUtil eu = new ExtendInfoUtil();
        return eu.GetUserInfoByOid(certificate, Oid);

    }

    public static String getVersion() {
        // Returns the same literal as the version constant, so the two must be changed together.
        return "NetSignServer5.5.40.16_patch2.0";
    }

    public static void initialize() throws NetSignAgentException {
        // Delegates with a null bundle; the file-path overload below supplies one loaded from disk
        // or the classpath.
        NetSignAgentRes.initialize((ResourceBundle) null);
    }

    public static void initialize(ResourceBundle agentRes) throws NetSignAgentException {
        NetSignAgentRes.initialize(agentRes);
    }

    public static void initialize(String resourcefile) throws NetSignAgentException {
        ResourceBundle agentRes = null;
        // Guarded by NetSignAgentRes.hasDone: once resources are loaded, later calls return
        // without reading the file.
        if (!NetSignAgentRes.hasDone) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(resourcefile);
                agentRes = new PropertyResourceBundle(in);
            } catch (Exception e) {
                System.out.println("NetSignAgent initialize failed");
                // fall back to loading the file from the classpath
                ClassLoader cl = NetSignAgent.class.getClassLoader();
                InputStream is = cl.getResourceAsStream(resourcefile);

                try {
                    agentRes = new PropertyResourceBundle(is);
                    is.close();
                } catch (IOException e1) {
                    // If the resource read also fails, the original file error is the one printed
                    // and wrapped with code -1.
                    e.printStackTrace();
                    throw new NetSignAgentException(-1, e.toString());
                }
            } finally{
                // Closes the file stream whether loading succeeded or fell back to the resource.
                try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
            }

            // Reached only when one of the two sources produced a bundle.
            NetSignAgentRes.initialize(agentRes);
        }
    }

    public static NetSignResult makeEnvelope(byte plainText[], String encUserDN, String symmetricalAlg) throws NetSignAgentException, ServerProcessException {
    	// Envelope for a recipient chosen by DN. The plain text is zipped and encrypted, and
    	// symmetricalAlg is forwarded as given.
    	NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        byte plain[] = plainText;
        
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        req.setEncCertDN(encUserDN);
        req.setSymmetricalAlg(symmetricalAlg);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult makeEnvelope(X509Certificate encCert, String symmetricalAlg, byte plainText[]) throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
        
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);
        req.setPlainText(plain);
        // TransCert is true even when encCert is null or empty; in that case only the Cert field
        // stays unset. Otherwise the certificate is converted by transcertificate.
        req.setTransCert(true);
        if (!DataUtils.isEmpty(encCert))
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        req.setSymmetricalAlg(symmetricalAlg);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult makeMSEnvelope(byte plainText[], String signUserDN, String encUserDN, String digestAlg, String symmetricalAlg) throws NetSignAgentException, ServerProcessException {
    	// Signed-and-enveloped message with both signer and recipient chosen by DN, and TransCert
    	// set to false.
    	NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
        byte plain[] = plainText;
        plain = NetSignAgentUtil.checkAndZip(plain, req);
        plain = NetSignAgentUtil.checkAndEncrypt(plain, req);

        req.setPlainText(plain);
        req.setEncCertDN(encUserDN);
        req.setSignCertDN(signUserDN);
        req.setSymmetricalAlg(symmetricalAlg);
        req.setDigestAlg(digestAlg);
        req.setTransCert(false);
        NSMessage res = sendMsgAndCheck(req);
        
        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        
        freeObjects(req, res);
        return result;
    }


    /**
     * 信封
     */
    public static NetSignResult makeMSEnvelope(
            String signSubject,
            X509Certificate encCert,
            String digestAlg,
            String sAlg,
            byte[] plainText)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setTransCert(true);


        // The recipient certificate is optional here. The signer is still chosen by DN, and
        // TransCert is set to true.
        if (!DataUtils.isEmpty(encCert)) {

            req.setCert(NetSignAgentUtil.transcertificate(encCert));

        }
        req.setSignCertDN(signSubject);
        req.setSymmetricalAlg(sAlg);
        req.setDigestAlg(digestAlg);
        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.envelopeResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 组合文件名和文件内容
     * 长度字段均为8位、左侧补'0'的十进制数字
     *
     * @param fileName
     * @param filecontent
     * @return byte[]
     */
    public static byte[] makePlainTextWithFile(String fileName, byte[] filecontent) {
        byte[] fileNameBs = null;
        try {
            // The file name is encoded as GBK, with a fallback to the platform charset if that
            // encoding throws.
            fileNameBs = fileName.getBytes("GBK");
        } catch (Exception e) {
            fileNameBs = fileName.getBytes();
        }
        // Numbers are written as ASCII decimal, left-padded with '0' taken from zeroPad to 8
        // bytes. formPrefix fills the first 8 bytes of the result with '0'.
        byte[] zeroPad = "00000000".getBytes();
        byte[] lenBytes = "0".getBytes();
        byte[] formPrefix = "00000000".getBytes();

        int fileLen = filecontent.length;
        int nameLen = fileNameBs.length;
        lenBytes = Integer.toString(nameLen, 10).getBytes();

        // The inner total counts the name, the content and 8 (the width of the name-length field),
        // but not its own 8 bytes.
        byte[] totalLenBytes = (Integer.toString(fileLen + nameLen + 8, 10)).getBytes();
        byte[] subTotal = new byte[16 + nameLen + filecontent.length];

        // Example: name "a.txt" (5 bytes) and 10 content bytes give an inner total of 23, written
        // as "00000023", and a name length of "00000005". The inner block is 16 + 5 + 10 = 31
        // bytes and the final array is 47 bytes.
        System.arraycopy(zeroPad, 0, subTotal, 0, 8 - totalLenBytes.length);

        // Each number must fit in 8 digits. A 9-digit value makes 8 minus its length negative, and
        // arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(totalLenBytes, 0, subTotal, 8 - totalLenBytes.length, totalLenBytes.length);

        System.arraycopy(zeroPad, 0, subTotal, 8, 8 - lenBytes.length);

        System.arraycopy(lenBytes, 0, subTotal, 16 - lenBytes.length, lenBytes.length);

        System.arraycopy(fileNameBs, 0, subTotal, 16, fileNameBs.length);

        System.arraycopy(filecontent, 0, subTotal, 16 + fileNameBs.length, filecontent.length);

        // The outer length field counts the whole inner block, including its 16 header bytes.
        lenBytes = Integer.toString(subTotal.length, 10).getBytes();

        byte[] finalBytes = new byte[16 + subTotal.length];

        System.arraycopy(formPrefix, 0, finalBytes, 0, 8);

        System.arraycopy(zeroPad, 0, finalBytes, 8, 8 - lenBytes.length);

        System.arraycopy(lenBytes, 0, finalBytes, 16 - lenBytes.length, lenBytes.length);

        System.arraycopy(subTotal, 0, finalBytes, 16, subTotal.length);

        return finalBytes;
    }

    /**
     * SRV product packaging interface: PBC signature interface
     */
    public static NetSignResult PBCDetachedSignature(
            byte[] plainText,
            String subject,
            byte[] pwd)
            throws NetSignAgentException, ServerProcessException {
        // Uses the ordinary detached signing processor but adds an API password from pwd and
        // forces TSA off. No digest algorithm is set, so the field stays empty.
        NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(false);

        req.setSignCertDN(subject);
        req.setApiPasswd(pwd);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * SRV product packaging interface: PBC RAW signature interface
     */
    public static NetSignResult PBCRAWSignature(
            byte[] plainText,
            String subject,
            byte[] pwd)
            throws NetSignAgentException, ServerProcessException {
        // Raw counterpart of PBCDetachedSignature: same password field, TSA off, and no digest
        // algorithm.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(false);

        req.setSignCertDN(subject);
        req.setApiPasswd(pwd);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * PDF encrypt
     *
     * @param encCert encryption cert
     * @param para
     * @return a net sign result object who contains the encrypted PDF
     * @throws NetSignAgentException
     */

    public static NetSignResult pdfEncrypt(
            X509Certificate encCert,
            PDFParameters para)

            throws NetSignAgentException,
            ServerProcessException {
        // The PDF bytes are zipped and encrypted. The recipient certificate and owner password are
        // set only when present.
        NSMessage req = NetSignAgentUtil.createMessage("EncryptPDFByCertProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);

        if (!DataUtils.isEmpty(encCert)) {
            req.setCert(NetSignAgentUtil.transcertificate(encCert));
        }
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfEncryptResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * PDF signature
     *
     * @param para
     * @return a net sign result object who contains the signed PDF
     * @throws NetSignAgentException
     */
    public static NetSignResult pdfSignature(PDFParameters para, boolean useTSA)
            throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        // At least one signature rectangle is required. A null or empty list throws -1028 after
        // the PDF has been zipped and encrypted but before anything is sent.
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        req.setUsedTSA(useTSA);
        req.setPdfImages(para.getImages());
        // PFX and stamp lists are optional and are set only when non-null.
        if (para.getPdfPfxs() != null) {
            req.setPdfPfxs(para.getPdfPfxs());
        }
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 默认不带时间戳
     *
     * @param para
     * @return
     * @throws ServerProcessException
     * @throws NetSignAgentException
     */
    public static NetSignResult pdfSignature(PDFParameters para) throws ServerProcessException, NetSignAgentException {
        // Convenience overload with TSA off.
        return pdfSignature(para, false);
    }

    /**
     * PDF 使用外部印章签名
     *
     * @param para text:待签名PDF,PDFSignatureRectangels:PDF签名位置及坐标,pdfStamp:印章的16进制字符串
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult pdfSignatureWithExtStamp(PDFParameters para, boolean isuseTSA)
            throws NetSignAgentException,
            ServerProcessException {
        // Uses the same processor as pdfSignature but never sets PFX data. The isuseTSA argument
        // decides whether a time stamp is requested.
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        // Same rectangle precondition as pdfSignature: a null or empty list throws -1028 before
        // sending.
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        req.setUsedTSA(isuseTSA);
        req.setPdfImages(para.getImages());
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * pdfExtDisassembleVerify
     *
     * @param para
     * @return
     * @throws ServerProcessException
     * @throws NetSignAgentException
     */
    public static NetSignResult pdfExtDisassembleVerify(PDFParameters para, boolean needCert) throws ServerProcessException, NetSignAgentException {
        // Builds the request from the processor name alone and reads the reply with the PDF
        // signing result builder.
        NSMessage req = NetSignAgentUtil.createMessage("PDFExtDisassembleVerifyProcessor");
        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * @param pfx    pfx证书数据
     * @param pfxpin pfx证书密码
     */
    public static NetSignResult pdfSignWithPFX(PDFParameters para, byte[] pfx, String pfxpin, boolean isuseTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        // Same rectangle check as the other PDF signing calls, which throws -1028 for a null or
        // empty list.
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }
        req.setPdfImages(para.getImages());
        req.setUsedTSA(isuseTSA);
        // The caller's PFX goes into CryptoText and the PIN into TSAText. A null PIN leaves
        // TSAText unset instead of throwing, unlike the byte-array PFX signing methods.
        req.setCryptoText(pfx);
        if (pfxpin != null) {
            req.setTSAText(pfxpin.getBytes());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 使用PFX证书签名
     *
     * @param para
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult pdfSignWithPFX(PDFParameters para, boolean isuseTSA) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureWithPFXProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }
        ArrayList pdfRequests = para.getRectangles();
        if (pdfRequests == null || pdfRequests.size() <= 0) {
            throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
        }
        req.setPDFSignatureRectangles(pdfRequests);
        req.setPdfImages(para.getImages());
        req.setUsedTSA(isuseTSA);
        // The PFX material comes from para.getPdfPfxs, not from separate arguments, and is set
        // only when non-null.
        if (para.getPdfPfxs() != null) {
            req.setPdfPfxs(para.getPdfPfxs());
        }
        if (para.getPdfStamps() != null) {
            req.setPdfStamps(para.getPdfStamps());
        }

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 多次使用PFX证书签名
     *
     * @param para
     * @return
     */
    public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para, byte[] pfx, String pin) {
        List list = new ArrayList();
        // Documents are signed one request at a time with the same PFX and PIN and with TSA off.
        // Each outcome becomes a map with returnCode, returnMsg and, on success, pdfSignature, so
        // one failing document does not stop the others.
        for (int i = 0; i < para.length; i++) {
            Map map = new HashMap();
            try {
                // A null element records -1026 without a request being sent.
                if (para[i] == null) {
                    map.put("returnCode", new Integer(-1026));
                    map.put("returnMsg", "Param PDFParameters is null");
                } else {
                    NetSignResult nsResult = pdfSignWithPFX(para[i], pfx, pin, false);
                    byte[] signature = (byte[]) nsResult.getResult("Base64_Signed_Text");
                    map.put("returnCode", new Integer(nsResult.getResult()));
                    map.put("returnMsg", "Success");
                    map.put("pdfSignature", signature);
                }
            } catch (ServerProcessException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            } catch (NetSignAgentException e) {
                map.put("returnCode", new Integer(e.getErrorCode()));
                map.put("returnMsg", e.getMessage());
            }
            list.add(map);
        }
        // The list keeps input order, so entry i describes para[i]. A null array throws
        // NullPointerException at para.length.
        return NetSignAgentUtil.pdfSignatureResult(list);
    }

    /**
     * PDF 验签
     *
     * @param para
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static ArrayList pdfVerify(PDFParameters para, boolean needCert)
            throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("PDFVerifyProcessor");

        byte[] plainBytes = NetSignAgentUtil.checkAndZip(para.getPdf(), req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        // needCert is forwarded as TransCert. The owner password is set only when present, and the
        // reply becomes a list.
        req.setTransCert(needCert);
        req.setPlainText(plainBytes);
        if (para.getOwnerPassword() != null) {
            req.setPdfpasswd(para.getOwnerPassword());
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        ArrayList result = NetSignAgentUtil.pdfVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW signature interface
     *
     * @param plainText raw text that need to sign
     * @param subject   certificate subject DN for initialize signature
     * @param useTSA    whether to use TSA;
     * @return a net sign result object who contains the signature
     */
    public static NetSignResult rawSignature(
            byte[] plainText,
            String subject,
            boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        // Raw signing by signer DN. The digest algorithm is left unset in this overload.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(useTSA);

        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawSignature(byte[] plainText, String subject,
                                             String digestAlg, boolean useTSA)
            throws NetSignAgentException, ServerProcessException {
        // Same as the DN overload above, except that a non-empty digestAlg is added.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(useTSA);

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }
        req.setSignCertDN(subject);

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 使用PFX证书对明文做RAW签名
     *
     * @param plainText
     * @param digestAlg
     * @param pfx
     * @param pfxpin
     * @param useTSA
     * @return
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult rawSignWithPFX(byte[] plainText, String digestAlg, byte[] pfx, String pfxpin,
                                           boolean useTSA) throws NetSignAgentException, ServerProcessException {
        // The PFX goes into HashValue and the PIN into TSAText. A null pfxpin throws
        // NullPointerException, and an empty digestAlg leaves the field unset.
        NSMessage req = NetSignAgentUtil.createMessage("RAWSignWithPFXProcessor");

        byte[] plainBytes = plainText;
        plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
        plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

        req.setPlainText(plainBytes);
        req.setUsedTSA(useTSA);

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        req.setHashValue(pfx);
        req.setTSAText(pfxpin.getBytes());

        NSMessage res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.signatureResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW verify interface
     *
     * @param plainText raw text that need to verify
     * @param tsaText   tsa text, use null if it is unused;
     * @param publickey public key use for verify
     * @return
     */
    public static NetSignResult rawVerify(byte[] plainText, byte[] signText,
                                          String tsaText, PublicKey publickey) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        req.setCryptoText(signText);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        // The public key is converted with transpublickey before sending. The signature bytes are
        // sent unchanged, with no zip or encryption.
        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawVerify(byte[] plainText, byte[] signText,
                                          String tsaText, PublicKey publickey, String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        req.setCryptoText(signText);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        // Same conversion as the overload above; the digest algorithm is added only when
        // non-empty.
        req.setPublicKey(NetSignAgentUtil.transpublickey(publickey));
        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * RAW verify interface
     *
     * @param plainText raw text that need to verify;
     * @param tsaText   tsa text, use null if it is unused;
     * @param certDN    the subjectDN of certificate to use for verify;
     * @return a net sign result object who contain verifying result
     */
    public static NetSignResult rawVerify(byte[] plainText, byte[] signedText,
                                          String tsaText, String certDN) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        byte[] signBytes = signedText;

        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        // The verifying certificate is chosen on the server by subject DN instead of being sent.
        req.setSignCertDN(certDN);

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawVerify(byte[] plainText, byte[] signedText,
                                          String tsaText, String certDN, String digestAlg)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

        byte[] signBytes = signedText;

        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        NetSignAgentUtil.checkAndSetTSA(tsaText, req);

        // DN-based verify with an optional digest algorithm, set only when non-empty.
        req.setSignCertDN(certDN);

        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);

        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    /**
     * 签名后验数据
     *
     * @param plainText  原文
     * @param signedText 签名结果
     * @param cert       验签证书
     * @return NetSignResult
     * @throws NetSignAgentException
     * @throws ServerProcessException
     */
    public static NetSignResult rawAfterwardsVerify(byte[] plainText, String signedText, X509Certificate cert) throws NetSignAgentException,
            ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyProcessor");

        // The signature is Base64-decoded locally. The certificate is optional and is converted by
        // transcertificate when present.
        byte[] signBytes = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

    public static NetSignResult rawAfterwardsVerify(byte[] plainText, String signedText,
                                                    String digestAlg, X509Certificate cert)
            throws NetSignAgentException, ServerProcessException {
        NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyProcessor");

        // Same as the three-argument form, with a digest algorithm added when non-empty.
        byte[] signBytes = NetSignAgentUtil.decode(signedText);
        plainText = NetSignAgentUtil.checkAndZip(plainText, req);
        plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
        req.setCryptoText(signBytes);
        req.setPlainText(plainText);
        if (!DataUtils.isEmpty(cert)) {
            req.setCert(NetSignAgentUtil.transcertificate(cert));
        }
        if (digestAlg != null && !"".equals(digestAlg)) {
            req.setDigestAlg(digestAlg);
        }

        NSMessageOpt res = sendMsgAndCheck(req);
        NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
        freeObjects(req, res);
        return result;
    }

	
	/**
	 * 原文验签方法
	 * @param plainText 原文
	 * @param signedBytes 签名值
	 * @param digestAlg digest类型
	 * @param tsaText 时间戳
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult rawVerify( byte[] plainText,
			  byte[] signedBytes, String digestAlg, String tsaText,
			  X509Certificate cert )
		throws NetSignAgentException, ServerProcessException
		{
			 
			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );

			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			  // Byte-signature verify with an optional certificate, optional digest algorithm and
			  // optional time-stamp.
			  req.setCryptoText( signedBytes );
			  if(digestAlg!=null && !"".equals(digestAlg)){
				  req.setDigestAlg(digestAlg);
			  }
			  
			  req.setPlainText( plainText );
			  NetSignAgentUtil.checkAndSetTSA(tsaText,req);

			  if( !DataUtils.isEmpty( cert ) )
				req.setCert( NetSignAgentUtil.transcertificate( cert ) );

			  NSMessageOpt res = sendMsgAndCheck( req );

			  NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			  freeObjects( req, res );

			  return result;
		}
	/**
	 * 原文验签方法
	 * @param plainText
	 * @param signedBytes
	 * @param tsaText
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult rawVerify( byte[] plainText,
			  byte[] signedBytes, String tsaText, X509Certificate cert )
		throws NetSignAgentException, ServerProcessException
		{

			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
			
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			// The byte signature is sent unchanged. Only the plain text goes through zip and
			// encryption.
			req.setCryptoText( signedBytes );

			req.setPlainText( plainText );
			NetSignAgentUtil.checkAndSetTSA(tsaText,req);

			if( !DataUtils.isEmpty( cert ) )
			  req.setCert( NetSignAgentUtil.transcertificate( cert ) );

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			freeObjects( req, res );

			return result;
		}
	
	public static NetSignResult rawVerify( byte[] plainText,
			  String signedText, String tsaText, PublicKey publickey )
		throws NetSignAgentException, ServerProcessException
		{
			
			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
			
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			// The signature is decoded from Base64 before sending; the public key is converted by
			// transpublickey.
			byte[] signedBytes = NetSignAgentUtil.decode( signedText );
			
			req.setCryptoText( signedBytes );
			req.setPlainText( plainText );   
			NetSignAgentUtil.checkAndSetTSA(tsaText,req);
			
			req.setPublicKey( NetSignAgentUtil.transpublickey( publickey ) );

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			freeObjects( req, res );

			return result;
		}  
	
	public static NetSignResult rawVerify( byte[] plainText,
			  String signedText, String tsaText, String digestAlg, PublicKey publickey )
		throws NetSignAgentException, ServerProcessException
		{
			
			NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
			
			  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

			byte[] signedBytes = NetSignAgentUtil.decode( signedText );
			
			req.setCryptoText( signedBytes );
			req.setPlainText( plainText );  
			// Optional digest algorithm; an empty string leaves the field unset.
			if(digestAlg!=null && !"".equals(digestAlg)){
				req.setDigestAlg(digestAlg);
			}
			NetSignAgentUtil.checkAndSetTSA(tsaText,req);			
			
			req.setPublicKey( NetSignAgentUtil.transpublickey( publickey ) );

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );

			freeObjects( req, res );

			return result;
		}  
	
	public static NetSignResult rawVerify( byte[] plainText,
			  		String signedText, String tsaText, String certDN)
		throws NetSignAgentException, ServerProcessException
		{
		
		NSMessageOpt res = null;
		
		NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
		
		  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		byte[] signedBytes = NetSignAgentUtil.decode( signedText );
		
		req.setCryptoText( signedBytes );
		req.setPlainText( plainText );
		NetSignAgentUtil.checkAndSetTSA(tsaText,req); 

		// The certificate is chosen on the server by subject DN after the Base64 signature is
		// decoded.
		req.setSignCertDN( certDN );

		res = sendMsgAndCheck( req );

		NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );
		
		freeObjects( req, res );

		return result;
	}
	
	public static NetSignResult rawVerify( byte[] plainText,
	  		String signedText, String tsaText, String digestAlg, String certDN)
		throws NetSignAgentException, ServerProcessException
		{
	
	NSMessageOpt res = null;
	
	NSMessage req = NetSignAgentUtil.createMessage( "RAWVerifyProcessor" );
	
	  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
	  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

	byte[] signedBytes = NetSignAgentUtil.decode( signedText );
	
	req.setCryptoText( signedBytes );
	req.setPlainText( plainText );
	// DN-based verify of a Base64 signature with an optional digest algorithm.
	if(digestAlg!=null && !"".equals(digestAlg)){
		req.setDigestAlg(digestAlg);
	}
	NetSignAgentUtil.checkAndSetTSA(tsaText,req); 

	req.setSignCertDN( certDN );

	res = sendMsgAndCheck( req );

	NetSignResult result = NetSignAgentUtil.rawVerifyResult( res );
	
	freeObjects( req, res );

	return result;
	}
	
	/**
	 * 
	 * @param plainText
	 * @param signedText
	 * @param digestAlg
	 * @param tsaText
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	 public static NetSignResult rawVerify(byte[] plainText,String signedText,String digestAlg, String tsaText,X509Certificate cert)
		    throws NetSignAgentException,ServerProcessException
		  {
		
		    NSMessage req= NetSignAgentUtil.createMessage( "RAWVerifyProcessor");
		    byte signedBytes[]=NetSignAgentUtil.decode(signedText);
		    
		    plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		    req.setCryptoText(signedBytes);
		    req.setPlainText(plainText);
		    // Base64 signature, optional digest algorithm and optional certificate, with the
		    // certificate converted before sending.
		    if(digestAlg!=null && !"".equals(digestAlg)){
				req.setDigestAlg(digestAlg);
			}
		    NetSignAgentUtil.checkAndSetTSA(tsaText,req);

		    if (!(DataUtils.isEmpty(cert))) 
		    {
		      req.setCert(NetSignAgentUtil.transcertificate(cert));
		    }
		    NSMessageOpt res = sendMsgAndCheck(req);

		    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

		    freeObjects(req, res);

		    return result;
		  }

		  public static NetSignResult rawVerify(byte[] plainText, String signedText, String tsaText, X509Certificate cert)
		    throws NetSignAgentException, ServerProcessException
		  {
		   
		    NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		    byte signedBytes[]=NetSignAgentUtil.decode(signedText);
		    
		    plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		    req.setCryptoText(signedBytes);
		    req.setPlainText(plainText);
		    NetSignAgentUtil.checkAndSetTSA(tsaText,req);

		    // The certificate is optional; when it is present, transcertificate converts it before
		    // it is attached.
		    if (!(DataUtils.isEmpty(cert))) 
		    {
		      req.setCert(NetSignAgentUtil.transcertificate(cert));
		    }
		    NSMessageOpt res = sendMsgAndCheck(req);

		    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

		    freeObjects(req, res);

		    return result;
		  }
	/**
	 * QLB Key 业务验签
	 * @param plainText
	 * @param signedText
	 * @param digestAlg
	 * @param cert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	 public static NetSignResult rawVerify4QLBKB(byte[] plainText,String signedText,String digestAlg,X509Certificate cert)
	    throws NetSignAgentException,ServerProcessException
	  {
		 
	    NSMessage req= NetSignAgentUtil.createMessage( "VerifyQLBKeyBusinessProcessor");
	    
	    // The processor name equals ILJ_KEY2G_STANDARD_KLB. Calling RAWVerify4UKey2G with that
	    // constant builds a request of the same shape.
	    plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);
	    
	    // The signature is decoded with base64Decode, so undecodable text sends a null CryptoText
	    // instead of throwing here.
	    req.setCryptoText(base64Decode(signedText));
	    req.setDigestAlg(digestAlg);
	    req.setPlainText(plainText);

	    if (!(DataUtils.isEmpty(cert))) 
	    {
	      req.setCert(NetSignAgentUtil.transcertificate(cert));
	    }
	    // TransCert is forced to true regardless of the caller's input.
	    req.setTransCert(true);
	    NSMessageOpt res = sendMsgAndCheck(req);

	    NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

	    freeObjects(req, res);

	    return result;
	  }
	 
	 /**
	  * 验签 UKey2G
	  * @param plainText 原文
	  * @param signed 签名值
	  * @param cert 证书
	  * @param digestAlg
	  * @param standard 处理器名称
	  * @return
	  * @throws NetSignAgentException
	  * @throws ServerProcessException
	  */
	 public static NetSignResult RAWVerify4UKey2G(byte[] plainText,byte[] signed,X509Certificate cert,String digestAlg,String standard)
			  throws NetSignAgentException, ServerProcessException {
		 
		  // standard is used verbatim as the processor name. Passing ILJ_KEY2G_STANDARD_KLB sends
		  // the same processor that rawVerify4QLBKB uses.
		  NSMessage req = NetSignAgentUtil.createMessage(standard);
		  
		  plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		  plainText=NetSignAgentUtil.checkAndEncrypt(plainText, req);

		  req.setCryptoText(signed);
		  req.setDigestAlg(digestAlg);
		  req.setPlainText(plainText);
		  if (!DataUtils.isEmpty(cert))
		      req.setCert(NetSignAgentUtil.transcertificate(cert));
		  req.setTransCert(true);
		  
		  NSMessageOpt res = sendMsgAndCheck(req);
		  NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		  freeObjects(req, res);
		  
	      return result;
	  }
	 
	 /**
	  * 验签 UKey2G
	  * @param plainText 原文
	  * @param signedText Base64编码的签名值
	  * @param cert 证书
	  * @param digestAlg
	  * @param standard 处理器名称
	  * @return
	  * @throws NetSignAgentException
	  * @throws ServerProcessException
	  */
	 public static NetSignResult RAWVerify4UKey2G(byte[] plainText,String signedText,X509Certificate cert,String digestAlg,String standard)
			  throws NetSignAgentException, ServerProcessException {
		  
		 // base64Decode turns bad text into a null signature, which is passed on without a check.
		 return RAWVerify4UKey2G(plainText, base64Decode(signedText), cert, digestAlg, standard);
		 
	  }

	 static NSMessageOpt sendMsgAndCheck( NSMessage req ) 
		throws NetSignAgentException, ServerProcessException
			{
				NSMessageOpt resp = null;
				try
				{
					// The connection mode is read from NetSignAgentRes on every call, so a change
					// to that setting applies from the next request on.
					if(NetSignAgentRes.isUseConnectionPool()){
						resp=cm.sendMessageUsingLongConnection(req);
					}else{
						resp=cm.sendMessageUsingShrotConnection(req);
					}
				}
				catch( Exception e )
				{
					// Every send failure is logged here. NetSignAgentException is rethrown as it
					// is; anything else is wrapped as code -1006, with the original toString as
					// the message.
					ConsoleLogger.logException(e);
					if( e instanceof NetSignAgentException )
					{
						throw( NetSignAgentException )e;
					}
					else
					{
						NetSignAgentException nsae =new NetSignAgentException(
							-1006,
							e.toString()
						);

						throw nsae;
					}
				}

				// The reply check sits outside the try block, so a ServerProcessException it
				// throws reaches the caller unwrapped rather than as -1006.
				checkResult( resp );

				return resp; 
			}
	 
	 /**
	   * Set Debug PrintWriter .
	   * @param  writer -  PrintWriter object.            
	   */
	 public static void setDebugWriter(PrintWriter writer) 
	 {
	    // Replaces the writer without closing the previous one; call clearDebugWriter first to
	    // close an existing writer.
	    _writer = writer;
	 }
	
	 
	 /**
	  *  以下方法模仿标准的detachedSign 构建格式化的请求
	  */
	 
		public static NetSignResult unstandardDetachedSignature( byte[] plainText ,String subject,boolean useTSA,String standard) 
		throws NetSignAgentException, ServerProcessException  
		{
			
			
			
			// The processor name is standard followed by "DetachedSignProcessor", so "Abc" gives
			// "AbcDetachedSignProcessor". A null standard is appended as the text "null", giving
			// "nullDetachedSignProcessor".
			NSMessage req = NetSignAgentUtil.createMessage( new StringBuffer().append(standard).append("DetachedSignProcessor").toString() );

			byte[] plainBytes = plainText;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes=NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		 
			
			
			  req.setPlainText( plainBytes );
			  req.setUsedTSA(useTSA);
			  req.setSignCertDN(subject);

			NSMessage res = sendMsgAndCheck( req );

			  NetSignResult result = NetSignAgentUtil.signatureResult( res );  
			  freeObjects( req, res );

			return result;
		}
		
		
			/**
		 *   UnstandardDetachedVerify进行验证带有时间戳或者不带有时间戳的脱离式验证。
		 *   @param  plainText 明文。
		 *   @param  signedText 签名的值。
		 *   @param  tsaText 时间戳。
		 *   @param  needCert 是否返回签名证书。
		 *   @param  standard 处理器名称前缀。
		 *   @return NetSignResult  返回验证结果。
		 * */
		public static NetSignResult unstandardDetachedVerify( byte[] plainText,
			String signedText, String tsaText,boolean needCert ,String standard)
			  throws NetSignAgentException, ServerProcessException
		{
			
			
			// Same prefix rule as unstandardDetachedSignature, with "DetachedVerifyProcessor" as
			// the suffix.
			NSMessage req = NetSignAgentUtil.createMessage( new StringBuffer().append(standard).append("DetachedVerifyProcessor").toString() );
			
				byte[] signedBytes = NetSignAgentUtil.decode( signedText );
				byte[] plainBytes = plainText;
				plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
				plainBytes=NetSignAgentUtil.checkAndEncrypt(plainBytes, req);

				
				req.setCryptoText( signedBytes );
				req.setPlainText( plainBytes );
				NetSignAgentUtil.checkAndSetTSA(tsaText,req);
				req.setTransCert(needCert);		 

			NSMessageOpt res = sendMsgAndCheck( req );

			NetSignResult result = NetSignAgentUtil.detachedVerifyResult( res );

			freeObjects( req, res );

			return result;
		}
	 
	 public static String VerifyCertChainProcessor( String certDN  )
             throws NetSignAgentException, ServerProcessException
             {

                     NSMessage req = NetSignAgentUtil.createMessage( "VerifyCertChainProcessor" );

                     req.setSignCertDN( certDN );

                     NSMessageOpt resp = sendMsgAndCheck( req );

                     // 组合信息为字符串
                     StringBuffer sb=new StringBuffer();
                     // The reply fields are joined with commas in a fixed order: issuer subject,
                     // end time, serial number, start time, certificate and result. The
                     // certificate part is its toString text, and callers parse the string by
                     // position.
                     sb.append(resp.getSignIssuerSubject()).append(",");
                     sb.append(resp.getSignEndtime()).append(",");
                     sb.append(resp.getSignSerNumber()).append(",");
                     sb.append(resp.getSignStartTime()).append(",");
                     sb.append(resp.getCert()).append(",");
                     sb.append(resp.getResult());
                     return sb.toString();
             }
	 
	 /**
	   * 验证证书有效性
	   * @param cert 待验证的证书
	   * @return 结果
	   * @throws NetSignAgentException 代理服务内部错误
	   * @throws ServerProcessException 验证错误
	   */
	  public static NetSignResult verifyCertificate( X509Certificate cert ) 
	   	throws NetSignAgentException, ServerProcessException
	 {
	    NSMessage req = NetSignAgentUtil.createMessage( "VerifyCertProcessor" );

	    // The certificate is sent without the transcertificate conversion, and TransCert is set to
	    // true.
	    req.setTransCert( true );
	    req.setCert( cert );

	    NSMessageOpt res = sendMsgAndCheck( req );

	    // Only subject, serial number, issuer and validity times are copied into the map under
	    // these keys. The reply's result code is not copied.
	    HashMap map = new HashMap();
	    map.put("Sign_Subject", res.getSignSubject());
	    map.put("Sign_Ser_Number", res.getSignSerNumber());
	    map.put("Sign_Issuer_Subject", res.getSignIssuerSubject());
	    map.put("Sign_Start_Time", res.getSignStartTime());
	    map.put("Sign_End_Time", res.getSignEndtime());
	    
	    NetSignResult result = new NetSignResult(map);
	    return result;
	 }
	  
	 /**
	   * xmlAlipaySign 进行相关的xml数据签名。
	   * @param xml xml数据。
	   * @param subjectDN 签名证书主题。传null或空串时不设置签名证书主题。
	   * @return NetSignResult  返回签名结果。
	   * */
	  public static NetSignResult  XMLAlipaySign( byte[] xml,String subjectDN )
		  throws NetSignAgentException, ServerProcessException
	  {
			NSMessage req = NetSignAgentUtil.createMessage( "XMLAlipaySignProcessor" );

			  // The XML is zipped and encrypted. The signer DN is set only when non-empty.
			  xml = NetSignAgentUtil.checkAndZip(xml, req);
			  xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

		    
		    req.setPlainText( xml );
		    if(subjectDN!=null && !subjectDN.equals("")) req.setSignCertDN(subjectDN);

		    NSMessage resp = sendMsgAndCheck( req );
		 	NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			freeObjects( req, resp );
			xml = null;
		    return( result );
		  }
	  /** 
	   * @function XMLAlipayVerify
	   * @description  进行XMLAlipayVerify的相关验签处理
	   * @param xml 待验证的xml原文
	   * @param cert 验签证书
	   * @return ArrayList  返回验证结果
	   * @exception NetSignAgentException
	   * */
	  public static ArrayList  XMLAlipayVerify( byte[] xml,X509Certificate cert )
		  throws NetSignAgentException, ServerProcessException
	  {
		    NSMessage req = NetSignAgentUtil.createMessage( "XMLAlipayVerifyProcessor" );

			// The certificate is sent as given, without transcertificate; the reply becomes a list
			// built by xmlVerifyResult.
			xml = NetSignAgentUtil.checkAndZip(xml, req);
			xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

		    
		    req.setPlainText( xml );
		    req.setCert(cert);

		  NSMessageOpt resp = sendMsgAndCheck( req );
		  ArrayList result = NetSignAgentUtil.xmlVerifyResult( resp );
		  freeObjects( req, resp );
		  xml = null;
		  return result;
	  }
	  
	  public static ArrayList  XMLVerifyByCert( byte[] xml,X509Certificate cert )
		  throws NetSignAgentException, ServerProcessException
	  {
		    // Same request shape as the preceding XML verify call, sent to the certificate-based
		    // processor.
		    NSMessage req = NetSignAgentUtil.createMessage( "XMLVerifyByCertProcessor" );
		    
		    xml = NetSignAgentUtil.checkAndZip(xml, req);
			xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

		    req.setPlainText( xml );
		    req.setCert(cert);

		  NSMessageOpt resp = sendMsgAndCheck( req );
		  ArrayList result = NetSignAgentUtil.xmlVerifyResult( resp );
		  freeObjects( req, resp );
		  xml = null;
		  return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String tbsID,String signCertSubject,String sigID)
			throws NetSignAgentException, ServerProcessException{
				  // Canonicalization runs on the client before zipping, so the bytes sent are the
				  // canonical form. Any failure is printed and then thrown as
				  // NetSignAgentException -1029.
				  if(needCanonial){
					try{
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);
				
				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				// tbsID names the element to sign and is set even when null. The signer DN and
				// signature ID are set only when non-empty.
				req.setXmlReferenceURI(tbsID);
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   * @param digestAlg  摘要算法
	   * @param canonicalType  标准化方式，作为BankID传递
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String tbsID,String signCertSubject,String sigID,String digestAlg,String canonicalType)
			throws NetSignAgentException, ServerProcessException{
				  if(needCanonial){
					try{
					 // Same canonicalization step and -1029 failure as the overload above.
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);
				
				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				req.setXmlReferenceURI(tbsID);
				// The digest algorithm is forwarded unchecked.
				req.setDigestAlg(digestAlg);
				// canonicalType is carried in the BankID field.
				req.setBankID(canonicalType);
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域，以逗号连接
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String[] tbsID,String signCertSubject,String sigID)
			throws NetSignAgentException, ServerProcessException{
		  		if(needCanonial){
					try{
					 // Local canonicalization again, failing with -1029.
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				// The IDs are joined with commas in array order, so {"a","b","c"} becomes "a,b,c".
				// An empty array gives "", and a null array throws NullPointerException.
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<tbsID.length;i++){
					sb.append(tbsID[i]);
					if(i<tbsID.length-1){
						sb.append(",");
					}
				}
				req.setXmlReferenceURI(sb.toString());
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	  /**
	   * @param xml 原文
	   * @param needCanonial 是否需要标准化 为true需要，false不需要。
	   * @param tbsID 被签名的区域，以逗号连接
	   * @param signCertSubject 签名证书subject 选填
	   * @param sigID   SignatureID 选填
	   * @param digestAlg  未使用
	   * @param canonicalType  未使用
	   **/
	  public static NetSignResult XMLDetachedSign(byte[] xml,boolean needCanonial,String[] tbsID,String signCertSubject,String sigID,String digestAlg,String canonicalType)
			throws NetSignAgentException, ServerProcessException{
		  		if(needCanonial){
					try{
					 xml = NetSignAgentUtil.xmlCanonical(xml);
					}
					catch(Exception e){
						 e.printStackTrace();
						 throw new NetSignAgentException(-1029,e.toString());
					}
				 }
				NSMessage req = NetSignAgentUtil.createMessage( "XMLDatechedSignProcessor" );

				xml = NetSignAgentUtil.checkAndZip(xml, req);
				xml=NetSignAgentUtil.checkAndEncrypt(xml, req);

				
				req.setPlainText( xml );
				if(signCertSubject!=null && !signCertSubject.equals("")) req.setSignCertDN(signCertSubject);
				if(sigID!=null && !sigID.equals("")) req.setXmlSigID(sigID);
				// Same comma joining as the overload above.
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<tbsID.length;i++){
					sb.append(tbsID[i]);
					if(i<tbsID.length-1){
						sb.append(",");
					}
				}
				req.setXmlReferenceURI(sb.toString());
				NSMessage resp = sendMsgAndCheck( req );
				NetSignResult result = NetSignAgentUtil.xmlSignatureResult( resp );
			    freeObjects( req, resp );
				xml = null;
				return result;
	  }
	 


	/**
	 * 对XML文档进行标准Signature签名。
	 *
	 * @param xml
	 *            待签名的xml文档。
	 * @param needCanonial
	 *            是否需要规范化化
	 * @param signCertSubject
	 *            签名证书DN,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLEnvelopedSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				// Canonicalization failure surfaces as -1029 before any request exists.
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopedSignProcessor");
		// The flag is sent to the server as well as applied locally.
		req.setNeedCanonial(needCanonial);
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}


	/**
	 * 对XML文档进行标准Signature签名,可指定摘要算法和规范化类型。
	 *
	 * @param xml
	 *            待签名的xml文档。
	 * @param needCanonial
	 *            是否需要规范化化
	 * @param signCertSubject
	 *            签名证书DN,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLEnvelopedSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String digestAlg, String canonicalType)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopedSignProcessor");
		req.setNeedCanonial(needCanonial);
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		// The optional fields here are tested with DataUtils.isEmpty, where the four-argument
		// overload compares with null and "" directly.
		if (!DataUtils.isEmpty(signCertSubject)) {
			req.setSignCertDN(signCertSubject);
		}
		if (!DataUtils.isEmpty(sigID)) {
			req.setXmlSigID(sigID);
		}
		// The digest algorithm is forwarded even when null.
		req.setDigestAlg(digestAlg);
		req.setBankID(canonicalType);//bankID字段携带canonicalType
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}
	
	
	
	/**
	 * 对XML文档进行enveloping格式Signature签名。
	 *
	 * @param xml
	 * @param needCanonial
	 * @param signCertSubject
	 * @param sigID
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult XMLEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		// Enveloping form: the same canonicalize, zip and encrypt steps, sent to a different
		// processor, with the optional DN and signature ID.
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopingSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (!DataUtils.isEmpty(signCertSubject)) {
			req.setSignCertDN(signCertSubject);
		}
		if (!DataUtils.isEmpty(sigID)) {
			req.setXmlSigID(sigID);
		}
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}


	/**
	 * 对XML文档进行enveloping格式Signature签名,可指定摘要算法和规范化类型。
	 * @param xml
	 * @param needCanonial
	 * @param signCertSubject
	 * @param sigID
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult XMLEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String digestAlg,  String canonicalType)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopingSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		// The digest algorithm is forwarded unchecked; the canonical type rides in BankID.
		req.setDigestAlg(digestAlg);
		req.setBankID(canonicalType);//bankID字段携带canonicalType
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}
	
	/**
	 * 对含有Signature的xml文档进行服务器端验证.
	 *
	 * @param xml
	 *            待验证的xml文档.
	 * @param needCanonical
	 *            是否需要规范化,是则true,否则为false.
	 * @param needCert
	 *            是否需要返回签名证书,需要则为true.
	 * @return 验证结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static ArrayList XMLSignatureAfterwardsVerify(byte[] xml, boolean needCanonical, boolean needCert)
			throws NetSignAgentException, ServerProcessException {

		// The document is canonicalized locally when requested, and the flag is also sent,
		// together with needCert as TransCert.
		if (needCanonical) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("XMLSignatureAfterwardsVerifyProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setTransCert(needCert);
		req.setNeedCanonial(needCanonical);
		NSMessageOpt resp = NetSignAgent.sendMsgAndCheck(req);
		ArrayList result = NetSignAgentUtil.xmlVerifyResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对含有Signature的xml文档进行服务器端验证.
	 *
	 * @param xml
	 * @param needCanonical
	 * @param needCert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static ArrayList XMLSignatureVerify(byte[] xml, boolean needCanonical, boolean needCert)
			throws NetSignAgentException, ServerProcessException {

		// Same as XMLSignatureAfterwardsVerify but addressed to the plain verify processor.
		if (needCanonical) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("XMLSignatureVerifyProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setTransCert(needCert);
		req.setNeedCanonial(needCanonical);
		NSMessageOpt resp = NetSignAgent.sendMsgAndCheck(req);
		ArrayList result = NetSignAgentUtil.xmlVerifyResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对提供的xml document进行标准Signature签名，可以指定要处理的节点ID和签名证书dn。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param tbsID
	 *            要处理的节点的ID
	 * @param signCertSubject
	 *            签名证书Subject,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLTenPaySign(byte[] xml, String tbsID, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		// No canonicalization option here; the bytes are zipped and encrypted as given.
		NSMessage req = NetSignAgentUtil.createMessage("XMLTenPaySignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		// The node ID goes into the reference URI even when null.
		req.setXmlReferenceURI(tbsID);
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);

		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对提供的xml document进行标准Signature签名，可以指定要处理的节点ID和签名证书dn。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param tbsID
	 *            要处理的节点的ID
	 * @param signCertSubject
	 *            签名证书Subject,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLBaiFuBaoSign(byte[] xml, String tbsID, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		// Same request layout as the preceding single-ID signing method, addressed to another
		// processor.
		NSMessage req = NetSignAgentUtil.createMessage("XMLBaiFuBaoSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		req.setXmlReferenceURI(tbsID);
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);

		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对xml提供的报文进行签名。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param signCertSubject
	 *            签名证书Subject,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @param keyName
	 *            签名公钥key_name。
	 * @param hasPubCert
	 *            报文是否带公钥,带公钥传true,不带传false.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLChinaPortSign(byte[] xml, String signCertSubject, String sigID, String keyName, boolean hasPubCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("XMLChinaPortSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		// The reference URI is an empty string. The key name travels in BankName, and hasPubCert
		// is encoded as "1" or "0" in the EncCertDN field, which here carries a flag rather than a
		// DN.
		req.setXmlReferenceURI("");
		req.setBankName(keyName);
		req.setEncCertDN(hasPubCert ? "1" : "0");
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对xml提供的报文进行enveloping格式签名。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param signCertSubject
	 *            签名证书Subject
	 * @param sigID
	 *            生成的Signature节点的ID
	 * @param refId
	 *            引用标识
	 * @param keyName
	 *            签名公钥key_name
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private static NetSignResult xmlChinaPortEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject,
			String sigID, String refId, String keyName) throws NetSignAgentException, ServerProcessException {

		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}

		// Field mapping for this processor: refId goes into BankName and keyName into
		// SymmetricalAlg. The signer DN and signature ID are set even when null.
		NSMessage req = NetSignAgentUtil.createMessage("XmlChinaPortEnvelopingSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setSignCertDN(signCertSubject);
		req.setXmlSigID(sigID);
		req.setBankName(refId);
		req.setSymmetricalAlg(keyName);

		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);

		freeObjects(req, resp);
		return result;

	}

	public static NetSignResult XMLChinaPortEnvelopingSign(byte[] xml, boolean needCanonial, String keyName,
			String signCertSubject, String sigID) throws NetSignAgentException, ServerProcessException {

		// At least one of keyName and signCertSubject is required. When keyName is missing, the
		// subject is used as the key name as well.
		if (DataUtils.isEmpty(keyName) && DataUtils.isEmpty(signCertSubject)) {
			throw new NetSignAgentException("Must offer keyName or signCertSubject");
		}

		if (DataUtils.isEmpty(xml)) {
			throw new NetSignAgentException(-1026, "Param xml is null.");
		}

		if (DataUtils.isEmpty(keyName)) {
			keyName = signCertSubject;
		}

		// The reference ID is fixed at "dat".
		String refId = "dat";
		NetSignResult result = xmlChinaPortEnvelopingSign(xml, needCanonial, signCertSubject, sigID, refId, keyName);
		byte[] signed = result.getByteArrayResult("Base64_Signed_Text");

		// The result is rebuilt with only the signed text and signature ID, so any other entries
		// in the server result are dropped.
		Map map = new HashMap(4, 1F);
		map.put("Base64_Signed_Text", signed);
		map.put("Signature_Id", result.getResult("Signature_Id"));

		return new NetSignResult(map);
	}

	/**
	 * xml signature verify
	 *
	 * @param xml
	 * @param needCanonical
	 * @param cert
	 * @return 验证结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static ArrayList xmlSignatureVerify(byte[] xml, boolean needCanonical, X509Certificate cert)
			throws NetSignAgentException, ServerProcessException {
		// Null or empty xml throws -1026 before canonicalization. The certificate is sent without
		// conversion.
		if (xml == null || xml.length == 0) {
			throw new NetSignAgentException(-1026, "Param xml is null.");
		}
		if (needCanonical) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XmlSignVerifyProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setCert(cert);
		req.setNeedCanonial(needCanonical);
		NSMessageOpt resp = NetSignAgent.sendMsgAndCheck(req);
		ArrayList result = NetSignAgentUtil.xmlVerifyResult(resp);
		freeObjects(req, resp);
		return result;
	}

	/**
	 * 用hash摘要值进行签名,不带原文(detached).
	 *
	 * @param digest
	 *            摘要值Hash对象
	 * @param digestAlg
	 *            摘要算法
	 * @param certInfo
	 *            签名证书信息，封装了必要的签名所需要的证书信息。
	 * @param useTimeStamp
	 *            是否要求服务器进行时间戳处理。
	 * @return
	 * @exception ServerProcessException
	 * @exception NetSignAgentException
	 */
	public static NetSignResult detachedSignHash(byte[] digest, String digestAlg, CSRParameters certInfo,
			boolean useTimeStamp) throws ServerProcessException, NetSignAgentException {
		// The checks run in the order csr, digest, digestAlg, each with code -1026. The digest is
		// sent without zip or encryption.
		if (certInfo == null) {
			throw new NetSignAgentException(-1026, "Param csr is null.");
		}
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		}
		if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digest);
		req.setDigestAlg(digestAlg);
		req.setCSRParameters(certInfo);
		req.setUsedTSA(useTimeStamp);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}	
	

	/**
	 * 用hash摘要值进行签名,不带原文(detached).
	 *
	 * @param digest
	 *            摘要值Hash对象
	 * @param digestAlg
	 *            摘要算法
	 * @param certId
	 *            签名证书DN
	 * @param useTimeStamp
	 *            是否要求服务器进行时间戳处理。
	 * @return
	 * @exception ServerProcessException
	 * @exception NetSignAgentException
	 */
	public static NetSignResult detachedSignHash(byte[] digest, String digestAlg,  String certId, boolean useTimeStamp) throws ServerProcessException, NetSignAgentException {
		// This overload performs no checks; null arguments reach the request as they are.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digest);
		req.setDigestAlg(digestAlg);
		req.setSignCertDN(certId);
		req.setUsedTSA(useTimeStamp);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}


	/**
	 * 用hash对已签名的原文进行验证.
	 *
	 * @param digest
	 *            摘要数据Hash对象
	 * @param digestAlg
	 *            摘要算法
	 * @param signedText
	 *            base64编码的签名串.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult detachedAfterwardsVerifyHash(byte[] digest, String signedText, String digestAlg)
			throws ServerProcessException, NetSignAgentException {
		// Checks run for digest, digestAlg and signedText, in that order, each with code -1026.
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param digest is null.");
		}
		if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		}
		if (signedText == null || signedText.length() == 0) {
			throw new NetSignAgentException(-1026, "Param signedText is null.");
		}

		NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyHashProcessor");
		req.setPlainText(digest);
		req.setCryptoText(Base64.decode(signedText));
		req.setDigestAlg(digestAlg);

		NSMessageOpt res = sendMsgAndCheck(req);
		// TransCert is set on the reply after it arrives, so detachedVerifyResult reads the reply
		// with that flag on.
		res.setTransCert(true);
		NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 用提供的csr对输入流进行签名，完成后返回结果。
	 *
	 * @param plainText
	 *            被签名的输入流。
	 * @param digestAlg
	 *            digest算法
	 * @param csr
	 *            csr对象
	 * @param needTimeStamp
	 *            是否需要时间戳
	 * @return 签名结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private static NetSignResult detachedSignature(InputStream plainText, String digestAlg, CSRParameters csr, boolean needTimeStamp)
			throws NetSignAgentException, ServerProcessException {
		if (csr == null) {
			throw new NetSignAgentException(-1026, "Param csr is null.");
		}
		if (plainText == null) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		}

		// The signing certificate and effective digest algorithm come from getSignCert with the
		// CSR. The stream is hashed locally with that algorithm and read to its end but not
		// closed; the caller keeps ownership of it.
		NSMessageOpt resp = getSignCert(csr, digestAlg, null, true);
		digestAlg = resp.getDigestAlg();
		resp.getCert();
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		req.setUsedTSA(needTimeStamp);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 用提供已签名的输入流和签名串进行验签，完成后返回验签结果。
	 *
	 * @param plainText
	 *            已被签名的输入流。
	 * @param signedText
	 *            base64编码的签名串
	 * @return 验签结果
	 * @exception ServerProcessException
	 * @exception NetSignAgentException
	 */
	public static NetSignResult detachedAfterwardsVerify(InputStream plainText, String signedText)
			throws ServerProcessException, NetSignAgentException {
		if (plainText == null) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		}
		if (signedText == null || signedText.length() == 0) {
			throw new NetSignAgentException(-1026, "Param signedText is null.");
		}
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			cryptoBytes = Base64.decode(signedText);
			// The signature is parsed locally for its digest OID, which digestOIDName maps to a
			// name, and for the signer certificate. An OID missing from that map leaves digestAlg
			// null, which makes getSignCert ask the server.
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,"INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
		}
		catch (Exception e) {
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
		}
		// With an RSA signer and a known algorithm, getSignCert answers locally without a round
		// trip.
		NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(cryptoBytes);
		req.setTransCert(true);
		req.setDigestAlg(digestAlg);
		
		NSMessageOpt res = sendMsgAndCheck(req);
		res.setTransCert(true);
		// The locally parsed certificate is put on the reply so that the result carries it.
		res.setCert(cert);
		NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对输入流进行验证。
	 *
	 * @param plaintext
	 *            待验证明文的输入流
	 * @param signedText
	 *            验签使用，base64编码的签名串。
	 * @param needCert
	 *            结果中是否需要返回证书,需要则为true
	 * @return 服务器验签结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult detachedVerify(InputStream plaintext, String signedText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			cryptoBytes = Base64.decode(signedText);
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,"INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
		}
		// The request asks for no certificate. needCert only decides whether the locally parsed
		// certificate is attached to the reply before the result is built.
		NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
		byte[] digestValue = computeStreamDigest(resp, plaintext);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(cryptoBytes);
		req.setTransCert(false);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsgAndCheck(req);
		if (needCert) {
			res.setTransCert(true);
			res.setCert(cert);
		}
		NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 用提供的输入流指定证书DN进行签名,完成后返回签名结果。
	 *
	 * @param plainText
	 *            被签名的输入流。
	 * @param signSubject
	 *            签名证书Subject
	 * @param digestAlg
	 *            摘要算法
	 * @return 签名结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult detachedSignature(InputStream plainText, String signSubject, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		NSMessageOpt resp = getSignCert(signSubject, digestAlg, null, false);
		// The algorithm returned by getSignCert replaces the caller's value, even when the caller
		// passed one.
		digestAlg = resp.getDigestAlg();
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setSignCertDN(signSubject);
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		return NetSignAgentUtil.signatureResult(res);
	}

	/**
	 * 用RAW算法对原文进行签名
	 *
	 * @param plainText
	 *            原文流
	 * @param signSubject
	 *            证书DN
	 * @param digestAlg
	 *            摘要算法
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult rawSignature(InputStream plainText, String signSubject, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		NSMessageOpt resp = getSignCert(signSubject, digestAlg, null, false);
		// Raw signing of a stream: hash locally with the effective algorithm, then send only the
		// digest with the signer DN.
		digestAlg = resp.getDigestAlg();
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		req.setSignCertDN(signSubject);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	public static NetSignResult rawVerify(InputStream plainText, String signature, X509Certificate cert, String digestAlg) throws NetSignAgentException,
			ServerProcessException {

		byte[] digestValue = null;

		// The caller's algorithm may be replaced by the one getSignCert returns. The signature is
		// Base64-decoded, and the certificate is sent without conversion.
		NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
		digestAlg = resp.getDigestAlg();

		digestValue = NetSignAgent.computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");

		byte[] signedBytes = NetSignAgentUtil.decode(signature);
		req.setCryptoText(signedBytes);
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		req.setCert(cert);

		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);

		freeObjects(req, res);

		return result;
	}

	private static NSMessageOpt getSignCert(String subject, String digestAlg, X509Certificate cert, boolean needCert) throws NetSignAgentException,
			ServerProcessException {

		// skip to get signcert
		if (cert != null && cert.getPublicKey() instanceof RSAPublicKey && digestAlg != null) {
			// With an RSA key and a known algorithm, a local reply holding just those two values
			// is returned and no request is sent. An RSA certificate with "SHA256" returns at
			// once, while an SM2 certificate or a null algorithm goes to the server.
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			resp.setCert(cert);
			return resp;
		}

		// The server reply supplies the digest algorithm that callers go on to use, and in some
		// paths the certificate too.
		NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
		req.setSignCertDN(subject);
		req.setCert(cert);
		req.setDigestAlg(digestAlg);
		req.setTransCert(needCert);

		return sendMsgAndCheck(req);
	}

	private static NSMessageOpt getSignCert(CSRParameters csr, String digestAlg, X509Certificate cert, boolean needCert) throws NetSignAgentException,
			ServerProcessException {

		// skip to get signcert
		if (cert != null && cert.getPublicKey() instanceof RSAPublicKey && digestAlg != null) {
			// Same shortcut as the subject overload. Here cert is only read for that test and is
			// not sent.
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			resp.setCert(cert);
			return resp;
		}

		NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
		// The signer is described by the CSR; no subject or certificate is set.
		req.setCSRParameters(csr);
		req.setDigestAlg(digestAlg);
		req.setTransCert(needCert);

		return sendMsgAndCheck(req);
	}

	private static byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText) throws NetSignAgentException {
		// Hashing is delegated to BasicNetSignAgent, which receives the getSignCert reply
		// alongside the stream.
		return BasicNetSignAgent.computeStreamDigest(resp, plainText);
	}

	public static NetSignResult unsymmEncrypt(byte[] plainText, String encCertDN) throws NetSignAgentException,
			ServerProcessException {

		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		// The plain text is sent without zip or encryption, and BankID carries "enc".
		req.setPlainText(plainText);
		req.setEncCertDN(encCertDN);
		req.setBankID("enc");

		NSMessageOpt res = sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.envelopeResult(res);

		freeObjects(req, res);

		return result;
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters para, CSRParameters csr) throws NetSignAgentException, ServerProcessException {
		// The CSR is optional and TSA is left unset. The rectangle check throws -1028 for a null
		// or empty list.
		NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");
		byte[] plainBytes = para.getPdf();
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		if (para.getOwnerPassword() != null)
			req.setPdfpasswd(para.getOwnerPassword());

		ArrayList pdfRequests = para.getRectangles();
		if (pdfRequests == null || pdfRequests.size() <= 0) {
			throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
		}

		req.setPDFSignatureRectangles(pdfRequests);
		req.setPdfImages(para.getImages());
		if (csr != null)
			req.setCSRParameters(csr);

		NSMessage res = sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);

		freeObjects(req, res);

		return result;

	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters para, CSRParameters csr, boolean isuseTSA) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("PDFSignatureProcessor");
		byte[] plainBytes = para.getPdf();
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		if (para.getOwnerPassword() != null)
			req.setPdfpasswd(para.getOwnerPassword());

		ArrayList pdfRequests = para.getRectangles();
		if (pdfRequests == null || pdfRequests.size() <= 0) {
			throw new NetSignAgentException(-1028, "Pdf signature rectangle is null");
		}

		req.setPDFSignatureRectangles(pdfRequests);
		req.setPdfImages(para.getImages());
		if (csr != null)
			req.setCSRParameters(csr);

		// Identical to the two-argument form except for the TSA flag.
		req.setUsedTSA(isuseTSA);

		NSMessage res = sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.pdfSignatureResult(res);

		freeObjects(req, res);

		return result;

	}

	public static NetSignResult generateRandom(int ranLength, String encCertDN, X509Certificate encCert, String encalg, boolean noEnc, PublicKey pubk,
			SecurityRandom ran) throws NetSignAgentException, ServerProcessException {

		// A zero or negative length throws -1027 before any request is built.
		if (ranLength <= 0)
			throw new NetSignAgentException(-1027, "illagel random length " + ranLength);

		NSMessage req = NetSignAgentUtil.createMessage("GenerateRandomProcessor");
		// The length is sent as decimal text, so 32 becomes "32".
		req.setPlainText((ranLength + "").getBytes());
		req.setEncCertDN(encCertDN);
		// noEnc is encoded in BankID as "yes" for true and "no" for false.
		req.setBankID(noEnc ? "yes" : "no");
		req.setPublicKey(pubk);
		req.setSymmetricalAlg(encalg);

		if (encCert != null) {
			req.setTransCert(true);
			req.setCert(encCert);
		}

		NSMessage res = sendMsgAndCheck(req);

		// The caller's SecurityRandom is filled from the reply's CryptoText. A null ran throws
		// NullPointerException only after the server has answered.
		ran.parse(res.getCryptoText());

		NetSignResult result = NetSignAgentUtil.envelopeResult(res);

		freeObjects(req, res);
		return result;
	}

	public static NetSignResult rewarpEnvelope(byte[] envelope, String encCertDN, X509Certificate encCert, String encalg, PublicKey pubk)
			throws NetSignAgentException, ServerProcessException {
		// The envelope is sent unchanged. Supplying encCert sets TransCert, and the public key is
		// forwarded without conversion.
		NSMessage req = NetSignAgentUtil.createMessage("RewarpEnvelopeProcessor");
		req.setCryptoText(envelope);
		req.setEncCertDN(encCertDN);
		if (encCert != null) {
			req.setTransCert(true);
			req.setCert(encCert);
		}
		req.setSymmetricalAlg(encalg);
		req.setPublicKey(pubk);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.envelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	public static void SHZNFileEncrypt(String plainFile, String cipherFile, String encCertID) throws NetSignAgentException, ServerProcessException {

		FileInputStream infile = null;
		FileOutputStream outfile = null;
		try {
			try {
				infile = new FileInputStream(plainFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1026, "read resource from " + plainFile + " failed:" + e.toString());
			}

			try {
				File f = new File(cipherFile);
				File parent = f.getParentFile();
				// Missing parent directories of the cipher file are created before the file is
				// opened.
				if (parent != null)
					parent.mkdirs();
				outfile = new FileOutputStream(cipherFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1022, "open cipher file " + cipherFile + " failed:" + e.toString());
			}

			SecurityRandom ran = new SecurityRandom();
			// Asks for 32 random bytes for encCertID. Afterwards the SecurityRandom holds both the
			// random and its envelope.
			NetSignAgent.generateRandom(32, encCertID, null, null, true, null, ran);

			byte[] env = ran.getRandomEnvelope();

			// key and iv are taken from the SHA256 digest of the random
			byte[] ranbs = ran.getRandom();
			ranbs = NetSignAgentUtil.digest(ranbs, "SHA256");

			// SHA-256 yields exactly 32 bytes. They split into 24 key bytes for triple DES and 8
			// final bytes for the CBC IV, so the whole digest is used.
			byte[] key = new byte[24];
			System.arraycopy(ranbs, 0, key, 0, 24);

			byte[] iv = new byte[8];
			System.arraycopy(ranbs, 24, iv, 0, 8);

			try {
				// Output layout: a 4-byte envelope length, the envelope, then the ciphertext. The
				// header is flushed before the cipher stream starts writing, and SHZNFileDecrypt
				// reads the parts back in that order.
				byte[] envl = NetSignAgentUtil.int2byte(env.length);
				outfile.write(envl);
				outfile.write(env);
				outfile.flush();

				NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde", "/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE);
			} catch (IOException e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1022, "write cipher to " + cipherFile + " failed:" + e.toString());
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new ServerProcessException(-100116, "encrypt failed:" + e.toString());
			}

		} finally {
			if (infile != null) {
				try {
					infile.close();
				} catch (Exception e) {
				}
			}
			if (outfile != null) {
				try {
					outfile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void SHZNFileDecrypt(String cipherFile, String plainFile) throws NetSignAgentException, ServerProcessException {
		FileInputStream infile = null;
		FileOutputStream outfile = null;
		byte[] env = null;
		try {
			try {
				infile = new FileInputStream(cipherFile);
				byte[] envlbs = new byte[4];
				infile.read(envlbs);
				// The stored length must lie between 0 and the bytes left after the 4-byte header.
				// A 1000-byte file allows up to 996, so a value of 2000 is rejected before any
				// buffer is allocated.
				int envl = NetSignAgentUtil.bytes2Int(envlbs, false);
				long remaining = infile.getChannel().size() - envlbs.length;
				if (envl < 0 || envl > remaining)
					throw new IOException("invalid envelope length " + envl);
				env = new byte[envl];
				// After this read the stream sits at the start of the ciphertext, which symmCipher
				// consumes below.
				infile.read(env);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1027, "read resource from " + cipherFile + " failed:" + e.toString());
			}

			try {
				File f = new File(plainFile);
				File parent = f.getParentFile();
				if (parent != null)
					parent.mkdirs();
				outfile = new FileOutputStream(plainFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1022, "write cipher to " + plainFile + " failed:" + e.toString());
			}

			// The envelope is opened on the server with a null subject, and its plain text is the
			// random. The key and IV are then derived as in SHZNFileEncrypt, so the two methods
			// must change together.
			NetSignResult result = NetSignAgent.decryptEnvelope(env, null);
			byte[] ran = result.getByteArrayResult("Byte_Array_Plain_Text");
			// key and iv are taken from the SHA256 digest of the random
			ran = NetSignAgentUtil.digest(ran, "SHA256");
			byte[] key = new byte[24];
			System.arraycopy(ran, 0, key, 0, 24);

			byte[] iv = new byte[8];
			System.arraycopy(ran, 24, iv, 0, 8);

			try {
				NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde", "/CBC/PKCS5Padding", Cipher.DECRYPT_MODE);
			} catch (IOException e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1022, "write cipher to " + cipherFile + " failed:" + e.toString());
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new ServerProcessException(-100116, "encrypt failed:" + e.toString());
			}
		} finally {
			if (infile != null) {
				try {
					infile.close();
				} catch (Exception e) {
				}
			}
			if (outfile != null) {
				try {
					outfile.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static void APKSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg, String certType) throws NetSignAgentException,
			ServerProcessException {
		// Delegates with iscover set to true, so an APK that is already signed is signed again.
		APKSign(tbsapk, apkSigned, signDN, digestAlg, certType, true);
	}

	@SuppressWarnings("unchecked")
	public static void APKSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg, String certType, boolean iscover)
			throws NetSignAgentException, ServerProcessException {

		// A null digestAlg defaults to SHA1.
		digestAlg = digestAlg == null ? "SHA1" : digestAlg;
		if (certType == null) {
			// Without certType, the signer certificate is fetched and its key decides the entry
			// name. An SM2 key gives "SM2"; otherwise the key algorithm is used, such as "RSA",
			// which later yields META-INF/CERT.RSA.
			NSMessageOpt resp = getSignCert(signDN, digestAlg, null, true);

			X509Certificate signCert = resp.getCert();

			PublicKey pubk = signCert.getPublicKey();
			if (pubk instanceof JCESM2PublicKey)
				certType = "SM2";
			else {
				certType = pubk.getAlgorithm();
			}
		}
		JarFile inputJar = null;
		JarOutputStream outputJar = null;
		try {
			try {
				inputJar = new JarFile(tbsapk, false);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1030, e.toString());
			}

			// an already signed apk is copied unchanged unless it is to be covered
			try {
				// On the copy path this method closes apkSigned itself. Any exception raised
				// during the check is swallowed, and signing continues.
				Object sf = inputJar.getJarEntry("META-INF/CERT.SF");
				if (sf != null && !iscover) {
					try {
						inputJar.close();
					} catch (Exception e) {
					}

					InputStream in = null;
					try {
						in = new FileInputStream(tbsapk);
						byte[] buf = new byte[1024 * 100];
						int l = 0;
						while ((l = in.read(buf)) > 0) {
							apkSigned.write(buf, 0, l);
						}
						return;
					} catch (Exception e) {
						e.printStackTrace(System.out);
					} finally {
						try {
							in.close();
						} catch (Exception e) {
						}
						try {
							apkSigned.close();
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
			}

			Manifest manifest = null;
			try {
				// Builds a manifest with fresh per-entry digests for the chosen algorithm; a
				// failure maps to -1031.
				manifest = ApkSignUtil.addDigestsToManifest(inputJar, digestAlg);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1031, e.toString());
			}

			byte[] tbs = null;
			try {
				outputJar = new JarOutputStream(apkSigned);
				// Level 9 is the highest deflate compression.
				outputJar.setLevel(9);
				outputJar.putNextEntry(new JarEntry(JarFile.MANIFEST_NAME));

				// remove CERT.SF and CERT.RSA to sign again
				manifest.getEntries().remove("META-INF/CERT.SF");
				manifest.getEntries().remove("META-INF/CERT.RSA");

				manifest.write(outputJar);

			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1032, e.toString());
			}

			try {
				// The order is required: the manifest comes first, CERT.SF is derived from it, the
				// signature covers the exact CERT.SF bytes, and the remaining files follow.
				outputJar.putNextEntry(new JarEntry("META-INF/CERT.SF"));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ApkSignUtil.writeSignatureFile(manifest, out, digestAlg);
				// 创建签名文件CERT.SF
				tbs = out.toByteArray();
				outputJar.write(tbs, 0, tbs.length);

			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1033, e.toString());
			}

			// The server signs the CERT.SF bytes as detached data with TSA off; the result bytes
			// become the signature entry.
			NetSignResult res = NetSignAgent.detachedSignature(tbs, signDN, digestAlg, false);
			byte[] p7 = res.getByteArrayResult("Base64_Signed_Text");

			try {
				if (certType.equals("SM2"))
					outputJar.putNextEntry(new JarEntry("META-INF/CERT.SM2"));
				else
					outputJar.putNextEntry(new JarEntry("META-INF/CERT." + certType));
				outputJar.write(p7, 0, p7.length);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1034, e.toString());
			}

			try {
				// Copies the remaining entries listed in the manifest. Each stage has its own
				// error code, from -1030 to -1035.
				ApkSignUtil.copyFiles(manifest, inputJar, outputJar);
				outputJar.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1035, e.toString());
			}
		} finally {
			try {
				if (inputJar != null)
					inputJar.close();
			} catch (Exception e) {
			}
			// Closing outputJar also closes the caller's apkSigned stream underneath it.
			try {
				if (outputJar != null)
					outputJar.close();
			} catch (Exception e) {
			}

		}
	}

	public static void APKExtSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg, String standard) throws NetSignAgentException,
			ServerProcessException {
		// Null arguments default to SHA1 and to the single standard value that this method
		// dispatches on.
		digestAlg = digestAlg == null ? "SHA1" : digestAlg;
		standard = standard == null ? "infosec_newland" : standard;

		if (standard.equals("infosec_newland"))
			APKInfosecNewlandExtSign(tbsapk, apkSigned, signDN, digestAlg);

	}

	public static void APKInfosecNewlandExtSign(File tbsapk, OutputStream apkSigned, String signDN, String digestAlg) throws NetSignAgentException,
			ServerProcessException {
		InputStream in = null;
		try {
			try {
				in = new FileInputStream(tbsapk);
			} catch (Exception e) {
				e.printStackTrace(System.out);
				throw new NetSignAgentException(-1030, e.toString());
			}
			// The signer certificate is fetched with needCert true. Bytes the reply carries in
			// PlainText are added as a second certificate when present.
			NSMessageOpt resp = getSignCert(signDN, digestAlg, null, true);

			X509Certificate signCert = resp.getCert();

			PublicKey pubk = signCert.getPublicKey();
			String certType = null;
			if (pubk instanceof JCESM2PublicKey)
				certType = "SM2";
			else {
				certType = pubk.getAlgorithm();
			}

			byte[] issuerbs = resp.getPlainText();
			// rawSignature reads in to its end, which is why the APK is opened a second time as
			// apkin for copying.
			NetSignResult res = NetSignAgent.rawSignature(in, signDN, digestAlg);
			byte[] signature = res.getByteArrayResult("Base64_Signed_Text");

			StringBuffer buf = new StringBuffer();
			buf.append("<insinfo>");
			{
				buf.append("<version>insinfo1.0</version>");
				// Combines digest and key type, so "SHA1" with an RSA key gives "SHA1withRSA".
				buf.append("<signalg>").append(digestAlg).append("with").append(certType).append("</signalg>");
				buf.append("<signature>").append(Base64.encode(signature)).append("</signature>");
				buf.append("<certchain>");
				{
					try {
						buf.append("<certificate>").append(Base64.encode(signCert.getEncoded())).append("</certificate>");
					} catch (CertificateEncodingException e1) {
						e1.printStackTrace();
					}
					if (issuerbs != null) {
						buf.append("<certificate>").append(Base64.encode(issuerbs)).append("</certificate>");
					}
				}
				buf.append("</certchain>");
			}
			buf.append("</insinfo>");

			FileInputStream apkin = null;
			try {
				// Output layout: the 8-byte marker, the APK length, the APK bytes, the XML block
				// length, then the XML block. The lengths are cast to int, so an APK larger than
				// Integer.MAX_VALUE bytes cannot be described.
				apkSigned.write("INSAPK01".getBytes());
				byte[] length = Utils.generateBytes((int) tbsapk.length());
				apkSigned.write(length);
				apkin = new FileInputStream(tbsapk);
				byte[] readbuf = new byte[1024 * 100];
				int readed = 0;
				while ((readed = apkin.read(readbuf)) > 0) {
					apkSigned.write(readbuf, 0, readed);
					apkSigned.flush();
				}
				// The XML block is encoded in the platform default charset.
				byte[] ext = buf.toString().getBytes();
				length = Utils.generateBytes(ext.length);
				apkSigned.write(length);
				apkSigned.write(ext);
				apkSigned.flush();
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1036, e.toString());
			} finally {
				try {
					if (apkin != null)
						apkin.close();
				} catch (Exception e) {
				}
			}
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				// The caller's output stream is closed here, whether the method succeeds or fails.
				if (apkSigned != null)
					apkSigned.close();
			} catch (Exception e) {
			}
		}
	}	

	public static NetSignResult makeGroupEnvelope(X509Certificate[] encCert, String sAlg, byte[] plainText) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("MakeGroupEnvelopedMsgProcessor");
		byte[] plainBytes = plainText;
		plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
		plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
		req.setPlainText(plainBytes);
		req.setTransCert(true);
		try {
			if (encCert != null && encCert.length > 0) {
				StringBuffer buf = new StringBuffer();
				// Each certificate is DER-encoded, then Base64-encoded, and the results are joined
				// with "<>", so two recipients give "B64a<>B64b". A null or empty array leaves
				// CryptoText unset, and an encoding failure maps to -1090.
				buf.append(Base64.encode(encCert[0].getEncoded()));
				for (int i = 1; i < encCert.length; i++)
					buf.append("<>").append(Base64.encode(encCert[i].getEncoded()));
				req.setCryptoText(buf.toString().getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1090, e.toString());
		}
		req.setSymmetricalAlg(sAlg);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.envelopeResult(res);
		freeObjects(req, res);
		return result;
	}



	/**
	 * 组合数字信封
	 * @param encDN	接收方的证书序列号（或DN）
	 * @param sAlg	对称算法
	 * @param plainText	明文内容
	 * @return NetSignResult 数字信封结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult makeGroupEnvelope(String[] encDN, String sAlg,
			byte[] plainText) throws NetSignAgentException,
			ServerProcessException {
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("MakeGroupEnvelopedMsgProcessor");
		byte[] plainBytes = plainText;
		// Unlike the certificate overload, the plain text is sent without zip or encryption.
		req.setPlainText(plainBytes);
		req.setTransCert(true);

		try {
			if (encDN != null && encDN.length > 0) {
				StringBuffer buf = new StringBuffer();
				// The recipients are joined with "<>" into EncCertDN, so {"A","B"} becomes "A<>B".
				buf.append(encDN[0]);
				for (int i = 1; i < encDN.length; i++) {
					buf.append("<>").append(encDN[i]);
				}
				req.setEncCertDN(buf.toString());
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1090, e.toString());
		}
		req.setSymmetricalAlg(sAlg);

		//发送并接收请求
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.envelopeResult(res);
		freeObjects(req, res);
		return result;

	}

	/**
	 * 数字信封解封
	 * @param env 多方数字信封
	 * @param subject 证书subject的hex值或者DN
	 * @return NetSignResult 解封结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult decryptGroupEnvelope(byte[] env, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoGroupEnvelopedMSGProcessor");

		// The envelope bytes are sent without zip, and subject picks the decryption key on the
		// server.
		req.setCryptoText(env);
		req.setEncCertDN(subject);

		//发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;

	}

	public static NetSignResult decryptGroupEnvelope(String env, String subject)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoGroupEnvelopedMSGProcessor");
		// Decodes with Base64.decode directly, not with the null-returning base64Decode.
		byte[] envBs = Base64.decode(env);
		req.setCryptoText(envBs);
		req.setEncCertDN(subject);

		// 发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对json格式的数据进行原始签名
	 *
	 * @param json
	 *            json字符串
	 * @param dn
	 *            签名证书DN
	 * @param digestAlg
	 *            摘要算法
	 * @param certNo
	 * 				  签名证书
	 * @return 签名结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult chinaPortJsonRawSign(String json, String dn, String digestAlg, String certNo)
			throws NetSignAgentException, ServerProcessException {
		// All four arguments are required; any null or empty one throws -1026.
		if (json == null || "".equals(json) || digestAlg == null || "".equals(digestAlg)
				|| dn == null || "".equals(dn) || certNo == null || "".equals(certNo)) {
			throw new NetSignAgentException(-1026, "data to sign must not null");
		}
		byte[] plainBytes = null;
		NetSignResult result = null;
		try {
			// Every Java platform must support UTF-8, so this catch handles a checked exception
			// that the standard charset does not raise.
			plainBytes = json.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-1050,
					new StringBuffer().append("param json error,").append(e.getMessage()).toString());
		}
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawSignProcessor");
		req.setPlainText(plainBytes);

		req.setSignCertDN(dn);

		req.setDigestAlg(digestAlg);

		// The certificate number travels in the SignCertType field.
		req.setSignCertType(certNo);

		//发送并接收请求
		NSMessage res = sendMsgAndCheck(req);
		result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对json格式的签名数据进行验证
	 *
	 * @param signedJson
	 *            签名数据
	 * @param dn
	 *            验签证书DN
	 * @param digestAlg
	 *            摘要算法
	 * @return 验证结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult chinaPortJsonRawVerify(String signedJson, String dn, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		// JSON, DN and algorithm are required. The signed JSON goes into CryptoText as UTF-8, with
		// no separate plain text.
		if (signedJson == null || "".equals(signedJson) || digestAlg == null || "".equals(digestAlg)
				|| dn == null || "".equals(dn)) {
			throw new NetSignAgentException(-1026, "data to verify must not null");
		}
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor");

		// 将签名结果转为byte[]
		byte[] cryptoJsonBytes = new byte[]{};
		try {
			cryptoJsonBytes = signedJson.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-1050,
					new StringBuffer().append("param json error,").append(e.getMessage()).toString());
		}
		req.setCryptoText(cryptoJsonBytes);

		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);

		//发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对json格式的签名数据进行验证
	 *
	 * @param signedJson
	 *            签名数据
	 * @param cert
	 *            验签证书
	 * @param digestAlg
	 *            摘要算法
	 * @return 验证结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult chinaPortJsonRawVerify(String signedJson, X509Certificate cert, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		// Certificate variant of the JSON verify call. The certificate is sent without
		// transcertificate.
		if (signedJson == null || "".equals(signedJson) || digestAlg == null || "".equals(digestAlg)
				|| cert == null) {
			throw new NetSignAgentException(-1026, "data to verify must not null");
		}
		//生成请求消息
		NSMessage req = NetSignAgentUtil.createMessage("ChinaPortJsonRawVerifyProcessor");

		// 将签名结果转为byte[]
		byte[] cryptoJsonBytes = null;
		try {
			cryptoJsonBytes = signedJson.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new NetSignAgentException(-1050,
					new StringBuffer().append("param json error,").append(e.getMessage()).toString());
		}
		req.setCryptoText(cryptoJsonBytes);

		req.setCert(cert);
		req.setDigestAlg(digestAlg);

		//发送并接收请求
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		freeObjects(req, res);
		return result;
	}
	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
													 CSRParameters csr) throws NetSignAgentException,
			ServerProcessException {
		if (para == null || para.length == 0) {
			throw new NetSignAgentException(-1026, "Param PDFParameters is null");
		}
		//生成pin码
		String pin = NetSignAgentUtil.generatePFXPin();
		//生成随机数密钥和证书
		NetSignResult netSignResult = generateScenePFX(csr, pin);
		// The PFX bytes are read from the "pfx" key of the generation result.
		byte[] pfx = (byte[]) netSignResult.getResult("pfx");
		List list = new ArrayList();
		for (int i = 0; i < para.length; i++) {
			Map map = new HashMap();
			try {
				if (para[i] != null) {
					//单个签名
					NetSignResult nsResult = pdfSignWithPFX(para[i], pfx, pin, false);
					byte[] signature = (byte[]) nsResult.getResult("Base64_Signed_Text");
					map.put("returnCode", new Integer(nsResult.getResult()));
					map.put("returnMsg", "Success");
					map.put("pdfSignature", signature);
				} else {
					map.put("returnCode", new Integer(-1026));
					map.put("returnMsg", "Param PDFParameters is null");
				}
			} catch (ServerProcessException e) {
				map.put("returnCode", new Integer(e.getErrorCode()));
				map.put("returnMsg", e.getMessage());
			} catch (NetSignAgentException e) {
				map.put("returnCode", new Integer(e.getErrorCode()));
				map.put("returnMsg", e.getMessage());
			}
			list.add(map);
		}
		return NetSignAgentUtil.pdfSignatureResult(list);
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
													 CSRParameters csr, boolean batch) throws NetSignAgentException,
			ServerProcessException {
		return pdfSignWithSceneCert(para, csr, batch, null);
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
													 CSRParameters csr, boolean batch, String dn) throws NetSignAgentException,
			ServerProcessException {
		if (para == null || para.length == 0) {
			throw new NetSignAgentException(-1026, "Param PDFParameters is null");
		}
		int paraLength = para.length;
		int j = 0;
		for (int i = 0; i < paraLength; i++) {
			if (para[i] == null)
				j++;
		}
		// A CSR or a non-empty DN is required.
		if (csr == null && DataUtils.isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "Must offer CSR or DN.");
		}
		// Without batch, this delegates to per-document signing, which uses csr only. A null csr
		// with a DN therefore fails in generateScenePFX with -1026.
		if (!batch) {
			return pdfSignWithSceneCert(para, csr);
		}
		else {
			int size = para.length;
			int primarySize = size;
			List list = new ArrayList(size);
			Map errorMap = new HashMap();
			List paraList = new ArrayList(size);
			// Invalid entries are recorded in errorMap under their original index, with a 1-based
			// position in the message, so a null third element yields "...:3".
			for (int i = 0, s = size; i < s; i++) {
				if (para[i] == null || DataUtils.isEmpty(para[i].getPdf())) {
					Map one = new HashMap(4);
					one.put("returnCode", new Integer(-1026));
					one.put("returnMsg", new StringBuffer("PDFParameters is null or pdf is null:").append(
							i + 1).toString());
					one.put("pdfSignature", null);
					errorMap.put(new Integer(i), one);
				} else {
					paraList.add(para[i]);
				}
			}
			((ArrayList) paraList).trimToSize();
			size = paraList.size();
			// Compacted array holding only the documents that will be sent.
			para = new PDFParameters[size];
			for (int i = 0; i < size; i++) {
				para[i] = (PDFParameters) paraList.get(i);
			}
			byte[][] all = new byte[size][];
			byte[][] pwd = new byte[size][];
			byte[][] tangle = new byte[size][];
			byte[][] image = new byte[size][];
			//原文、PDF所有者密码、签名矩形框与图片，各自按块拼接
			PDFParameters p;

			for (int i = 0; i < size; i++) {
				p = para[i];
				all[i] = p.getPdf();
				// Each per-document value is wrapped by makeBlockByte and each group is
				// concatenated by catText4TransValue. Passwords go to Pdfpasswd, rectangles to
				// HashValue and images to KeyHash.
				pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());
				tangle[i] =PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
				tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);
				image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
				image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
			}
			//生成请求
			NSMessage req = NetSignAgentUtil.createMessage("BatchSignPdfWithSceneProcessor");
			byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
			// Only the concatenated PDFs are zipped and encrypted; the other groups are sent as
			// built.
			allPdf = NetSignAgentUtil.checkAndZip(allPdf, req);
			allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);
			byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
			byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
			byte[] allImage = NetSignAgentUtil.catText4TransValue(image);
			req.setSignCertDN(dn);
			req.setCSRParameters(csr);
			req.setPlainText(allPdf);
			req.setPdfpasswd(allPwd);
			req.setHashValue(allTangle);
			req.setKeyHash(allImage);
			NSMessage res = sendMsgAndCheck(req);
			if (res == null) {
				throw new ServerProcessException("Receive Data Failed");
			} else {
				byte[] signed = res.getCryptoText();
				// An empty CryptoText in the reply is treated as a failure.
				if (signed == null || signed.length == 0) {
					throw new ServerProcessException("Receive Data Failed, signed is null.");
				}
				String status = new String(res.getPlainText());
				// Signatures are split back into one array per sent document. Status lines are
				// split on newlines, and each line on ':'; the second and third pieces are taken
				// as code and message, so text after a further colon is dropped.
				byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
				String[] statusArray = status.split("\n");
				freeObjects(req, res);
				Map one;
				Integer key;
				String codeMsg;
				String[] cm;

				// 按原始顺序合并参数错误项与服务端返回的签名结果
				for (int i = 0, k = 0; i < primarySize; i++) {
					one = new HashMap(4);
					key = new Integer(i);
					if (errorMap.get(key) != null) {
						list.add(errorMap.get(key));
					} else {
						codeMsg = statusArray[k];
						cm = codeMsg.split(":");
						// Here returnCode is the String from the status line, whereas error
						// entries hold an Integer.
						one.put("returnCode", cm[1]);
						one.put("returnMsg", cm[2]);
						one.put("pdfSignature", signedArray[k++]);
						list.add(one);
					}
				}
				NetSignResult result = NetSignAgentUtil.pdfSignatureResult(list);
				return result;
			}
		}
	}

	public static NetSignResult pdfSignWithSceneCert(PDFParameters[] para,
			CSRParameters csr, String dn) throws NetSignAgentException,
			ServerProcessException {
		if (para == null || para.length == 0) {
			throw new NetSignAgentException(-1026, "Param PDFParameters is null");
		}
		if (csr == null && DataUtils.isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "Must offer CSR or DN.");
		}
		// Same batch flow as the batch branch above, without the check for an empty CryptoText.
		int size = para.length;
		int primarySize = size;
		List list = new ArrayList(size);
		Map errorMap = new HashMap();
		List paraList = new ArrayList(size);
		for (int i = 0, s = size; i < s ; i++){
			if(para[i] == null || DataUtils.isEmpty(para[i].getPdf())){
				Map one = new HashMap(4);
				one.put("returnCode", new Integer( -1026));
				one.put("returnMsg", new StringBuffer("PDFParameters is null or pdf is null:").append(i + 1).toString());
				one.put("pdfSignature", null);
				errorMap.put(new Integer(i), one);
			}else{
				paraList.add(para[i]);
			}
		}
		((ArrayList)paraList).trimToSize();
		size = paraList.size();
		para = new PDFParameters[size];
		for(int i = 0; i < size; i ++){
			para[i] = (PDFParameters)paraList.get(i);
		}
		byte[][] all = new byte[size][];
		byte[][] pwd = new byte[size][];
		byte[][] tangle = new byte[size][];
		byte[][] image = new byte[size][];
		//原文、PDF所有者密码、签名矩形框与图片，各自按块拼接
		PDFParameters p;

		for (int i = 0; i < size; i++) {
			p = para[i];
			all[i] = p.getPdf();
			pwd[i] = NetSignAgentUtil.makeBlockByte(p.getOwnerPassword());
			tangle[i] = PDFParameters.getPdfSignatureRectangles2Trans(p.getRectangles());
			tangle[i] = NetSignAgentUtil.makeBlockByte(tangle[i]);
			image[i] = PDFParameters.getPdfImages2Trans(p.getImages());
			image[i] = NetSignAgentUtil.makeBlockByte(image[i]);
		}
		//生成请求
		NSMessage req = NetSignAgentUtil.createMessage("BatchSignPdfWithSceneProcessor");
		byte[] allPdf = NetSignAgentUtil.catText4TransValue(all);
		allPdf = NetSignAgentUtil.checkAndZip(allPdf, req);
		allPdf = NetSignAgentUtil.checkAndEncrypt(allPdf, req);
		byte[] allPwd = NetSignAgentUtil.catText4TransValue(pwd);
		byte[] allTangle = NetSignAgentUtil.catText4TransValue(tangle);
		byte[] allImage = NetSignAgentUtil.catText4TransValue(image);


		req.setSignCertDN(dn);
		req.setCSRParameters(csr);
		req.setPlainText(allPdf);
		req.setPdfpasswd(allPwd);
		req.setHashValue(allTangle);
		req.setKeyHash(allImage);

		NSMessage res = sendMsgAndCheck(req);
		if (res == null) {
			throw new ServerProcessException("Receive Data Failed");
		} else {
			byte[] signed = res.getCryptoText();
			String status = new String(res.getPlainText());
			byte[][] signedArray = NetSignAgentUtil.splitTextFromTransValue(signed);
			String[] statusArray = status.split("\n");
			freeObjects(req, res);
			Map one;
			Integer key;
			String codeMsg;
			String[] cm;

			// 按原始顺序合并参数错误项与服务端返回的签名结果
			for (int i=0, k=0 ; i < primarySize; i++){
				one = new HashMap(4);
				key = new Integer(i);
				if(errorMap.get(key) != null){
					list.add(errorMap.get(key));
				}else{
					codeMsg = statusArray[k];
					cm = codeMsg.split(":");
					one.put("returnCode", cm[1]);
					one.put("returnMsg", cm[2]);
					one.put("pdfSignature", signedArray[k++]);
					list.add(one);
				}
			}
			NetSignResult result = NetSignAgentUtil.pdfSignatureResult(list);
			return result;
		}
	}

	/**
	 * 生成场景证书
	 * @param csr
	 * @param pin 为空时自动生成
	 * @return NetSignResult 场景证书结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult generateScenePFX(CSRParameters csr, String pin) throws NetSignAgentException, ServerProcessException{
		// A null csr throws -1026. An empty pin is replaced by a generated one, and the PIN
		// travels in TSAText.
		if(csr == null){
			throw new NetSignAgentException(-1026," Param csr is null.");
		}
		if(pin == null || "".equals(pin)){
			pin = NetSignAgentUtil.generatePFXPin();
		}
		NSMessage req = NetSignAgentUtil.createMessage("GenerateScenePFXProcessor");
		req.setCSRParameters(csr);
		req.setTSAText(pin.getBytes());

		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.generateScenePFXResult(res);
		freeObjects(req, res);
		return result;

	}

	/**
	 * raw 签名无格式视频文件
	 *
	 * @param file
	 *            文件路径
	 * @param certId
	 *            签名证书ID
	 * @param digestAlg
	 *            摘要算法，null值表示为默认摘要算法
	 * @return 签名结果，{@link NetSignResult}
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult rawSignVideoFile(String file, String certId, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		if (DataUtils.isEmpty(file) || DataUtils.isEmpty(certId)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// The algorithm name is normalized, so " sm3 " becomes "SM3". Null stays null.
		digestAlg = digestAlg == null? null:digestAlg.trim().toUpperCase();
		byte version = 0;
		// The effective algorithm comes from getSignCert and is reused in the trailer.
		NSMessageOpt resp = getSignCert(certId, digestAlg, null, false);
		digestAlg = resp.getDigestAlg();

		byte[] digestValue;
		// 计算文件摘要
		FileInputStream is = null;
		try {
			is = new FileInputStream(new File(file));
			// The digest covers the file as it is before the trailer is appended below. A missing
			// file maps to -1038.
			digestValue = computeStreamDigest(resp, is);
		} catch (FileNotFoundException e) {
			throw new NetSignAgentException(-1038, e.getMessage());
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		// TransCert is requested because the certificate's serial number is written into the
		// trailer.
		req.setTransCert(true);
		req.setSignCertDN(certId);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		byte[] len = Utils.generateBytes(res.getCryptoText().length);
		String sn = DataUtil.biginter2HexString(res.getCert().getSerialNumber());
		// The text "serial;algorithm" is padded by fillBytes to 64 bytes; for example, "1A2B;SM3"
		// is 8 bytes before padding.
		byte[] snAndDigestAlg = DataUtil.fillBytes((sn + ";" + digestAlg).getBytes(), 64);
		// 在文件末尾追加签名值、签名长度、证书序列号与摘要算法以及版本号
		try {
			// The trailer is appended in place: the signature, its length, the 64-byte field, then
			// one version byte 0. rawVerifyVideoSignFile reads this layout back, and an append
			// failure maps to -1037.
			FileUtils.appendFile(Utils.connectByteArray(
					new byte[][] { res.getCryptoText(), len, snAndDigestAlg, { version } }), file);
		} catch (IOException e) {
			throw new NetSignAgentException(-1037, e.getMessage());
		}
		freeObjects(req, res);
		return result;
	}

	/**
	 * raw签名的视频文件验证
	 *
	 * @param file
	 *            视频文件
	 * @return 验证结果，{@link NetSignResult}
	 * @throws ServerProcessException
	 * @throws NetSignAgentException
	 */
	public static NetSignResult rawVerifyVideoSignFile(String file)
			throws NetSignAgentException, ServerProcessException {
		if (DataUtils.isEmpty(file)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		byte[][] data;
		try {
			// parseVideoFile splits the file. data[0] is the content, data[1] the signature and
			// data[3] the serial-and-algorithm field.
			data = DataUtil.parseVideoFile(file);
		} catch (IOException e) {
			throw new NetSignAgentException(-1038, e.getMessage());
		}
		// trim removes padding characters at or below a space, and the field then splits at ';'
		// into serial number and algorithm.
		String snAndDegistAlg[] = new String(data[3]).trim().split(";");
		// The serial number is passed where a subject DN is expected, both to getSignCert and to
		// the verify request.
		NSMessageOpt resp = getSignCert(snAndDegistAlg[0], snAndDegistAlg[1], null, false);
		// The content is held in memory as one array before it is hashed.
		byte[] digestValue = computeStreamDigest(resp, new ByteArrayInputStream(data[0]));
		// 签名验证
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
		req.setCryptoText(data[1]);
		req.setPlainText(digestValue);
		req.setSignCertDN(snAndDegistAlg[0]);
		req.setDigestAlg(snAndDegistAlg[1]);
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.rawVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public static String innerVersion() throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("GetInnerVersionProcessor");
		// The version text is read from the result under the key "INNERVERSION".
		NSMessageOpt res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.getInnerVersion(res);
		freeObjects(req, res);
		return result.getStringResult("INNERVERSION");
	}

	public static boolean isInclude(int destID, String srcVersion)
			throws NetSignAgentException, ServerProcessException {
		// A negative destID throws -1026.
		if (destID < 0) {
			throw new NetSignAgentException(-1026, " Param csr is null.");
		}
		// 未指定版本时取服务端内部版本
		if (DataUtils.isEmpty(srcVersion)) {
			// When no version is given, the server's inner version is fetched, which costs one
			// round trip.
			srcVersion = innerVersion();
		}
		return VersionUtilsFrom16.contains(srcVersion, destID);
	}

	public static boolean isInclude(int destID) throws NetSignAgentException,
			ServerProcessException {
		// Compares destID against the server's own inner version.
		return isInclude(destID, null);
	}

}
