/*
 * Adds key-management and cryptographic calls to PBCAgent2G, each done as one remote request. Each
 * method creates a message with a processor name from ProcessorNamesConsts, fills in fields and
 * sends it with sendMsg. It then stores and logs the reply's result in the inherited returnCode
 * field, returning null when there is no reply. Several fields are reused for other data: the key
 * label goes in the bank-name field, the two IVs in keyHash and hashValue, and mode/padding in
 * digestAlg.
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

public class NvsAgent extends PBCAgent2G {
	/**
	 * Returns null unless the result code is 1; the device ID comes back in the reply's bank-ID
	 * field.
	 */
	public String getDeviceId() {
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.GET_DEVICE_ID_PROCESSOR);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("getDeviceId response is null");
			return null;
		}
		returnCode = res.getResult();
		logString("getDeviceId returnCode = " + returnCode);
		if (returnCode != 1) {
			return null;
		}
		String deviceId = res.getBankID();
		return deviceId;
	}

	/**
	 * 
	 * @param keyLabel: 密钥标签/密钥索引
	 * @param alg: 算法标识
	 */
	public byte[] genAndSetSymmKey(String keyLabel, String alg) {
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.GEN_AND_SET_SYMM_KEY_PROCESSOR);
		req.setBankName(keyLabel);
		req.setSymmetricalAlg(alg);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("genAndSetSymmKey response is null");
			return null;
		}
		// The key is returned without checking the result code, so callers must check returnCode
		// themselves.
		byte[] key = res.getEncKey();
		returnCode = res.getResult();
		logString("genAndSetSymmKey returnCode = " + returnCode);
		return key;
	}
	
	/**
	 * 
	 * @param keyLabel
	 * @param dn: 加密证书DN
	 * @param cert: 加密证书
	 */
	public byte[] exportVkek(String keyLabel, String dn, X509Certificate cert) {
		// The key label, the certificate DN and the certificate go in one request; on result 1,
		// the exported key comes back in the cryptoText field.
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.PKEK_EXPORT_SYMM_KEY_PROCESSOR);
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
		byte[] keyCrypto = res.getCryptoText();
		return keyCrypto;
	}
	
	/**
	 * 
	 * @param keyLabel
	 * @param dn: 证书DN
	 * @param keyCrypto
	 * @param symmetricalAlg: 算法标识
	 */
	public void importVkek(String keyLabel, String dn, byte[] keyCrypto, String symmetricalAlg) {
		// The outcome is only visible through returnCode, which keeps its previous value when no
		// reply arrives.
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.PKEK_IMPORT_SYMM_KEY_PROCESSOR);
		req.setBankName(keyLabel);
		req.setEncCertDN(dn);
		req.setCryptoText(keyCrypto);
		req.setSymmetricalAlg(symmetricalAlg);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("importVkek response is null");
			return;
		}
		returnCode = res.getResult();
		logString("importVkek returnCode = " + returnCode);
	}
	
	/**
	 * 
	 * @param keyLabel
	 * @param encVEKey
	 * @param plain
	 * @param alg: 算法标识
	 * @param iv
	 * @param keyModePadding: 加密模式及填充方式
	 * @param keyIv
	 */
	public byte[][] encrypt(String keyLabel, byte[] encVEKey, byte[] plain, String alg, byte[] iv, String keyModePadding, byte[] keyIv) {
		// On result 1, returns two elements: index 0 is the reply's encKey field and index 1 is
		// its ciphertext.
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.KEK_SYMM_SESSION_KEY_ENCRYPTION_PROCESSOR);
		req.setEncKey(encVEKey);
		req.setBankName(keyLabel);
		req.setSymmetricalAlg(alg);
		req.setPlainText(plain);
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
		byte[][] ret = new byte[2][];
		ret[0] = res.getEncKey();
		ret[1] = res.getCryptoText();
		return ret;
	}
	
	/**
	 * 
	 * @param keyLabel
	 * @param encKey
	 * @param crypto
	 * @param alg: 算法标识
	 * @param iv
	 * @param keyModePadding: 加密模式及填充方式
	 * @param keyIv
	 */
	public byte[] decrypt(String keyLabel, byte[] encKey, byte[] crypto, String alg, byte[] iv, String keyModePadding, byte[] keyIv) {
		// The plaintext is read from the reply only when the result code is 1.
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.KEK_SYMM_SESSION_KEY_DECRYPTION_PROCESSOR);
		req.setBankName(keyLabel);
		req.setEncKey(encKey);
		req.setCryptoText(crypto);
		req.setSymmetricalAlg(alg);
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
	 * The plaintext sent is the template JSON, not the raw data, and the key label appears both
	 * inside the template and in the bank-name field. The result is read from the cryptoText
	 * field.
	 */
	public byte[] digest(String keyLabel, byte[] before, byte[] after, String digestAlg) {
		NSMessage req = NetSignAgentUtil.createMessage(ProcessorNamesConsts.TEMPLATED_DIGEST_PROCESSOR);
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
		byte[] keyCrypto = res.getCryptoText();
		return keyCrypto;
	}
	
	/**
	 * Builds three segments in this order: before as hex, the key label as a symmkey segment, then
	 * after as Base64. Both data segments are marked for binary transfer, while the key segment
	 * passes -1, which is not a listed destination code. getBytes uses the platform default
	 * charset.
	 */
	private byte[] makeTemplateJson(String keyLabel, byte[] before, byte[] after) {
		List list = new ArrayList();
		DigestTemplateUtils.addElement(list, Utils.toHexString(before), DigestTemplateUtils.TYPE_SRC_FORMAT_HEX, DigestTemplateUtils.TYPE_DES_FORMAT_BINARY);
		DigestTemplateUtils.addElement(list, keyLabel, DigestTemplateUtils.TYPE_SRC_FORMAT_SYMM_KEY, -1);
		DigestTemplateUtils.addElement(list, Base64.encode(after), DigestTemplateUtils.TYPE_SRC_FORMAT_BASE64, DigestTemplateUtils.TYPE_DES_FORMAT_BINARY);
		String json = DigestTemplateUtils.toJson(list);
		return json.getBytes();
	}
}
