/*
 * Verifies bank signatures through the static NetSignAgent API, initialized from the bundle given
 * to the constructor. Each verify call obtains a NetSignResult, or for raw verification uses the
 * supplied certificate, copies the signer details into an NSResult, and then requires the
 * subject's CN to equal certAuth. SDK failures arrive as NetSignAgentException or
 * ServerProcessException and become an error code and message in the result instead of being
 * thrown. Every outcome goes to the optional logger, and the overloads without a platform read it
 * from NSProperties.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NSAgentException;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.log.NSLogger;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * 基于 SDK5.2的建行 NSAgent 实现
 */
public class CCBNSAgent20 implements CCBNSAgent {

	/**
	 * Null until setLogger is called; while null, log writes nothing.
	 */
	private NSLogger logger;

	public void setLogger(NSLogger logger) {
		this.logger = logger;
	}

	public String version() {
		return NetSignAgent.getVersion();
	}

	/**
	 * An initialization failure is printed and rethrown as NSAgentException with the same code and
	 * message.
	 */
	public CCBNSAgent20(ResourceBundle res) throws NSAgentException {
		try {
			NetSignAgent.initialize(res);
		} catch (NetSignAgentException e) {
			e.printStackTrace();
			throw new NSAgentException(e.getErrorCode(), e.getMessage());
		}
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
		// returnCode is written only on an SDK error or a CN mismatch; a clean verification leaves
		// the NSResult default.
		NSResult r = new NSResult();
		int errorCode = 0;
		String msg = "";
		try {
			if (transID == null || transID.equals("")) {
				transID = NSUtils.genRandom();
			}
			r.transID = transID;
			NetSignResult rTmp = NetSignAgent.attachedVerify(signedText, null,
					false);
			initResult(r, rTmp);
			// Runs only if attachedVerify returned without throwing, so the subject comes from an
			// accepted signature.
			if (!verifySubject(r.getSubject(), certAuth)) {
				errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
				msg = NSProperties.getErrorMsg(errorCode);
				r.returnCode = new StringBuffer(String.valueOf(errorCode))
						.toString();
			}
		} catch (NetSignAgentException e) {
			// Returning from a catch block still runs the finally block, which logs the code and
			// message set here.
			errorCode = e.getErrorCode();
			msg = e.getMessage();
			r.returnCode = new StringBuffer(String.valueOf(errorCode))
					.toString();
			return r;
		} catch (ServerProcessException e) {
			errorCode = e.getErrorCode();
			msg = e.getMessage();
			r.returnCode = new StringBuffer(String.valueOf(errorCode))
					.toString();
			return r;
		} finally {
			// Logs every outcome exactly once, including early returns from the catch blocks and
			// the CN-mismatch case.
			log(null, signedText, true, null, platform, transID, certAuth,
					errorCode, msg);
		}
		return r;
	}

	public NSResult attachedVerify(String signedText, String transID,
			String certAuth) {
		return attachedVerify(signedText, NSProperties.getPlatform(), transID,
				certAuth);
	}

	public NSResult detachedVerify(byte[] plainText, String signedText,
			int platform, String transID, String certAuth) {
		NSResult r = new NSResult();
		int errorCode = 0;
		String msg = "";
		try {
			if (transID == null || transID.equals("")) {
				transID = NSUtils.genRandom();
			}
			r.transID = transID;
			// Plain text goes first and the signature second, the reverse of CCBNSAgent18's
			// NSDetachedVerify call.
			NetSignResult rTmp = NetSignAgent.detachedVerify(plainText,
					signedText, null, false);
			initResult(r, rTmp);
			if (!verifySubject(r.getSubject(), certAuth)) {
				errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
				msg = NSProperties.getErrorMsg(errorCode);
				r.returnCode = new StringBuffer(String.valueOf(errorCode))
						.toString();
			}
		} catch (NetSignAgentException e) {
			errorCode = e.getErrorCode();
			msg = e.getMessage();
			r.returnCode = new StringBuffer(String.valueOf(errorCode))
					.toString();
			return r;
		} catch (ServerProcessException e) {
			errorCode = e.getErrorCode();
			msg = e.getMessage();
			r.returnCode = new StringBuffer(String.valueOf(errorCode))
					.toString();
			return r;
		} finally {
			log(plainText, signedText, true, null, platform, transID, certAuth,
					errorCode, msg);
		}
		return r;
	}

	public NSResult detachedVerify(byte[] plainText, String signedText,
			String transID, String certAuth) {
		return detachedVerify(plainText, signedText, NSProperties
				.getPlatform(), transID, certAuth);
	}

	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert, int platform, String transID, String certAuth) {
		if (transID == null || transID.equals("")) {
			transID = NSUtils.genRandom();
		}
		NSResult r = new NSResult();
		r.transID = transID;
		int errorCode = 0;
		String msg = "";
		// The caller's certificate is checked before contacting the server; on a mismatch
		// rawVerify is never called and the signer fields stay unset.
		if (!verifySubject(cert.getSubjectDN().getName(), certAuth)) {
			errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
			msg = NSProperties.getErrorMsg(errorCode);
			r.returnCode = new StringBuffer(String.valueOf(errorCode))
					.toString();
		} else {
			try {
				// Success is signalled only by the absence of an exception; no reply value is
				// used.
				NetSignAgent.rawVerify(plainText, signedText, null, cert);
				// The raw verify reply carries no signer details: they are the given certificate's.
				r.subject = cert.getSubjectDN().getName();
				// Uppercase hex goes to dealSN; for example serial 255 becomes "FF" first.
				r.serialNumber = NetSignAgentUtil.dealSN(cert.getSerialNumber().toString(16).toUpperCase());
				r.issuerSubject = cert.getIssuerDN().getName();
				r.notBefore = cert.getNotBefore();
				r.notAfter = cert.getNotAfter();
			} catch (NetSignAgentException e) {
				errorCode = e.getErrorCode();
				msg = e.getMessage();
				r.returnCode = new StringBuffer(String.valueOf(errorCode))
						.toString();
			} catch (ServerProcessException e) {
				errorCode = e.getErrorCode();
				msg = e.getMessage();
				r.returnCode = new StringBuffer(String.valueOf(errorCode))
						.toString();
			}
		}
		// Unlike the CMS forms, this logs after the try/catch, so all three outcomes reach the
		// same call.
		log(plainText, signedText, true, cert, platform, transID, certAuth,
				errorCode, msg);
		return r;
	}

	public NSResult rawVerify(byte[] plainText, String signedText,
			X509Certificate cert, String transID, String certAuth) {
		return rawVerify(plainText, signedText, cert,
				NSProperties.getPlatform(), transID, certAuth);
	}

	/**
	 * Same flow as CCBNSAgent18: extract the signature, strip it, compare with sourceXML, verify
	 * as attached CMS, check the CN. The difference is that SDK failures arrive as exceptions.
	 */
	public NSResult B2B_B2CVerfiy(String sourceXML, String signedXML,
			int platform, String transID, String certAuth) {
		if (transID == null || transID.equals("")) {
			transID = NSUtils.genRandom();
		}
		if (signedXML == null || signedXML.equals("")) {
			throw new NullPointerException("Parameter signedXML is null");
		}
		if (sourceXML == null || sourceXML.equals("")) {
			throw new NullPointerException("Parameter sourceXML is null");
		}
		int[] pos = NSUtils.getSigPositionInB2B_B2CXML(signedXML);
		NSResult nsr = new NSResult();
		nsr.transID = transID;
		int errorCode = 0;
		String errorMsg = "";
		String sig = null;
		if (pos != null) {
			sig = NSUtils.getSigStrInB2B_B2CXML(signedXML, pos);
			if (sig != null && !sig.trim().equals("")) {
				String XMLTmp = NSUtils.deleteSigFromXML(signedXML, pos);
				if (NSUtils.compareXML(XMLTmp, sourceXML)) {
					// Both SDK exception types become errorCode and errorMsg, so the method still
					// returns a result and logs.
					try {
						NetSignResult r = NetSignAgent.attachedVerify(sig,
								null, false);
						initResult(nsr, r);
						if (!verifySubject(nsr.getSubject(), certAuth)) {
							errorCode = NSProperties.CERT_AUTH_CODE_ERROR;
							errorMsg = NSProperties.getErrorMsg(errorCode);
						}
					} catch (NetSignAgentException e) {
						errorCode = e.getErrorCode();
						errorMsg = e.getMessage();
					} catch (ServerProcessException e) {
						errorCode = e.getErrorCode();
						errorMsg = e.getMessage();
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
		// Double quotes are stripped and the XML is wrapped in quotes; for example <a b="1"/> is
		// logged as "<a b=1/>".
		log(sourceXML.getBytes(), new StringBuffer("\"").append(
				signedXML.replaceAll("\\\"", "")).append(
				"\"").toString(), false, null, platform, transID,
				certAuth, errorCode, errorMsg);
		return nsr;
	}

	/**
	 * The SDK reports validity times as seconds since the epoch, hence ×1000. For example,
	 * "1700000000" becomes 1700000000000 ms.
	 */
	private void initResult(NSResult nsr, NetSignResult r) {
		// Each field is read through helpers that turn any exception into null, so a missing field
		// leaves the result field null.
		nsr.plainText = getByteArrayResult(r, "Byte_Array_Plain_Text");
		nsr.subject = getStringResult(r, "Sign_Subject");
		nsr.serialNumber = getStringResult(r, "Sign_Ser_Number");
		nsr.issuerSubject = getStringResult(r, "Sign_Issuer_Subject");
		// If a time field is missing, the helper returns null and Long.parseLong throws
		// NumberFormatException, which none of the catch blocks here handle.
		nsr.notBefore = new Date(Long.parseLong(getStringResult(r,
				"Sign_Start_Time")) * 1000);
		nsr.notAfter = new Date(Long.parseLong(getStringResult(r,
				"Sign_End_Time")) * 1000);
	}

	private boolean verifySubject(String subject, String certAuth) {
		// sub =
		// "C=CN, ST=xxx, L=xxx, O=xxx, OU=xxxx, CN=xxxx, EmailAddress=xxxx"
		String tmp[] = subject.split(",");
		int length = tmp.length;
		for (int i = 0; i < length; i++) {
			// Same rule as CCBNSAgent18: the first CN component is compared exactly, for example
			// "O=Bank, CN=Alice" matches only certAuth "Alice".
			if (tmp[i].trim().toUpperCase().startsWith("CN=")) {
				String value = tmp[i].trim().substring(3);
				return value.equals(certAuth);
			}
		}
		return false;
	}

	/**
	 * Any exception, including an absent field, yields null.
	 */
	private byte[] getByteArrayResult(NetSignResult r, String field) {
		try {
			return r.getByteArrayResult(field);
		} catch (Exception e) {
			return null;
		}
	}

	private String getStringResult(NetSignResult r, String field) {
		try {
			return r.getStringResult(field);
		} catch (Exception e) {
			return null;
		}
	}

	private void log(byte[] plainText, String signedText, boolean isb64signed,
			X509Certificate cert, int platform, String transID,
			String certAuth, int errorCode, String errorMsg) {
		if (logger != null) {
			String msg = NSUtils.genCCBLogMsg(platform, transID, plainText,
					signedText, isb64signed, cert, certAuth, errorCode,
					errorMsg);
			// INFO only for code 0; every CN mismatch and SDK error goes to ERROR.
			if (errorCode == 0) {
				logger.log(NSLogger.INFO, msg,transID);
			} else {
				logger.log(NSLogger.ERROR, msg,transID);
			}
		}
	}
}
