/*
 * Client calls to the device's key service. Each builds an NSMessage for a named server processor,
 * fills request fields, sends it with the inherited sendMsg and stores the server's result in the
 * inherited returnCode. Several fields carry data other than their names suggest: bankName holds
 * the key label, keyHash the data IV, hashValue the key-wrap IV and digestAlg the mode and
 * padding. A null response returns null, or nothing, and leaves returnCode unchanged. A result
 * other than 1 makes most methods return null.
 */
package cn.com.brivotia.netsign.agent.nvs;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * 可信虚拟专用授权系统接口
 *
 */
public class NvsAgent extends PBCAgent2G {

	/**
	 * 获取硬件设备的唯一编号
	 * @return
	 */
	public String getDeviceId() {
		NSMessage req = NetSignAgentUtil.createMessage("GetDeviceIDProcessor");

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("getDeviceId response is null");

			return null;
		}

		// returnCode is updated only when a response arrives, so after a null response it still
		// holds the previous call's value.
		returnCode = res.getResult();
		logString("getDeviceId returnCode = " + returnCode);
		if (returnCode != 1) {
			return null;
		}

		// The device id comes back in the bankID field.
		String deviceId = res.getBankID();
		return deviceId;
	}

	/**
	 * 生成并设置对称密钥
	 * @return
	 */
	public byte[] genAndSetSymmKey(String keyLabel, String alg) {
		NSMessage req = NetSignAgentUtil.createMessage("GenAndSetSymmKeyProcessor");
		// The key label travels in bankName.
		req.setBankName(keyLabel);
		req.setSymmetricalAlg(alg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("genAndSetSymmKey response is null");

			return null;
		}

		// The key is read before the result is known and is returned even when the result is not
		// 1, so callers must check returnCode.
		byte[] key = res.getEncKey();

		returnCode = res.getResult();
		logString("genAndSetSymmKey returnCode = " + returnCode);

		return key;
	}

	/**
	 * 导出VKEK
	 * @param keyLabel
	 * @param dn
	 * @param cert
	 * @return
	 */
	public byte[] exportVkek(String keyLabel, String dn, X509Certificate cert) {
		NSMessage req = NetSignAgentUtil.createMessage("PKEKExportSymmKeyProcessor");
		req.setBankName(keyLabel);
		req.setEncCertDN(dn);
		req.setCert(cert);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("exportVkek response is null");

			return null;
		}

		returnCode = res.getResult();
		logString("exportVkek returnCode = " + returnCode);
		if (returnCode != 1) {
			return null;
		}

		// The wrapped key is returned in cryptoText.
		byte[] keyCrypto = res.getCryptoText();

		return keyCrypto;
	}

	/**
	 * 导入VKEK
	 * @param keyLabel
	 * @param dn
	 * @param keyCrypto
	 * @param symmetricalAlg
	 */
	public void importVkek(String keyLabel, String dn, byte[] keyCrypto,
			String symmetricalAlg) {
		NSMessage req = NetSignAgentUtil.createMessage("PKEKImportSymmKeyProcessor");
		req.setBankName(keyLabel);
		req.setEncCertDN(dn);
		req.setCryptoText(keyCrypto);
		req.setSymmetricalAlg(symmetricalAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("importVkek response is null");

			return;
		}

		// Nothing is returned; success is visible only through returnCode.
		returnCode = res.getResult();
		logString("importVkek returnCode = " + returnCode);
	}

	/**
	 * 加密
	 * @param keyLabel
	 * @param encVEKey VEK串
	 * @param plain 待加密数据
	 * @param alg 算法，如SM4或AES
	 * @param iv 数据加密使用的IV。
	 * @param keyModePadding 模式与填充
	 * @param keyIv 密钥封装使用的IV
	 * @return 第一个元素为封装密钥，第二个元素为密文
	 */
	public byte[][] encrypt(String keyLabel, byte[] encVEKey, byte[] plain,
			String alg, byte[] iv, String keyModePadding, byte[] keyIv) {
		NSMessage req = NetSignAgentUtil.createMessage("KEKSymmSessionKeyEncryptionProcessor");
		req.setEncKey(encVEKey);
		req.setBankName(keyLabel);
		req.setSymmetricalAlg(alg);
		req.setPlainText(plain);

		// The data IV goes in keyHash, while the key-wrap IV and the mode/padding go in hashValue
		// and digestAlg.
		req.setKeyHash(iv);

		req.setHashValue(keyIv);
		req.setDigestAlg(keyModePadding);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("encrypt response is null");

			return null;
		}

		returnCode = res.getResult();
		logString("encrypt returnCode = " + returnCode);
		if (returnCode != 1) {
			return null;
		}

		// Index 0 holds the wrapped key from encKey, index 1 the ciphertext.
		byte[][] ret = new byte[2][];
		ret[0] = res.getEncKey();
		ret[1] = res.getCryptoText();

		return ret;
	}

	/**
	 * 解密
	 * @param keyLabel
	 * @param encKey VEK串
	 * @param crypto 待解密密文
	 * @param alg 算法，如SM4或AES
	 * @param iv 数据解密使用的IV。
	 * @param keyModePadding 模式与填充
	 * @param keyIv 密钥解封装使用的IV
	 * @return 明文
	 */
	public byte[] decrypt(String keyLabel, byte[] encKey, byte[] crypto, String alg,
			byte[] iv, String keyModePadding, byte[] keyIv) {
		NSMessage req = NetSignAgentUtil.createMessage("KEKSymmSessionKeyDecryptionProcessor");
		req.setBankName(keyLabel);
		req.setEncKey(encKey);
		req.setCryptoText(crypto);
		req.setSymmetricalAlg(alg);
		// Field placement mirrors encrypt, so both calls must keep the same mapping.
		req.setKeyHash(iv);

		req.setHashValue(keyIv);
		req.setDigestAlg(keyModePadding);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("decrypt response is null");

			return null;
		}

		returnCode = res.getResult();
		logString("decrypt returnCode = " + returnCode);
		if (returnCode != 1) {
			return null;
		}

		byte[] plain = res.getPlainText();

		return plain;
	}

	/**
	 * 带对合关系校验的摘要计算
	 * @param keyLabel
	 * @param before
	 * @param after
	 * @param digestAlg
	 * @return
	 */
	public byte[] digest(String keyLabel, byte[] before, byte[] after, String digestAlg) {
		// The digest input is not the raw data but a JSON template built from the label and both
		// byte arrays.
		NSMessage req = NetSignAgentUtil.createMessage("TemplatedDigestProcessor");

		// 组指令报文数字摘要字段
		byte[] digestSrc = makeTemplateJson(keyLabel, before, after);

		req.setBankName(keyLabel);
		req.setPlainText(digestSrc);
		req.setDigestAlg(digestAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("digest response is null");

			return null;
		}

		returnCode = res.getResult();
		logString("digest returnCode = " + returnCode);
		if (returnCode != 1) {
			return null;
		}

		// The digest is returned in cryptoText.
		byte[] keyCrypto = res.getCryptoText();

		return keyCrypto;
	}

	/**
	 * 取得设备支持的算法列表
	 * @return
	 */
	public String getAlgorithmSupported() {
		// Uses the inherited serverInfo query with the "algorithm" item.
		return serverInfo("algorithm");
	}
	
	/**
	 * 获取指定长度的伪随机数
	 * @param size 待生成的伪随机数长度
	 * @return
	 */
	public String makeRandomWithBase64(int size) {

		// A size of 0 or less sends no request and returns null with returnCode -1050 and errMsg
		// set.
		if (size <= 0) {
			logString("size must greater than 0.");
			returnCode = -1050;
			errMsg = "size must greater than 0.";
			return null;
		} else {
			// The random bytes from the inherited makeRandom are returned Base64-encoded.
			return Base64.encode(super.makeRandom(size));
		}
	}

	/**
	 * 组指令报文数字摘要字段
	 */
	private byte[] makeTemplateJson(String keyLabel, byte[] before, byte[] after) {
		// Elements are added in order: before as hex, the key label, then after as Base64.
		List list = new ArrayList();
		DigestTemplateUtils.addElement(list, Utils.toHexString(before),
				1, 13);
		DigestTemplateUtils.addElement(list, keyLabel,
				3, -1);
		DigestTemplateUtils.addElement(list, Base64.encode(after),
				2, 13);

		String json = DigestTemplateUtils.toJson(list);

		// getBytes uses the platform default charset.
		return json.getBytes();
	}
}
