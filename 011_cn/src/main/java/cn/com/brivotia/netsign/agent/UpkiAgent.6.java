package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.util.PBCAgent2GUtil;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpkiAgent {


	/**
	 * CUP CQP 解密并验签
	 * @param jsonMessage:报文(Json格式), encryptCertID:用于解密的加密证书链ID,signCertID:用于验签的签名证书链ID
	 * @return 返回UpkiResult对象。成功时包含解密和验签所提取的信息数据;失败则返回错误码,正常情况下请检查异常.
	 */
	public UpkiResult CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		logString("CUPCQPDecryptAndVerify{\njsonMessage:" + jsonMessage + "\nencryptCertID:" + encryptCertID + "  \nsignCertID:" + signCertID + "\n}");
		try {
			if ("".equals(jsonMessage) || jsonMessage == null) {
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}
			if (jsonObject == null) {
				return createUpkiResultByError(-1062, "attached2Detached json result null");
			}
			String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
			String deviceId = null;
			HashMap map;
			if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
				if (isEmpty(encryptCertID)) {
					return createUpkiResultByError(-1026, "param encryptCertID is null.");
				}
				UpkiResult asymmDecryptResult = asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
				byte[] key = asymmDecryptResult.getByteArrayResult("plain_text");
				deviceId = asymmDecryptResult.getStringResult("device_id");
				if (!asymmDecryptResult.getBoolResult()) {
					return asymmDecryptResult;
				}
				if (key == null) {
					return createUpkiResultByError(-1110, "decrypt result null");
				}
				String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
				String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
				String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
				String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
				String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
				String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
				if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId) && PBCAgent2GUtil.notEmpty(accType) && PBCAgent2GUtil.notEmpty(certType)) {
					map = new HashMap();
					map.put("cardNo", cardNo);
					map.put("mobile", mobile);
					map.put("realNm", realNm);
					map.put("certifId", certifId);
					map.put("certType", certType);
					map.put("accType", accType);
					Iterator it = map.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry entry = (Map.Entry)it.next();
						String keyTem = (String)entry.getKey();
						String valueTem = (String)entry.getValue();
						String decrypted = PBCAgent2GUtil.symmDecryptLocal(valueTem, key, "DESEde", "/ECB/PKCS5Padding");
						if (!PBCAgent2GUtil.notEmpty(decrypted)) {
							return createUpkiResultByError(-1016, "decrypt msg error");
						}
						PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, decrypted);
					}
				} else {
					return createUpkiResultByError(-1061, "attached2Detached json attr absent");
				}
			}
			String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
			if (PBCAgent2GUtil.notEmpty(signature)) {
				String signString = null;
				UpkiResult rawVerifyResult = null;
				try {
					signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
					rawVerifyResult = rawVerify(signString.getBytes("utf-8"), signCertID, "SHA256", signature, null);
				} catch (UnsupportedEncodingException e) {
					logException(e);
				}
				if (!rawVerifyResult.getBoolResult()) {
					return rawVerifyResult;
				}
			}
			map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("plain_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			if (deviceId != null) {
				map.put("device_id", deviceId);
			}
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}
	/**
	 * 非对称解密
	 * @param cryptoText: 密文，
	 * @param modAndPadding:用于解密的密钥模式和填充方式,
	 * @param certID:用于解密的密钥对的证书链主题
	 * @return 返回UpkiResult对象。其中:plain_text(原文),return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID){
		logString("asymmDecrypt {\ncryptoText:"+cryptoText+"\nmodAndPadding:"+modAndPadding+"\ncertID:"+certID+"\n}");
		try {
			if (cryptoText==null || cryptoText.length == 0 || "".equals(certID) ||  modAndPadding==null || "".equals(modAndPadding)){
				return createUpkiResultByError(-1026,"param is null or empty");
			}
				NSMessage req = NetSignAgentUtil
						.createMessage("UnSymmEncryptionProcessor");
				req.setBankID("dec");
				req.setSymmetricalAlg(modAndPadding);
				req.setCryptoText(cryptoText);
				req.setEncCertDN(certID);
				NSMessageOpt res = this.sendMsgAndCheck(req);
				int code = res.getResult();
				byte[] plain = res.getPlainText();
				HashMap map = new HashMap();
				if (code >= 0) {
					map.put("bool_result", Boolean.TRUE);
				} else {
					map.put("bool_result", Boolean.FALSE);
				}
				map.put("plain_text", plain);
				map.put("return_code", new Integer(code));
				getDeviceIdFromRes(res, map);
				UpkiResult upkiResult = new UpkiResult(map);
				freeObjects(req, res);
				return upkiResult;


		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		}catch (ServerProcessException e){
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(),e.getExtMsg());
		}catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}
	/**
	 * 用户私钥前端签名
	 * @param plain:原文, certID:证书链Dn, digestAlg:摘要算法
	 * @return 返回UpkiResult对象。其中:sign_text(签名值),return_code(返回码，0成功；负数，错误码);
	 */
	public UpkiResult CUPNCPRawSign(byte[] plain, String certID,
								String digestAlg) {
		logString("CUPNCPRawSign {\nplain:" + plain + "\ncertID :" + certID
				+ "\ndigestAlg:" + digestAlg + "\n}");
		if (plain != null && digestAlg != null && !"".equals(digestAlg)) {
			try {

				digestAlg = digestAlg.toUpperCase();

				if (digestAlg.equals("0")) {

					digestAlg = "SHA256";

				} else if (digestAlg.equals("1")) {

					digestAlg = "SM3";

				} else if (digestAlg.equals("SHA-256")) {

					digestAlg = "SHA256";
				}

				byte[] digest = null;
				if (digestAlg.equals("SM3")) {
					digest = SM3.SM3Digest(plain);
				} else {
					try {
						cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest.getInstance(
								"SHA256", "INFOSEC");
						digest = md.digest(plain);
					} catch (Exception e) {
						logException(e);
						return createUpkiResultByError(-100101, "crypto exception error");
					}
				}

				NSMessage req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
				req.setPlainText(digest);
				req.setSignCertDN(certID);
				req.setDigestAlg(digestAlg);
				NSMessageOpt res = sendMsgAndCheck(req);
				byte[] signed = res.getCryptoText();
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				map.put("sign_text", NetSignAgentUtil.encode(signed));
				getDeviceIdFromRes(res, map);
				freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}
	/**
	 * 用户私钥前端验签
	 * @param plain:原文, signature:签名值, certID:证书链Dn, digestAlg:摘要算法
	 * @return 返回UpkiResult对象。其中:return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult CUPNCPRawVerify(byte[] plain, String signature,
								   String certID, String digestAlg) {
		logString("CUPNCPRawVerify {\nplain:" + plain + "\nsignature:"
				+ signature + "\ncertID :" + certID + "\ndigestAlg:"
				+ digestAlg + "\n}");
		if (plain != null && digestAlg != null && !"".equals(digestAlg)
				&& signature != null && !"".equals(signature)) {
			try {
				digestAlg = digestAlg.toUpperCase();

				if (digestAlg.equals("0")) {

					digestAlg = "SHA256";

				} else if (digestAlg.equals("1")) {

					digestAlg = "SM3";

				} else if (digestAlg.equals("SHA-256")) {

					digestAlg = "SHA256";
				}

				byte[] digest = null;
				if (digestAlg.equals("SM3")) {
					digest = SM3.SM3Digest(plain);
				} else {
					try {
						cn.com.brivotia.jca.security.MessageDigest md = cn.com.brivotia.jca.security.MessageDigest.getInstance(
								"SHA256", "INFOSEC");
						digest = md.digest(plain);
					} catch (Exception e) {
						logException(e);
						return createUpkiResultByError(-100101, "crypto exception error");
					}
				}

				NSMessage req = NetSignAgentUtil
						.createMessage("CUPNCPRawVerifyProcessor");
				req.setCryptoText(NetSignAgentUtil.decode(signature));
				req.setPlainText(digest);
				req.setSignCertDN(certID);
				req.setDigestAlg(digestAlg);
				NSMessage res = this.sendMsgAndCheck(req);
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				this.getDeviceIdFromRes(res, map);
				this.freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}
	/**
	 * 用户公钥前端加密
	 * @param plain:原文, subject:证书链Dn, encAlg:加密算法
	 * @return 返回UpkiResult对象。其中:enc_text(密文),return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult CUPNCPEncrypt(byte[] plain, String subject,
								 String encAlg) {
		logString("CUPNCPEncrypt {\nplain:" + plain + "\nsubject:" + subject
				+ "\nencAlg:" + encAlg + "\n}");

		if (plain != null && subject != null && !"".equals(subject)
				&& encAlg != null) {
			try {

				if ("0".equals(encAlg)) {
					encAlg = "3DES";
				}

				if ("1".equals(encAlg)) {
					encAlg = "SM4";
				}

				if (!encAlg.equals("3DES") && !encAlg.equals("SM4"))
					encAlg = "3DES";

				NSMessage req = NetSignAgentUtil
						.createMessage("CUPNCPEncryptProcessor");
				req.setPlainText(plain);
				req.setEncCertDN(subject);
				req.setSymmetricalAlg(encAlg);
				NSMessage res = this.sendMsgAndCheck(req);
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				byte[][] cryptoText = NetSignAgentUtil
						.splitTextFromTransValue(res.getCryptoText());
				String ret[] = new String[cryptoText.length];
				for (int i = 0; i < ret.length; ++i) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				map.put("enc_text", ret);
				this.getDeviceIdFromRes(res, map);
				this.freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}
	/**
	 * 用户私钥后台解密
	 * @param cryptoText:密文, subject:证书链Dn, encAlg:加密算法
	 * @return 返回UpkiResult对象。其中:plain_text(原文),return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult CUPNCPDecrypt(String[] cryptoText, String subject,
								 String encAlg) {
		logString("CUPNCPEncrypt {\ncryptoText:" + cryptoText + "\nsubject:"
				+ subject + "\nencAlg:" + encAlg + "\n}");
		if (cryptoText != null && subject != null && !"".equals(subject)) {
			try {
				if ("0".equals(encAlg)) {
					encAlg = "3DES";
				}

				if ("1".equals(encAlg)) {
					encAlg = "SM4";
				}

				NSMessage req = NetSignAgentUtil
						.createMessage("CUPNCPDecryptProcessor");
				req.setEncCertDN(subject);
				req.setCryptoText(Base64.decode(cryptoText[0]));
				req.setHashValue(Base64.decode(cryptoText[1]));
				req.setSymmetricalAlg(encAlg);
				NSMessage res = this.sendMsgAndCheck(req);
				HashMap map = new HashMap();
				map.put("bool_result", Boolean.TRUE);
				map.put("return_code", new Integer(0));
				map.put("plain_text", res.getPlainText());
				this.getDeviceIdFromRes(res, map);
				this.freeObjects(req, res);
				return new UpkiResult(map);
			} catch (NetSignAgentException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage());
			} catch (ServerProcessException e) {
				logException(e);
				return createUpkiResultByError(e.getErrorCode(),
						e.getMessage(), e.getExtMsg());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1, e.getMessage());
			}
		} else {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
	}



	/**
	 * 制造网联加密数字信封
	 * 
	 * @param plainText:原文, encAlg:加密算法, dn:证书链DN,
	 *            iv:初始向量
	 * @return 返回UpkiResult对象。其中:enc_wanglian_envelope(密文),
	 *         return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult makeWangLianEnvelope(byte[][] plainText,
			String encAlg, byte[] iv, String dn) {
		logString("encryptWangLianEnvelope {\nplainText:" + plainText
				+ "\nencAlg:" + encAlg + "\niv:" + iv + "\ndn:" + dn
				+ "\n}");
		String plainLength = "";
		byte allPlain[] = null;
		try {
			if (plainText == null || plainText.length == 0) {
				return createUpkiResultByError(-1026,
						"The plaintext is null");
			}
			for (int i = 0; i < plainText.length; i++) {
				if (plainText[i] == null) {
					plainText[i] = new byte[] {};
				}
			}
			if (plainText.length == 1) {
				allPlain = plainText[0];
				plainLength = plainText[0].length + "";
			} else {
				for (int i = 0; i < plainText.length; i++) {
					if (allPlain == null) {
						allPlain = new byte[plainText[0].length];
						System.arraycopy(plainText[0], 0, allPlain, 0,
								plainText[0].length);
					} else {
						byte tmp[] = allPlain;
						allPlain = new byte[tmp.length
								+ plainText[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(plainText[i], 0, allPlain,
								tmp.length, plainText[i].length);
					}
					plainLength += plainText[i].length + ",";
				}
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("MakeGeneralWLEnvelopeProcessor");
			req.setPlainText(allPlain);
			req.setBankName(plainLength);
			req.setEncCertDN(dn);
			req.setSymmetricalAlg(encAlg);
			req.setHashValue(iv);
			NSMessage res = this.sendMsgAndCheck(req);
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String ret[] = new String[cryptoText.length];
			for(int i =0; i<ret.length;++i){
				ret[i] = Base64.encode(cryptoText[i]);
			}
			HashMap map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", ret);
			this.getDeviceIdFromRes(res, map);
			this.freeObjects(req, res);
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
	 * 解析网联加密数字信封
	 *
	 * @param cryptoText:密文（包括密文长度和单条密文）,
	 *            algorithm:对称加密算法, iv:初始向量, dn:证书链DN
	 * @return 返回UpkiResult对象。其中:dec_wanglian_envelope(解密的数组),
	 *         return_code(返回码，0成功；负数，错误码)
	 */
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText,String algorithm,
			byte[] iv,String dn) {
		logString("decryptWangLianEnvelope {\ncryptoText:" + cryptoText
				+ "\nalgorithm:" + algorithm + "\niv:" + iv + "\ndn:" + dn
				+ "\n}");
		try {
			byte allCrypto[] = null;
			String cryptoLength = "";
			if (cryptoText == null || cryptoText.length < 2) {
				return createUpkiResultByError(-1022,
						"The cryptText is null");
			}
			for (int i = 0; i < cryptoText.length; i++) {
				if (cryptoText[i] == null) {
					cryptoText[i] = "";
				}
			}
			if (cryptoText.length == 2) {
				allCrypto = Base64.decode(cryptoText[1]);
				cryptoLength = allCrypto.length + "";
			} else {
				for (int i = 1; i < cryptoText.length; i++) {
					byte[] cryptbs = Base64.decode(cryptoText[i]);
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
					cryptoLength += cryptbs.length + ",";
				}
			}
			NSMessage req = NetSignAgentUtil
					.createMessage("DecryptGeneralWLEnvelopeProcessor");
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setSymmetricalAlg(algorithm);
			req.setKeyHash(iv);
			req.setBankName(cryptoLength);
			NSMessage res = this.sendMsgAndCheck(req);
			byte plainText[][] = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());
			HashMap map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", plainText);
			this.getDeviceIdFromRes(res, map);
			this.freeObjects(req, res);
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


}
