package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端SDK API类<p>
 * @see UpkiResult
 */
public class UpkiAgent {

	/**
	 * 银联信息加密接口<p>
	 * 
	 * 对敏感信息进行加密。<p>
	 * 
	 * @param plain 加密对象
	 * @param subject 加密证书所有者主题
	 * @param encAlg 加密算法<br>
	 * 对称密钥加密算法，限定值为0-3DES;1-SM4，默认值为0
	 * @return 加密结果集
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult CUPNCPEncrypt(byte[] plain, String subject, String encAlg) {
		logString(new StringBuffer().append("CUPNCPEncrypt {\n").
				append("plain:").append(plain).append("\n").
				append("subject:").append(subject).append("\n").
				append("encAlg:").append(encAlg).append("\n").
				append("}").toString());
		if (plain == null || subject == null || "".equals(subject))
			return createUpkiResultByError(-1026, "param is null or empty");
		try {
			if("0".equals(encAlg))
				encAlg = "3DES";
			if("1".equals(encAlg))
				encAlg = "SM4";
			if(!encAlg.equals("3DES") && !encAlg.equals("SM4"))
				encAlg = "3DES";					

			NSMessage req = NetSignAgentUtil.createMessage("CUPNCPEncryptProcessor");
			req.setPlainText(plain);
			req.setEncCertDN(subject);
			req.setSymmetricalAlg(encAlg);
			NSMessageOpt res = sendMsgAndCheck(req);
			//construct return

			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0; i<ret.length; i++) {
				ret[i] = Base64.encode(cryptoText[i]);
			}
			map.put("enc_text", ret);
			return new UpkiResult(map);				
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}

	/**
	 * 银联信息解密接口<p>
	 * 
	 * 对CUPNCPEncrypt方法加密得到的密文进行解密<p>
	 * 
	 * @param cryptoText 密文对象<br>
	 * 包括两项密文，CUPNCPEncrypt方法的返回结果
	 * @param subject 加密证书所有者主题
	 * @param encAlg 加密算法<br>
	 * 对称密钥加密算法，0-3DES, 1-SM4
	 * @return 解密结果集
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult CUPNCPDecrypt(String[] cryptoText, String subject, String encAlg) {
		logString(new StringBuffer().append("CUPNCPEncrypt {\n").
				append("cryptoText:").append(cryptoText).append("\n").
				append("subject:").append(subject).append("\n").
				append("encAlg:").append(encAlg).append("\n").
				append("}").toString());
		if (cryptoText == null || subject == null || "".equals(subject))
			return createUpkiResultByError(-1026, "param is null or empty");
		try {
			if("0".equals(encAlg))
				encAlg = "3DES";
			if("1".equals(encAlg))
				encAlg = "SM4";
			NSMessage req = NetSignAgentUtil.createMessage("CUPNCPDecryptProcessor");
			req.setEncCertDN(subject);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(Base64.decode(cryptoText[1]));			
			req.setSymmetricalAlg(encAlg);				

			NSMessageOpt res = sendMsgAndCheck(req);
			//construct return
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("plain_text", res.getPlainText());				

			return new UpkiResult(map);				
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}
	/**
	 * 标准接口<p>
	 * 利用数字信封方式将信息加密<p>
	 * @param iv 加密向量
	 * @param plainText 明文数据<br>
	 * 第一个元素是要加密的数据，后面元素为需要加密的附加数据。没有附加数据时，数组中只有第一个元素即可。
	 * @param dn 接受对方证书主题
	 * @param encAlg 加密算法
	 * @return 加密结果 
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult makeWangLianEnvelope(byte[][] plainText, String encAlg, byte[] iv, String dn) {
		logString(new StringBuffer().append("encryptWangLianEnvelope {\n").
				append("plainText:").append(plainText).append("\n").
				append("encAlg:").append(encAlg).append("\n").
				append("iv:").append(iv).append("\n").
				append("dn:").append(dn).append("\n").
				append("}").toString());
		String plainLength = "";
		byte[] allPlain = null;
		try {
			if(plainText == null || plainText.length == 0)
				return createUpkiResultByError(-1026, "The plaintext is null");
			// 将null值置换成长度为0的byte数组
			for(int i=0; i<plainText.length; i++)
				if(plainText[i] == null)
					plainText[i] = new byte[0];
			
			if(plainText.length == 1)
			{
				allPlain = plainText[0];
				plainLength = plainText[0].length+"";
			}else{				
				for(int i=0; i<plainText.length; i++)
				{					
					if(allPlain == null)
					{
						allPlain = new byte[plainText[0].length];
						System.arraycopy(plainText[0], 0, allPlain, 0, plainText[0].length);
					} else {
						byte[] tmp = allPlain;
						allPlain = new byte[tmp.length + plainText[i].length];
						System.arraycopy(tmp, 0, allPlain, 0, tmp.length);
						System.arraycopy(plainText[i], 0, allPlain, tmp.length, plainText[i].length);
					}
					plainLength = new StringBuffer().append(plainLength).append(plainText[i].length).append(",").toString();
				}
			}				
			
			NSMessage req = NetSignAgentUtil.createMessage("MakeGeneralWLEnvelopeProcessor");
			req.setPlainText(allPlain);
			req.setBankName(plainLength);
			req.setEncCertDN(dn);
			req.setSymmetricalAlg(encAlg);
			req.setHashValue(iv);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			byte[][] cryptoText = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
			String[] ret = new String[cryptoText.length];
			for(int i=0; i<ret.length; i++) {
				ret[i] = Base64.encode(cryptoText[i]);
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", ret);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}

	/**
	 * 标准接口<p>
	 * 解开数字信封获得明文<p>
	 * @param cryptoText 密文数据<br>
	 * 第一个元素是对称密钥；第二个元素是要解密的数据；其余元素为附加数据
	 * @param algorithm 数字信封中加密算法
	 * @param iv 加密向量
	 * @param dn 己方证书主题
	 * @return 明文数据
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult decryptWangLianEnvelope(String[] cryptoText, String algorithm, byte[] iv, String dn) {
		logString(new StringBuffer().append("decryptWangLianEnvelope {\n").
				append("cryptoText:").append(cryptoText).append("\n").
				append("algorithm:").append(algorithm).append("\n").
				append("iv:").append(iv).append("\n").
				append("dn:").append(dn).append("\n").
				append("}").toString());
		try {
			String cryptoLength = "";
			byte[] allCrypto = null;
			if(cryptoText == null || cryptoText.length < 2)
				return createUpkiResultByError(-1022, "The cryptText is null");
			// 将null值置换成长度为0的string
			for(int i=0; i<cryptoText.length; i++)
				if(cryptoText[i] == null)
					cryptoText[i] = "";
			
			if(cryptoText.length == 2)
			{
				allCrypto = Base64.decode(cryptoText[1]);
				cryptoLength = allCrypto.length+"";
			}else{				
				for(int i=1; i<cryptoText.length; i++)
				{		
					byte[] cryptbs = Base64.decode(cryptoText[i]);
					if(allCrypto == null)
					{
						allCrypto = new byte[cryptbs.length];
						System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
					} else {
						byte[] tmp = allCrypto;
						allCrypto = new byte[tmp.length + cryptbs.length];
						System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
						System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
					}
					cryptoLength = new StringBuffer().append(cryptoLength).append(cryptbs.length).append(",").toString();
				}
			}				
			
			NSMessage req = NetSignAgentUtil.createMessage("DecryptGeneralWLEnvelopeProcessor");
			req.setEncCertDN(dn);
			req.setCryptoText(Base64.decode(cryptoText[0]));
			req.setHashValue(allCrypto);
			req.setSymmetricalAlg(algorithm);
			req.setKeyHash(iv);
			req.setBankName(cryptoLength);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			byte[][] plainText = NetSignAgentUtil.splitTextFromTransValue(res.getPlainText());			
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", plainText);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}
	
	/**
	 * 银联特定处理函数接口1<p>
	 * @param pinModeAndPadding 加密个人信息的算法和填充方式如：DES/ECB/NoPadding
	 * @param keyLabel 保护内容加密密钥的KeyLabel
	 * @param iv 加密内容的IV向量
	 * @param paddingSecret 经pad后的待加密私有信息
	 * @param modeAndPadding 加密私有信息的算法和填充方式如：DES/CBC/PKCS5Padding
	 * @param pinCrypto 附加加密的个人信息
	 * @param encDn 内容加密证书所有者主题
	 * @param pinIv 加密个人信息的IV向量
	 * @param noPaddingSecret 加密个人信息
	 * @return 返回结果
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult makeSpecialWLEnvelope(byte[] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret, byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
		logString(new StringBuffer().append("makeSpecialWLEnvelope {\n").
				append("pinCrypto:").append(pinCrypto).append("\n").
				append("keyLabel:").append(keyLabel).append("\n").
				append("pinModeAndPadding:").append(pinModeAndPadding).append("\n").
				append("pinIv:").append(pinIv).append("\n").
				append("noPaddingSecret:").append(noPaddingSecret).append("\n").
				append("iv:").append(iv).append("\n").
				append("encDn:").append(encDn).append("\n").
				append("}").toString());
		// pinCrypto，noPaddingSecret，paddingSecret全部为空则返回错误
		if(pinCrypto==null || pinCrypto.length==0)
			if(noPaddingSecret==null || noPaddingSecret.length==0)
				if(paddingSecret==null || paddingSecret.length==0)
					return createUpkiResultByError(-1022, "The pinCrypto and  noPaddingSecret and paddingSecret are null");
		if(iv == null || iv.length == 0)
			return createUpkiResultByError(-1022, "The iv is null");
		boolean pinIvIsEmpty = true; //为true时不使用pin的向量
		String allModeAndPadding = null;
		// pinCrypto不为空则校验keyLabel,pinModeAndPadding和pinIv
		if(pinCrypto!=null && pinCrypto.length>0)
		{
			if("".equals(keyLabel) || keyLabel==null)
				return createUpkiResultByError(-1022, "The keyLabel is null");
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				pinModeAndPadding = "/ECB/NoPadding";
			if(pinModeAndPadding.indexOf("ECB")==-1)
				if(pinIv==null || pinIv.length==0)
					return createUpkiResultByError(-1022, "pinModeAndPadding is not ECB ,The pinIv is null");
				else pinIvIsEmpty = false;
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		}else{
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
		}
		byte[] noPaddingSec = null;
		byte[] paddingSec = null;
		// paddingSecret 校验
		if((paddingSecret!=null && paddingSecret.length>0) && !(paddingSecret.length==1 && paddingSecret[0].length==0))
		{
			if("".equals(modeAndPadding) || modeAndPadding==null)
				return createUpkiResultByError(-1022, "paddingSecret is not null ,The paddingSecret is null");
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
		}		
		if("".equals(encDn) || encDn==null)
			return createUpkiResultByError(-1022, "paddingSecret is not null ,The encDn is null");
		// noPaddingSecret 不为空则拼接后下送
		if((noPaddingSecret!=null && noPaddingSecret.length>0) && !(noPaddingSecret.length==1 && noPaddingSecret[0].length==0)){
			noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		}
		byte[] IV = null;
		if(!pinIvIsEmpty)
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		else
			IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		String[][] result = new String[4][];
		try {
			NSMessage req = NetSignAgentUtil.createMessage("MakeSpecialWLEnvelopeProcessor");
			req.setCryptoText(pinCrypto);
			req.setDigestAlg(keyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setPlainText(noPaddingSec);
			req.setHashValue(paddingSec);
			req.setEncCertDN(encDn);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			String crypto = res.getDigestAlg();
			JsonParser jsonParser = new JsonParser("GBK");
			JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			result[0] = new String[1];
			result[0][0] = (String)jsonObject.getValue("encKey").getValue();
			result[1] = new String[1];
			result[1][0] = (String)jsonObject.getValue("encPin").getValue();
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			result[2] = new String[noPaddingList.size()];
			for(int i=0; i<noPaddingList.size(); i++)
				result[2][i] = (String)noPaddingList.get(i).getValue();
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			result[3] = new String[paddingList.size()];
			for(int i=0; i<paddingList.size(); i++)
				result[3][i] = (String)paddingList.get(i).getValue();
			
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}

	/**
	 * 银联特定处理函数接口2<p>
	 * @param crypto 密文数据<br>
	 * crypto[0][0]中保存加密后的对称密钥；crypto[1]中保存加密的pin；crypto[2]中保存无填充的密文；crypto[3]中保存有填充的密文<p>
	 * @param encPinKeyLabel 加密pin使用对称密钥的KeyLabel<p>
	 * @param pinModeAndPadding 加密pin时的算法和填充方式<p>
	 * @param pinIv 加密pin时的向量<p>
	 * @param modeAndPadding 加密内容时的算法和填充方式<p>
	 * @param iv 加密内容时的向量<p>
	 * @param decDn 解密内容的证书主题<p>
	 * @return 返回结果
	 */
	@SuppressWarnings("unchecked")
	public UpkiResult decryptSpecialWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		logString(new StringBuffer().append("decryptSpecialWLEnvelope {\n").
				append("crypto:").append(crypto).append("\n").
				append("encPinKeyLabel:").append(encPinKeyLabel).append("\n").
				append("pinModeAndPadding:").append(pinModeAndPadding).append("\n").
				append("pinIv:").append(pinIv).append("\n").
				append("modeAndPadding:").append(modeAndPadding).append("\n").
				append("iv:").append(iv).append("\n").
				append("decDn:").append(decDn).append("\n").
				append("}").toString());
		// crypto为空或crypto[0][0]为空则返回错误
		if(crypto==null || crypto[0][0].length()==0)
			return createUpkiResultByError(-1022, "The crypto is null");
		boolean pinIvIsEmpty = true; //为true时不使用pin的向量
		String allModeAndPadding = null;
		// crypto[1]不为空则校验encPinKeyLabel,pinModeAndPadding和pinIv
		if(crypto[1]!=null && crypto[1].length>0)
		{
			if("".equals(encPinKeyLabel) || encPinKeyLabel==null)
				return createUpkiResultByError(-1027, "The pinCrypeo is not null. Param encPinKeyLabel   are not null");
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				pinModeAndPadding = "/ECB/NoPadding";
			if(pinModeAndPadding.indexOf("ECB")==-1)
				if(pinIv==null || pinIv.length==0)
					return createUpkiResultByError(-1027, "The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
				else pinIvIsEmpty = false;
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		}else{
			if("".equals(pinModeAndPadding) || pinModeAndPadding==null)
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
		}
		// crypto[2]和crypto[3]都不为空时必须提供modeAndPadding和iv
		if(crypto[3]!=null && crypto[3].length>0)
			if(crypto[2]!=null && crypto[2].length>0)
				if(modeAndPadding==null || "".equals(modeAndPadding) || iv==null || iv.length==0)
					return createUpkiResultByError(-1027, "The paddeingSec is not null,The modeAndPadding iv  are not null");
		if(decDn==null || "".equals(decDn))
			return createUpkiResultByError(-1027, "The decDn is not null");
		byte[][] result = null;
		// 加密后的对称密钥
		byte[] encedKey = Base64.decode(crypto[0][0]);
		byte[] pinCrypto = null;
		if(crypto[1][0].length()!=0)
			pinCrypto = Base64.decode(crypto[1][0]);
		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		if(crypto[2].length>0) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for(int i=0; i<crypto[2].length; i++)
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if(crypto[3].length>0) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for(int i=0; i<crypto[3].length; i++)
				paddingSec[i] = Base64.decode(crypto[3][i]);
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		byte[] IV = null;
		if(!pinIvIsEmpty)
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		else
			IV = new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		try {
			NSMessage req = NetSignAgentUtil.createMessage("DecryptSpecialWLEnvelopeProcessor");
			req.setCryptoText(encedKey);
			req.setEncKey(pinCrypto);
			req.setPlainText(noPaddingSecret);
			req.setHashValue(paddingSecret);
			req.setDigestAlg(encPinKeyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setEncCertDN(decDn);
			NSMessage res = sendMsgAndCheck(req);				
			//构造返回值
			byte[] cryptoText = res.getCryptoText();
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);				
			
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(),e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,e.getMessage());
		}
	}
	
}
