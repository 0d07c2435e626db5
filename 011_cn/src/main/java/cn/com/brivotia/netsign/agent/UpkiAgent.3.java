package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * Client-side wrapper around the signing server: each public method builds one request message,
 * sends it and turns the response or any failure into a UpkiResult instead of throwing.
 */
public class UpkiAgent {

	/**
	 * Makes a digital envelope for plain. The encryption certificate comes from base64Cert or
	 * cert, or else from a server lookup of certId. An empty or null plain returns -1026 without
	 * contacting the server.
	 */
	public UpkiResult encryptEnvelope(byte[] plain, String alg, String certId,
			String base64Cert, X509Certificate cert) {
		try {
			if (plain == null || plain.length == 0) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}
			X509Certificate encCert = cert;
			try {
				// Blank or whitespace-only text is left as it is, so only non-blank text is
				// normalised before it is parsed.
				if (base64Cert != null && base64Cert.trim().length() != 0) {
					base64Cert = getBase64Cert(base64Cert);
				}
				encCert = NetSignAgent.generateX509(base64Cert, encCert);
				// Only when neither base64Cert nor cert yields a certificate does this ask the
				// server to look one up by certId.
				if (encCert == null) {
					UpkiResult certRes = getCertInfo(certId);
					// A failed lookup leaves encCert null and is not reported here. The request
					// then goes out with certId as the only way to name the recipient.
					if (certRes.getReturnCode() >= 0) {
						encCert = certRes.getSignCert();
					}
				}
			} catch (Exception e) {
				return createUpkiResultByError(-100118, "cert encoding error");
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeEnvelopedMSGProcessor");
			// The data is transformed before it is stored in the request, so the request carries
			// the processed bytes rather than the caller's array.
			plain = NetSignAgentUtil.checkZipAndEncrypt(plain, req);
			req.setPlainText(plain);
			req.setSymmetricalAlg(alg);
			req.setEncCertDN(certId);
			req.setCert(encCert);
			try {
				// The certificate itself is sent only if one was resolved. Otherwise the server
				// must find it from the DN set above.
				if (encCert != null) {
					// reading the subject checks that the certificate is usable
					encCert.getSubjectDN();
					req.setTransCert(true);
				}
			} catch (Exception e) {
				return createUpkiResultByError(-100118, "cert encoding error");
			}
			// Error responses surface as the exceptions caught below, so only successful responses
			// reach the result builder.
			NSMessage res = sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			// Release the messages only after the result has been built from them.
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult decryptEnvelope(String pEnvelopData, String sCertDN) {
		logString("decryptEnvelope {\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "pEnvelopData:"
				               + pEnvelopData
				               + "\n}");

		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptoEnvelopedMSGProcessor");
			byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
			encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
			req.setCryptoText(encBytes);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = decryptEnvelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult encryptWangLianEnvelope(byte[][] pOrgData,
			String sCertDN, String sAlg) {

		// pOrgData is logged by array identity, not by content.
		logString("encryptWangLianEnvelope {\n" + "pOrgData:" + pOrgData
				+ "\n"
				+ "sCertDN:" + sCertDN + "\n" + "sAlg:" + sAlg + "\n}");

		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeWangLianEnvelopedProcessor");
			String plainLength = "";
			byte[] allPlain = null;

			// A single part is sent as is, with no trailing comma in the length list. Several
			// parts are joined in order and each length is followed by a comma. For example, parts
			// of 3 and 5 bytes give "3,5,".
			if ((pOrgData == null) || (pOrgData.length == 0)) {
				return createUpkiResultByError(-1026,
						"The plaintext is null");
			} else if (pOrgData.length == 1) {
				allPlain = pOrgData[0];
				plainLength = pOrgData[0].length + "";
			} else {
				// Each pass copies everything joined so far, so the copying grows with the square
				// of the number of parts. A null part throws and ends in the generic -1 result.
				for (int i = 0; i < pOrgData.length; i++) {
					if (allPlain == null) {
						allPlain = new byte[pOrgData[0].length];
						System.arraycopy(pOrgData[0], 0, allPlain, 0,
								pOrgData[0].length);
					} else {
						byte[] tmp = allPlain;
						allPlain = new byte[tmp.length + pOrgData[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(pOrgData[i], 0, allPlain, tmp.length,
								pOrgData[i].length);
					}
					plainLength = plainLength + pOrgData[i].length + ",";
				}
			}

			req.setPlainText(allPlain);
			// The length list travels in the bank-name field so the server can split the joined
			// plaintext back into its parts.
			req.setBankName(plainLength);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			if ((sAlg != null) && (!"".equals(sAlg))) {
				req.setSymmetricalAlg(sAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			// The server returns one combined value. It is split back into one ciphertext per
			// part, and each is Base64-encoded for the result.
			byte[][] cryptoText = NetSignAgentUtil
					.splitTextFromTransValue(res.getCryptoText());
			String[] encStr = new String[cryptoText.length];
			for (int i = 0; i < encStr.length; i++) {
				encStr[i] = NetSignAgentUtil.encode(cryptoText[i]);
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", encStr);
			getDeviceIdFromRes(res, map);
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Element 0 of cryptoText is handled apart from the rest, and at least one further element is
	 * required. Fewer than two elements gives -1022.
	 */
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText,
			String sCertDN) {
		logString("decryptWangLianEnvelope {\n" + "cryptoText: "
				               + cryptoText
				               + "\n"
				               + "sCertDN: "
				               + sCertDN
				               + "\n" + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptWangLianEnvelopeProcessor");

			StringBuffer cryptoLength = new StringBuffer();
			byte[] allCrypto = null;
			if ((cryptoText == null) || (cryptoText.length < 2)) {
				return createUpkiResultByError(-1022, "The cryptText is null");
			}
			if (cryptoText.length == 2) {
				allCrypto = NetSignAgentUtil.decode(cryptoText[1]);
				// The lengths recorded are those of the decoded bytes, not of the Base64 strings.
				// Several parts give a comma-terminated list, as in the encrypt path.
				cryptoLength = new StringBuffer(allCrypto.length + "");
			} else {
				for (int i = 1; i < cryptoText.length; i++) {
					byte[] cryptbs = NetSignAgentUtil.decode(cryptoText[i]);
					if (allCrypto == null) {
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0,
								cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length,
								cryptbs.length);
					}
					cryptoLength.append(cryptbs.length).append(",");
				}
			}
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			// The first element goes into the crypto-text field. The joined remaining parts go
			// into the hash-value field, with their lengths in the bank-name field.
			req
					.setCryptoText(NetSignAgentUtil.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setBankName(cryptoLength.toString());

			NSMessage res = sendMsgAndCheck(req);

			// The decrypted output is split into parts by the server's own length encoding and
			// returned as raw byte arrays, not Base64.
			byte[][] plainText = NetSignAgentUtil
					.splitTextFromTransValue(res.getPlainText());
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", plainText);
			getDeviceIdFromRes(res, map);
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult encryptAndSignEnvelope(byte[] pOrgData,
			String sSignCertDN, String sEncryCertDN, String digestAlg,
			String sAlg) {
		logString("encryptAndSignEnvelope{\n"
				               + "pOrgData:"
				               + pOrgData
				               + "\n"
				               + "sSignCertDN:"
				               + sSignCertDN
				               + "\n"
				               + "sEncryCertDN:"
				               + sEncryCertDN
				               + "\n"
				               + "digestAlg:"
				               + digestAlg
				               + "\n"
				               + "sAlg:"
				               + sAlg
				               + "\n" + "}");

		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeMSEnvelopedMSGProcessor");

			// Compression comes before encryption. Swapping the order would hand the compressor
			// already-encrypted bytes.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setPlainText(pOrgData);
			if ((sEncryCertDN != null) && (!"".equals(sEncryCertDN))) {
				req.setEncCertDN(sEncryCertDN);
			}
			if ((sSignCertDN != null) && (!"".equals(sSignCertDN))) {
				req.setSignCertDN(sSignCertDN);
			}
			if ((sAlg != null) && (!"".equals(sAlg))) {
				req.setSymmetricalAlg(sAlg);
			}
			if ((digestAlg != null) && (!"".equals(digestAlg))) {
				req.setDigestAlg(digestAlg);
			}
			NSMessage res = sendMsgAndCheck(req);
			UpkiResult result = envelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * The envelope text is decoded, then may be processed by checkAndZip before it is sent. A
	 * non-empty sCertDN chooses the decryption certificate.
	 */
	public UpkiResult decryptAndVerifyEnvelop(String pEnvelopData,
			String sCertDN, String digestAlg) {
		logString("decryptAndVerifyEnvelop {\n"
				               + "pEnvelopData:"
				               + pEnvelopData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "digestAlg:"
				               + digestAlg
				               + "\n}");

		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptoMSEnvelopedMSGProcessor");
			byte[] encBytes = NetSignAgentUtil.decode(pEnvelopData);
			encBytes = NetSignAgentUtil.checkAndZip(encBytes, req);
			req.setCryptoText(encBytes);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setEncCertDN(sCertDN);
			}
			if ((digestAlg != null) && (!"".equals(digestAlg))) {
				req.setDigestAlg(digestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = decryptEnvelopeResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * digestData is a Base64-encoded hash that is signed as is, without hashing it again. Blank
	 * sCertDN or sDigestAlg leaves the server to choose.
	 */
	public UpkiResult rawSignHash(String digestData, String sCertDN,
			String sDigestAlg) {
		logString("rawSignHash{\n"
				               + "digestData:"
				               + digestData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "sDigestAlg:"
				               + sDigestAlg
				               + "\n" + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWSignHashProcessor");
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = sendMsgAndCheck(req);
			return signatureResult(res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Same as the String overload, but the hash bytes are taken directly without decoding.
	 */
	public UpkiResult rawSignHash(byte[] digestData, String sCertDN,
			String sDigestAlg) {
		logString("rawSignHash{\n"
				               + "digestData:"
				               + digestData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "sDigestAlg:" + sDigestAlg + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWSignHashProcessor");
			req.setPlainText(digestData);
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessage res = sendMsgAndCheck(req);
			return signatureResult(res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult rawVerifyHash(String digestData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		logString("rawVerifyHash{\n"
				               + "digestData:"
				               + digestData
				               + "\n"
				               + "sCertDN:"
				               + sCertDN
				               + "\n"
				               + "sDigestAlg:"
				               + sDigestAlg
				               + "\n"
				               + "sPublickey :" + sPublickey + "\n" + "}");

		try {
			// Both inputs are checked before anything is decoded: -1027 for a missing hash, -1022
			// for a missing signature.
			paraEmpty(digestData, -1027, "plain");
			paraEmpty(pSignData, -1022, "cipher");
			NSMessage req = NetSignAgentUtil
					.createMessage("RAWVerifyHashProcessor");

			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			// sPublickey holds certificate text. When it is given, the certificate is parsed here
			// and sent with the request as well as any DN.
			if ((sPublickey != null) && (!"".equals(sPublickey))) {
				String base64Cert = getBase64Cert(sPublickey);
				X509Certificate certificate = NetSignAgent
						.generateCertificate(NetSignAgentUtil.decode(base64Cert));
				req
						.setTransCert(true);
				req.setCert(certificate);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult detatchedSignHash(String digestData, String sCertDN,
			String sDigestAlg) {
		logString("detatchedSignHash {\n"
				               + "digestData: "
				               + digestData
				               + "\n"
				               + "sCertDN: "
				               + sCertDN
				               + "\n"
				               + "sDigestAlg: "
				               + sDigestAlg
				               + "\n" + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedSignHashProcessor");
			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			if ((sCertDN != null) && (!"".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			if ((sDigestAlg != null) && (!"".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			return signatureResult(res);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult detachedVerifyHash(String digestData, String pSignData) {
		logString("detachedVerifyHash{\n"
				               + "digestData: "
				               + digestData
				               + "\n"
				               + "pSignData: "
				               + pSignData
				               + "}");
		return detachedVerifyHash(digestData, pSignData, false);
	}

	public UpkiResult detachedVerifyHashByCert(String digestData,
			String pSignData) {
		logString("detachedVerifyHashByCert{\n"
				               + "digestData: "
				               + digestData
				               + "\n"
				               + "pSignData: "
				               + pSignData
				               + "}");
		return detachedVerifyHash(digestData, pSignData, true);
	}

	/**
	 * The signature is parsed locally first so that the digest algorithm can be read from its OID.
	 * A parse failure returns -1011 before any request is made.
	 */
	private UpkiResult detachedVerifyHash(String digestData,
			String pSignData, boolean returnCert) {
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			try {
				cryptoBytes = NetSignAgentUtil.decode(pSignData);
				PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,
						"INFOSEC");
				String digestAlgOID = p7.getDigestAlgOid();
				// An OID absent from the table gives a null algorithm, which is passed on to the
				// server unchanged.
				digestAlg = NetSignAgentUtil.digestOIDName.get(digestAlgOID);
				// The signer certificate read here is not sent with the request.
				cert = p7.getSignCert();
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1011, "Decode signedtext failed:"
						+ e.getMessage());
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("DetachedVerifyHashProcessor");

			req
					.setPlainText(NetSignAgentUtil.decode(digestData));
			req
					.setCryptoText(NetSignAgentUtil.decode(pSignData));
			req.setDigestAlg(digestAlg);
			// Only the ByCert variant asks the server to return the signer certificate.
			if (returnCert) {
				req.setTransCert(returnCert);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),
					e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * Downloads the certificate for certID and reports its subject, issuer, validity and serial
	 * number. The serial number is in hex, so serial 255 appears as "ff".
	 */
	public UpkiResult getCertInfo(String certID) {
		logString("getCertInfo{" + "certID:" + certID + "}");
		try {
			NSMessage req = NetSignAgentUtil
					.createMessage("DownloadRAWCertProcessor");
			req.setSignCertDN(certID);
			req.setTransCert(true);
			NSMessageOpt res = sendMsgAndCheck(req);
			Map map = new HashMap();
			if (res.getCert() != null) {
				X509Certificate pCertificate = res.getCert();
				map.put("sign_subject", pCertificate.getSubjectDN()
						.toString());
				map.put("sign_ser_number", pCertificate.getSerialNumber()
						.toString(16));
				map.put("sign_issuer", pCertificate.getIssuerDN().toString());

				map.put("sign_start_time", formatDate(pCertificate
						.getNotBefore()));
				map.put("sign_end_time", formatDate(pCertificate.getNotAfter()));
			}
			// The certificate is encoded even when the branch above was skipped. A response
			// without a certificate therefore ends in the generic -1 result.
			X509Certificate cert = res.getCert();
			map.put("base64_cert", NetSignAgentUtil.encode(cert
					.getEncoded()));
			map.put("sign_cert", res.getCert());
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			getDeviceIdFromRes(res, map);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			// A server failure with no message is reported as no matching certificate, keeping the
			// server's error code.
			if (e.getMessage() == null) {
				return createUpkiResultByError(e.getErrorCode(),
						"No matching certificate was found",
						e.getExtMsg());
			} else {
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			}
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

}
