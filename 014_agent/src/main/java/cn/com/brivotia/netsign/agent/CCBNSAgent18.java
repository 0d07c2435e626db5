/*
 * Verifies bank signatures through one NetSignServer instance built from the given bundle. Each
 * verify call sends data to nss and then reads the outcome back through getLastErrnum,
 * NSGetSignCert and GetCommonPlainText, so those reads must directly follow the call they
 * describe. A successful SDK check still fails with CERT_AUTH_CODE_ERROR unless the signer
 * subject's CN equals certAuth. Every result carries a transaction ID, generated when none is
 * given, and is passed to the optional logger. The one-, two- and three-argument NSAgent forms
 * throw NoSuchMethodError, and the overloads without a platform read it from NSProperties, which
 * must be initialized first.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.log.NSLogger;

import com.brivotia.NetSignServer;

import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

/**
 * 基于SDK1.8支持的建行NSAgent实现
 */
public class CCBNSAgent18 implements CCBNSAgent {

	/**
	 * Server session whose last-call state (error number, signer certificate, plain text) is read
	 * right after each verify call.
	 */
	private NetSignServer nss;

	/**
	 * Null until setLogger is called; while null, log writes nothing.
	 */
	private NSLogger logger;

	public CCBNSAgent18(ResourceBundle res) {
		nss = new NetSignServer(res);
	}

	/**
	 * Returns the SDK's version string, not the interface's VERSION constant.
	 */
	public String version() {
		return NetSignServer.GetVersion();
	}

	public NSResult attachedVerify(String signedText) {
		throw new NoSuchMethodError(
				"Unsupport attachedVerify(String) please call attachedVerify(String,String,String)");
	}

	public NSResult detachedVerify(byte[] plainText, String signedText) {
		throw new NoSuchMethodError(
				"Unsupport detachedVerify(byte[],String) please call attachedVerify(byte[],String,String,String)");
	}

	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert) {
		throw new NoSuchMethodError(
				"Unsupport rawVerify(byte[],String,X509Certificate) please call attachedVerify(byte[],String,X509Certificate,String,String)");
	}

	public NSResult attachedVerify(String signedText, int platform,
			String transID, String certAuth) {
		// A null or empty transID is replaced by NSUtils.genRandom(), so the result and the log
		// entry always carry an ID.
		if (transID == null || transID.equals("")) {
			transID = NSUtils.genRandom();
		}
		nss.NSAttachedVerify(signedText.getBytes());

		// 获取错误码
		int errorCode = nss.getLastErrnum();
		// Stays empty when the SDK reports an error; only a CN mismatch fills in a message.
		String errorMsg = "";
		NSResult r = new NSResult();
		r.transID = transID;
		// The CN check runs only after the SDK has accepted the signature, so an SDK error code is
		// never overwritten.
		if (errorCode == 0) {
			// 解析返回结果
			initResult(r, nss.NSGetSignCert(), nss.GetCommonPlainText());
			if (!verifySubject(r.getSubject(), certAuth)) {
				errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
				errorMsg = NSProperties.getErrorMsg(errorCode);
			}
		}
		// 0 on success, otherwise the SDK error number or CERT_AUTH_CODE_ERROR.
		r.setReturnCode(errorCode);
		log(null, signedText, true, null, platform, transID, certAuth,
				errorCode, errorMsg);
		return r;
	}

	public NSResult attachedVerify(String signedText, String transID,
			String certAuth) {
		// The platform comes from the "agent.platform" key, so NSProperties must already be
		// initialized.
		return attachedVerify(signedText, NSProperties.getPlatform(), transID,
				certAuth);
	}

	public NSResult detachedVerify(byte[] plainText, String signedText,
			String transID, String certAuth) {
		return detachedVerify(plainText, signedText, NSProperties
				.getPlatform(), transID, certAuth);
	}

	public NSResult detachedVerify(byte[] plainText, String signedText,
			int platform, String transID, String certAuth) {
		if (transID == null || transID.equals("")) {
			transID = NSUtils.genRandom();
		}
		// The signature goes first and the detached plain text second.
		nss.NSDetachedVerify(signedText.getBytes(), plainText);
		// 获取错误码
		int errorCode = nss.getLastErrnum();
		String errorMsg = "";
		// 解析返回结果
		NSResult r = new NSResult();
		r.transID = transID;
		if (errorCode == 0) {
			// A detached signature carries no content, so plainText stays null in the result.
			initResult(r, nss.NSGetSignCert(), null);
			if (!verifySubject(r.getSubject(), certAuth)) {
				errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
				errorMsg = NSProperties.getErrorMsg(errorCode);
			}
		}
		r.setReturnCode(errorCode);
		log(plainText, signedText, true, null, platform, transID, certAuth,
				errorCode, errorMsg);
		return r;
	}

	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert, String transID, String certAuth) {
		return rawVerify(plainText, signedText, cert,
				NSProperties.getPlatform(), transID, certAuth);
	}

	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert, int platform, String transID, String certAuth) {
		if (transID == null || transID.equals("")) {
			transID = NSUtils.genRandom();
		}
		int errorCode = 0;
		String errorMsg = "";
		NSResult r = new NSResult();
		r.transID = transID;
		// The CN of the caller's certificate is checked before contacting the server; on a
		// mismatch NSVerifyPlainSignedMsg is never called and the result has no certificate
		// fields.
		if (!verifySubject(cert.getSubjectDN().getName(), certAuth)) {
			errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
			errorMsg = NSProperties.getErrorMsg(errorCode);
		} else {
			nss.NSVerifyPlainSignedMsg(plainText, signedText, cert);
			// 获取错误码
			errorCode = nss.getLastErrnum();
			if (errorCode == 0) {
				// Raw verification yields no plain text; the certificate is the given one.
				initResult(r, nss.NSGetSignCert(), null);
			}
		}
		r.setReturnCode(errorCode);
		// Only raw verification passes a certificate to the log message.
		log(plainText, signedText, true, cert, platform, transID, certAuth,
				errorCode, errorMsg);
		return r;
	}

	/**
	 * 解析结果
	 * 
	 * @param nsr
	 * @param cert
	 * @param plainText
	 */
	private void initResult(NSResult nsr, X509Certificate cert,
			byte[] plainText) {
		nsr.plainText = plainText;
		// With a null certificate only plainText is stored and all certificate fields stay unset.
		if (cert != null) {
			nsr.subject = cert.getSubjectDN().getName();
			// Lowercase hex without leading zeros; for example serial 255 becomes "ff".
			nsr.serialNumber = cert.getSerialNumber().toString(16);
			nsr.issuerSubject = cert.getIssuerDN().getName();
			nsr.notBefore = cert.getNotBefore();
			nsr.notAfter = cert.getNotAfter();
		}
	}

	/**
	 * VerifySubject
	 * 
	 * @param subject
	 *            String
	 * @param certAuth
	 *            String
	 * @return boolean
	 */
	private boolean verifySubject(String subject, String certAuth) {
		// sub =
		// "C=CN, ST=xxx, L=xxx, O=xxx, OU=xxxx, CN=xxxx, EmailAddress=xxxx"
		String tmp[] = subject.split(",");
		int length = tmp.length;
		for (int i = 0; i < length; i++) {
			// The prefix test ignores case and surrounding spaces, but the value after "CN=" is
			// compared exactly and only the first CN component decides. Example: "C=CN, O=Bank,
			// CN=Alice" with certAuth "Alice" gives true, "Bob" gives false, and a subject without
			// CN gives false.
			if (tmp[i].trim().toUpperCase().startsWith("CN=")) {
				String value = tmp[i].trim().substring(3);
				return value.equals(certAuth);
			}
		}
		return false;
	}

	/**
	 * Extracts the signature from signedXML, removes it, requires the remainder to match
	 * sourceXML, then verifies the signature as attached CMS and checks the CN.
	 */
	public NSResult B2B_B2CVerfiy(String sourceXML, String signedXML,
			int platform, String transID, String certAuth) {
		if (transID == null || transID.equals("")) {
			transID = NSUtils.genRandom();
		}
		// Empty strings are rejected like null, with NullPointerException, before any result or
		// log entry exists.
		if (signedXML == null || signedXML.equals("")) {
			throw new NullPointerException("Parameter signedXML is null");
		}
		if (sourceXML == null || sourceXML.equals("")) {
			throw new NullPointerException("Parameter sourceXML is null");
		}
		// A null position means no signature element was found, which leads to
		// NO_SIGNEDDATA_IN_XML.
		int[] pos = NSUtils.getSigPositionInB2B_B2CXML(signedXML);
		NSResult nsr = new NSResult();
		nsr.transID = transID;
		int errorCode = 0;
		String errorMsg = "";
		String sig = null;
		if (pos != null) {
			sig = NSUtils.getSigStrInB2B_B2CXML(signedXML, pos);
			if (sig != null && !sig.trim().equals("")) {
				// The XML with its signature removed must match sourceXML, otherwise
				// COMPARE_XML_TEXT_ERROR is returned without calling the server.
				String XMLTmp = NSUtils.deleteSigFromXML(signedXML, pos);
				if (NSUtils.compareXML(XMLTmp, sourceXML)) {
					nss.NSAttachedVerify(sig.getBytes());
					errorCode = nss.getLastErrnum();
					if (errorCode == 0) {
						initResult(nsr, nss.NSGetSignCert(), nss
								.GetCommonPlainText());
						if (!verifySubject(nsr.getSubject(), certAuth)) {
							errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
							errorMsg = NSProperties.getErrorMsg(errorCode);
						}
					}
				} else {
					errorCode = NSProperties.COMPARE_XML_TEXT_ERROR;
					errorMsg = NSProperties.getErrorMsg(errorCode);
				}
			} else {
				errorCode = NSProperties.NO_SIGNEDDATA_IN_XML;
				errorMsg = NSProperties.getErrorMsg(errorCode);
			}
		} else {
			errorCode = NSProperties.NO_SIGNEDDATA_IN_XML;
			errorMsg = NSProperties.getErrorMsg(errorCode);
		}

		nsr.setReturnCode(errorCode);
		// A negative platform falls back to the configured one for logging only.
		if (platform < 0) {
			platform = NSProperties.getPlatform();
		}
		// Double quotes are stripped and the whole XML is wrapped in quotes; for example <a
		// b="1"/> is logged as "<a b=1/>".
		log(sourceXML.getBytes(), new StringBuffer("\"").append(
				signedXML.replaceAll("\\\"", "")).append(
				"\"").toString(), false, null, platform, transID,
				certAuth, errorCode, errorMsg);
		return nsr;
	}

	/**
	 * isb64signed is false only for B2B_B2CVerfiy.
	 */
	private void log(byte[] plainText, String signedText, boolean isb64signed,
			X509Certificate cert, int platform, String transID,
			String certAuth, int errorCode, String errorMsg) {
		// Logging is optional; with no logger set, the result is returned without any record.
		// INFO is used for success and ERROR for any error.
		if (logger != null) {
			String msg = NSUtils.genCCBLogMsg(platform, transID, plainText,
					signedText, isb64signed, cert, certAuth, errorCode,
					errorMsg);
			if (errorCode == 0) {
				logger.log(NSLogger.INFO, msg,transID);
			} else {
				logger.log(NSLogger.ERROR, msg,transID);
			}
		}
	}

	/**
	 * The factory calls this after construction; it can be replaced at any time, and null turns
	 * logging off.
	 */
	public void setLogger(NSLogger logger) {
		this.logger = logger;
	}

}
