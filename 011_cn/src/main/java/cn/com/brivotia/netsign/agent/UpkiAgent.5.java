package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.util.PBCAgent2GUtil;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpkiAgent {

	private void checkResult(AbstractMessage res)
			throws ServerProcessException {
		if (res.getResult() < 0) {
			ServerProcessException exception = null;
			if (res instanceof NSMessageOpt) {
				NSMessageOpt respMessage = (NSMessageOpt) res;
				if (respMessage.getDeviceId() != null) {
					exception = new ServerProcessException(res.getResult(), res
							.getErrMsg(), respMessage.getDeviceId());
				} else {
					exception = new ServerProcessException(res.getResult(), res
							.getErrMsg());
				}
			} else {
				exception = new ServerProcessException(res.getResult(), res
						.getErrMsg());
			}
			throw exception;
		}
	}

	/**
	 * computeStreamDigest() Digest the plainText from the InputStream. @return
	 * byte[] The digest value. @param resp NSMessageOpt @param plainText
	 * InputStream @exception NetSignAgentException
	 */
	private byte[] computeStreamDigest(NSMessageOpt resp, InputStream plainText)
			throws NetSignAgentException {
		String digestAlg = resp.getDigestAlg();
		byte[] digestValue = null;

		byte[] hashValue = resp.getHashValue();
		if (hashValue == null) {
			hashValue = new byte[0];
		}

		try {
			if (digestAlg.equals("SM3")) {
				digestValue = OSCCAMessageDigest.SM3Digest(hashValue,
						plainText);
			} else {
				digestValue = OSCCAMessageDigest.SHADigest(hashValue,
						plainText, digestAlg);
			}
		} catch (IOException e) {
			logException(e);
			throw new NetSignAgentException(-1023, "Read plaintext failed:"
					+ e.toString());
		} catch (Exception e) {
			logException(e);
			throw new NetSignAgentException(-1023, "Digest failed:"
					+ e.toString());
		}

		return digestValue;
	}

	private boolean isNumeric(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * attachedSign() Sign the input data, return the Signature. @return
	 * UpkiResult @param pOrgData The data to sign. @param sCertDN Sign cert's
	 * DN. @param sDigestAlg Sign cert's digest algrithm @param useTSA Signature
	 * contains TSA token @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult attachedSign(byte[] pOrgData, String sCertDN,
			String sDigestAlg, boolean useTSA) throws NetSignAgentException,
			ServerProcessException {
		logString("attachedSign{\npOrgData:" + pOrgData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\nuseTSA:"
				+ useTSA + "\n}");
		if (pOrgData == null || pOrgData.length == 0) {
			return createUpkiResultByError(-1027, "input parameter is null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		req.setPlainText(pOrgData);
		req.setUsedTSA(useTSA);

		if (sCertDN != null && !"".equals(sCertDN)) {
			req.setSignCertDN(sCertDN);
		}
		if (sDigestAlg != null && !"".equals(sDigestAlg)) {
			req.setDigestAlg(sDigestAlg);
		}
		NSMessage res = sendMsgAndCheck(req);
		UpkiResult result = signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * attachedVerify() Verify the signed data, if Success,return the result and
	 * signer's cert Else return error code and message. @return UpkiResult @param
	 * pSignData The input signed data. @param tsaText tsa data @param bRetCert
	 * If return signer's cert @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult attachedVerify(String pSignData, String tsaText,
			int bRetCert) throws NetSignAgentException,
			ServerProcessException {
		logString("attachedVerify{\npSignData:" + pSignData + "\ntsaText:"
				+ tsaText + "\nbRetCert:" + bRetCert + "\n}");

		NSMessage req = NetSignAgentUtil
				.createMessage("AttachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
		signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
		signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
		if (tsaText != null && !"".equals(tsaText)) {
			NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		}
		req.setCryptoText(signedBytes);
		boolean transCert = false;
		if (bRetCert == 1) {
			transCert = true;
		}
		req.setTransCert(transCert);
		NSMessageOpt res = sendMsgAndCheck(req);
		UpkiResult result = attachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * detachedSign() Sign the input data, return Signature won't include orgData.
	 * @return UpkiResult @param pOrgData The data to sign. @param sCertDN Sign
	 * cert's DN. @param sDigestAlg Sign cert's digest algrithm @param useTSA
	 * Signature contains TSA token @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult detachedSign(byte[] pOrgData, String sCertDN,
			String sDigestAlg, boolean useTSA) throws NetSignAgentException,
			ServerProcessException {
		logString("detachedSign{\npOrgData:" + pOrgData + "\nsCertDN:"
				+ sCertDN + "\nsDigestAlg:" + sDigestAlg + "\nuseTSA:"
				+ useTSA + "}");
		if (pOrgData == null || pOrgData.length == 0) {
			return createUpkiResultByError(-1027, "input parameter is null");
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedSignProcessor");

		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		req.setUsedTSA(useTSA);
		req.setPlainText(pOrgData);

		if (sCertDN != null && !"".equals(sCertDN)) {
			req.setSignCertDN(sCertDN);
		}
		if (sDigestAlg != null && !"".equals(sDigestAlg)) {
			req.setDigestAlg(sDigestAlg);
		}

		NSMessage res = sendMsgAndCheck(req);

		UpkiResult result = signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * detachedVerify() Verify the signed data, if Success,return the result and
	 * signer's cert Else return error code and message. @return UpkiResult @param
	 * pOrgData The original data. @param pSignData The input signed data.
	 * @param tsaText tsa data @param bRetCert If return signer's cert
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private UpkiResult detachedVerify(byte[] pOrgData, String pSignData,
			String tsaText, int bRetCert) throws NetSignAgentException,
			ServerProcessException {
		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

		pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
		pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
		req.setCryptoText(signedBytes);
		req.setPlainText(pOrgData);

		if (tsaText != null && !"".equals(tsaText)) {
			NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		}
		boolean transCert = false;
		if (bRetCert == 1) {
			transCert = true;
		}
		req.setTransCert(transCert);
		NSMessageOpt res = sendMsgAndCheck(req);

		UpkiResult result = detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	private UpkiResult detachedVerifyHash(String digestData, String pSignData,
			int bRetCert) throws NetSignAgentException, ServerProcessException {
		logString("detachedVerifyHash{\ndigestData:" + digestData
				+ "\npSignData:" + pSignData + "\nbRetCert:"
				+ bRetCert + "\n}");
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;

		try {
			cryptoBytes = NetSignAgentUtil.decode(pSignData);
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,
					"INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = NetSignAgentUtil.digestOIDName
					.get(digestAlgOID);
			cert = p7.getSignCert();
		} catch (Exception e) {
			logException(e);
			throw new NetSignAgentException(-1026, "Decode signedtext failed:"
					+ e.toString());
		}

		NSMessage req = NetSignAgentUtil
				.createMessage("DetachedVerifyHashProcessor");
		req.setPlainText(NetSignAgentUtil.decode(digestData));
		req.setCryptoText(NetSignAgentUtil.decode(pSignData));
		req.setDigestAlg(digestAlg);
		req.setTransCert(false);

		NSMessageOpt res = sendMsgAndCheck(req);

		if (bRetCert == 1) {
			res.setTransCert(true);
			res.setCert(cert);
		}
		UpkiResult result = detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	public UpkiResult rawVerify(byte[] pOrgData, String sCertDN, String sDigestAlg,
			String pSignData, X509Certificate cert, String sBase64Cert) {
		logString("rawVerify{\n" + "sCertDN:" + sCertDN + "\npOrgData:"
				+ pOrgData + "\nsDigestAlg:" + sDigestAlg + "\npSignData:"
				+ pSignData + "\ncert:" + cert + "\nsPublicKey :"
				+ sBase64Cert + "\n}");
		try {
			paraEmpty(pOrgData, -1027, "plain");
			paraEmpty(pSignData, -1022, "cipher");

			NSMessage req = NetSignAgentUtil
					.createMessage("RAWVerifyProcessor");
			req.setCryptoText(Base64.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg)) {
				req.setDigestAlg(sDigestAlg);
			}

			req.setPlainText(pOrgData);
			if (cert != null) {
				try {
					req.setCert(NetSignAgentUtil.transcertificate(cert));
				} catch (NetSignAgentException e) {
					return createUpkiResultByError(
							-1050, "invalid x509 cert");
				}
			}
			if (sBase64Cert != null && !"".equals(sBase64Cert)) {
				try {
					String base64Cert = this.getBase64Cert(sBase64Cert);
					X509Certificate certificate = NetSignAgent
							.generateCertificate(NetSignAgentUtil
									.decode(base64Cert));
					if (certificate == null) {
						throw new NetSignAgentException(
								-1026,
								"Parsing certificate failure from sPublickey");
					}
					PublicKey publicKey = certificate.getPublicKey();
					req.setPublicKey(NetSignAgentUtil
							.transpublickey(publicKey));
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(
							-1026,
							"invalid cert data");
				}
			}
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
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
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e
					.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e
					.getMessage());
		}
	}

	private String getBase64Cert(String content) {
		if (content == null || "".equals(content))
			return null;
		if (content.indexOf("-----BEGIN CERTIFICATE-----") > -1) {
			content = content.replaceFirst("-----BEGIN CERTIFICATE-----", "");
			content = content.replaceFirst("-----END CERTIFICATE-----", "");
		}
		return content.trim();
	}

	/**
	 * CUPCQPEncryptAndSign() Encrypt and Sign the input Json data, return
	 * the resulting Json. @return UpkiResult @param jsonMessage The input json
	 * data. @param encryptCertID Encrypt cert's ID. @param signCertID Sign
	 * cert's ID, "NoSign" to skip signing.
	 */
	public UpkiResult CUPCQPEncryptAndSign(String jsonMessage,
			String encryptCertID, String signCertID) {
		logString("CUPCQPEncryptAndSign{\njsonMessage:" + jsonMessage
				+ "\nencryptCertID:" + encryptCertID + "\nsignCertID:"
				+ signCertID + "\n}");

		try {
			if (DataUtils.isEmpty(jsonMessage)) {
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			JsonParser jsonParser = new JsonParser("utf-8");
			JsonObject jsonObject;
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}

			if (jsonObject == null) {
				return createUpkiResultByError(-1062,"attached2Detached json result null");
			}
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certId = PBCAgent2GUtil
					.getValueByKey(jsonObject, "certifId");
			String accType = PBCAgent2GUtil
					.getValueByKey(jsonObject, "accType");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject,
					"certType");

			boolean encrypt = false;
			if (PBCAgent2GUtil.notEmpty(cardNo)
					&& PBCAgent2GUtil.notEmpty(mobile)
					&& PBCAgent2GUtil.notEmpty(realNm)
					&& PBCAgent2GUtil.notEmpty(certId)) {
				if (!PBCAgent2GUtil.notEmpty(accType)) {
					accType = "01";
					PBCAgent2GUtil
							.putStringToJson(jsonObject, "accType", accType);
				}
				if (!PBCAgent2GUtil.notEmpty(certType)) {
					certType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "certType",
							certType);
				}
				encrypt = true;
			}
			String deviceId = null;
			if (!"NoSign".equals(signCertID)) {// 设置成NoSign则不进行签名
				String appId = PBCAgent2GUtil.getValueByKey(jsonObject,
						"appId");
				if (appId == null || "".equals(appId)) {
					return createUpkiResultByError(-1061, "appId is null or empty");
				}
				String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject,
						"indUsrId");

				if (indUsrId == null || "".equals(indUsrId)) {
					return createUpkiResultByError(-1061, "indUsrId is null or empty");
				}

				String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject,
						"nonceStr");

				if (nonceStr == null || "".equals(nonceStr)) {
					return createUpkiResultByError(-1061, "nonceStr is null or empty");
				}

				String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject,
						"timestamp");

				if (timestamp == null || "".equals(timestamp)) {
					return createUpkiResultByError(-1061, "timestamp is null or empty");
				}

				String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject,
						"chnl");
				if (chn1 == null || "".equals(chn1)) {
					return createUpkiResultByError(-1061, "chnl is null or empty");
				}

				String signature = null;
				try {
					String signString = PBCAgent2GUtil
							.getCUPCQSignString(jsonObject);

					UpkiResult result = rawSign(signString.getBytes("utf-8"),
							signCertID, "SHA256");
					deviceId = result.getStringResult("device_id");
					if (!result.getBoolResult()) {
						return result;
					}
					signature = result.getStringResult("sign_text");
					if ("".equals(signature) || signature == null) {
						return createUpkiResultByError(-1100, "signature is null or empty");
					}
					PBCAgent2GUtil.putStringToJson(jsonObject, "signature",
							signature);
				} catch (Exception e) {
					logException(e);
				}
			}
			if (encrypt) {
				byte[] keys = new byte[16];
				NSRandom random = new NSRandom();
				random.nextBytes(keys);// 生成16字节随机密钥
				byte[] key = new byte[24];
				System.arraycopy(keys, 0, key, 0, 16);
				System.arraycopy(keys, 0, key, 16, 8);// 扩展为24字节3DES密钥
				UpkiResult asymmEncryptResult = asymmEncrypt(key,
						"/ECB/PKCS1Padding", encryptCertID);
				deviceId = asymmEncryptResult.getStringResult("device_id");
				byte[] enced = asymmEncryptResult
						.getByteArrayResult("asymm_encrypt");

				if (!asymmEncryptResult.getBoolResult()) {
					return asymmEncryptResult;
				}
				if (enced != null) {
					PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey",
							Base64.encode(enced));
					// 把敏感数据加密成3des密文放入json
					Map map = new HashMap();
					map.put("cardNo", cardNo);
					map.put("mobile", mobile);
					map.put("realNm", realNm);
					map.put("certifId", certId);
					map.put("accType", accType);
					map.put("certType", certType);

					for (Iterator it = (Iterator) map.entrySet().iterator(); it
							.hasNext();) {// 用密钥加密业务数据替换json里面的对应参数
						Map.Entry entry = (Map.Entry) it.next();
						String keyTem = (String) entry.getKey();
						String valueTem = (String) entry.getValue();
						String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem,
								key,  "DESEde",
								   "/ECB/PKCS5Padding");

						if (!PBCAgent2GUtil.notEmpty(Tem)) {
							return createUpkiResultByError(-1015, "encrypt msg error");
						}
						PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
					}

				} else {
					return createUpkiResultByError(-1080, "encrypt dataresult null");
				}
			} else if (PBCAgent2GUtil.notEmpty(cardNo)
					|| PBCAgent2GUtil.notEmpty(mobile)
					|| PBCAgent2GUtil.notEmpty(realNm)
					|| PBCAgent2GUtil.notEmpty(certId)
					|| PBCAgent2GUtil.notEmpty(accType)
					|| PBCAgent2GUtil.notEmpty(certType)) {
				return createUpkiResultByError(-1061, "");
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("enc_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			if (deviceId != null)
				map.put("device_id", deviceId);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * asymmEncrypt() Encrypt the plain with certID, return the CriptoText.
	 * @return UpkiResult @param plain Plain Text. @param modAndPadding Algorithm
	 * and Padding @param certID Encrypt cert's DN.
	 */
	public UpkiResult asymmEncrypt(byte[] plain, String modAndPadding,
			String certID) {
		logString("asymmEncrypt {\nplain:" + plain
				+ "\nmodAndPadding:" + modAndPadding + "\ncertID:" + certID
				+ "\n}");

		try {
			if (plain == null || plain.length == 0 || "".equals(certID)
					|| modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}

			NSMessage req = NetSignAgentUtil
					.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("enc");
			req.setSymmetricalAlg(modAndPadding);
			req.setPlainText(plain);
			req.setEncCertDN(certID);
			NSMessageOpt res = sendMsgAndCheck(req);
			int code = res.getResult();
			byte[] cryptoText = res.getCryptoText();
			Map map = new HashMap();
			if (code >= 0) {
				map.put("bool_result", Boolean.TRUE);
			} else {
				map.put("bool_result", Boolean.FALSE);
			}
			map.put("asymm_encrypt", cryptoText);
			map.put("return_code", new Integer(code));

			getDeviceIdFromRes(res, map);

			UpkiResult upkiResult = new UpkiResult(map);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e
					.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e
					.getMessage());
		}
	}

}
