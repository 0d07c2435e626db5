package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueArray;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;

public class PBCAgent2GCore implements Poolable {
	protected int returnCode;
	protected String errMsg;
	private String iv;

	// 人脸支付返回数据的字符编码
	private String CUPSTCEncoding = "GBK";

	/**
	 * 产生数字信封
	 *
	 * @param pinCrypto
	 *            PIN数据，多组以数组形式传入
	 * @param keyLabel
	 *            PIN加密密钥在HSM中的索引
	 * @param pinModeAndPadding
	 *            PIN加密的算法、模式与填充，非ECB模式时必须提供pinIv
	 * @param pinIv
	 *            PIN加密的初始化向量
	 * @param noPaddingSecret
	 *            不需要填充的明文数据，多组明文数据以数组形式传入
	 * @param paddingSecret
	 *            需要填充的明文数据，多组明文数据以数组形式传入
	 * @param modeAndPadding
	 *            加密数据的算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @param encDn
	 *            数字信封公钥证书的DN
	 * @return String[][] <br>
	 *         [0][]值为被公钥加密的密钥 <br>
	 *         [1][]值为PIN密文数据 <br>
	 *         [2][]值为不填充数据的密文<br>
	 *         [3][]值为填充数据的密文
	 */
	public String[][] makeCUPFacePayWLEnvelope(byte[][] pinCrypto, String keyLabel, String pinModeAndPadding, byte[] pinIv, byte[][] noPaddingSecret,
			byte[][] paddingSecret, String modeAndPadding, byte[] iv, String encDn) {
		// 验证需要加密的数据
		if (isEmpty(pinCrypto) && isEmpty(noPaddingSecret) && isEmpty(paddingSecret)) {
			this.returnCode = -1022;
			// 提示“无效的参数信息: ”
			return null;
		}
		// 验证加密密钥
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		if (!isEmpty(pinCrypto)) {
			if (isEmpty(keyLabel) || isEmpty(pinModeAndPadding)) {
				// 提示“参数信息错误: ”
				this.returnCode = -1026;
				return null;
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (isEmpty(pinIv)) {
					// 提示“参数信息错误: ”
					this.returnCode = -1026;
					return null;
				} else {
					pinIvIsEmpty = false;
				}
			} else {
				if (isEmpty(pinIv)) {
					pinIvIsEmpty = true;
				} else {
					pinIvIsEmpty = false;
				}
			}
			allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = new StringBuilder("&").append(modeAndPadding).toString();
			} else {
				allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
			}
		}
		// 验证明文输入数据,整理明文数据
		byte[] noPaddingSec = null, paddingSec = null;
		if (isEmpty(paddingSecret) || (paddingSecret.length == 1 && paddingSecret[0].length == 0)) {// hashValue
		} else {
			if (isEmpty(modeAndPadding)) {
				// 提示“参数信息错误:Mode and Padding is empty”
				this.returnCode = -1026;
				return null;
			}
			paddingSec = NetSignAgentUtil.catText4TransValue(paddingSecret);
		}
		if (isEmpty(encDn)) {
			// 提示“参数信息错误:EncCertDn Is Empty”
			this.returnCode = -1026;
			return null;
		}
		if (isEmpty(noPaddingSecret) || (noPaddingSecret.length == 1 && noPaddingSecret[0].length == 0)) {// plainText
		} else {
			noPaddingSec = NetSignAgentUtil.catText4TransValue(noPaddingSecret);
		}
		byte[] IV = null;
		if (pinIvIsEmpty && isEmpty(iv)) {
			IV = "&".getBytes();
		}
		if (!pinIvIsEmpty && isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}
		if (pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		if (!pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		String[][] result = new String[4][];
		NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayMakeEnvelopeProcessor");
		if (!isEmpty(pinCrypto))
			req.setCryptoText(NetSignAgentUtil.catText4TransValue(pinCrypto));
		req.setDigestAlg(keyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setPlainText(noPaddingSec);
		req.setHashValue(paddingSec);
		req.setEncCertDN(encDn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("makeSpecialWLEnvelope {connect to server failed}");
			return null;
		}

		// 返回数字信封
		this.returnCode = res.getResult();
		logString(new StringBuilder("{returnCode: makeSpecialWLEnvelope ").append(this.returnCode).append("}").toString());
		if (this.returnCode == 1) {
			String crypto = res.getDigestAlg();
			// 对返回的数据进行解析
			JsonParser jsonParser = new JsonParser(CUPSTCEncoding);
			JsonObject jsonObject = jsonParser.parse(crypto.toCharArray());
			result[0] = new String[1];
			result[0][0] = (String) jsonObject.getValue("encKey").getValue();
			// 设置encPin
			JsonValueArray pinList = (JsonValueArray) jsonObject.getValue("encPin");
			if (pinList != null && pinList.size() > 0) {
				result[1] = new String[pinList.size()];
				for (int i = 0; i < pinList.size(); i++)
					result[1][i] = (String) pinList.get(i).getValue();
			}
			// 设置noPaddingData
			JsonValueArray noPaddingList = (JsonValueArray) jsonObject.getValue("noPaddingData");
			if (noPaddingList != null && noPaddingList.size() > 0) {
				result[2] = new String[noPaddingList.size()];
				for (int i = 0; i < noPaddingList.size(); i++)
					result[2][i] = (String) noPaddingList.get(i).getValue();
			}
			// 设置paddingData
			JsonValueArray paddingList = (JsonValueArray) jsonObject.getValue("paddingData");
			if (paddingList != null && paddingList.size() > 0) {
				result[3] = new String[paddingList.size()];
				for (int i = 0; i < paddingList.size(); i++)
					result[3][i] = (String) paddingList.get(i).getValue();
			}
		} else {
			return null;
		}

		return result;
	}

	/**
	 * 解开数字信封,返回加密数据的明文数据
	 *
	 * @param crypto
	 *            数字信封的内容<br>
	 *            [0][0]为被公钥加密的密钥 <br>
	 *            [1][]为PIN密文数据 <br>
	 *            [2][]为不填充数据的密文 <br>
	 *            [3][]为填充数据的密文
	 * @param encPinKeyLabel
	 *            PIN加密密钥的索引
	 * @param pinModeAndPadding
	 *            PIN加密的算法、模式与填充
	 * @param pinIv
	 *            PIN加密的初始化向量
	 * @param modeAndPadding
	 *            加密数据的算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @param decDn
	 *            解密证书dn
	 * @return 解密后的明文数据
	 */
	public byte[][] decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding, byte[] pinIv,
			String modeAndPadding, byte[] iv, String decDn) {
		if (isEmpty(crypto) || isEmpty(crypto[0])) {
			this.returnCode = -1022;
			// 提示“无效的参数信息: ”
			return null;
		}
		// 验证解密参数
		boolean pinIvIsEmpty = true;
		String allModeAndPadding = null;
		if (crypto.length > 1 && !isEmpty(crypto[1])) {
			if (isEmpty(encPinKeyLabel) || isEmpty(pinModeAndPadding)) {
				// 提示“参数信息错误: ”
				this.returnCode = -1026;
				return null;
			}
			if (pinModeAndPadding.indexOf("ECB") == -1) {
				if (isEmpty(pinIv)) {
					// 提示“参数信息错误: ”
					this.returnCode = -1026;
					return null;
				} else {
					pinIvIsEmpty = false;
				}
			} else {
				if (isEmpty(pinIv)) {
					pinIvIsEmpty = true;
				} else {
					pinIvIsEmpty = false;
				}
			}
			allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
		} else {
			if (isEmpty(pinModeAndPadding)) {
				allModeAndPadding = new StringBuilder("&").append(modeAndPadding).toString();
			} else {
				allModeAndPadding = new StringBuilder(pinModeAndPadding).append("&").append(modeAndPadding).toString();
			}
		}
		if (!isEmpty(crypto[3]) && isEmpty(crypto[2]) && isEmpty(modeAndPadding)) {
			// 提示“参数信息错误:Mode and Padding is empty”
			this.returnCode = -1026;
			return null;
		}

		if (isEmpty(decDn)) {
			// 提示“参数信息错误:EncCertDn Is Empty”
			this.returnCode = -1026;
			return null;
		}
		byte[][] result = null;
		byte[] encedKey = Base64.decode(crypto[0][0]);

		byte[][] pinCry = null;
		byte[] pinCrypto = null;
		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		if (!isEmpty(crypto[1])) {
			pinCry = new byte[crypto[1].length][];
			for (int i = 0; i < crypto[1].length; i++)
				pinCry[i] = Base64.decode(crypto[1][i]);
			pinCrypto = NetSignAgentUtil.catText4TransValue(pinCry);
		}
		if (!isEmpty(crypto[2])) {
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for (int i = 0; i < crypto[2].length; i++)
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if (!isEmpty(crypto[3])) {
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i < crypto[3].length; i++)
				paddingSec[i] = Base64.decode(crypto[3][i]);
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}
		byte[] IV = null;
		if (pinIvIsEmpty && isEmpty(iv)) {
			IV = "&".getBytes();
		}
		if (!pinIvIsEmpty && isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").toString().getBytes();
		}
		if (pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder("&").append(Utils.toHexString(iv)).toString().getBytes();
		}
		if (!pinIvIsEmpty && !isEmpty(iv)) {
			IV = new StringBuilder(Utils.toHexString(pinIv)).append("&").append(Utils.toHexString(iv)).toString().getBytes();
		}

		NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayDecryptEnvelopeProcessor");
		req.setCryptoText(encedKey);
		req.setEncKey(pinCrypto);
		req.setPlainText(noPaddingSecret);
		req.setHashValue(paddingSecret);
		req.setDigestAlg(encPinKeyLabel);
		req.setBankName(allModeAndPadding);
		req.setKeyHash(IV);
		req.setEncCertDN(decDn);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("decryptCUPFacePayWLEnvelope {connect to server failed}");
			return null;
		}
		// 返回解密数据
		this.returnCode = res.getResult();
		logString(new StringBuilder("{returnCode: decryptCUPFacePayWLEnvelope ").append(this.returnCode).append("}").toString());
		if (this.returnCode == 1) {
			byte[] cryptoText = res.getCryptoText();
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);
		}

		return result;
	}

	/**
	 * 获取证书相关信息,cert为RSA证书且digestAlg不为空时,或摘要算法不是SM3时,无须连接服务器；摘要算法为SM3时需连接服务器
	 *
	 * @param subject
	 *            用户证书DN
	 * @param digestAlg
	 *            摘要算法，如MD5/SHA-1/SM3等
	 * @param cert
	 *            用户证书
	 * @param needCert
	 *            是否需要服务器返回证书
	 * @return NSMessageOpt 证书相关信息
	 */
	protected NSMessageOpt getSignCert(String subject, String digestAlg, X509Certificate cert, boolean needCert) {
		if ((cert != null) && (cert.getPublicKey() instanceof RSAPublicKey) && (digestAlg != null)) {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			resp.setCert(cert);
			return resp;
		} else if ("SM3".equals(digestAlg)) {
			NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
			req.setSignCertDN(subject);
			req.setCert(cert);
			req.setDigestAlg(digestAlg);
			req.setTransCert(needCert);
			return sendMsg(req);
		} else {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(digestAlg);
			return resp;
		}
	}

	/**
	 * 批量对称加密
	 *
	 * @param plainText
	 *            明文数组
	 * @param keyLabel
	 *            密钥索引
	 * @param modeAndPadding
	 *            加密算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @return 密文数组
	 */
	public byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding, byte[] iv) {
		logString(new StringBuilder("symmEncryptBatch{plainText:").append(plainText).append("keyLabel:").append(keyLabel)
				.append(" modeAndPadding:").append(modeAndPadding).append(" iv:").append(iv).append("}").toString());
		if (isEmpty(plainText)) {
			this.returnCode = -1026;
			logString("symmEncryptBatch Parameter error: plainText is null ");
			return null;
		}
		if (isEmpty(keyLabel)) {
			this.returnCode = -1026;
			logString("symmEncryptBatch Parameter error: keyLabel is null ");
			return null;
		}
		byte[][] result = null;
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		if (!isEmpty(plainText))
			req.setPlainText(NetSignAgentUtil.catText4TransValue(plainText));
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("symmEncryptBatch {connect to server failed}");
			return null;
		}
		this.returnCode = res.getResult();
		logString(new StringBuilder("symmEncryptBatch {returnCode:").append(this.returnCode).append("}").toString());
		if (this.returnCode < 0) {
			this.errMsg = res.getErrMsg();
			return null;
		} else {
			byte[] cryptoText = res.getCryptoText();
			result = splitTextFromReturnValue(cryptoText);
		}
		return result;
	}

	/**
	 * 批量对称解密
	 *
	 * @param cryptoText
	 *            密文数组
	 * @param keyLabel
	 *            密钥索引
	 * @param modeAndPadding
	 *            解密算法、模式与填充
	 * @param iv
	 *            加密数据的初始化向量
	 * @return 明文数组
	 */
	public byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modeAndPadding, byte[] iv) {
		logString(new StringBuilder("symmDecryptBatch{cryptoText:").append(cryptoText).append("keyLabel:").append(keyLabel)
				.append(" modeAndPadding:").append(modeAndPadding).append(" iv:").append(iv).append("}").toString());
		if (isEmpty(cryptoText)) {
			this.returnCode = -1026;
			logString("symmDecryptBatch Parameter error: cryptoText is null ");
			return null;
		}
		if (isEmpty(keyLabel)) {
			this.returnCode = -1026;
			logString("symmDecryptBatch Parameter error: keyLabel is null ");
			return null;
		}

		byte[][] result = null;
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		if (!isEmpty(cryptoText))
			req.setCryptoText(NetSignAgentUtil.catText4TransValue(cryptoText));
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("symmDecryptBatch {connect to server failed}");
			return null;
		}
		this.returnCode = res.getResult();
		logString(new StringBuilder("symmDecryptBatch {returnCode:").append(this.returnCode).append("}").toString());
		if (this.returnCode < 0) {
			this.errMsg = res.getErrMsg();
			return null;
		} else {
			byte[] plainText = res.getPlainText();
			result = splitTextFromReturnValue(plainText);
		}
		return result;

	}

	/**
	 * 从密码机返回的数据中抽取每段数据内容。
	 * 数据格式为4字节段数，其后每段为4字节长度加该段内容。
	 *
	 * @param value
	 *            密码机返回的数据
	 * @return 各段数据
	 */
	public byte[][] splitTextFromReturnValue(byte[] value) {
		ConsoleLogger.logBinary("data received", value);
		byte[] intBs = new byte[4];
		System.arraycopy(value, 0, intBs, 0, 4);
		int segCount = CryptoUtil.bytes2Int(intBs, false);
		int pos = 4;
		byte[][] values = new byte[segCount][];
		for (int i = 0; i < segCount; i++) {
			System.arraycopy(value, pos, intBs, 0, 4);
			int segLen = CryptoUtil.bytes2Int(intBs, false);
			byte[] tmp = new byte[segLen];
			System.arraycopy(value, pos + 4, tmp, 0, segLen);
			values[i] = tmp;
			pos += 4;
			pos += segLen;
		}
		return values;
	}

	/**
	 * 获取加密证书
	 *
	 * @param dn
	 *            加密证书DN
	 * @return 加密证书
	 */
	protected X509Certificate getEncCert(String dn) {
		NSMessage req = NetSignAgentUtil.createMessage("GetEncyptCertProcessor");
		req.setEncCertDN(dn);
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			this.returnCode = -1004;
			logString("getEncCert failed null response");
			return null;
		}
		this.returnCode = res.getResult();
		logString(new StringBuilder("{returnCode: getEncCert ").append(this.returnCode).append("}").toString());
		if (this.returnCode == 1) {
			return res.getCert();
		} else {
			return null;
		}
	}

	/**
	 * 判断证书类型,依次从公钥、证书、DN获取公钥后判断
	 *
	 * @param dn
	 *            用户名称
	 * @param key
	 *            公钥
	 * @param cert
	 *            证书
	 * @param isEnc
	 *            是否是加密证书
	 * @return 证书类型(0:未知类型/1:RSA证书/2:SM2证书)
	 */
	protected int checkCertType(String dn, PublicKey key, X509Certificate cert, boolean isEnc) {
		int type = 0;
		if (key != null) {
			return checkCertType(key);
		}

		if (cert != null) {
			key = cert.getPublicKey();
			if (key != null) {
				return checkCertType(key);
			}
		}

		if (!isEmpty(dn)) {
			if (isEnc)
				cert = getEncCert(dn);
			else {
				GenericCertificate[] cs = getGenericCertificate(dn);
				if (cs != null)
					cert = cs[0].getCert();
			}
			if (cert != null)
				key = cert.getPublicKey();
		}

		if (key == null) {
			return type;
		} else {
			return checkCertType(key);
		}
	}

	/**
	 * 对文档信封进行解密和重新加密
	 *
	 * @param decDN
	 *            解密证书的DN
	 * @param decSymmAlg
	 *            解密消息使用的对称算法
	 * @param cipher
	 *            密文数据，其格式为:"DSF"<1>'EK'len(SN){SN}len(encKey){encKey}'ET'len(encAlg)
	 *            {encAlg}len(iv){IV}后接密文
	 * @param encDN
	 *            加密证书的DNs
	 * @param encSymmAlg
	 *            加密消息使用的对称算法
	 * @param finalCipher
	 *            生成的密文数据的输出流
	 * @return 查找不到的加密证书DN
	 */
	public String[] INSDocumentReWrap(String decDN, String decSymmAlg, InputStream cipher, String[] encDN, String encSymmAlg,
			OutputStream finalCipher) {
		byte[] seg = new byte[4];
		try {
			cipher.read(seg, 0, 3);
			if (!new String(seg, 0, 3).equals("DSF")) {
				// 格式错误，不是DSF
				this.returnCode = -1039;
				return null;
			}
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// 解析密钥信封出错
			this.returnCode = -1038;
			return null;
		}
		GenericCertificate[] certs = getGenericCertificate(decDN);
		if (this.returnCode < 0) {
			return null;
		}
		String sn = certs[0].getSer_number();
		byte[] symmKey = null;
		try {
			while (true) {
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				if (!tag.equals("EK"))
					break;
				cipher.read(seg, 0, 1);
				int snLength = (int) seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);
				cipher.read(seg);
				int cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				if (cipherKeyLength > cipher.available()) {
					// 对称密钥密文长度超出剩余数据长度
					this.returnCode = -1041;
					return null;
				}
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);
				if (CryptoUtil.compareSN(sn, rsn) == 0) {
					symmKey = asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", decDN);
					if (this.returnCode < 0) {
						return null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			this.returnCode = -1038;
			return null;
		}

		// 生成新的密钥信封
		try {
			finalCipher.write("DSF".getBytes());
			finalCipher.write(new byte[] { 1 });
			finalCipher.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// 生成密钥信封出错
			this.returnCode = -1037;
			return null;
		}
		byte[] encSymmKey = CryptoUtil.genSymmKey(encSymmAlg);
		ArrayList certNotFind = new ArrayList();
		for (int i = 0; i < encDN.length; i++) {
			certs = getGenericCertificate(encDN[i]);
			if (this.returnCode < 0) {
				if (this.returnCode == -100224) {
					certNotFind.add(encDN[i]);
					this.returnCode = 1;
					continue;
				}
				return null;
			}
			GenericCertificate cert = certs[0];
			byte[] enced = asymmEncrypt(symmKey, "/ECB/PKCS1Padding", encDN[i]);
			if (this.returnCode < 0) {
				return null;
			}
			try {
				finalCipher.write("EK".getBytes());
				byte[] snbs = cert.getSer_number().getBytes();
				finalCipher.write(new byte[] { (byte) snbs.length });
				finalCipher.write(snbs);
				finalCipher.write(CryptoUtil.int2Bytes(enced.length, 4));
				finalCipher.write(enced);
				finalCipher.flush();
			} catch (Exception e) {
				e.printStackTrace(System.out);
				// 生成密钥信封出错
				this.returnCode = -1037;
				return null;
			}
		}
		try {
			if (symmKey == null) {
				// 没有找到与数字证书对应的密钥信封
				this.returnCode = -1040;
				return null;
			}
			cipher.read(seg, 0, 1);
			int algNameLength = (int) seg[0];
			byte[] algNameBs = new byte[algNameLength];
			cipher.read(algNameBs);
			String encAlg = new String(algNameBs);
			cipher.read(seg, 0, 1);
			int ivLength = (int) seg[0];
			byte[] iv = new byte[ivLength];
			cipher.read(iv);
			finalCipher.write("ET".getBytes());
			byte[] symmAlgBs = encSymmAlg.getBytes();
			if (encSymmAlg.toUpperCase().indexOf("SM4") > -1)
				symmAlgBs = "SM4/ECB/PKCS5Padding".getBytes();
			finalCipher.write(new byte[] { (byte) symmAlgBs.length });
			finalCipher.write(symmAlgBs);
			finalCipher.write(new byte[1]);
			if (encAlg.indexOf("SM4") > -1)
				NetSignAgentUtil.symmReWrapSM4(cipher, finalCipher, symmKey, null, decSymmAlg, encSymmKey, null, encSymmAlg);
			else
				NetSignAgentUtil.symmReWrap(cipher, finalCipher, symmKey, null, decSymmAlg, "/ECB/PKCS5Padding", encSymmKey, null,
						encSymmAlg, "/ECB/PKCS5Padding");
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// 重封密钥信封出错
			this.returnCode = -1016;
			return null;
		}
		if (certNotFind.size() == encDN.length)
			this.returnCode = -100224;
		return (String[]) certNotFind.toArray(new String[0]);
	}

	/**
	 * 判断证书类型,SM2公钥为SM2证书,其他按公钥编码长度判断
	 *
	 * @param key
	 *            公钥
	 * @return 证书类型(0:未知类型/1:RSA证书/2:SM2证书)
	 */
	protected int checkCertType(PublicKey key) {
		int type = 0;
		if ((key instanceof SM2PublicKey) || (key instanceof JCESM2PublicKey)) {
			type = 2;
		} else {
			if (key.getEncoded().length > 200)
				type = 1;
			else
				type = 0;
		}
		return type;
	}

	public static boolean isEmpty(Object o) {
		if (o == null)
			return true;
		if ((o instanceof String)) {
			if (((String) o).length() == 0)
				return true;
		}
		return false;
	}

	public static boolean isEmpty(byte[] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

	public static boolean isEmpty(String[][] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

	public static boolean isEmpty(byte[][] arr) {
		if (arr == null)
			return true;
		if (arr.length == 0)
			return true;
		return false;
	}

}
