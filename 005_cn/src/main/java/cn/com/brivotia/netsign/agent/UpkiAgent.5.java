package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jca.security.MessageDigest;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent {

	public UpkiResult CUPCQPEncryptAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		logString("CUPCQPEncryptAndSign{\n" +
				"jsonMessage:" + jsonMessage + "\n" +
				"encryptCertID:" + encryptCertID + "\n" +
				"signCertID:" + signCertID + "\n" +
				"}");
		try {
			//validate parameters
			if (jsonMessage == null || "".equals(jsonMessage)){
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			if(encryptCertID == null || encryptCertID.length() ==0){
				return createUpkiResultByError(-1026, "param encryptCertID is null.");
			}
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}
	    	if(jsonObject == null){
	    		return createUpkiResultByError(-1062, "attached2Detached json result null");
	    	}
			boolean needSign = false;
			boolean needEnc = false;
			UpkiResult tempUpkiResult = null;
			
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			//check needEnc
			if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) && PBCAgent2GUtil.notEmpty(certifId) ) {
				needEnc = true;
				if(!PBCAgent2GUtil.notEmpty(accType)){
					accType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
				}
				if(!PBCAgent2GUtil.notEmpty(certType)){
					certType = "01";
					PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
				}
			}
			//check needSign
			if(!"NoSign".equals(signCertID)){
				needSign = true;
			}
			// sign
			String signature = null;
			if(needSign){
				String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
				if(appId==null||"".equals(appId)){
					return createUpkiResultByError(-1061, "appId is null or empty");
				}
				String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
				if(indUsrId==null||"".equals(indUsrId)){
					return createUpkiResultByError(-1061, "indUsrId is null or empty");
				}
				String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
				if(nonceStr==null||"".equals(nonceStr)){
					return createUpkiResultByError(-1061, "nonceStr is null or empty");
				}
				String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
				if(timestamp==null||"".equals(timestamp)){
					return createUpkiResultByError(-1061, "timestamp is null or empty");
				}
				String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
				if(chnl==null||"".equals(chnl)){
					return createUpkiResultByError(-1061, "chnl is null or empty");
				}
				try{
					String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
					tempUpkiResult = rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
					if(!tempUpkiResult.getBoolResult()){
						return tempUpkiResult;
					} 
					signature = tempUpkiResult.getStringResult("sign_text");
					if("".equals(signature) || signature == null){
						return createUpkiResultByError(-1100, "signature is null or empty");
					}
					//put signature to json
					PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
				
				}catch(Exception e){
					logException(e);
				}
			}
			//enc
			if(needEnc){
				byte[] tempKey = new byte[16];
				byte[] symmKey = new byte[24];
				NSRandom random = new NSRandom();
				random.nextBytes(tempKey);
				// 24-byte 3DES key: the 16 random bytes followed by their first 8 bytes again
				System.arraycopy(tempKey, 0, symmKey, 0, 16);
				System.arraycopy(tempKey, 0, symmKey, 16, 8);
				tempUpkiResult = asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encryptCertID);
				byte[] result = tempUpkiResult.getByteArrayResult("asymm_encrypt");
				if(!tempUpkiResult.getBoolResult()){
					return tempUpkiResult;
				}else{
					if(result != null){
						//put encryptedSymmetricKey to json
						PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(result));
						
						HashMap<String, String> needEncMap = new HashMap<String, String>();
						needEncMap.put("cardNo", cardNo);
						needEncMap.put("mobile", mobile);
						needEncMap.put("realNm", realNm);
						needEncMap.put("certifId", certifId);
						needEncMap.put("accType", accType);
						needEncMap.put("certType", certType);
						for (Map.Entry<String, String> entry : needEncMap.entrySet()) {
							String keyTem = (String) entry.getKey();
							String valueTem = (String) entry.getValue();
							String Tem = PBCAgent2GUtil.symmEncryptLocal(valueTem,symmKey,"DESEde","/ECB/PKCS5Padding");//enc with 3des-ecb-pkcs5
							if(!PBCAgent2GUtil.notEmpty(Tem)){
								return createUpkiResultByError(-1015, "encrypt msg error");
							}
							PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
						}
						
					}else{
						return createUpkiResultByError(-1080, "encrypt dataresult null");
					}
				}
			}else{
				if(PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile) || PBCAgent2GUtil.notEmpty(realNm) ||  PBCAgent2GUtil.notEmpty(certifId) || PBCAgent2GUtil.notEmpty(accType) || PBCAgent2GUtil.notEmpty(certType)){
					return createUpkiResultByError(-1061, "");
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("enc_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			return new UpkiResult(map);
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult asymmEncrypt(byte[] plain, String modAndPadding, String certID) {
		NSMessage req = null;
		NSMessageOpt res = null;
		logString("asymmEncrypt {\n" +
				"plain:" + plain + "\n" +
				"modAndPadding:" + modAndPadding + "\n" +
				"certID:" + certID + "\n" +
				"}");
		try {
			if (plain == null || plain.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}
			req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("enc");
			req.setSymmetricalAlg(modAndPadding);
			req.setPlainText(plain);
			req.setEncCertDN(certID);
			res = sendMsgAndCheck(req);
			int errorCode = res.getResult();
			byte[] cryptoText = res.getCryptoText();
			Map<String, Object> map = new HashMap<String, Object>();
			if (errorCode >= 0) {
				map.put("bool_result", Boolean.TRUE);
			} else {
				map.put("bool_result", Boolean.FALSE);
			}
			map.put("asymm_encrypt", cryptoText);
			map.put("return_code", new Integer(errorCode));
			UpkiResult upkiResult = new UpkiResult(map);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult CUPCQPDecryptAndVerify(String jsonMessage, String encryptCertID, String signCertID) {
		logString("CUPCQPDecryptAndVerify{\n" +
				"jsonMessage:" + jsonMessage + "\n" +
				"encryptCertID:" + encryptCertID + "  \n" +
				"signCertID:" + signCertID + "\n" +
				"}");
		try {
			//check param
			if(jsonMessage == null || "".equals(jsonMessage)){
				return createUpkiResultByError(-1026, "jsonMessage is null or empty");
			}
			if(encryptCertID == null || encryptCertID.length() ==0){
				return createUpkiResultByError(-1026, "param encryptCertID is null.");
			}
			JsonObject jsonObject = null;
			JsonParser jsonParser = new JsonParser("utf-8");
			try {
				jsonObject = jsonParser.parse(jsonMessage.toCharArray());
			} catch (Exception e) {
				logException(e);
				return createUpkiResultByError(-1060, "attached2Detached json failed");
			}
	    	if(jsonObject == null){
	    		return createUpkiResultByError(-1062, "attached2Detached json result null");
	    	}
			boolean needDec = false;
			boolean needVerify = false;
			UpkiResult tempUpkiResult = null;
			String encryptedSymmetricKeyBase = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
			String cardNo = null;
			String mobile = null;
			String realNm = null;
			String certifId = null;
			String certType = null;
			String accType = null;
			//check needDec
			if(PBCAgent2GUtil.notEmpty(encryptedSymmetricKeyBase)){
				needDec = true;
			}
			//decAtt
			byte[] symmKey = null;
			if(needDec){
				tempUpkiResult = asymmDecrypt(Base64.decode(encryptedSymmetricKeyBase), "/ECB/PKCS1Padding", encryptCertID);
				symmKey = tempUpkiResult.getByteArrayResult("plain_text");
				if(!tempUpkiResult.getBoolResult()){
					return tempUpkiResult;
				}else{
					if(symmKey != null){
						
						cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
						mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
						realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
						certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
						certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
						accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
						if(PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm) &&  PBCAgent2GUtil.notEmpty(certifId) && PBCAgent2GUtil.notEmpty(accType) && PBCAgent2GUtil.notEmpty(certType)){
							
							HashMap<String, String> needDecMap = new HashMap<String, String>();
							needDecMap.put("cardNo", cardNo);
							needDecMap.put("mobile", mobile);
							needDecMap.put("realNm", realNm);
							needDecMap.put("certifId", certifId);
							needDecMap.put("certType", certType);
							needDecMap.put("accType", accType);
							for (Map.Entry<String, String> entry : needDecMap.entrySet()) {
								String keyTem = (String) entry.getKey();
								String valueTem = (String) entry.getValue();
								String Tem = PBCAgent2GUtil.symmDecryptLocal(valueTem,symmKey,"DESEde","/ECB/PKCS5Padding");//dec with 3des-ecb-pkcs5
								if(!PBCAgent2GUtil.notEmpty(Tem)){
									return createUpkiResultByError(-1016, "decrypt msg error");
								}
								PBCAgent2GUtil.putStringToJson(jsonObject, keyTem, Tem);
							}
						}else{
							return createUpkiResultByError(-1061, "attached2Detached json attr absent");
						}
					}else{
						return createUpkiResultByError(-1110, "decrypt result null");
						
					}
				}
			}
			//checkNeedVerify
			String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
			if(PBCAgent2GUtil.notEmpty(signature)){
				needVerify = true;
			}
			//otherVerify
			if(needVerify){
				tempUpkiResult = null;
				try{
					String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
					tempUpkiResult = rawVerify(signString.getBytes("utf-8"), signCertID, "SHA256",signature, null);
				}catch(UnsupportedEncodingException e) {
					logException(e);
				}
				if(!tempUpkiResult.getBoolResult()){
					return tempUpkiResult;
				}
			}
			//putValueAndReturn
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("plain_text", jsonObject.toJson());
			map.put("return_code", new Integer(0));
			return new UpkiResult(map);
		}catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (Exception e) {
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) {
		NSMessage req = null;
		NSMessageOpt res = null;
		logString("asymmDecrypt {\n" +
				"cryptoText:" + cryptoText + "\n" +
				"modAndPadding:" + modAndPadding + "\n" +
				"certID:" + certID + "\n" +
				"}");
		try {
			if (cryptoText == null || cryptoText.length == 0 || "".equals(certID) || modAndPadding == null || "".equals(modAndPadding)) {
				return createUpkiResultByError(-1026, "param is null or empty");
			}
			req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
			req.setBankID("dec");
			req.setSymmetricalAlg(modAndPadding);
			req.setCryptoText(cryptoText);
			req.setEncCertDN(certID);
			res = sendMsgAndCheck(req);
			int errorCode = res.getResult();
			byte[] plain = res.getPlainText();
			Map<String, Object> map = new HashMap<String, Object>();
			if (errorCode >= 0) {
				map.put("bool_result", Boolean.TRUE);
			} else {
				map.put("bool_result", Boolean.FALSE);
			}
			map.put("plain_text", plain);
			map.put("return_code", new Integer(errorCode));
			UpkiResult upkiResult = new UpkiResult(map);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}
	
	public UpkiResult CUPNCPRawSign(byte[] plain, String certID, String digestAlg) {
		logString("CUPNCPRawSign {\n" +
				"plain:" + plain + "\n" +
				"certID :" + certID + "\n" +
				"digestAlg:" + digestAlg + "\n" +
				"}");
		NSMessage req = null;
		NSMessageOpt res = null;
		if (plain == null  || digestAlg == null || "".equals(digestAlg)) {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
		try {
			digestAlg = digestAlg.toUpperCase();
			if (digestAlg.equals("0")) {
				digestAlg = "SHA256";
			}else if(digestAlg.equals("1")){
				digestAlg = "SM3";
			}else if(digestAlg.equals("SHA-256")){
				digestAlg = "SHA256";
			}
			byte[] digest = null;
			if(digestAlg.equals("SM3")){
				digest = SM3.SM3Digest(plain);
			}else{
				try {
					MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
					digest = md.digest(plain);
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-100101, "crypto exception error");
				}
			}
			req = NetSignAgentUtil.createMessage("CUPNCPRawSignProcessor");
			req.setPlainText(digest);
			req.setSignCertDN(certID);
			req.setDigestAlg(digestAlg);
			res = sendMsgAndCheck(req);
			byte[] signed = res.getCryptoText();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("sign_text", NetSignAgentUtil.encode(signed));
			return new UpkiResult(map);
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult CUPNCPRawVerify(byte[] plain, String signature, String certID, String digestAlg) {
		logString("CUPNCPRawVerify {\n" +
				"plain:" + plain + "\n" +
				"signature:" + signature + "\n" +
				"certID :" + certID + "\n" +
				"digestAlg:" + digestAlg + "\n" +
				"}");
		NSMessage req = null;
		if (plain == null  || digestAlg == null || "".equals(digestAlg) || signature == null ||  "".equals(signature)) {
			return createUpkiResultByError(-1026, "param is null or empty");
		}
		try {
			digestAlg = digestAlg.toUpperCase();
			if (digestAlg.equals("0")) {
				digestAlg = "SHA256";
			}else if(digestAlg.equals("1")){
				digestAlg = "SM3";
			}else if(digestAlg.equals("SHA-256")){
				digestAlg = "SHA256";
			}
			byte[] digest = null;
			if(digestAlg.equals("SM3")){
				digest = SM3.SM3Digest(plain);
			}else{
				try {
					MessageDigest md = MessageDigest.getInstance("SHA256", "INFOSEC");
					digest = md.digest(plain);
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-100101, "crypto exception error");
				}
			}
			req = NetSignAgentUtil.createMessage("CUPNCPRawVerifyProcessor");
			req.setCryptoText(NetSignAgentUtil.decode(signature));
			req.setPlainText(digest);
			req.setSignCertDN(certID);
			req.setDigestAlg(digestAlg);
			sendMsgAndCheck(req);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			return new UpkiResult(map);
		} catch (NetSignAgentException nsae) {
			logException(nsae);
			return createUpkiResultByError(nsae.getErrorCode(), nsae.getMessage());
		} catch (ServerProcessException spe) {
			logException(spe);
			return createUpkiResultByError(spe.getErrorCode(), spe.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

}
