package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueObject;
import cn.com.brivotia.netsign.pool.Poolable;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class PBCAgent2GCore implements Poolable {
	protected int returnCode;

	private String CUPSTCEncoding = "GBK";

	/**
	 * 银联批采业务的解密，先用指定密钥解密，数据校验失败后再用备份密钥（密钥标签后+.bak）解密.<br>
	 * 失败时的返回值可从getReturnCode()中获得 : <br>
	 * -1014 用备份密钥解密后的数据校验失败; <br>
	 * -1026 无效的参数; <br>
	 * -1050 无效的密钥类型.<br>
	 * 
	 * @param cryptoText 批采业务系统的密文数据（Base64编码）
	 * @param keyType 使用的密钥类型,"1":pin密钥，"3":传输密钥,仅在密钥标签为空时使用
	 * @param keyLabel 使用的密钥标签，不为空时优先于密钥类型
	 * @return 成功时返回明文数据（字节数组），返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public byte[] CUPSTCDecrypt(String cryptoText, String keyType, String keyLabel) {
		byte[] deced = null;
		String tem = null;
		if (PBCAgent2GUtil.empty(keyType) && PBCAgent2GUtil.empty(keyLabel)) {
			returnCode = -1026;
			return null;
		}
		if (PBCAgent2GUtil.empty(keyLabel)) {
			if (!("1".equals(keyType) || "3".equals(keyType))) {
				returnCode = -1050;
				return null;
			}
			tem = ("1".equals(keyType)) ? "cupstcpinkey" : "cupstctranskey";
		}
		else
			tem = keyLabel;
		deced = symmDecrypt(Base64.decode(cryptoText), tem, "/ECB/NoPadding");
		if (deced != null && checkCUPSTCDATA(deced))
			return deced;
		else {
			deced = symmDecrypt(Base64.decode(cryptoText), tem+".bak", "/ECB/NoPadding");
			if (deced != null) {
				if (checkCUPSTCDATA(deced))
					return deced;
				else {
					returnCode = -1014;
					return null;
				}
			}
			else
				return null;
		}
	}

	/**
	 * 银联批采业务加密头域and签名
	 * 
	 * @param jsonMessage 需要加密的json串
	 * @param encryptCertID 异步加密的证书ID
	 * @param signCertID 签名的证书
	 * @param traKeyLabel 传输密钥
	 * @param pinKeyLabel pin密钥
	 * @return 返回加密后的json串，返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPSTCEncryptAndSign(String jsonMessage, String encryptCertID,
			String signCertID, String traKeyLabel, String pinKeyLabel) {
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;

		String encryptResult;
		String signature;

		if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
			returnCode = -1026;
			return null;
		}
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e1) {
			e1.printStackTrace();
			returnCode = -1060;
			return null;
		}

		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
		if (PBCAgent2GUtil.empty(txnType)) {
			returnCode = -1061;
			return null;
		}
		JsonValueObject encryptData = null;
		try {
			encryptData = (JsonValueObject) jsonObject.getValue("encryptData");
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = -1063;
			return null;
		}
		if (PBCAgent2GUtil.empty(encryptData)) {
			if (!txnType.equals("SA008")) {
				returnCode = -1061;
				return null;
			}
		}
		encryptResult = null;
		if ("SA009".equals(txnType)) {

			JsonObject encryptJson = (JsonObject) encryptData.getValue();
			String newKey = PBCAgent2GUtil.getValueByKey(encryptJson, "newKey");
			String keyTp = PBCAgent2GUtil.getValueByKey(encryptJson, "keyTp");
			String keyLb = PBCAgent2GUtil.getValueByKey(encryptJson, "keyLabel");
	        if (PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))) {
	        	CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
	        	if (getReturnCode() < 0)
	        		return null;
	        }

			if (PBCAgent2GUtil.empty(encryptCertID)) {
				returnCode = -1026;
				return null;
			}
			encryptResult = CUPSTCEncryptWorkingKey(encryptData.toJson(),
					encryptCertID);
			if (getReturnCode() < 0)
				return null;
			if (PBCAgent2GUtil.empty(encryptResult)) {
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
		} else  if ("SA008".equals(txnType)) {
			if (PBCAgent2GUtil.notEmpty(encryptData)) {
				try {
					encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3", traKeyLabel);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (getReturnCode() < 0)
					return null;
				if (PBCAgent2GUtil.empty(encryptResult)) {
					returnCode = -1080;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
			}
			GenericCertificate[] certs = getGenericCertificate(signCertID);
			if (getReturnCode() < 0)
				return null;
			if (certs == null || certs[0] == null) {
				returnCode = -1090;
				return null;
			}
			String cert = certs[0].getBase64Cert();
			if (!PBCAgent2GUtil.notEmpty(cert)) {
				returnCode = -1091;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "cerFile", cert);
		} else {
			try {
				encryptResult = CUPSTCEncrypt(encryptData.toJson().getBytes(CUPSTCEncoding), "3", traKeyLabel);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (getReturnCode() < 0)
				return null;
			if (PBCAgent2GUtil.empty(encryptResult)) {
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "encryptData", encryptResult);
		}
		JsonValueObject riskInfo = (JsonValueObject) jsonObject.getValue("riskInfo");
		if (PBCAgent2GUtil.notEmpty(riskInfo)) {
			PBCAgent2GUtil.putStringToJson(jsonObject, "riskInfo", Base64.encode(riskInfo.toJson().getBytes()));
		}
		String signString = PBCAgent2GUtil.getCUPSTCSignString(jsonObject);
		signature = null;
		try {
			signature = CUPSTCRawSign(signString.getBytes(CUPSTCEncoding), signCertID, "SHA256");
			if (getReturnCode() < 0)
				return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (PBCAgent2GUtil.notEmpty(signature)) {
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		} else {
			returnCode = -1100;
			return null;
		}
		return jsonObject.toJson();
	}

	/**
	 * 银联批采业务解密头域and验签
	 * 
	 * @param jsonMessage 需要解密的json串
	 * @param encryptCertID 异步解密的证书ID
	 * @param signCertID 验签的证书ID
	 * @param traKeyLabel 传输密钥,可以置空 
	 * @param pinKeyLabel pin密钥,可以置空
	 * @return 返回解密后的json串,返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPSTCDecryptAndVerify(String jsonMessage, String encryptCertID,
			String signCertID, String traKeyLabel, String pinKeyLabel) {
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = null;
		if (PBCAgent2GUtil.empty(jsonMessage) || PBCAgent2GUtil.empty(signCertID)) {
			returnCode = -1026;
			return null;
		}
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if (PBCAgent2GUtil.notEmpty(signature)) {
			byte[] plainText = PBCAgent2GUtil
					.getCUPSTCSignString(jsonObject).getBytes();
			CUPSTCRawVerify(plainText, signature, signCertID,
					"SHA256");
			if (getReturnCode() < 0)
				return null;
			String riskInfo = PBCAgent2GUtil.getValueByKey(jsonObject, "riskInfo");
			if (PBCAgent2GUtil.notEmpty(riskInfo)) {
				try {
					String decryptRiskInfo = new String(Base64.decode(riskInfo),
							CUPSTCEncoding);
					PBCAgent2GUtil.putObjectToJson(jsonObject, "riskInfo",
							decryptRiskInfo, jsonParser);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			returnCode = -1061;
			return null;
		}

		byte[] decrypted = null;
		String decryptMessage = null;
		String txnType = PBCAgent2GUtil.getValueByKey(jsonObject, "txnType");
		if (PBCAgent2GUtil.empty(txnType)) {
			returnCode = -1061;
			return null;
		}
		String encryptData = PBCAgent2GUtil
				.getValueByKey(jsonObject, "encryptData");
		if (PBCAgent2GUtil.empty(encryptData)) {
			if (!("SA008".equals(txnType))) {
				returnCode = -1061;
				return null;
			}
		}
		if ("SA009".equals(txnType)) {
			if (!PBCAgent2GUtil.empty(encryptCertID)) {
				decryptMessage = CUPSTCDecryptWorkingKey(encryptData,
						encryptCertID);
				if (getReturnCode() < 0)
					return null;
				JsonObject decryptJson = null;
				if (PBCAgent2GUtil.empty(decryptMessage)) {
					returnCode = -1110;
					return null;
				}

				try {
					decryptJson = jsonParser.parse(decryptMessage.toCharArray());
				} catch (Exception e) {
					e.printStackTrace();
					returnCode = -1060;
					return null;
				}
				String newKey = PBCAgent2GUtil.getValueByKey(decryptJson, "newKey");
				String keyTp = PBCAgent2GUtil.getValueByKey(decryptJson, "keyTp");
				String keyLb = PBCAgent2GUtil.getValueByKey(decryptJson, "keyLabel");
				if (PBCAgent2GUtil.notEmpty(newKey) && (!PBCAgent2GUtil.empty(keyTp) || !PBCAgent2GUtil.empty(keyLb))) {
					CUPSTCSetWorkingKey(newKey, keyTp, keyLb);
					if (getReturnCode() < 0)
						return null;
				} else {
					returnCode = -1070;
					return null;
				}
				PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
			} else {
				returnCode = -1026;
				return null;
			}
		} else if ("SA008".equals(txnType)){
			if (PBCAgent2GUtil.notEmpty(encryptData)) {
				
				decrypted = CUPSTCDecrypt(encryptData, "3", traKeyLabel);
				if (getReturnCode() < 0)
					return null;
				if (decrypted == null) {
					returnCode = -1110;
					return null;
				}
				try {
					decryptMessage = new String(decrypted, CUPSTCEncoding);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (PBCAgent2GUtil.empty(decryptMessage)) {
					returnCode = -1110;
					return null;
				}
				PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
			}
			X509Certificate certificate = null;
			String cerFile = PBCAgent2GUtil.getValueByKey(jsonObject, "cerFile");
			if (PBCAgent2GUtil.notEmpty(cerFile)) {
				try {
					 certificate = NetSignAgent.generateCertificate(cerFile.getBytes());
				} catch (Exception e) {
					e.printStackTrace();
				}
				uploadCert(null, certificate);
				if (getReturnCode() < 0)
					return null;
			} else {
				returnCode = -1061;
				return null;
			}
		} else {
			decrypted = CUPSTCDecrypt(encryptData, "3", traKeyLabel);
			if (getReturnCode() < 0)
				return null;
			if (decrypted == null) {
				returnCode = -1110;
				return null;
			}
			try {
				decryptMessage = new String(decrypted, CUPSTCEncoding);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (PBCAgent2GUtil.empty(decryptMessage)) {
				returnCode = -1110;
				return null;
			}
			PBCAgent2GUtil.putObjectToJson(jsonObject, "encryptData", decryptMessage, jsonParser);
		}
		return jsonObject.toJson();
	}
	
	/**
	 * 银联CQP业务加密报文体敏感域and签名
	 * 
	 * @param jsonMessage 需要加密的json串
	 * @param encryptCertID 异步加密的证书ID
	 * @param signCertID 签名的证书ID,需要签名时传证书ID，不需要签名则指定为"NoSign"
	 * @return 返回加密后的json串，返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		byte[] enced = null;
		boolean encrypt = false;
		if(PBCAgent2GUtil.empty(jsonMessage)) {
			returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e1) {
			e1.printStackTrace();
			returnCode = -1060;
			return null;
		}

		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
		
		if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId)) {
			if(!PBCAgent2GUtil.notEmpty(accType)) {
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
			}
			if(!PBCAgent2GUtil.notEmpty(certType)) {
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
			}
			encrypt = true;
		}
		
		if(!"NoSign".equals(signCertID)) {
			String signature;
			
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
			if(PBCAgent2GUtil.empty(appId)) {
				returnCode = -1061;
				return null;
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
			if(PBCAgent2GUtil.empty(indUsrId)) {
				returnCode = -1061;
				return null;
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
			if(PBCAgent2GUtil.empty(nonceStr)) {
				returnCode = -1061;
				return null;
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
			if(PBCAgent2GUtil.empty(timestamp)) {
				returnCode = -1061;
				return null;
			}
			String chn1 = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
			if(PBCAgent2GUtil.empty(chn1)) {
				returnCode = -1061;
				return null;
			}
			signature = null;
			String signString;
			
			try {
				signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signature = rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
				if (getReturnCode() < 0)
					return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (PBCAgent2GUtil.notEmpty(signature)) {
				PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
			} else {
				returnCode = -1100;
				return null;
			}
		}
		if(encrypt) {
			// 24字节的3DES密钥，后8字节重复前8字节
			byte[] key = new byte[24];
			byte[] keys = new byte[16];
			new NSRandom().nextBytes(keys);
			System.arraycopy(keys, 0, key, 0, 16);
			System.arraycopy(keys, 0, key, 16, 8);
			enced = asymmEncrypt(key, "/ECB/PKCS1Padding", encryptCertID);
			if (getReturnCode() < 0)
				return null;
			if (enced == null) {
				returnCode = -1080;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(enced));
		
			// 加密报文体各域
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String keyTem = entry.getKey();
				String valueTem = entry.getValue();
				String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem, key, "DESede", "/ECB/PKCS5Padding");
				if (!PBCAgent2GUtil.notEmpty(Tem)) {
					returnCode = -1015;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
			}
			
		} else {
			if(PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile) || PBCAgent2GUtil.notEmpty(realNm) || PBCAgent2GUtil.notEmpty(certifId) || PBCAgent2GUtil.notEmpty(accType) || PBCAgent2GUtil.notEmpty(certType)) {
				returnCode = -1061;
				return null;
			}
		}
		return jsonObject.toJson();
	}

	/**
	 * 银联CQP业务解密报文体敏感域and验签
	 * 
	 * @param jsonMessage 需要解密的json串
	 * @param encryptCertID 异步解密的证书ID
	 * @param signCertID 验签的证书ID，报文中有签名时使用
	 * @return 返回解密后的json串,返回null时见返回值定义或使用getReturnCode()查看原因
	 */
	public String CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		if(PBCAgent2GUtil.empty(jsonMessage)) {
			returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			returnCode = -1062;
			return null;
		}
		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		if(PBCAgent2GUtil.notEmpty(symmetricKey)) {
			byte[] key = asymmDecrypt(Base64.decode(symmetricKey), "/ECB/PKCS1Padding", encryptCertID);
			if (getReturnCode() < 0)
				return null;
			if (key == null) {
				returnCode = -1110;
				return null;
			}
			// 解密报文体各域
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
			if(!(PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && 
					PBCAgent2GUtil.notEmpty(certifId) && PBCAgent2GUtil.notEmpty(accType) && PBCAgent2GUtil.notEmpty(certType))) {
				returnCode = -1061;
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("certType", certType);
			map.put("accType", accType);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String keyTem = entry.getKey();
				String valueTem = entry.getValue();
				String Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem, key, "DESede", "/ECB/PKCS5Padding");
				if (!PBCAgent2GUtil.notEmpty(Tem)) {
					returnCode = -1016;
					return null;
				}
				PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
			}
		}
		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if(PBCAgent2GUtil.notEmpty(signature)) {
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(getReturnCode() < 0)
				return null;
		}
		return jsonObject.toJson();
	}
}
