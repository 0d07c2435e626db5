package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jca.security.Security;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpkiAgent {
	private static Date now = null;

	private static SimpleDateFormat format = null;

	private static int timeout = 60 * 1000;

	private static String encoding = "GBK";

	static {
		now = new java.util.Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The INFOSEC provider is registered once per class load, only if it is absent, so
		// repeated loading does not add a duplicate.
		if (Security.getProvider("INFOSEC") == null) {
			Security.addProvider(new InfosecProvider());
		}
	}

	/*
	 * pinCrypto 加密的pin pinIv pin的初始向量 noPaddingSecret 密钥密文，数字信封秘钥密文
	 * modeAndPadding 加密模式和加密填充方式， 如 3des/CBC/PKCS1Padding
	 * iv 初始向量 encDn 加密证书主题 keyLabel 密钥名称
	 */
	public UpkiResult makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel,
			String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret,
			byte[][] paddingSecret, String modeAndPadding, byte[] iv,
			String encDn) {
		logString(new StringBuffer()
				.append("makeCUPFacePayWLEnvelope {\n")
				.append("pinCrypto:")
				.append(pinCrypto)
				.append("\nkeyLabel:")
				.append(keyLabel)
				.append("\npinModeAndPadding:")
				.append(pinModeAndPadding)
				.append("\npinIv:")
				.append(pinIv)
				.append("\nnoPaddingSecret:")
				.append(noPaddingSecret)
				.append("\npaddingSecret:")
				.append(paddingSecret)
				.append("\nmodeAndPadding:")
				.append(modeAndPadding)
				.append("\niv:")
				.append(iv)
				.append("\nencDn:")
				.append(encDn).append("\n}").toString());
		// pinCrypto 与 数字信封密钥密文不能全为空。
		if (isEmpty(pinCrypto) && isEmpty(noPaddingSecret)
				&& isEmpty(paddingSecret)) {
			// Error -1022 is returned for every missing or invalid argument; -1027 only for a
			// missing PIN IV.
			return createUpkiResultByError(-1022,
					"The pinCrypto and  noPaddingSecret and paddingSecret are null");

		}
		// modeandpadding 不能为空。
		if (modeAndPadding == null || "".equals(modeAndPadding)) {
			return createUpkiResultByError(-1022,
					"The modeAndPadding is not allowed null.");
		}
		// 模式不为ECB 加密时，初始化向量不能为空。
		if (modeAndPadding.indexOf("ECB") < 0 && (isEmpty(iv))) {
			return createUpkiResultByError(-1022,
					"The iv is not allowed null.");
		}
	
		// A "3des" algorithm prefix is rewritten to the JCE name "DESEde", keeping the remaining
		// parts, e.g. "3des/CBC/PKCS5Padding" becomes "DESEde/CBC/PKCS5Padding". Only the first
		// segment is compared, case-insensitively.
		if (!isEmpty(modeAndPadding)) {
			String[] split = modeAndPadding.split("/");
			if ("3des".equalsIgnoreCase(split[0])) {
				StringBuffer modeAndPaddingBuilder = new StringBuffer("DESEde");
				for (int i = 1; i < split.length; i++) {
					modeAndPaddingBuilder.append("/").append(split[i]);
				}
				modeAndPadding = modeAndPaddingBuilder.toString();
			}
		}
		// 拼接模式与填充方式，以 & 相隔，前为pin的，后为其他密文的。
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		// 当pinCrypto 不空的时候，密钥名不能为空
		if (!isEmpty(pinCrypto)) {
			if (isEmpty(keyLabel)) { // 密钥名不能为空。
				return createUpkiResultByError(-1022,
						"The pinCrypto is not null,keyLabel is not allowed null.");
			}
			// With no PIN mode given, "/CBC/PKCS7" is used. Because it is not ECB, a PIN IV is
			// then required.
			if (isEmpty(pinModeAndPadding)) { // 默认值 /CBC/PKCS7
				pinModeAndPadding = "/CBC/PKCS7";
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) { // 当模式不为ECB模式时，初始化向量不能为空。
				if (isEmpty(pinIv)) {
					return createUpkiResultByError(-1027,
							"The pinModeAndPadding is not /ECB/NoPadding. Param iv is not null");
				}
				// pinIvIsEmpty stays true in ECB mode even if a pinIv was passed, so an ECB PIN IV
				// is never sent.
				pinIvIsEmpty = false;
			}
			// Mode strings are sent as "pinMode&mode", PIN part first, e.g.
			// "/CBC/PKCS7&DESEde/CBC/PKCS5Padding". When no PIN ciphertext is given the PIN side
			// is left empty.
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding)
					.append("&").append(modeAndPadding).toString();
		}else {
			// If pinCrypto is empty but pinModeAndPadding was supplied, allModeAndPadding stays
			// null and the bank name is sent as null.
			if(isEmpty(pinModeAndPadding)){
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
			}
		}
		// 取得密钥密文
		byte[] noPaddingSec = null, paddingSec = null;
		// A single zero-length element counts as absent, so callers may pass new byte[][]{new
		// byte[0]} to mean no padding ciphertext.
		if (!isEmpty(paddingSecret)
				&& !(paddingSecret.length == 1 && paddingSecret[0].length == 0)) {
			if (isEmpty(modeAndPadding)) { // 模式和填充方式不能为空。
				return createUpkiResultByError(-1022,
						"paddingSecret is not null ," + "The modeAndPadding is null");
			}
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret); // 取得密钥密文数组
		}
		// 加密所需证书主题
		if (isEmpty(encDn)) {
			return createUpkiResultByError(-1022,
					"encDn is null.");
		}
		// 取得密钥密文
		if (!isEmpty(noPaddingSecret)) {
			if (!(noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)) {
				noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
			}
		}
		// 取得初始化向量，pin的与其他的以 & 相隔
		byte[] IV = null;
		boolean ivIsEmpty = isEmpty(iv);
		// The IV field carries two hex IVs joined by "&", PIN IV first. Either side may be empty,
		// e.g. pinIv {0x01,0x02} with no iv gives "0102&"; with both empty it is just "&". The
		// server splits on the "&", so it is always present.
		if(pinIvIsEmpty && ivIsEmpty){
			IV = "&".getBytes();
		}else if(!pinIvIsEmpty && ivIsEmpty){
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}else if(pinIvIsEmpty && !ivIsEmpty){
			IV =new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}else{
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}

		// Result rows: 0 encrypted symmetric key, 1 encrypted PINs, 2 no-padding data, 3 padding
		// data. Rows 1 to 3 stay null when the server returns no such array.
		String[][] result = new String[4][];
		// 执行结果
		try {
			// 1. 构造netsignmsg对象并填充内容,封装并发送给server端，接收返回并解析。
			NSMessage req = NetSignAgentUtil
					.createMessage("CUPFacePayMakeEnvelopeProcessor");
			// The request field names do not match their contents: digestAlg carries the key
			// label, bankName the modes, keyHash the IVs, plainText and hashValue the two
			// ciphertext groups. The server reads them by these positions.
			if (!isEmpty(pinCrypto)) {
				req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));// 加密的pin
			}
			req.setDigestAlg(keyLabel);// 密钥名
			System.out.println(new StringBuffer().append("allModeAndPadding: ").append(allModeAndPadding).toString());
			req.setBankName(
						allModeAndPadding
						);// 模式和加密方式
			req.setKeyHash(IV);// 初始向量
			req.setPlainText(noPaddingSec);// 无加密数字信封的密钥密文
			req.setHashValue(paddingSec);// 加密数字信封的密钥密文
			req.setEncCertDN(encDn);
			NSMessage res = sendMsgAndCheck(req);
			// 解析结果json字段
			String crypto = res.getDigestAlg();
			// The reply's digestAlg field holds a JSON document with encKey, encPin, noPaddingData
			// and paddingData. It is parsed as GBK.
			JsonParser jsonParser = new JsonParser("GBK");
			JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			// 取得加密对称密钥结果
			result[0] = new String[1];
			result[0][0] = (String) jsonObject.getValue("encKey").getValue();

			// 取得加密的pin
			JsonValueArray pinList = (JsonValueArray) jsonObject.getValue("encPin");
			if ((pinList != null) && (pinList.size() > 0)) {
				result[1] = new String[pinList.size()];
				for (int i = 0; i < pinList.size(); i++) {
					result[1][i] = (String) pinList.get(i).getValue();
				}
			}
			// 取得加密的无加密填充方式密钥
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			if ((noPaddingList != null) && (noPaddingList.size() > 0)) {
				result[2] = new String[noPaddingList.size()];
				for (int i = 0; i < noPaddingList.size(); i++) {
					result[2][i] = (String) noPaddingList.get(i).getValue();
				}
			}
			// 取得加密得加密填充方式的密钥
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			if ((paddingList != null) && (paddingList.size() > 0)) {
				result[3] = new String[paddingList.size()];
				for (int i = 0; i < paddingList.size(); i++) {
					result[3][i] = (String) paddingList.get(i).getValue();
				}
			}
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("enc_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/*
	 * crypto 密文数组（对称密钥、pin、非填充密文、填充密文） encPinKeyLabel 密钥名称
	 * pinModeAndPadding pin的加密模式和填充方式 pinIv pin的初始向量
	 * modeAndPadding 加密模式和加密填充方式 iv 初始向量 decDn 解密证书主题
	 */
	public UpkiResult decryptCUPFacePayWLEnvelope(
			String[][] crypto, String encPinKeyLabel, String pinModeAndPadding,
			byte[] pinIv, String modeAndPadding, byte[] iv,
			String decDn) {
		// 加密数组不能为空，
		if (isEmpty(crypto) || isEmpty(crypto[0])) {
			return createUpkiResultByError(-1022,
					"The crypto is null");
		}
		// modeAndPadding 和 iv 不能为空
		if (isEmpty(modeAndPadding)) {
			return createUpkiResultByError(-1022,
					"The modeAndPadding is null");
		}
		// 当模式不为ECB 加密时，初始化向量不能为空。
		if (modeAndPadding.indexOf("ECB") < 0 && isEmpty(iv)) {
			return createUpkiResultByError(-1022,
					"The iv is null");
		}
		// 拼接模式与填充方式，以 & 相隔，前为pin的，后为其他密文的。
		boolean pinIvIsEmpty = true;
		// 当pinCrypto 不空的时候，密钥名不能为空
		String allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
		// A PIN row exists only if crypto has more than one row and row 1 is not empty. Only then
		// are the key label and the PIN mode/IV checked.
		if ((crypto.length > 1) && (!isEmpty(crypto[1]))) {
			if (isEmpty(encPinKeyLabel)) { // 密钥名不能为空。
				return createUpkiResultByError(-1022,
						"The pinCrypto is not null,encPinKeyLabel is null;");
			}
			if (isEmpty(pinModeAndPadding)) { // 默认值 /CBC/PKCS7
				pinModeAndPadding = "/CBC/PKCS7";
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) { // 当模式不为ECB模式时，初始化向量不能为空。
				if (isEmpty(pinIv)) {
					return createUpkiResultByError(
							-1022,
							"The pinModeAndPadding is not /ECB/,pinIv is null;");
				}
				pinIvIsEmpty = false;
			}
			allModeAndPadding = new StringBuffer().append(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		}else {
			if(isEmpty(pinModeAndPadding)){
				allModeAndPadding = new StringBuffer().append("&").append(modeAndPadding).toString();
			}
		}
		if (!isEmpty(crypto[3])) {
			if (isEmpty(crypto[2]) && isEmpty(modeAndPadding)) { // 模式和填充方式不能为空。
				return createUpkiResultByError(-1022,
						"The PADDING_SECRET_INDEX is not empty," + "modeAndPadding or iv is empty.");
			}
		}
		// 解密所需证书主题
		if (isEmpty(decDn)) {
			return createUpkiResultByError(-1022,
					"The decDn is not empty.");
		}
		
		byte[][] result = null;
		// 对称密钥密文
		byte[] encedKey = Base64.decode(crypto[0][0]);
		// 取得pin的密钥
		byte[][] pinCrypto = null;
		byte[] pinCryptoSecret = null;
		if ((crypto.length > 1) && (!isEmpty(crypto[1]))) {
			int length = crypto[1].length;
			pinCrypto = new byte[length][];
			for (int i = 0; i < length; i++) {
				pinCrypto[i] = Base64.decode(crypto[1][i]);
			}
			// Each group is Base64-decoded element by element and then packed into one transfer
			// value by catText4TransValue. The server unpacks it into the same element order.
			pinCryptoSecret = NetSignAgentUtil.catText4TransValue(pinCrypto);
		}

		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		// 取得非填充密文数组
		if (!isEmpty(crypto[2])) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for (int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		// 取得填充密钥密文数组
		if (!isEmpty(crypto[3])) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i < crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]);
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		
		// 取得初始向量，pin的与其他的以 & 相隔
		byte[] IV = null;
		boolean ivIsEmpty = isEmpty(iv);
		if(pinIvIsEmpty && ivIsEmpty){
			IV = "&".getBytes();
		}else if(!pinIvIsEmpty && ivIsEmpty){
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}else if(pinIvIsEmpty && !ivIsEmpty){
			IV =new StringBuffer().append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}else{
			IV = new StringBuffer().append(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		try {
			// 1. 构造netsignmsg对象并填充内容,封装并发送给server端，接收返回并解析。
			NSMessage req = NetSignAgentUtil
					.createMessage("CUPFacePayDecryptEnvelopeProcessor");
			req.setCryptoText(encedKey);// 对称密钥密文
			req.setEncKey(pinCryptoSecret);// pin密文
			req.setPlainText(noPaddingSecret);// 非填充加密方式密文
			req.setHashValue(paddingSecret);// 填充加密方式密文
			req.setDigestAlg(encPinKeyLabel);// 密钥名
			req.setBankName(allModeAndPadding);// 模式和加密方式
			req.setKeyHash(IV);// 初始向量
			req.setEncCertDN(decDn);
			NSMessage res = sendMsgAndCheck(req);
			// 解析结果数组
			byte[] cryptoText = res.getCryptoText();
			// The reply packs all decrypted parts into one byte array. splitTextFromTransValue
			// turns it back into one byte[] per part.
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
			Map map = new HashMap();
			map.put("bool_result", Boolean.TRUE);
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", result);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult ABCUSBKeyRawVeirfy(byte[] pOrgData, String sCertDN,
			String sDigestAlg, String pSignData, String sPublickey) {
		logString(new StringBuffer().append("ABCUSBKeyRawVeirfy {\n")
				.append("sCertDN:").append(sCertDN).append("\n")
				.append("pOrgData:").append(pOrgData).append("\n")
				.append("sDigestAlg:").append(sDigestAlg).append("\n")
				.append("pSignData:").append(pSignData).append("\n")
				.append("sPublickey:").append(sPublickey)
				.append("\n}").toString());
		
		try {
			if (pOrgData == null || pSignData == null) {
				return createUpkiResultByError(-1027,
						"The plaintext is null" + "or"
								+ "The ciphertext is null");
			}
		
			NSMessage req = NetSignAgentUtil.createMessage("ABCUSBKeyRawVerifyHashProcessor");
			// Compression is applied before encryption, and the request records both steps, so the
			// server has to undo them in reverse order.
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !("".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}

			req.setPlainText(pOrgData);

			if (sCertDN != null && !("".equals(sCertDN))) {
				req.setSignCertDN(sCertDN);
			}
			// If a public key certificate is given, its subject DN replaces any sCertDN. A
			// certificate that cannot be parsed yields -1026 rather than falling back to sCertDN.
			if (sPublickey != null && !("".equals(sPublickey))) {
				try {
					String base64Cert = getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString()); 
				}catch(Exception e){
					logException(e);
					return createUpkiResultByError(-1026,"parsing certificate failure from sPublickey");
				}
				

			}
			
			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = UpkiAgent.rawVerifyResult(res);
			// freeObjects is reached only on success. When an exception is thrown it is skipped.
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}
	public UpkiResult ABCUSBKeyDetachedVerify(byte[] pOrgData,
			String pSignData, String sDigestAlg) {
		logString(new StringBuffer().append("detachedVerify{\n")
				.append("pOrgData: ").append(pOrgData).append("\n")
				.append("pSignData: ").append(pSignData).append("\n")
				.append("sDigestAlg: ").append(sDigestAlg).append("\n")
				.append("}").toString());

		try {
			NSMessage req = NetSignAgentUtil.createMessage("ABCUSBKeyDetachedVerifyHashProcessor");
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);
			if (sDigestAlg != null && !("".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}

			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = UpkiAgent.detachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}

	public UpkiResult ABCUSBKeyAttachedVerify(String pSignData,
			String sDigestAlg) {
		logString(new StringBuffer().append("ABCUSBKeyAttachedVerify {\n")
				.append("sDigestAlg: ").append(sDigestAlg).append(" \n}")
				.toString());
		try {
			NSMessage req = NetSignAgentUtil.createMessage("ABCUSBKeyAttachedVerifyHashProcessor");
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);
			// Attached verification uses checkOrZip on the signature itself, because the signed
			// data travels inside it.
			signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
			signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
			req.setCryptoText(signedBytes);// 签名值
			if (sDigestAlg != null && !("".equals(sDigestAlg))) {
				req.setDigestAlg(sDigestAlg);
			}
			NSMessageOpt res = sendMsgAndCheck(req);
			new HashMap(2);
			UpkiResult result = attachedVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}

	public UpkiResult rawVerify(byte[] plainText, String signedBytes,
			X509Certificate cert) {
		logString(new StringBuffer().append("rawVerify {\n")
				.append("plainText: ").append(plainText).append("\n")
				.append("signedBytes: ").append(signedBytes).append("\n")
				.append("}").toString());
		try {
			if (plainText == null || signedBytes == null) {
				return createUpkiResultByError(-1027,
						"The plaintext is null" + "or"
								+ "The ciphertext is null");
			}
			// 2 .封装并发送给server端，接收返回并解析。
			NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
			req.setCryptoText(Base64.decode(signedBytes));

			req.setPlainText(plainText);
			req.setCert(NetSignAgentUtil.transcertificate(cert));

			NSMessageOpt res = sendMsgAndCheck(req);
			UpkiResult result = UpkiAgent.rawVerifyResult(res);
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}

	public UpkiResult rawVerify(byte[] plainText, String signedBytes,
			String base64Cert) {
		try {
			// The string is passed to generateCertificate as its raw bytes, using the platform
			// charset, without Base64 decoding here.
			X509Certificate cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
			UpkiResult result = rawVerify(plainText, signedBytes, cert);
			return result;
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1,
					e.getMessage());
		}
	}
	
	private String CUPCQPENCODING = "UTF-8";
	
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE;

	private static final String CUPCQP_JSONKEY_SIGNATURE = "signature";
	private static final String ENC_INFOSEC_ENCODING = "infosecEncoding";
	
	public String getCUPCQPENCODING() {
		return CUPCQPENCODING;
	}

	public void setCUPCQPENCODING(String encoding) {
		CUPCQPENCODING = encoding;
	}

	public String getCUPCQPBusiness() {
		return CUPCQPBusiness;
	}

	public void setCUPCQPBusiness(String CUPCQPBusiness) {
		this.CUPCQPBusiness = CUPCQPBusiness;
	}
	
	public static final String CUPCQP_JSONKEY_SYMMETRICKEY = "symmetricKey";

}
