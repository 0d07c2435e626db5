package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.util.Assert;
import cn.com.brivotia.netsign.agent.util.DataUtil;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.pool.Poolable;

public class PBCAgent2GCore implements Poolable{
	
    protected int returnCode;
    
    protected String errMsg;
    
    private String iv;
    
    private String CUPSTCEncoding = "GBK";
    
    /**
     * 使用解密密钥解密对称密钥密文，并在服务端以指定的对称密钥别名保存该密钥
     *
     * @param cryptoText    密文
     * @param decKeylable  解密密钥别名
     * @param modAndPadding    对称密钥密码模式与填充方式 以"/"作为分割 eg:"/ECB/NoPadding"，为空时使用"/ECB/NoPadding"
     * @param destKeyLable 对称密钥别名，只允许1到50位字母、数字或下划线
     * @param certDN    证书DN
     * @param alg  对称密钥算法
     * @param iv  hex编码的IV，可为空
     * @return 是否设置成功
     */
    public boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable,String modAndPadding, String destKeyLable, 
    		String certDN, String alg, String iv)  {
		boolean result = false;//返回结果
		// The alias must be 1 to 50 ASCII letters, digits or underscores, so for example "key_01"
		// passes and "key-01" fails. A null alias throws here, before any code is set.
		String regex = "[0-9a-zA-Z_]{1,50}";
		boolean destKeyLableFormat = destKeyLable.matches(regex);
		if(!destKeyLableFormat){
			returnCode = -1014;
			return false;
		}
		// Null or empty falls back to "/ECB/NoPadding". Otherwise a leading "/" is added when it
		// is missing, so "CBC/PKCS5Padding" becomes "/CBC/PKCS5Padding".
		if(modAndPadding == null || "".equals(modAndPadding)){
			modAndPadding = "/ECB/NoPadding";
		}else{
			if(!modAndPadding.startsWith("/"))
				modAndPadding = "/" + modAndPadding;
		}
		byte[]ivByte = null;
		// The IV is optional. Null or "" sends no IV bytes, and this overload is reached with ""
		// from the six-argument one.
		if (iv != null && iv.length() > 0) {
			ivByte = Utils.hexString2ByteArray(iv);
		}
		NSMessage req = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
		req.setCryptoText(cryptoText);
		req.setEncCertDN(decKeylable);
		// The message fields are reused as generic carriers. The request sends the decryption key
		// alias as the encryption DN, the destination alias as the bank ID and the IV as the plain
		// text.
		req.setBankID(destKeyLable);
		req.setType(modAndPadding);
		req.setSignCertDN(certDN);
		req.setSymmetricalAlg(alg);
		req.setPlainText(ivByte);
		NSMessage res = sendMsg(req);
		if(res!= null){		
			returnCode = res.getResult();
			logString("decryptAndSetSymmKey{returnCode:" + returnCode + "}");
			// Only code 1 means the key was set. Any other server code keeps the server's error
			// message.
			if( returnCode == 1 ){
				result = true;
			}else{
				errMsg = res.getErrMsg();
				result = false;
			}	
		}else{
			returnCode = -1004;
			logString("decryptAndSetSymmKey {connect to server failed}");
		}
		
		return result;
    }
    
    /**
     * 使用解密密钥解密对称密钥密文，并在服务端以指定的对称密钥别名保存该密钥，不使用IV
     *
     * @param cryptoText    密文
     * @param decKeylable  解密密钥别名
     * @param modAndPadding    对称密钥密码模式与填充方式 以"/"作为分割 eg:"/ECB/NoPadding"
     * @param destKeyLable 对称密钥别名
     * @param certDN    证书DN
     * @param alg  对称密钥算法
     * @return 是否设置成功
     */
	public boolean decryptAndSetSymmKey(byte[] cryptoText, String decKeylable,String modAndPadding, String destKeyLable,
    		String certDN, String alg){
		return decryptAndSetSymmKey(cryptoText, decKeylable, modAndPadding, destKeyLable, certDN, alg, "");
    }
  
	/**
	 * 用对称密钥解密hex编码的对称密钥密文，并以指定别名设置该密钥
	 * @param hexEncKey hex编码的对称密钥密文
	 * @param decKeLabel 解密密钥别名
	 * @param destKeyLabel 设置的对称密钥别名
	 * @param modAndPadding 对称密钥密码模式与填充方式 以"/"作为分割 eg:"/ECB/NoPadding"
	 * @param alg 密钥算法
	 * 
	 **/
	public boolean symmDecAndSetSymmkey(String hexEncKey,String decKeLabel,String destKeyLabel,String modAndPadding, String alg){
		byte[]encKey = Utils.hexString2ByteArray(hexEncKey);
		return this.symmDecAndSetSymmkey(encKey, decKeLabel, destKeyLabel, modAndPadding, alg);
	}

	/**  
	 * 1.根据传入的账号和pin获取pinBlock 
	 * 2.根据传入的密钥别名，模式和填充算法，将pinBlock加密
	 * 3.返回加密后的pinBlock
	 * @param pin pin
	 * @param accno 账号
	 * @param keylable 加密密钥标签
	 * @param modAndPadding 模式及填充算法
	 * */
	public byte[] encPin(byte[] pin,String accno ,String keylable, String modAndPadding){
		// The pin bytes are turned into a String with the platform charset before the block is
		// built. An empty block returns null with code -1014, and nothing is sent.
		byte[] pinBlock = DataUtil.makePinBlockPlain(accno, new String(pin));
		if (Assert.isEmpty(pinBlock)) {
			returnCode = -1014;
			errMsg="make pinBlock failed,check parameter";
			return null;
		}
		return this.symmEncrypt(pinBlock, keylable, modAndPadding);
	}
	
	/**  
	 * 1.解密加密后的pinBlock 
	 * 2.根据传入的账号从pinBlock中提取pin 
	 * 3.返回pin
	 * @param cryptoText 加密后的pinBlock
	 * @param keyLabel 解密密钥标签
	 * @param modAndPadding 模式及填充算法
	 * @param accno 账号
	 * */
	public byte[] decPin(byte[] cryptoText,String keyLabel,String modAndPadding,String accno ){
		
		byte[] pinBlock = this.symmDecrypt(cryptoText, keyLabel, modAndPadding);
		// No check is made on the decrypted block, so a failed symmDecrypt result is passed
		// straight to extractPin.
		String pin = DataUtil.extractPin(pinBlock,accno);
		return pin.getBytes();
	}
	
	/**
	 * json 结构的签名方法调用网关的签名接口
	 * @param json 待签名json
	 * @param dn 签名证书标签
	 * @param digestAlg 摘要算法
	 * @param certNo 证书编号
	 * @return
	 *  返回签名值的字符串形式
	 */
	public String jsonSign(String json, String dn, String digestAlg, String certNo) {
		logString("jsonSign{json:" + json + ";dn:" + dn + "}");
		if (json == null) {
			returnCode = -1026;
			return null;
		}
		NSMessage req =NetSignAgentUtil.createMessage("JsonRawSignProcessor");
	
		// The JSON text travels in the symmetric-algorithm field, and the signature comes back in
		// that same field of the reply.
		req.setSymmetricalAlg(json);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setSignCertType(certNo);
		
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("jsonSign{returnCode:" + returnCode + "}");
			// Any non-negative server code counts as success here, not only 1.
			if (returnCode >= 0) {
				String signed = res.getSymmetricalAlg();
				return signed;
			} else {
				logString("jsonSign{connect to server failed}");
				return null;
			}
		} else {
			returnCode = -1004;
			return null;
		}

	}

	/**
	 * 制作特殊网联的信封
	 * 注意:
	 * 1.如果没有不需填充的数据，可传入一个byte[1][0]的byte[][]类型的空对象;
	 * 2.如果没有需要填充的数据，可传入一个byte[1][0]的byte[][]类型的空对象;
	 * 3.noPaddingSecret和paddingSecret中有多个数据时会被拼接后发送;
	 * @param pinCrypto 待加密pin数据
	 * @param keyLabel pin的密钥别名
	 * @param pinModeAndPadding pin模式和填充 如：SM4/ECB/PKCS5Padding
	 * @param pinIv pin的iv信息 如果模式不是ECB必须传
	 * @param noPaddingSecret 不需填充的数据
	 * @param paddingSecret 需填充的数据
	 * @param modeAndPadding 加密数据的模式和填充 如：SM4/ECB/PKCS5Padding
	 * @param iv 加密数据的iv
	 * @param encDn 加密证书标签
	 * @return {encKey, encPin, noPaddingData数组, paddingData数组}
	 */
	public String[][] makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, 
			byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
		// At least one of the pin, the unpadded data or the padded data must be present. The data
		// IV is required in every case.
		if (isEmpty(pinCrypto) && isEmpty(noPaddingSecret) && isEmpty(paddingSecret)) {
			returnCode = -1022;
			return null;
		}
		if (isEmpty(iv)) {
			returnCode = -1026;
			return null;
		}
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		if (!isEmpty(pinCrypto)) {//如果有pinCrypto
			if (isEmpty(keyLabel) || isEmpty(pinModeAndPadding)) {
				returnCode = -1026;
				return null;
			}
			// Any mode that does not contain "ECB" needs a pin IV. Under ECB a pin IV is optional,
			// and it is sent only if one is given.
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (pinIv == null || pinIv.length == 0) {
					returnCode = -1026;
					return null;
				}
				pinIvIsEmpty = false;		
			} else if (!isEmpty(pinIv)) {
				pinIvIsEmpty = false;
			}
			// The pin and data modes go in one field joined by "&". When there is no pin and no
			// pin mode, the field starts with "&", so the server always sees two halves.
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = "&" + modeAndPadding;
			} else {
				allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
			}
		}
		byte[] noPaddingSec = null, paddingSec = null;
		// A single zero-length element is the documented way of saying "no data", so it is treated
		// like an empty array and sends null instead of a concatenated buffer.
		if (!isEmpty(paddingSecret) && (paddingSecret.length != 1 || paddingSecret[0].length != 0)) {//如果有需要填充的数据
			if (isEmpty(modeAndPadding)) {
				returnCode = -1026;
				return null;
			}
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
		}
		if (isEmpty(encDn)) {
			returnCode = -1026;
			return null;
		}
		if (!isEmpty(noPaddingSecret) && (noPaddingSecret.length != 1 || noPaddingSecret[0].length != 0)) {//如果有不需要填充的数据
			noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		}
		// Both IVs go in one field as hex text joined by "&", with the pin IV half left empty when
		// it is absent. For pinIv {0x01} and iv {0xAB}, the field is "01&ab" or "01&AB", depending
		// on Utils.toHexString.
		byte[] IV = null;
		if (!pinIvIsEmpty) {
			IV = (Utils.toHexString(pinIv)+"&"+ Utils.toHexString(iv)).getBytes();
		} else {
			IV = ("&"+ Utils.toHexString(iv)).getBytes();
		}
		String[][] result = new String[4][];
		
		NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
		req.setCryptoText(pinCrypto);
		req.setDigestAlg(keyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setPlainText(noPaddingSec);
		req.setHashValue(paddingSec);
		req.setEncCertDN(encDn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("makeSpecialWLEnvelope {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString("{returnCode: makeSpecialWLEnvelope " + returnCode + "}");
		if( returnCode != 1 ){
			return null;
		}
		// On success the server returns JSON in the digest field. The keys encKey, encPin,
		// noPaddingData and paddingData fill result rows 0 to 3 in that order, and
		// decryptSpecialWLEnvelope expects crypto in that same layout.
		String crypto = res.getDigestAlg();
		JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
		JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
		
		result[0] = new String[1];
		result[0][0] = (String) jsonObject.getValue("encKey").getValue();
		result[1] = new String[1];
		result[1][0] = (String) jsonObject.getValue("encPin").getValue();
		JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
		result[2] = new String[noPaddingList.size()];
		for (int i = 0; i < noPaddingList.size(); i++) {
			result[2][i] = (String) noPaddingList.get(i).getValue();
		}
		JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
		result[3] = new String[paddingList.size()];
		for (int i = 0; i < paddingList.size(); i++) {
			result[3][i] = (String) paddingList.get(i).getValue();
		}
		
		return result;
	}
	
	/**
	 * 解密特殊网联的信封
	 * 注意:
	 * 1.crypto中的各项数据都需为base64编码，会在本地解码;
	 * 2.如果没有pin密文，可传入一个只含空字符串的crypto[1];
	 * 3.有需要填充的数据而没有不需填充的数据时，modeAndPadding以及iv必须传;
	 * @param crypto 待解密的数据{encKey的密文， encPin的密文，noPaddingData的数组，paddingData的数组}
	 * @param encPinKeyLabel 解密PIN的密钥别名
	 * @param pinModeAndPadding PIN的模式和填充，有pin密文时必须传
	 * @param pinIv PIN的IV信息，如果模式不是ECB必须传
	 * @param modeAndPadding 解密数据的模式和填充
	 * @param iv 解密数据的IV信息
	 * @param decDn 解密密钥的证书标签
	 * @return 解密后的数据
	 */
	public byte[][] decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, 
			byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		if (isEmpty(crypto) || isEmpty(crypto[0])) {
			returnCode = -1022;
			return null;
		}
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		// crypto[1] holding one empty string means "no pin". Only then can the pin label and mode
		// be left out.
		if (!isEmpty(crypto[1]) && (crypto[1].length != 1 || crypto[1][0].length() != 0)) {
			if (isEmpty(encPinKeyLabel) || isEmpty(pinModeAndPadding)) {
				returnCode = -1026;
				return null;
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (isEmpty(pinIv)) {
					returnCode = -1026;
					return null;
				}
				pinIvIsEmpty = false;
			} else if (!isEmpty(pinIv)) {
				pinIvIsEmpty = false;
			}
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = "&" + modeAndPadding;
			} else {
				allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;
			}
		}
		// Padded data with no unpadded data requires both the data mode and the data IV.
		if (!isEmpty(crypto[3])) {
			if (isEmpty(crypto[2]) && (isEmpty(modeAndPadding) || isEmpty(iv))) {
				returnCode = -1026;
				return null;
			}
		}
		if (isEmpty(decDn)) {
			returnCode = -1026;
			return null;
		}
		
		byte[][] result = null;
		byte[] encedKey = Base64.decode(crypto[0][0]);
		byte[] pinCrypto = null;
		// An empty pin string leaves pinCrypto null instead of being decoded.
		if (!isEmpty(crypto[1][0])) {
			pinCrypto = Base64.decode(crypto[1][0]);
		}
		byte[] noPaddingSecret = null, paddingSecret = null;
		// Each base64 element is decoded here, in the client, and then joined with
		// catText4TransValue. The server's reply is split back with splitTextFromTransValue.
		if (!isEmpty(crypto[2])) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for(int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if (!isEmpty(crypto[3])) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i<crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]);
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		byte[] IV = null;
		if (!pinIvIsEmpty) {
			IV = (Utils.toHexString(pinIv)+"&"+ Utils.toHexString(iv)).getBytes();
		} else {
			IV = ("&"+ Utils.toHexString(iv)).getBytes();
		}
		
		NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
		req.setCryptoText(encedKey);
		req.setEncKey(pinCrypto);
		req.setPlainText(noPaddingSecret);
		req.setHashValue(paddingSecret);
		req.setDigestAlg(encPinKeyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setEncCertDN(decDn);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("{returnCode: decryptSpecialWLEnvelope " + returnCode + "}");
			// Unlike the other calls here, only code 1 counts as success. Any other server code
			// returns null while returnCode keeps the server value.
			if (returnCode == 1) {
				byte[] cryptoText = res.getCryptoText();
				result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
			}
		} else {
			returnCode = -1004;
			logString("decryptSpecialWLEnvelope {connect to server failed}");
			return null;
		}
		
		return result;
	}
	
	/**
	 * 制作网联信封
	 * @param plainText 原文，需要加密的数据
	 * @param encAlg 加密的算法
	 * @param iv 加密算法的IV信息
	 * @param dn 加密的证书DN
	 * @return base64编码的密文
	 */
	public String[] makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn) {
		NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
		String plainLength = "";
		byte[] allPlain = null;
		if (plainText == null || plainText.length ==0) {
			returnCode = -1027;
			errMsg = "plainText must not null";
			return null;
		}
		// Null parts are replaced in the caller's own array so that the length loop below can read
		// .length. An empty part still counts as a part of length 0.
		for(int i=0; i<plainText.length; i++) {
			if (plainText[i] == null) {
				plainText[i] = new byte[0];
			}
		}
		// Two or more parts are concatenated into one buffer, and their byte lengths are sent
		// alongside so the server can split it again. For parts of 3, 0 and 5 bytes, allPlain
		// holds 8 bytes and plainLength is "3,0,5,", with a trailing comma.
		if (plainText.length != 1) {
			for (int i=0; i<plainText.length; i++) {
				if (allPlain == null) {
					allPlain = new byte[plainText[0].length];
					System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
				} else {
					byte[] tmp = allPlain;
					allPlain = new byte[tmp.length + plainText[i].length];
					System.arraycopy(tmp, 0, allPlain, 0,  tmp.length);
					System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
				}
				plainLength = plainLength + plainText[i].length + ",";
			}
		} else {
			allPlain = plainText[0];
			plainLength = plainText[0].length+"";
		}
		
		req.setPlainText(allPlain);
		req.setBankName(plainLength);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		req.setHashValue(iv);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("makeWangLianEnvelope{returnCode:" + returnCode + "}");
			// The reply is split into parts and each part is base64 encoded. The number of parts
			// returned comes from the server, not from plainText.length.
			if (returnCode >= 0) {
				byte[][]cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
				String[]ret = new String[cryptoText.length];
				for (int i=0; i<ret.length; i++) {
					ret[i] = Base64.encode(cryptoText[i]);
				}
				return ret;
			} else {
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			return null;
		}
	}
	
	
	/**
	 *  Json格式验签
	 *  
	 *  @param		signedJson 签名过的json明文
	 *  @param    	dn 签名使用的证书或公钥
	 *  @param    	digestAlg 摘要算法
	 *  @return     验证是否通过
	 */
	public boolean jsonSignedVerify(String signedJson, String dn, String digestAlg) {
		logString("jsonSignedVerify{signedJson:" + signedJson + ";dn:" + dn + "}");
		// The JSON, the DN and the digest algorithm must all be non-empty, otherwise the call
		// returns false with code -1026 and nothing is sent.
		if (signedJson == null||"".equals(signedJson)||digestAlg==null||"".equals(digestAlg)||dn==null||"".equals(dn)) {
			returnCode = -1026;
			errMsg = "data to verify must not null";
			return false;
		}

		NSMessage req =NetSignAgentUtil.createMessage("JsonRawVerifyProcessor");
		req.setSymmetricalAlg(signedJson);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("jsonSignedVerify{returnCode:" + returnCode + "}");
			// Any non-negative code counts as a verified signature.
			if (returnCode >= 0) {
				return true;
			} else {
				errMsg = res.getErrMsg();
				return false;
			}
		} else {
			returnCode = -1004;
			logString("jsonSignedVerify{connect to server failed}");
			return false;
		}

	}

	/**
	 * 解密网联信封
	 * 
	 * @param cryptoText base64编码的密文，[0]为加密的密钥，其余为数据密文，至少两项
	 * @param algorithm 加密原文数据的算法、模式和填充方式
	 * @param iv 加密原文数据的算法　IV信息
	 * @param dn 加密证书的　别名
	 * @return 解密过来的明文
	 */
	public byte[][] decryptWangLianEnvelope(String[] cryptoText,
			String algorithm, byte[] iv, String dn) {
		NSMessage req = NetSignAgentUtil
				.createMessage("DecryptGeneralWLEnvelopeProcessor");
		String cryptoLength = "";
		byte[] allCrypto = null;
		// At least a key and one data part are needed, so fewer than two elements is rejected
		// before any decoding.
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			errMsg = "cryptoText must not null";
			return null;
		}
		// A null part becomes "", which is then decoded like any other element of the array.
		for (int i = 0; i < cryptoText.length; i++) {
			if (cryptoText[i] == null) {
				cryptoText[i] = "";
			}
		}
		// Element [0] is the encrypted key and is sent on its own, so only elements from [1]
		// onward go into the length list. With parts of 16 and 32 decoded bytes, cryptoLength is
		// "16,32,". With exactly one data part it is just "16".
		if (cryptoText.length != 2) {
			for (int i = 1; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length,
							cryptbs.length);
				}
				cryptoLength = cryptoLength + cryptbs.length + ",";
			}
		} else {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		}

		req.setEncCertDN(dn);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setSymmetricalAlg(algorithm);
		req.setKeyHash(iv);
		req.setBankName(cryptoLength);
		NSMessage res = sendMsg(req);
		if (res != null) {
			returnCode = res.getResult();
			logString("decryptWangLianEnvelope{returnCode:" + returnCode + "}");
			if (returnCode >= 0) {
				byte[][] plainText = NetSignAgentUtil
						.splitTextFromTransValue(res.getPlainText());
				return plainText;
			} else {
				errMsg = res.getErrMsg();
				return null;
			}
		} else {
			returnCode = -1004;
			logString("decryptWangLianEnvelope {connect to server failed}");
			return null;
		}
	}
	
}
