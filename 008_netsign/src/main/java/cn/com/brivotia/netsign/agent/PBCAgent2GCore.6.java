package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.crypto.util.NSRandom;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PBCAgent2GCore implements Poolable {

	protected int returnCode;

	protected String errMsg;

	private String iv;

	public String CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		if ("".equals(jsonMessage) || jsonMessage == null) {
			this.returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			this.returnCode = -1062;
			return null;
		}
		String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
		String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
		String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
		String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
		String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
		String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");

		boolean encrypt = false;
		if (PBCAgent2GUtil.notEmpty(cardNo) && PBCAgent2GUtil.notEmpty(mobile) && PBCAgent2GUtil.notEmpty(realNm)
				&& PBCAgent2GUtil.notEmpty(certifId)) {
			if (!PBCAgent2GUtil.notEmpty(accType)) {
				accType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "accType", accType);
			}
			if (!PBCAgent2GUtil.notEmpty(certType)) {
				certType = "01";
				PBCAgent2GUtil.putStringToJson(jsonObject, "certType", certType);
			}
			encrypt = true;
		}

		if (!"NoSign".equals(signCertID)) {
			String appId = PBCAgent2GUtil.getValueByKey(jsonObject, "appId");
			if (appId == null || "".equals(appId)) {
				this.returnCode = -1061;
				return null;
			}
			String indUsrId = PBCAgent2GUtil.getValueByKey(jsonObject, "indUsrId");
			if (indUsrId == null || "".equals(indUsrId)) {
				this.returnCode = -1061;
				return null;
			}
			String nonceStr = PBCAgent2GUtil.getValueByKey(jsonObject, "nonceStr");
			if (nonceStr == null || "".equals(nonceStr)) {
				this.returnCode = -1061;
				return null;
			}
			String timestamp = PBCAgent2GUtil.getValueByKey(jsonObject, "timestamp");
			if (timestamp == null || "".equals(timestamp)) {
				this.returnCode = -1061;
				return null;
			}
			String chnl = PBCAgent2GUtil.getValueByKey(jsonObject, "chnl");
			if (chnl == null || "".equals(chnl)) {
				this.returnCode = -1061;
				return null;
			}
			String signature = null;
			try {
				String signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				signature = rawSign(signString.getBytes("utf-8"), signCertID, "SHA256");
				if (this.getReturnCode() < 0) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("".equals(signature) || signature == null) {
				this.returnCode = -1100;
				return null;
			}
			PBCAgent2GUtil.putStringToJson(jsonObject, "signature", signature);
		}
		if (encrypt) {

			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			map.put("infosecEncoding", "utf-8");
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String) item.getValue());
				newJsonObj.put((String) item.getKey(), jsonString);
			}
			String jsonString = this.CUPCQPEncryptJson(newJsonObj.toJson(), encryptCertID);
			if (jsonString == null) {
				if (this.returnCode == 0) {
					this.returnCode = -1080;
				}
				return null;
			}
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while (keyNames.hasMoreElements()) {
				String key = (String) keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		} else {
			if (PBCAgent2GUtil.notEmpty(cardNo) || PBCAgent2GUtil.notEmpty(mobile) || PBCAgent2GUtil.notEmpty(realNm)
					|| PBCAgent2GUtil.notEmpty(certifId) || PBCAgent2GUtil.notEmpty(accType)
					|| PBCAgent2GUtil.notEmpty(certType)) {
				this.returnCode = -1061;
				return null;
			}
		}
		return jsonObject.toJson();
	}

	public String CUPCQPVerifyAndDec(String jsonMessage, String encryptCertID, String signCertID) {

		if ("".equals(jsonMessage) || jsonMessage == null) {
			this.returnCode = -1026;
			return null;
		}
		JsonObject jsonObject = null;
		JsonParser jsonParser = new JsonParser("utf-8");
		try {
			jsonObject = jsonParser.parse(jsonMessage.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1060;
			return null;
		}
		if (jsonObject == null) {
			this.returnCode = -1062;
			return null;
		}

		String symmetricKey = PBCAgent2GUtil.getValueByKey(jsonObject, "symmetricKey");
		if (PBCAgent2GUtil.notEmpty(symmetricKey)) {
			String cardNo = PBCAgent2GUtil.getValueByKey(jsonObject, "cardNo");
			String mobile = PBCAgent2GUtil.getValueByKey(jsonObject, "mobile");
			String realNm = PBCAgent2GUtil.getValueByKey(jsonObject, "realNm");
			String certifId = PBCAgent2GUtil.getValueByKey(jsonObject, "certifId");
			String certType = PBCAgent2GUtil.getValueByKey(jsonObject, "certType");
			String accType = PBCAgent2GUtil.getValueByKey(jsonObject, "accType");
			JsonObject newJsonObj = new JsonObject();
			HashMap map = new HashMap();
			map.put("infosecEncoding", "utf-8");
			map.put("cardNo", cardNo);
			map.put("mobile", mobile);
			map.put("realNm", realNm);
			map.put("certifId", certifId);
			map.put("accType", accType);
			map.put("certType", certType);
			Iterator it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry item = (Map.Entry) it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String) item.getValue());
				newJsonObj.put((String) item.getKey(), jsonString);
			}
			String jsonString = this.CUPCQPDecryptJson(newJsonObj.toJson(), encryptCertID, symmetricKey);
			if (jsonString == null) {
				if (this.returnCode == 0) {
					this.returnCode = -1080;
				}
				return null;
			}
			newJsonObj = jsonParser.parse(jsonString.toCharArray());
			Enumeration keyNames = newJsonObj.getNames();
			while (keyNames.hasMoreElements()) {
				String key = (String) keyNames.nextElement();
				PBCAgent2GUtil.putStringToJson(jsonObject, key, PBCAgent2GUtil.getValueByKey(newJsonObj, key));
			}
		}

		String signature = PBCAgent2GUtil.getValueByKey(jsonObject, "signature");
		if (PBCAgent2GUtil.notEmpty(signature)) {
			String signString;
			try {
				signString = PBCAgent2GUtil.getCUPCQSignString(jsonObject);
				this.rawVerify(signString.getBytes("utf-8"), signature, signCertID, "SHA256");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (this.getReturnCode() < 0)
				return null;
		}

		return jsonObject.toJson();
	}

	private String CUPCQPEncryptJson(String jsonMessage, String encCertID) {
		byte[] key = new byte[24];
		byte[] keys = new byte[16];
		new NSRandom().nextBytes(keys);
		System.arraycopy(keys, 0, key, 0, 16);
		System.arraycopy(keys, 0, key, 16, 8);
		NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, key, "DESede", "enc", encCertID, null,
				"/ECB/PKCS5Padding", false);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("CUPCQPEncryptJosn{returnCode:" + returnCode + "}");
			if (this.returnCode > 0) {
				JsonParser jsonParser = new JsonParser("utf-8");
				JsonObject jsonObject = jsonParser.parse(res.getEncCertDN().toCharArray());
				PBCAgent2GUtil.putStringToJson(jsonObject, "symmetricKey", Base64.encode(res.getEncKey()));
				return jsonObject.toJson();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.logString("CUPCQPEncryptJosn{ connect to server failed }");
			return null;
		}
	}

	private String CUPCQPDecryptJson(String jsonMessage, String encCertID, String key) {
		NSMessageOpt res = this.multipleEncryptAndDecrypt(jsonMessage, Base64.decode(key), "DESede", "dec", encCertID,
				null, "/ECB/PKCS5Padding", true);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("CUPCQPEncryptJosn{returnCode:" + returnCode + "}");
			if (this.returnCode > 0) {
				return res.getEncCertDN();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("CUPCQPEncryptJosn{ connect to server failed }");
			return null;
		}
	}

	protected NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, String keyLable, String symmencAlg, String mod,
			String encryptCertID, byte[] iv, String symModAndPadd) {
		if ("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod)) {
			this.returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding() == null ? "GBK"
					: ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1027;
			return null;
		}
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmencAlg);
		req.setBankID(mod);
		req.setBankName(keyLable);
		req.setKeyHash(iv);
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = (NSMessageOpt) this.sendMsg(req);
		return res;
	}

	protected NSMessageOpt multipleEncryptAndDecrypt(String jsonMessage, byte[] key, String symmencAlg, String mod,
			String encryptCertID, byte[] iv, String symModAndPadd, boolean isEnckey) {
		if ("".equals(jsonMessage) || "".equals(symmencAlg) || "".equals(mod)) {
			this.returnCode = -1026;
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSJsonEncryptAndDecryptProcessor");
		try {
			req.setPlainText(jsonMessage.getBytes(ExtendedConfig.getEncoding() == null ? "GBK"
					: ExtendedConfig.getEncoding()));
		} catch (Exception e) {
			e.printStackTrace();
			this.returnCode = -1027;
			return null;
		}
		req.setEncCertDN(encryptCertID);
		req.setSymmetricalAlg(symmencAlg);
		req.setEncKey(key);
		req.setBankID(mod);
		req.setKeyHash(iv);
		req.setUsedTSA(isEnckey);
		req.setDigestAlg(symModAndPadd);
		NSMessageOpt res = (NSMessageOpt) this.sendMsg(req);
		return res;
	}

	public byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) {

		this.logString("symmEncrypt{plainText:" + plainText + "key:" + key + " iv: " + iv + " symmetricalAlg:"
				+ symmetricalAlg + " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(plainText)) {
			this.logString("Parameter error: plainText is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(key)) {
			this.logString("Parameter error: key is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(symmetricalAlg)) {
			this.logString("Parameter error: symmetricalAlg is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setPlainText(plainText);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = (NSMessage) this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				byte[][] result = new byte[2][];
				result[0] = res.getCryptoText();
				result[1] = res.getKeyHash();
				return result;
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding) {
		this.logString("symmDecrypt{ key:" + key + " iv: " + iv + " symmetricalAlg:" + symmetricalAlg
				+ " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(key)) {
			this.logString("Parameter error: key is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(cryptoText)) {
			this.logString("Parameter error: cryptoText is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(symmetricalAlg)) {
			this.logString("Parameter error: symmetricalAlg is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = (NSMessage) this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				return res.getPlainText();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}

	public byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding) {

		this.logString("symmEncrypt{plainText:" + plainText + "keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:"
				+ modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(plainText)) {
			this.logString("Parameter error: plainText is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(keyLabel)) {
			this.logString("Parameter error: keyLabel is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setPlainText(plainText);
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = (NSMessage) this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmEncrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				byte[][] result = new byte[2][];
				result[0] = res.getCryptoText();
				result[1] = res.getKeyHash();
				return result;
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmEncrypt{connect to server failed}");
			return null;
		}
	}

	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modAndPadding) {
		this.logString(
				"symmDecrypt{ keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (isEmpty(keyLabel)) {
			this.logString("Parameter error: keyLabel is null ");
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(cryptoText)) {
			this.logString("Parameter error: cryptoText is null ");
			this.returnCode = -1026;
			return null;
		}
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = (NSMessage) this.sendMsg(req);
		if (res != null) {
			this.returnCode = res.getResult();
			this.logString("symmDecrypt{returnCode:" + returnCode + "}");
			if (this.returnCode >= 0) {
				return res.getPlainText();
			} else {
				this.errMsg = res.getErrMsg();
				return null;
			}
		} else {
			this.returnCode = -1004;
			this.logString("symmDecrypt{connect to server failed}");
			return null;
		}
	}

	public String[] INSDocumentEncrypt(String[] encDN, String symmAlg, InputStream plain, OutputStream cipher) {

		try {

			cipher.write("DSF".getBytes());
			cipher.write(new byte[] { 1 });
			cipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1037;
			return null;
		}

		byte[] symmKey = CryptoUtil.genSymmKey(symmAlg);
		ArrayList certNotFind = new ArrayList();
		for (int i = 0; i < encDN.length; i++) {

			GenericCertificate[] certs = this.getGenericCertificate(encDN[i]);

			if (this.returnCode < 0) {
				if (this.returnCode == -100224) {
					certNotFind.add(encDN[i]);
					this.returnCode = 1;
				} else {
					return null;
				}

			} else {

				GenericCertificate cert = certs[0];
				byte[] enced = this.asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encDN[i]);
				if (this.returnCode < 0) {
					return null;
				} else {

					try {

						cipher.write("EK".getBytes());

						byte[] snbs = cert.getSer_number().getBytes();
						cipher.write(new byte[] { (byte) snbs.length });
						cipher.write(snbs);

						cipher.write(CryptoUtil.int2Bytes(enced.length, 4));
						cipher.write(enced);
						cipher.flush();
					} catch (Exception e) {
						e.printStackTrace(System.out);
						this.returnCode = -1037;
						return null;
					}
				}
			}
		}
		try {
			cipher.write("ET".getBytes());

			byte[] symmAlgBs = symmAlg.getBytes();
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			}
			cipher.write(new byte[] { (byte) symmAlgBs.length });
			cipher.write(symmAlgBs);
			cipher.write(new byte[] { 0 });
			if (symmAlg.toUpperCase().indexOf("SM4") > -1) {
				NetSignAgentUtil.symmCipherSM4(plain, cipher, symmKey, null, SM4ECB.ENC_MOD);
			} else {
				NetSignAgentUtil.symmCipher(plain, cipher, symmKey, null, symmAlg, "/ECB/PKCS5Padding", 1);
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1015;
			return null;
		}
		if (certNotFind.size() == encDN.length) {
			returnCode = -100224;
		}
		return (String[]) certNotFind.toArray(new String[] {});
	}

}
