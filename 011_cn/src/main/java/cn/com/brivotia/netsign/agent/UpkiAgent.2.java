package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import java.security.cert.X509Certificate;

/**
 * 统一PKI接口：签名、验签、数字信封
 */
public class UpkiAgent
{

	/**
	 * RAW签名
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult rawSign(final byte[] pOrgData, final String sCertDN, final String sDigestAlg) {
		// 记录日志记录入口参数
		this.logString("rawSign{\n" + "sCertDN:" + sCertDN
				+ "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		try {
			// An empty array is rejected as well as null, with -1027 before any message is built.
			if (pOrgData == null || pOrgData.length == 0) {
				return this.createUpkiResultByError(-1027, "The plaintext is null");
			}

			NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
			byte[] plainBytes = pOrgData;
			// The plain text is zipped before it is encrypted; both steps may record flags on req,
			// so req must be created first and this order kept.
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			UpkiResult result = signatureResult(res);
			// Messages are freed only on success; when an exception is thrown, req and res are
			// left to the catch blocks unfreed.
			freeObjects(req, res);

			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * RAW验签
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @param pSignData
	 * @param sPublickey
	 * @return
	 */
	public UpkiResult rawVerify(final byte[] pOrgData, final String sCertDN, final String sDigestAlg, final String pSignData, final String sPublickey) {
		// 记录日志记录入口参数
		this.logString("rawVerify {\n" + "sCertDN:" + sCertDN
				+ "\npOrgData:" + pOrgData
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\npSignData:" + pSignData
				+ "\nsPublickey:" + sPublickey
				+ "\n}");
		try {
			// Only a decode failure is caught here; the byte-array overload turns all of its own
			// errors into a result.
			return this.rawVerify(pOrgData, sCertDN, sDigestAlg, NetSignAgentUtil.decode(pSignData), sPublickey);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	public UpkiResult rawVerify(final byte[] pOrgData, final String sCertDN, final String sDigestAlg, final byte[] pSignData, final String sPublickey) {
		try {
			// paraEmpty is expected to throw on empty input; the codes -1027 and -1022 then reach
			// the caller through the catch blocks below.
			paraEmpty(pOrgData, -1027, "plain");
			paraEmpty(pSignData, -1022, "cipher");
			NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			// The signature is sent as given; only the plain text is zipped and encrypted.
			req.setCryptoText(pSignData);
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			req.setPlainText(plainBytes);
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (null != sPublickey && !"".equals(sPublickey)) {
				try {
					// The certificate's subject DN replaces any DN set from sCertDN above, so when
					// both are given the one from sPublickey wins; the certificate itself is not
					// sent.
					String base64Cert = this.getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString());
				}
				catch (Exception e) {
					this.logException(e);
					return this.createUpkiResultByError(-1026, "parsing certificate failure from sPublickey");
				}
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			freeObjects(req, res);

			return result;

		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * RAW验签，验签失败时补零后再次验签
	 * @param plain
	 * @param signed
	 * @param digestAlg
	 * @param dn
	 * @param b64Cert
	 * @return
	 */
	public UpkiResult rawVerify4TIPS(final byte[] plain, final String signed, final String digestAlg, final String dn, final String b64Cert)
	{
		UpkiResult result = this.rawVerify(plain, dn, digestAlg, signed, b64Cert);

		int ec = result.getReturnCode();

		// Only these two server codes trigger the retry; any other failure code, and a first call
		// that succeeds, is returned unchanged.
		if (-100130 == ec || -100129 == ec) {
			// 验签失败，尝试补零再次验签
			try {
				byte[] crypto = Base64.decode(signed);
				ConsoleLogger.logBinary("crypto", crypto);

				// Only the signature bytes are padded; the plain text, digest algorithm, DN and
				// certificate are passed again exactly as in the first call.
				byte[] sig = NetSignAgentUtil.fixUnsignedTo32(crypto);
				ConsoleLogger.logBinary("sig", sig);

				// The retry goes through the String overload, so the padded signature is
				// Base64-encoded here and decoded again there, and the entry parameters are logged
				// a second time.
				result = this.rawVerify(plain, dn, digestAlg, Base64.encode(sig), b64Cert);
			}
			catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 不带原文验签，验签失败时补零后以RAW方式再次验签
	 * @param plain
	 * @param signed
	 * @return
	 */
	public UpkiResult detachedVerify4TIPS(final byte[] plain, final byte[] signed) {
		// 记录入口参数日志
		this.logString("detachedVerify{\n"
				+ "plain: " + plain + "\n"
				+ "}");

		try {
			// Plain and signed data are sent as given, without zipping or encryption, and no empty
			// check is made.
			NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
			req.setCryptoText(signed);
			req.setPlainText(plain);
			NSMessageOpt res = this.sendMsgAndCheck(req);

			UpkiResult result = detachedVerifyResult(res);

			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			// A verify failure with code -100130 or -100129 is not logged here; it falls through
			// to a RAW retry, and every other server error is turned into the result.
			int ec = e.getErrorCode();

			if (-100130 == ec || -100129 == ec) {
				// 验签失败，尝试补零再次验签
				try {
					// The signed data is parsed locally with the "INFOSEC" provider to get the
					// signing certificate and the raw signature value.
					PKCS7SignedData p7 = PKCS7SignedDataParser.parse(signed, "INFOSEC");

					X509Certificate cert = p7.getSignCert();

					// The padded signature is verified as a RAW signature against the certificate
					// taken from the PKCS7 data, so the retry does not go back through the
					// detached processor.
					byte[] sig = NetSignAgentUtil.fixUnsignedTo32(p7.getSignature());
					ConsoleLogger.logBinary("sig", sig);

					UpkiResult result = rawVerify(sig, plain, cert);

					return result;
				}
				catch (Exception e2) {
					this.logException(e2);
					return createUpkiResultByError(-1, e2.getMessage());
				}
			}
			else {
				return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
			}
		}
		catch (Exception e) {
			this.logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 带原文签名
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult attachedSign(final byte[] pOrgData, final String sCertDN, final String sDigestAlg) {
		// 记录日志记录入口参数
		this.logString("attachedSign{\n" + "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		try {
			if (pOrgData == null || pOrgData.length == 0) {
				return this.createUpkiResultByError(-1027, "input parameter is null");
			}

			NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);

			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			UpkiResult result = signatureResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			// This catch returns -1 without logging the exception, unlike the other methods.
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 带原文验签
	 * @param pSignData
	 * @return
	 */
	public UpkiResult attachedVerify(final String pSignData) {
		// 记录日志记录入口参数
		this.logString("attachedVerify {\n" + "pSignData: " + pSignData + " \n}");
		try {
			return this.attachedVerify(NetSignAgentUtil.decode(pSignData), false);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * 带原文验签(返回证书)
	 * @param pSignData
	 * @return
	 */
	public UpkiResult attachedVerifyByCert(final String pSignData) {
		// 记录日志记录入口参数
		this.logString("attachedVerifyByCert {\n" + "pSignData: " + pSignData + " \n}");
		try {
			return this.attachedVerify(NetSignAgentUtil.decode(pSignData), true);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	public UpkiResult attachedVerify(final byte[] signedBytes, final boolean returnCert) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
			byte[] signed = signedBytes;
			// The signed data goes through checkOrZip rather than checkAndZip, and it is the
			// crypto text, not the plain text, that is zipped and encrypted.
			signed = NetSignAgentUtil.checkOrZip(signed, req);
			signed = NetSignAgentUtil.checkAndEncrypt(signed, req);
			req.setCryptoText(signed);
			if (returnCert) {
				req.setTransCert(true);
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = attachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 不带原文签名
	 * @param pOrgData
	 * @param sCertDN
	 * @param sDigestAlg
	 * @return
	 */
	public UpkiResult detachedSign(final byte[] pOrgData, final String sCertDN, final String sDigestAlg) {
		// 记录日志记录入口参数
		this.logString("detachedSign{\n" + "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN
				+ "\nsDigestAlg:" + sDigestAlg
				+ "\n}");
		// This check runs outside the try block, so it is made before any message is created.
		if (pOrgData == null || pOrgData.length == 0) {
			return this.createUpkiResultByError(-1027, "input parameter is null");
		}
		try {
			NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			if (null != sDigestAlg && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			UpkiResult result = signatureResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 不带原文验签
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerify(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerify{\n" + "pOrgData: " + pOrgData
				+ "\npSignData: " + pSignData + "\n}");
		try {
			return this.detachedVerify(pOrgData, NetSignAgentUtil.decode(pSignData), false);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	/**
	 * 不带原文验签【返回验证通过的证书】
	 * @param pOrgData
	 * @param pSignData
	 * @return
	 */
	public UpkiResult detachedVerifyByCert(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerifyByCert{\n" + "pOrgData: " + pOrgData
				+ "\npSignData: " + pSignData + "\n}");
		try {
			return this.detachedVerify(pOrgData, NetSignAgentUtil.decode(pSignData), true);
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
	}

	private UpkiResult detachedVerify(final byte[] pOrgData, final byte[] signedBytes, final boolean returnCert) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(plainBytes);
			if (returnCert) {
				req.setTransCert(returnCert);
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 验证证书的接口
	 *
	 * @param cert
	 * @param dn
	 * @return
	 */
	public UpkiResult verifyCert(final X509Certificate cert, final String dn) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("VerifyCertProcessor");
			req.setSignCertDN(dn);
			// The DN and the certificate are both sent; the result is read like a RAW verify, and
			// the messages are not freed.
			req.setCert(NetSignAgentUtil.transcertificate(cert));
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 验证Raw签名的接口
	 *
	 * @param signed
	 * @param plain
	 * @param cert
	 * @return
	 */
	public UpkiResult rawVerify(final byte[] signed, final byte[] plain, final X509Certificate cert) {
		try {
			paraEmpty(plain, -1027, "plain");
			paraEmpty(signed, -1022, "cipher");
			NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
			// The bytes are sent without zip or encryption, and the certificate goes with the
			// request.
			req.setCryptoText(signed);
			req.setPlainText(plain);
			req.setCert(NetSignAgentUtil.transcertificate(cert));
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 不带原文验签，数据为base64编码
	 * @param pOrgData
	 * 		原文
	 * @param pSignData
	 * 		base64格式的signedData
	 * @return
	 */
	public UpkiResult detachedVerifyWangLian(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerifyWangLian {\n" + "pOrgData:" + pOrgData
				+ "\n" + "pSignData: " + pSignData + "}");
		return this.detachedVerifyWangLian(pOrgData, pSignData, false);
	}

	/**
	 * 不带原文验签，数据为base64编码【同时返回证书】
	 * @param pOrgData
	 * 		原文
	 * @param pSignData
	 * 		base64格式的signedData
	 * @return
	 */
	public UpkiResult detachedVerifyWangLianByCert(final byte[] pOrgData, final String pSignData) {
		// 记录日志记录入口参数
		this.logString("detachedVerifyWangLianByCert {\n" + "pOrgData:" + pOrgData
				+ "\n" + "pSignData: " + pSignData + "}");
		return this.detachedVerifyWangLian(pOrgData, pSignData, true);
	}

	/**
	 * 不带原文验签接口
	 * @param pOrgData
	 * @param pSignData
	 * @param returnCert
	 * @return
	 */
	private UpkiResult detachedVerifyWangLian(final byte[] pOrgData, final String pSignData, final boolean returnCert) {
		try {
			NSMessage req = NetSignAgentUtil.createMessage("PBCSHLCDetachedVerifyProcessor");
			// A decode failure here is a NetSignAgentException and is returned as its own error
			// code.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			byte[] plainBytes = pOrgData;

			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(plainBytes);
			if (returnCert) {
				req.setTransCert(true);
			}
			NSMessageOpt res = this.sendMsgAndCheck(req);
			UpkiResult result = detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult attachedVerifyWangLian(final String b64SignedData) {
		// A null plain text is passed, so the attached form reuses the detached PBCSHLC processor
		// with only the signed data; the same holds for the ByCert variant below.
		return this.detachedVerifyWangLian(null, b64SignedData);
	}

	public UpkiResult attachedVerifyWangLianByCert(final String b64SignedData) {
		return this.detachedVerifyWangLianByCert(null, b64SignedData);
	}

	/**
	 * 封装数字信封
	 * @param pOrgData
	 * @param sCertDN
	 * @param sAlg
	 * @param sPublicKey
	 * @return
	 */
	public UpkiResult encryptEnvelope(final byte[] pOrgData, final String sCertDN, final String sAlg, final String sPublicKey) {
		// 记录日志记录入口参数
		this.logString("encryptEnvelope{\n"
				+ "pOrgData:" + pOrgData
				+ "\nsCertDN:" + sCertDN
				+ "\nsAlg:" + sAlg
				+ "\nsPublicKey:" + sPublicKey
				+ "\n}");
		try {
			// Unlike the sign methods, an empty array passes this check; only null is rejected,
			// and the code is -1026 rather than -1027.
			if (pOrgData == null) {
				return this.createUpkiResultByError(-1026, "The plaintext is null");
			}
			NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");

			byte[] plainBytes = pOrgData;
			plainBytes = NetSignAgentUtil.checkAndZip(plainBytes, req);
			plainBytes = NetSignAgentUtil.checkAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);
			if (null != sCertDN && !"".equals(sCertDN)) {
				req.setEncCertDN(sCertDN);
			}
			if (null != sPublicKey && !"".equals(sPublicKey)) {
				try {
					String base64Cert = this.getBase64Cert(sPublicKey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setTransCert(true);
					req.setCert(NetSignAgentUtil.transcertificate(certificate));
				}
				catch (Exception e) {
					this.logException(e);
					return this.createUpkiResultByError(-1050, "parsing certificate failure from sPublickey");
				}
			}
			// The algorithm is checked only after the plain text has been zipped and encrypted and
			// the certificate parsed, so a bad certificate is reported as -1050 before a missing
			// sAlg as -1026.
			if (null == sAlg || "".equals(sAlg.trim())) {
				return this.createUpkiResultByError(-1026, "The sAlg can not be empty");
			}
			else {
				req.setSymmetricalAlg(sAlg);
			}
			NSMessage res = this.sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * 封装数字信封
	 * @param plain
	 * @param alg
	 * @param certId
	 * @param base64Cert
	 * @param cert
	 * @param listPriority
	 * @return
	 */
	public UpkiResult encryptEnvelope(final byte[] plain, final String alg, final String certId, String base64Cert, final X509Certificate cert, final boolean listPriority)
	{
		try {
			if (plain == null || plain.length == 0) {
				return this.createUpkiResultByError(-1026, "param is null or empty");
			}
			NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeProcessor");

			byte[] plainBytes = plain;
			// Zip and encryption are done in one step here, while the other methods call
			// checkAndZip and then checkAndEncrypt.
			plainBytes = NetSignAgentUtil.checkZipAndEncrypt(plainBytes, req);
			req.setPlainText(plainBytes);

			if (null == alg || "".equals(alg.trim())) {
				return this.createUpkiResultByError(-1026, "alg is null or empty");
			}
			req.setSymmetricalAlg(alg);

			req.setEncCertDN(certId);
			// listPriority is carried in the TSA flag of the message.
			req.setUsedTSA(listPriority);

			// 由base64证书和证书对象得到加密证书
			X509Certificate encCert = cert;

			try {
				// A blank base64Cert is passed on unchanged; generateX509 receives it together
				// with cert, and the certificate it returns, if any, is the one sent.
				if (null != base64Cert && !(base64Cert.trim().length() == 0)) {
					base64Cert = this.getBase64Cert(base64Cert);
				}
				encCert = NetSignAgent.generateX509(base64Cert, encCert);
			}
			catch (Exception e) {
				return this.createUpkiResultByError(-100118, "cert encoding error");
			}

			// 给netsign发送证书
			try {
				// When no certificate results, nothing is attached and the server is left to use
				// certId alone.
				if (null != encCert) {
					req.setCert(encCert);
					req.setTransCert(true);
				}
			}
			catch (Exception e) {
				return this.createUpkiResultByError(-100118, "cert encoding error");
			}
			NSMessage res = this.sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		}
		catch (NetSignAgentException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage());
		}
		catch (ServerProcessException e) {
			this.logException(e);
			return this.createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		}
		catch (Exception e) {
			this.logException(e);
			return this.createUpkiResultByError(-1, e.getMessage());
		}
	}

}
