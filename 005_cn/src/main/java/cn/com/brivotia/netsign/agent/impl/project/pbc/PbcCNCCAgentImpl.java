/*
 * Turns each public method into one request to a signing server. It checks and normalizes the
 * arguments, fills a fresh NSMessage named after a server processor, sends it through the
 * inherited sendMsg, and maps the reply to a return value or an exception. NSMessage setters are
 * reused as generic slots, so BankName or DigestAlg may carry a key label, a mode string or a
 * password depending on the processor. Symmetric-key methods share addSuffix and getKeyLabel,
 * which attach or strip the _mk, _pk or _ek suffix for a normalized key type. Every method that
 * calls sendMsg directly, except PBCCNCCSymmEncrypt, throws -1004 on a missing reply and rethrows
 * any result other than 1 with the server's code. querySymmkeyConsist alone contacts other
 * servers, opening a separate PBCAgent2G per listed device.
 */
package cn.com.brivotia.netsign.agent.impl.project.pbc;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.PBCAgent2G;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.resource.NetSignDevice;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonParser;
import cn.com.brivotia.netsign.json.JsonValueString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class PbcCNCCAgentImpl extends AgentBasic {

	/**
	 * Hands the manager to AgentBasic, which supplies the sendMsg, logString, isEmpty and
	 * existTrue calls used throughout this class.
	 */
	public PbcCNCCAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * Encrypts plainText under a stored symmetric key through SymmEncryptionWithModeProcessor. The
	 * key label gets the suffix of the chosen type, so keyLabel "k1" with keyType "mk" is sent as
	 * "k1_mk" in the DigestAlg slot, while iv travels in KeyHash and modAndPadding in BankName.
	 * Returns a two-element array: index 0 is the response ciphertext and index 1 is the
	 * response's KeyHash slot, the same slot that carried iv out.
	 */
	public byte[][] symmEncrypt(byte[] plainText, String keyLabel, String keyType, byte[] iv, String modAndPadding) throws NetSignAgentException {

		// Byte arrays are appended as objects, so the log shows their type and identity hash
		// rather than their contents.
		super.logString(new StringBuffer().append("symmEncrypt{").append("plainText:").append(plainText).append(" iv: ").append(iv).append(" keyLabel:").append(keyLabel).append(" keyType: ").append(keyType).append(" modAndPadding:")
				.append(modAndPadding).append("}").toString());

		if (existTrue(isEmpty(plainText), isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");

		//确定密钥类型 mk,pk,ek
		if (isEmpty(keyType)) {
			keyType = "ek";
		}
		// keyType is compared here without trimming, so " pk" fails all three tests and falls back
		// to ek; symmDecrypt trims before the same test.
		if (!keyType.equalsIgnoreCase("mk") && !keyType.equalsIgnoreCase("pk") && !keyType.equalsIgnoreCase("ek")) {
			keyType = "ek";
		}
		//添加后缀
		keyLabel = addSuffix(keyType, keyLabel);
		req.setPlainText(plainText);
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setBankName(modAndPadding);
		// symmDecrypt uses the same processor, and the literal "enc" or "dec" in BankID tells the
		// server which direction to run.
		req.setBankID("enc");
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		String errMsg = res.getErrMsg();
		int returnCode = res.getResult();
		super.logString(new StringBuffer().append("symmEncrypt{returnCode:").append(returnCode).append("}").toString());
		// Only a result of exactly 1 counts as success; any other code, including 0, is rethrown
		// with the server's message.
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[][] result = new byte[2][];
		result[0] = res.getCryptoText();
		result[1] = res.getKeyHash();
		return result;
	}

	/**
	 * Mirrors symmEncrypt with the same processor and slots, but sends cryptoText instead of
	 * plainText and "dec" in BankID, and returns the response plainText. The type is trimmed
	 * before the mk/pk/ek test, and any other value, such as "xk", becomes ek.
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String keyType, byte[] iv, String modAndPadding) throws NetSignAgentException {
		super.logString(new StringBuffer().append("symmDecrypt{").append(" cryptoText:").append(cryptoText).append(" iv: ").append(iv).append(" keyLable:").append(keyLabel).append(" modAndPadding:").append(modAndPadding).append("}")
				.toString());

		// The request is built before the arguments are checked; when the check below throws, the
		// message is simply dropped.
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		if (existTrue(isEmpty(cryptoText), isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		//确定密钥类型 mk,pk,ek
		if (isEmpty(keyType)) {
			keyType = "ek";
		} else {
			keyType = keyType.trim();
		}
		if (!keyType.toLowerCase().equals("mk") && !keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "ek";
		}
		//重新获取密钥标签
		String newKeyLabel = addSuffix(keyType, keyLabel);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setDigestAlg(newKeyLabel);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("symmDecrypt{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}

	/**
	 * 1、PBCCNCC: 生成 PBC CNCC 系统密钥
	 * 
	 * @param sAlg
	 *            密钥算法，不填则取默认 SM4
	 * @param keyLabel
	 *            密钥标签，不带后缀时按密钥类型自动添加 _pk 或 _ek
	 * @param keyType
	 *            密钥类型：pk 或 ek，默认 pk
	 * @param isCover
	 *            如果类型相同标签相同，是否覆盖
	 * @param isRealTimeSync
	 *            是否实时同步
	 * @return 若请求成功，则返回生成密钥的密文，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public byte[] PBCCNCCGenSymmKey(String sAlg, String keyLabel, String keyType, boolean isCover, boolean isRealTimeSync) throws NetSignAgentException {
		// Generation accepts only pk or ek, so a requested mk falls to the pk default below and
		// this method never creates an _mk label itself.
		super.logString(new StringBuffer().append("PBCCNCCGenSymmKey{ sAlg:").append(sAlg).append(" keyLabel: ").append(keyLabel).append(" keyType:").append(keyType).append(" isCovered:").append(isCover).append(" isRealTimeSync:")
				.append(isRealTimeSync).append("}").toString());

		//检查参数
		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCGenSymmKeyProcessor");

		//确定密钥算法
		if (isEmpty(sAlg)) {
			sAlg = "SM4";
		}
		keyLabel = keyLabel.trim();

		//确定密钥类型 pk,ek
		if (isEmpty(keyType)) {
			keyType = "pk";
		} else {
			keyType = keyType.trim();
		}

		if (!keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "pk";
		}

		//重新获取密钥标签
		String newKeyLabel = addSuffix(keyType, keyLabel);
		// The algorithm defaults to SM4 when sAlg is empty, and the chosen algorithm name travels
		// in the SymmetricalAlg slot.
		req.setSymmetricalAlg(sAlg);
		// BankName carries the suffixed label of the new key; for example, keyLabel "pay" with
		// type ek gives "pay_ek".
		req.setBankName(newKeyLabel);
		// The boolean options ride in unrelated slots: isCover in UsedTSA and isRealTimeSync in
		// TransCert.
		req.setUsedTSA(isCover);
		req.setTransCert(isRealTimeSync);
		// BankID names the companion master key by stripping the type suffix and adding _mk.
		// "pay_pk" with type pk becomes "pay_mk", and "pay" also ends as "pay_mk". Without
		// getKeyLabel the first case would produce "pay_pk_mk".
		req.setBankID(new StringBuffer().append(getKeyLabel(keyType, keyLabel)).append("_mk").toString());
		// The mode and padding for generation are fixed here and are not taken from the caller.
		req.setDigestAlg("/ECB/NoPadding");
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCGenSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCGenSymmKey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// The generated key comes back as the response ciphertext, which is the only part of the
		// reply this method reads.
		return res.getCryptoText();
	}

	/**
	 * 11、PBCCNCC: 删除备份密钥
	 * 
	 * @param keyLabel
	 *            密钥标签，不带后缀时按密钥类型自动添加 _pk 或 _ek
	 * @param keyType
	 *            密钥类型：pk 或 ek，默认 pk
	 * @return 删除成功返回true，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public boolean PBCCNCCDeleteBackupSymmKey(String keyLabel, String keyType) throws NetSignAgentException {
		boolean flag = false;
		super.logString(new StringBuffer().append("PBCCNCCDeleteSymmKey{").append(" keyLabel: ").append(keyLabel).append(" keyType ").append(keyType).append("}").toString());
		// Backup deletion uses the same processor as PBCCNCCDeleteSymmKey and differs only in the
		// label it sends and the fixed false flag.
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCDeleteSymmKeyProcessor");

		//检查标签
		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		keyLabel = keyLabel.trim();

		//确定密钥类型 pk,ek
		if (isEmpty(keyType)) {
			keyType = "pk";
		} else {
			keyType = keyType.trim();
		}

		if (!keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "pk";
		}

		//重新获取密钥标签
		String newKeyLabel = addSuffix(keyType, keyLabel);
		// The backup copy is addressed by appending .bak after the suffix, so "pay" with type pk
		// targets "pay_pk.bak".
		req.setBankName(new StringBuffer().append(newKeyLabel).append(".bak").toString());
		// UsedTSA carries the remove-backup flag in PBCCNCCDeleteSymmKey; here it is always false,
		// and only the .bak label names the target.
		req.setUsedTSA(false);
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCDeleteBackupSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCDeleteBackupSymmKey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * 12、PBCCNCC: 删除密钥
	 * 
	 * @param keyLabel
	 *            密钥标签，不带后缀时按密钥类型自动添加 _pk 或 _ek
	 * @param keyType
	 *            密钥类型：pk 或 ek，默认 pk
	 * @param isRmBackup
	 *            是否同时删除备份
	 * @return 删除成功返回true，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public boolean PBCCNCCDeleteSymmKey(String keyLabel, String keyType, boolean isRmBackup) throws NetSignAgentException {
		// Deletes the suffixed key. When isRmBackup is true, the server is also asked through the
		// UsedTSA slot to remove the backup; otherwise PBCCNCCDeleteBackupSymmKey can remove the
		// backup in a separate call.
		super.logString(new StringBuffer().append("PBCCNCCDeleteSymmKey{").append(" keyLabel: ").append(keyLabel).append(" isRmBackup:").append(isRmBackup).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCDeleteSymmKeyProcessor");

		//检查标签
		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		keyLabel = keyLabel.trim();

		//确定密钥类型 pk,ek
		if (isEmpty(keyType)) {
			keyType = "pk";
		} else {
			keyType = keyType.trim();
		}

		if (!keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "pk";
		}

		//重新获取密钥标签
		String newKeyLabel = addSuffix(keyType, keyLabel);
		req.setBankName(newKeyLabel);
		req.setUsedTSA(isRmBackup);
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCDeleteSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCDeleteSymmKey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * 13、PBCCNCC: 恢复历史密钥
	 * 
	 * @param keyLabel
	 *            密钥标签，不带后缀时按密钥类型自动添加 _pk 或 _ek
	 * @param keyType
	 *            密钥类型：pk 或 ek，默认 pk
	 * @return 恢复成功返回true，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public boolean PBCCNCCRollBackSymmkey(String keyLabel, String keyType) throws NetSignAgentException {
		// Only the suffixed label is sent, so nothing on this side chooses which earlier version
		// gets restored; the method returns true only when the result is 1.
		super.logString(new StringBuffer().append("PBCCNCCRollBackSymmkey{").append(" keylable: ").append(keyLabel).append("}").toString());

		//检查参数
		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		//获取交互消息
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCRollBackSymmkeyProcessor");

		keyLabel = keyLabel.trim();
		//确定密钥类型 pk,ek
		if (isEmpty(keyType)) {
			keyType = "pk";
		} else {
			keyType = keyType.trim();
		}

		if (!keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "pk";
		}

		//重新获取密钥标签
		String newKeyLabel = addSuffix(keyType, keyLabel);
		req.setBankName(newKeyLabel);

		//获取消息
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCRollBackSymmkey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCRollBackSymmkey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * 21、PBCCNCC: PINBlock重新封装<br>
	 * 
	 * @param cryptoText
	 *            加密后的PINBlock密文（Base64）
	 * @param account
	 *            账号
	 * @param decKeylabel
	 *            解密密钥标签，不以_pk结尾时自动添加_pk
	 * @param decModAndPadding
	 *            解密模式和填充，可以为空
	 * @param decIv
	 *            解密IV，可以为空
	 * @param encKeylabel
	 *            加密密钥标签，不以_pk结尾时自动添加_pk
	 * @param encModAndPadding
	 *            加密模式和填充，可以为空
	 * @param encIv
	 *            加密IV，可以为空
	 * @return 成功,返回Base64字符串，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public String PBCCNCCRewarpPINBlock(String cryptoText, String account, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) throws NetSignAgentException {
		// Unlike the key-management calls, the PIN methods take no key type. They force the _pk
		// suffix on both labels with a plain endsWith test, so "k1" becomes "k1_pk" and "k1_ek"
		// becomes "k1_ek_pk".
		super.logString(new StringBuffer().append("PBCCNCCRewarpPINBlock{").append(" cryptoText:").append(cryptoText).append(" keyLabel:").append(decKeylabel).append(" modAndPadding:").append(decModAndPadding).append(" decIv: ").append(decIv)
				.append(" encKeylabel : ").append(encKeylabel).append(" encModAndPadding:").append(encModAndPadding).append(" encIv:").append(encIv).append("}").toString());
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCRewarpPINBlockProcessor");

		//检查参数
		if (existTrue(isEmpty(cryptoText), isEmpty(decKeylabel), isEmpty(encKeylabel), isEmpty(account))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		cryptoText = cryptoText.trim();

		//确定密钥标签和模式填充
		decKeylabel = decKeylabel.trim();
		// A missing mode on either side defaults to /ECB/NoPadding, while both IVs are forwarded
		// as given, possibly null.
		if (isEmpty(decModAndPadding)) {
			decModAndPadding = "/ECB/NoPadding";
		} else {
			decModAndPadding = decModAndPadding.trim();
		}
		encKeylabel = encKeylabel.trim();
		if (isEmpty(encModAndPadding)) {
			encModAndPadding = "/ECB/NoPadding";
		} else {
			encModAndPadding = encModAndPadding.trim();
		}

		//base64原文解码
		req.setCryptoText(NetSignAgentUtil.decode(cryptoText));
		// The account number is carried in the SignCertDN slot.
		req.setSignCertDN(account);
		//确定解密密钥是否带pk
		if (!decKeylabel.endsWith("_pk")) {
			req.setDigestAlg(new StringBuffer().append(decKeylabel).append("_pk").toString());
		} else {
			req.setDigestAlg(decKeylabel);
		}
		// On the decryption side the label goes in DigestAlg, the mode in BankName and the IV in
		// KeyHash. The encryption side below uses SymmetricalAlg, BankID and HashValue.
		req.setBankName(decModAndPadding);
		req.setKeyHash(decIv);

		//确定加密密钥是否带pk
		if (!encKeylabel.endsWith("_pk")) {
			req.setSymmetricalAlg(new StringBuffer().append(encKeylabel).append("_pk").toString());
		} else {
			req.setSymmetricalAlg(encKeylabel);
		}
		req.setBankID(encModAndPadding);
		req.setHashValue(encIv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCRewarpPINBlock{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCRewarpPINBlock{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// The rewrapped block is returned Base64-encoded, the same encoding as the input
		// cryptoText.
		return NetSignAgentUtil.encode(res.getCryptoText());
	}

	/**
	 * 22、PBCCNCC: 批量对称密钥重新封装<br>
	 * 
	 * @param cryptoText
	 *            源密文数组
	 * @param keyType
	 *            密钥类型：mk，pk，ek，默认 ek
	 * @param decKeylabel
	 *            解密密钥标签，不带后缀时按密钥类型自动添加
	 * @param decModAndPadding
	 *            解密模式和填充，可以为空
	 * @param decIv
	 *            解密IV，可以为空
	 * @param encKeylabel
	 *            加密密钥标签，不带后缀时按密钥类型自动添加
	 * @param encModAndPadding
	 *            加密模式和填充，可以为空
	 * @param encIv
	 *            加密IV，可以为空
	 * @return 成功,返回密文字符串数组，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public String[] PBCCNCCRewarpCrypto(String[] cryptoText, String keyType, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) throws NetSignAgentException {
		// Batch variant that rewraps every ciphertext string from the decryption key to the
		// encryption key in one request. Unlike the PIN methods, both labels take the suffix of a
		// single shared keyType, which defaults to ek, so both keys are addressed as the same
		// type.
		super.logString(new StringBuffer().append("PBCCNCCRewarpCrypto{").append(" cryptoText:").append(cryptoText).append(" keyLabel:").append(decKeylabel).append(" modAndPadding:").append(decModAndPadding).append(" decIv: ").append(decIv)
				.append(" encKeylabel : ").append(encKeylabel).append(" encModAndPadding:").append(encModAndPadding).append(" encIv:").append(encIv).append("}").toString());

		if (existTrue(isEmpty(cryptoText), isEmpty(decKeylabel), isEmpty(encKeylabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCRewarpCryptoProcessor");

		//获取密钥标签和模式填充
		decKeylabel = decKeylabel.trim();
		if (isEmpty(decModAndPadding)) {
			decModAndPadding = "/ECB/NoPadding";
		} else {
			decModAndPadding = decModAndPadding.trim();
		}
		encKeylabel = encKeylabel.trim();
		if (isEmpty(encModAndPadding)) {
			encModAndPadding = "/ECB/NoPadding";
		} else {
			encModAndPadding = encModAndPadding.trim();
		}

		//参数转换成JSON，以下标为键
		JsonObject json = new JsonObject();
		for (int i = 0; i < cryptoText.length; i++) {
			JsonValueString value = new JsonValueString();
			value.setValue(cryptoText[i]);
			json.put(Integer.toString(i), value);
		}

		try {
			// Any exception while serializing or encoding the JSON is reported as an unsupported
			// GBK encoding, with no server code attached.
			req.setCryptoText(json.toJson().getBytes("GBK"));
		} catch (Exception ex) {
			super.logException(ex);
			String errMsg = "unsupported Encoding : GBK";
			throw new NetSignAgentException(errMsg);
		}
		//确定密钥类型 mk,pk,ek
		if (isEmpty(keyType)) {
			keyType = "ek";
		} else {
			keyType = keyType.trim();
		}
		if (!keyType.toLowerCase().equals("mk") && !keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "ek";
		}
		// Both labels take the same suffix: decKeylabel "old" and encKeylabel "new" with type pk
		// go out as "old_pk" and "new_pk".
		req.setDigestAlg(addSuffix(keyType, decKeylabel));
		req.setBankName(decModAndPadding);
		req.setKeyHash(decIv);

		req.setSymmetricalAlg(addSuffix(keyType, encKeylabel));
		req.setBankID(encModAndPadding);
		req.setHashValue(encIv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCRewarpCrypto{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCRewarpCrypto{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] result = res.getCryptoText();

		String cryptStr = null;
		try {
			// The reply bytes are decoded with the same GBK charset used for the request before
			// they are parsed as JSON.
			cryptStr = new String(result, "GBK");
		} catch (UnsupportedEncodingException ex) {
			super.logException(ex);
			errMsg = "unsupported Encoding : GBK";
			throw new NetSignAgentException(errMsg);
		}
		JsonParser jsonParser = new JsonParser("GBK");
		JsonObject jsonObject = jsonParser.parse(cryptStr.toCharArray());

		// Values are collected in the order getNames enumerates them, and the index keys are not
		// read back to reorder the result. Each value must be a JsonValueString, or the cast
		// throws.
		Enumeration names = jsonObject.getNames();
		List list = new ArrayList();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String value = (String) ((JsonValueString) jsonObject.getValue(name)).getValue();
			list.add(value);
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * 29、PBCCNCC：查询集群中所有待查询的服务器的指定SM4密钥是否跟主备一致
	 * 
	 * @param list
	 *            密码机集群
	 * @param keyLabel
	 *            密钥标签
	 * @param keyType
	 *            密钥类型：pk 或 ek，默认 pk
	 * @return 一致 true，不一致 false
	 * @throws NetSignAgentException
	 */
	public boolean querySymmkeyConsist(List list, String keyLabel, String keyType) throws NetSignAgentException {
		// Checks whether a key gives the same ciphertext on every listed device as on the server
		// this agent is connected to. A fixed probe is first encrypted here as the reference. Each
		// device is then opened through its own PBCAgent2G and encrypts the same probe, and its
		// sameWithDatums flag records the comparison. The method returns true only when every flag
		// is true.
		super.logString(new StringBuffer().append("querySymmkeyConsist{").append(" list:").append(list).append(" keylable: ").append(keyLabel).append(" keyLabel:").append(keyLabel).append("}").toString());
		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// A null or empty device list is rejected with -1026 rather than treated as consistent.
		if (list == null || list.size() <= 0) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		keyLabel = keyLabel.trim();

		//确定密钥类型 pk,ek
		if (isEmpty(keyType)) {
			keyType = "pk";
		} else {
			keyType = keyType.trim();
		}

		if (!keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "pk";
		}

		//添加pk,ek
		keyLabel = addSuffix(keyType, keyLabel);

		// The probe is 16 zero bytes, because Java zero-fills new arrays. With /ECB/NoPadding the
		// input must fill whole cipher blocks, and 16 bytes is exactly one SM4 block.
		byte[] plainText = new byte[16];
		String modAndPadding = "/ECB/NoPadding";
		//用当前设备的密钥加密
		byte[] basicCryptText = this.PBCCNCCSymmEncrypt(plainText, keyLabel, modAndPadding, false);
		if (basicCryptText == null) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			NetSignDevice device = (NetSignDevice) list.get(i);
			// A fresh agent per device keeps each device's connection apart from the connection
			// this agent uses for the reference.
			PBCAgent2G agent = new cn.com.brivotia.netsign.agent.PBCAgent2G(false);
			// A device with a blank IP stops the whole check with -1026, and devices earlier in
			// the list keep the flags already set on them.
			if (device.getIp() == null || "".equals(device.getIp().trim())) {
				super.logString("Parameter error: device ip is null");
				throw new NetSignAgentException(-1026, "Parameter error: device ip is null");
			}
			agent.openSignServer(device.getIp(), device.getPort(), device.getPassword());
			// 加密
			byte[] cryptText = agent.PBCCNCCSymmEncrypt(plainText, keyLabel, modAndPadding, false);
			// A mismatch or a null ciphertext sets the device flag to false.
			device.setSameWithDatums(Arrays.equals(basicCryptText, cryptText));
		}
		// Flags are read back only after all devices have been compared, so on return every device
		// in the list holds its own result even when the answer is false.
		for (int i = 0; i < list.size(); i++) {
			NetSignDevice device = (NetSignDevice) list.get(i);
			if (!device.isSameWithDatums()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * PBCCNCC：对称加密数据
	 * 
	 * @param plaintext
	 *            待加密的数据
	 * @param keyLabel
	 *            密钥标签
	 * @param modAndPadding
	 *            模式和填充
	 * @param isUseSyncServer
	 *            是否使用同步服务器
	 * @return 加密后的数据，参数无效或失败时返回null
	 */
	public byte[] PBCCNCCSymmEncrypt(byte[] plaintext, String keyLabel, String modAndPadding, boolean isUseSyncServer) throws NetSignAgentException {

		// Bad input and server failure are reported here with null rather than exceptions;
		// querySymmkeyConsist checks for that null to turn an unusable key into a false result.
		if ((plaintext == null) || (plaintext.length == 0)) {
			return null;
		}
		if ((keyLabel == null) || ("".equals(keyLabel))) {
			return null;
		}
		if ((modAndPadding == null) || ("".equals(modAndPadding))) {
			return null;
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCSymmEncryptionProcessor");
		req.setBankID("enc");
		// The label is sent exactly as given, with no trimming and no suffix, so callers must pass
		// the full suffixed label, as querySymmkeyConsist does.
		req.setEncCertDN(keyLabel);
		req.setBankName(modAndPadding);
		req.setPlainText(plaintext);
		// isUseSyncServer travels in the TransCert slot.
		req.setTransCert(isUseSyncServer);
		NSMessage res = sendMsg(req);
		if (res != null) {
			super.logString(new StringBuffer().append("PBCCNCCSymmEncrypt{returnCode:").append(res.getResult()).append("}").toString());
			// Success here is any non-negative result, a wider test than the result of exactly 1
			// required elsewhere in this class; a negative code yields null.
			if (res.getResult() >= 0) {
				return res.getCryptoText();
			}
			return null;
		}
		super.logString("PBCCNCCSymmEncrypt{connect to server failed}");

		return null;
	}

	// 为密钥添加相应后缀（pk，ek，mk）
	private String addSuffix(String keyType, String keyLabel) {
		// The buffer starts with the original label, so the result is either that label unchanged
		// or the label plus one suffix. Type pk turns "k1" into "k1_pk" and leaves "k1_pk" as is.
		// A label carrying another type's suffix is not rewritten, so "k1_ek" with type pk becomes
		// "k1_ek_pk". keyType must be non-null, and every caller normalizes it to mk, pk or ek, so
		// exactly one branch matches.
		StringBuffer buf = new StringBuffer();
		buf.append(keyLabel);
		if ("mk".equals(keyType.trim().toLowerCase())) {
			if (!keyLabel.endsWith("_mk")) {
				buf.append("_mk");
			} else {
				int i = keyLabel.lastIndexOf("_mk");
				keyLabel = keyLabel.substring(0, i);
			}
		}
		if ("pk".equals(keyType.trim().toLowerCase())) {
			if (!keyLabel.endsWith("_pk")) {
				buf.append("_pk");
			} else {
				int i = keyLabel.lastIndexOf("_pk");
				keyLabel = keyLabel.substring(0, i);
			}
		}
		if ("ek".equals(keyType.trim().toLowerCase())) {
			if (!keyLabel.endsWith("_ek")) {
				buf.append("_ek");
			} else {
				int i = keyLabel.lastIndexOf("_ek");
				keyLabel = keyLabel.substring(0, i);
			}
		}
		return buf.toString();
	}

	// 去掉密钥标签中与密钥类型对应的后缀
	private String getKeyLabel(String keyType, String keyLabel) {

		// Removes one trailing suffix only when it matches keyType: "k1_pk" with type pk gives
		// "k1", while "k1_ek" with type pk comes back unchanged. Callers use the result to build
		// the _mk companion label for generation and for decrypt-and-store.
		if ("mk".equals(keyType.trim().toLowerCase())) {
			if (keyLabel.endsWith("_mk")) {
				int i = keyLabel.lastIndexOf("_mk");
				keyLabel = keyLabel.substring(0, i);
			}
		}
		if ("pk".equals(keyType.trim().toLowerCase())) {
			if (keyLabel.endsWith("_pk")) {
				int i = keyLabel.lastIndexOf("_pk");
				keyLabel = keyLabel.substring(0, i);
			}
		}
		if ("ek".equals(keyType.trim().toLowerCase())) {
			if (keyLabel.endsWith("_ek")) {
				int i = keyLabel.lastIndexOf("_ek");
				keyLabel = keyLabel.substring(0, i);
			}
		}
		return keyLabel;
	}

	/**
	 * 2、PBC： 非对称密钥对导入
	 * 
	 * @param keyLabel
	 *            密钥标签
	 * @param pubKey
	 *            公钥
	 * @param priKey
	 *            私钥
	 * @param isCover
	 *            是否覆盖
	 * @param isEncKeyPair
	 *            是否加密密钥对
	 * @param keyType
	 *            密钥类型：RSA 或 SM2，默认 RSA
	 * @param cert
	 *            证书
	 * @param usage
	 *            用法：sign、encrypt、both，默认 encrypt
	 * @return 导入成功返回true，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public boolean PBCCNCCImportKeyPair(String keyLabel, String pubKey, String priKey, boolean isCover, boolean isEncKeyPair, String keyType, String cert, String usage) throws NetSignAgentException {
		// The private key is masked in the log, while the public key and certificate are logged in
		// full.
		super.logString(new StringBuffer().append("PBCCNCCImportKeyPair{").append(" keyLabel:").append(keyLabel).append(" pubKey: ").append(pubKey).append(" priKey:").append(priKey == null ? "null" : "***").append(" isCover:").append(isCover).append(" isEncKeyPair:")
				.append(isEncKeyPair).append(" keyType:").append(keyType).append(" cert:").append(cert).append(" usage:").append(usage).append("}").toString());

		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// At least one of pubKey and priKey must hold non-blank text, so an import with only a
		// public key or only a private key is accepted.
		if (((pubKey == null) || ("".equals(pubKey.trim()))) && ((priKey == null) || ("".equals(priKey.trim())))) {
			throw new NetSignAgentException(-1026, "pubKey and priKey is null");
		}
		//默认keyType=RSA
		if (keyType == null || "".equals(keyType)) {
			keyType = "RSA";
		}
		//只能为RSA或SM2
		if (!keyType.toUpperCase().equals("RSA") && !keyType.toUpperCase().equals("SM2")) {
			keyType = "RSA";
		}
		//无论用户输入大写或者小写，转换为大写
		keyType = keyType.toUpperCase();
		//默认usage=encrypt
		if (usage == null || "".equals(usage)) {
			usage = "encrypt";
		}
		//只能是sign、encrypt、both
		if (!usage.toLowerCase().equals("sign") && !usage.toLowerCase().equals("encrypt") && !usage.toLowerCase().equals("both")) {
			usage = "encrypt";
		}
		//无论用户输入大写或者小写，转换为小写
		usage = usage.toLowerCase();
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCImportKeyPairProcessor");
		// The label is sent untrimmed and without a suffix. The keys travel as strings, the public
		// key in BankName and the private key in BankID, which are the slots PBCCNCCExportKeyPair
		// reads back.
		req.setEncCertDN(keyLabel);
		req.setBankName(pubKey);
		req.setBankID(priKey);
		req.setUsedTSA(isCover);
		req.setTransCert(isEncKeyPair);
		req.setDigestAlg(keyType);
		req.setSignCertDN(cert);
		req.setSymmetricalAlg(usage);
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCImportKeyPair{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCImportKeyPair{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * 3、PBC: 密钥导出
	 * 
	 * @param keyLabel
	 *            密钥标签
	 * @param isEncKeyPair
	 *            是否加密密钥对
	 * @return 密钥对数组，第一项为公钥，第二项为私钥
	 * @throws NetSignAgentException
	 */
	public String[] PBCCNCCExportKeyPair(String keyLabel, boolean isEncKeyPair) throws NetSignAgentException {
		// Only the label and the encryption-pair flag are sent. The reply's BankName and BankID
		// slots become array entries 0 and 1, the same slot order PBCCNCCImportKeyPair writes.
		super.logString(new StringBuffer().append("PBCCNCCExportKeyPair{").append(" keyLabel:").append(keyLabel).append(" isEncKeyPair: ").append(isEncKeyPair).append("}").toString());
		if (existTrue(isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCExportKeyPairProcessor");
		req.setEncCertDN(keyLabel);
		req.setTransCert(isEncKeyPair);

		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCExportKeyPair{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCExportKeyPair{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return new String[] { res.getBankName(), res.getBankID() };
	}

	/**
	 * 17、CIBCNCC PinBlock转换成PIN<br>
	 * 
	 * @param pinBlockCrypto
	 *            加密的PinBlock密文
	 * @param accountNum
	 *            账号
	 * @param keyLabel
	 *            密钥标签
	 * @param modeAndPadding
	 *            模式和填充
	 * @param iv
	 *            IV向量值
	 * @return 成功时返回服务端返回的数据，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public byte[] CIBCNCCPinBlock2Pin(byte[] pinBlockCrypto, String accountNum, String keyLabel, String modeAndPadding, byte[] iv) throws NetSignAgentException {
		// All four required arguments are sent as given, with no default mode, no label suffix and
		// no Base64 handling; only iv may be empty.
		super.logString(new StringBuffer().append("symmDecryptBatch{").append("pinBlockCrypto:").append(pinBlockCrypto).append(" accountNum:").append(accountNum).append("keyLabel:").append(keyLabel).append(" modeAndPadding:")
				.append(modeAndPadding).append(" iv:").append(iv).append("}").toString());

		if (existTrue(isEmpty(pinBlockCrypto), isEmpty(accountNum), isEmpty(keyLabel), isEmpty(modeAndPadding))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("CIBCNCCPinBlock2PinProcessor");
		// Slot use here differs from the PBCCNCC PIN methods: the account goes in BankID, the
		// label in SymmetricalAlg and the mode in DigestAlg.
		req.setCryptoText(pinBlockCrypto);
		req.setBankID(accountNum);
		req.setSymmetricalAlg(keyLabel);
		req.setDigestAlg(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("CIBCNCCPinBlock2Pin{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("CIBCNCCPinBlock2Pin{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getCryptoText();
	}

	/**
	 * 20、PBCCNCC: PIN重新封装为PINBlock<br>
	 * 
	 * @param cryptoText
	 *            加密后的PIN密文（Base64）
	 * @param account
	 *            账号
	 * @param decKeylabel
	 *            解密密钥标签，不以_pk结尾时自动添加_pk
	 * @param decModAndPadding
	 *            解密模式和填充，可以为空
	 * @param decIv
	 *            解密IV，可以为空
	 * @param encKeylabel
	 *            加密密钥标签，不以_pk结尾时自动添加_pk
	 * @param encModAndPadding
	 *            加密模式和填充，可以为空
	 * @param encIv
	 *            加密IV，可以为空
	 * @return 成功,返回Base64字符串，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public String PBCCNCCReWarpPIN2PINBlock(String cryptoText, String account, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) throws NetSignAgentException {

		// Uses the same argument handling and slot layout as PBCCNCCRewarpPINBlock but sends to
		// its own processor. On this side the only difference is that a Base64 decode failure is
		// rethrown as -1011.
		super.logString(new StringBuffer().append("PBCCNCCReWarpPIN2PINBlock{").append(" cryptoText:").append(cryptoText).append(" keyLabel:").append(decKeylabel).append( //
				" modAndPadding:").append(decModAndPadding).append(" decIv: ").append(decIv).append(" encKeylabel : ").append(encKeylabel).append(" encModAndPadding:").append(encModAndPadding).append(" encIv:").append(encIv).append("}").toString());

		NSMessage req;

		//检查参数
		if (existTrue(isEmpty(cryptoText), isEmpty(decKeylabel), isEmpty(encKeylabel), isEmpty(account))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		req = NetSignAgentUtil.createMessage("PBCCNCCReWarpPIN2PINBlockProcessor");

		cryptoText = cryptoText.trim();

		//确定密钥标签和模式填充
		decKeylabel = decKeylabel.trim();
		if (isEmpty(decModAndPadding)) {
			decModAndPadding = "/ECB/NoPadding";
		} else {
			decModAndPadding = decModAndPadding.trim();
		}
		encKeylabel = encKeylabel.trim();

		if (isEmpty(encModAndPadding)) {
			encModAndPadding = "/ECB/NoPadding";
		} else {
			encModAndPadding = encModAndPadding.trim();
		}

		//base64原文解码
		try {
			req.setCryptoText(NetSignAgentUtil.decode(cryptoText));
		} catch (NetSignAgentException e) {
			super.logString("Parameter error: cryptoText base64 decode fail");
			throw new NetSignAgentException(-1011, "Parameter error: cryptoText base64 decode fail");
		}
		req.setSignCertDN(account);
		//确定解密密钥是否带pk
		if (!decKeylabel.endsWith("_pk")) {
			req.setDigestAlg(new StringBuffer().append(decKeylabel).append("_pk").toString());
		} else {
			req.setDigestAlg(decKeylabel);
		}
		req.setBankName(decModAndPadding);
		req.setKeyHash(decIv);
		//确定加密密钥是否带pk
		if (!encKeylabel.endsWith("_pk")) {
			req.setSymmetricalAlg(new StringBuffer().append(encKeylabel).append("_pk").toString());
		} else {
			req.setSymmetricalAlg(encKeylabel);
		}
		req.setBankID(encModAndPadding);
		req.setHashValue(encIv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCReWarpPIN2PINBlock{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCReWarpPIN2PINBlock{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return NetSignAgentUtil.encode(res.getCryptoText());
	}

	/**
	 * 23、PBCCNCC: PINBlock重新封装为PIN <br>
	 * 
	 * @param cryptoText
	 *            加密的PinBlock密文（Base64）
	 * @param account
	 *            账号
	 * @param decKeylabel
	 *            解密密钥标签，不以_pk结尾时自动添加_pk
	 * @param decModAndPadding
	 *            解密模式和填充，可以为空
	 * @param decIv
	 *            解密IV，可以为空
	 * @param encKeylabel
	 *            加密密钥标签，不以_pk结尾时自动添加_pk
	 * @param encModAndPadding
	 *            加密模式和填充，可以为空
	 * @param encIv
	 *            加密IV，可以为空
	 * @return 成功,返回Base64字符串，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public String PBCCNCCReWarpPINBlock2PIN(String cryptoText, String account, String decKeylabel, String decModAndPadding, byte[] decIv, String encKeylabel, String encModAndPadding, byte[] encIv) throws NetSignAgentException {
		// Client-side handling is identical to PBCCNCCReWarpPIN2PINBlock, including the forced _pk
		// suffix and the -1011 decode error; only the processor name differs.
		super.logString(new StringBuffer().append("PBCCNCCReWarpPINBlock2PIN{").append(" cryptoText:").append(cryptoText).append(" keyLabel:").append(decKeylabel).append(" modAndPadding:").append(decModAndPadding).append(" decIv: ").append(decIv)
				.append(" encKeylabel : ").append(encKeylabel).append(" encModAndPadding:").append(encModAndPadding).append(" encIv:").append(encIv).append("}").toString());

		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCReWarpPINBlock2PINProcessor");

		if (existTrue(isEmpty(cryptoText), isEmpty(decKeylabel), isEmpty(encKeylabel), isEmpty(account))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		cryptoText = cryptoText.trim();

		decKeylabel = decKeylabel.trim();
		if (isEmpty(decModAndPadding)) {
			decModAndPadding = "/ECB/NoPadding";
		} else {
			decModAndPadding = decModAndPadding.trim();
		}
		encKeylabel = encKeylabel.trim();

		if (isEmpty(encModAndPadding)) {
			encModAndPadding = "/ECB/NoPadding";
		} else {
			encModAndPadding = encModAndPadding.trim();
		}

		try {
			req.setCryptoText(NetSignAgentUtil.decode(cryptoText));
		} catch (NetSignAgentException e) {
			super.logString("Parameter error: cryptoText base64 decode fail");
			throw new NetSignAgentException(-1011, "Parameter error: cryptoText base64 decode fail");
		}
		req.setSignCertDN(account);
		if (!decKeylabel.endsWith("_pk")) {
			req.setDigestAlg(new StringBuffer().append(decKeylabel).append("_pk").toString());
		} else {
			req.setDigestAlg(decKeylabel);
		}
		req.setBankName(decModAndPadding);
		req.setKeyHash(decIv);

		if (!encKeylabel.endsWith("_pk")) {
			req.setSymmetricalAlg(new StringBuffer().append(encKeylabel).append("_pk").toString());
		} else {
			req.setSymmetricalAlg(encKeylabel);
		}
		req.setBankID(encModAndPadding);
		req.setHashValue(encIv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCReWarpPINBlock2PIN{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCReWarpPINBlock2PIN{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return NetSignAgentUtil.encode(res.getCryptoText());
	}

	/**
	 * 30、解密密钥密文并存入标签对称密钥
	 * 
	 * @param keyCryptoText
	 *            密钥的密文
	 * @param keyAlg
	 *            密钥算法 默认SM4
	 * @param keyLabel
	 *            密钥标签，不带后缀时按密钥类型自动添加 _pk 或 _ek
	 * @param keyType
	 *            密钥类型：pk 或 ek，默认 pk
	 * @param cryptoText
	 *            数据的密文
	 * @param plainText
	 *            数据的明文
	 * @param modAndPadding
	 *            模式和填充
	 * @param iv
	 *            IV，可以为空
	 * @param isCover
	 *            是否覆盖
	 * @param isRealTimeSync
	 *            是否实时同步
	 * @return 成功返回true，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public boolean PBCCNCCSymmDecAndSetSymmkey(byte[] keyCryptoText, String keyAlg, String keyLabel, String keyType, byte[] cryptoText, byte[] plainText, String modAndPadding, byte[] iv, boolean isCover, boolean isRealTimeSync) throws NetSignAgentException {
		// Sends an encrypted key for the server to decrypt and store under the suffixed label,
		// using the same label, _mk companion and option slots as PBCCNCCGenSymmKey. The optional
		// data pair travels with it, cryptoText in EncKey and plainText in PlainText.
		super.logString(new StringBuffer().append("PBCCNCCSymmDecAndSetSymmkey{").append(" keyCryptoText:").append(keyCryptoText).append(" keyAlg: ").append(keyAlg).append(" keyLabel:").append(keyLabel).append(" keyType: ").append(keyType) //
				.append(" cryptoText:").append(cryptoText).append(" plainText:").append(plainText).append(" iv:").append(iv).append(" modAndPadding:").append(modAndPadding).append(" isCover:").append(isCover).append(" isRealTimeSync:") //
				.append(isRealTimeSync).append("}").toString());

		if (existTrue(isEmpty(keyCryptoText), isEmpty(keyLabel))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// 明文和密文须同时提供或同时为空
		if ((!isEmpty(plainText) && isEmpty(cryptoText)) || (isEmpty(plainText) && !isEmpty(cryptoText))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		//获取交互消息
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCSymmDecAndSetSymmkeyProcessor");

		//获取密钥算法
		if (isEmpty(keyAlg)) {
			keyAlg = "SM4";
		} else {
			keyAlg = keyAlg.trim();
		}
		keyLabel = keyLabel.trim();

		//确定密钥类型 pk,ek
		if (isEmpty(keyType)) {
			keyType = "pk";
		} else {
			keyType = keyType.trim();
		}

		if (!keyType.toLowerCase().equals("pk") && !keyType.toLowerCase().equals("ek")) {
			keyType = "pk";
		}

		//重新获取密钥标签
		String newKeyLabel = addSuffix(keyType, keyLabel);
		req.setSymmetricalAlg(keyAlg);
		req.setBankName(newKeyLabel);
		req.setUsedTSA(isCover);
		req.setCryptoText(keyCryptoText);
		req.setTransCert(isRealTimeSync);
		// As in generation, keyLabel "pay_ek" with type ek yields BankID "pay_mk".
		req.setBankID(new StringBuffer().append(getKeyLabel(keyType, keyLabel)).append("_mk").toString());
		req.setKeyHash(iv);
		// modAndPadding is forwarded as given, possibly null, with no /ECB/NoPadding default of
		// its own.
		req.setDigestAlg(modAndPadding);
		req.setEncKey(cryptoText);
		req.setPlainText(plainText);
		//获取消息
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCImportKeyPair{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCImportKeyPair{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * 31、对称密钥备份
	 * 
	 * @param pwd
	 *            密码，6-8位数字或字母
	 * @return 备份成功，输出备份数据的密文，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public byte[] PBCCNCCSymmkeyBackup(String pwd) throws NetSignAgentException {
		// The password is never written to the log; only a mask appears.
		super.logString(new StringBuffer().append("PBCCNCCSymmkeyBackup{").append(" pwd:").append("***").append("}").toString());

		if (existTrue(isEmpty(pwd))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		//获取交互消息
		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCSymmkeyBackupProcessor");

		// The pattern allows only ASCII letters and digits, so "abc_123" is rejected here before
		// the length test runs.
		String regex = "^[a-z0-9A-Z]+$";
		if (!pwd.matches(regex)) {
			// 抛出异常
			super.logString("Parameter error: please enter the password of number or alphanumeric");
			throw new NetSignAgentException(-1026, "Parameter error: please enter the password of number or alphanumeric");
		}
		int length = pwd.length();
		// Length is checked after the pattern: "abc12" (5 characters) and "abcd12345" (9) are
		// rejected, while "abc123" passes.
		if (length < 6 || length > 8) {
			super.logString("Parameter error: enter 6-8-bit password");
			throw new NetSignAgentException(-1026, "Parameter error: enter 6-8-bit password");
		}
		req.setBankName(pwd);

		//获取消息
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCSymmkeyBackup{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCSymmkeyBackup{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// The returned ciphertext, together with the same password, is what PBCCNCCRecoverSymmKey
		// expects as its encdata.
		return res.getCryptoText();
	}

	/**
	 * 32、恢复对称密钥
	 * 
	 * @param pwd
	 *            密码，6-8位数字或字母
	 * @param encdata
	 *            对称密钥备份返回的密文
	 * @return 恢复成功返回true，否则抛出异常
	 * @throws NetSignAgentException
	 */
	public boolean PBCCNCCRecoverSymmKey(String pwd, byte[] encdata) throws NetSignAgentException {
		// First requires both arguments, then applies the same password rules as
		// PBCCNCCSymmkeyBackup. The backup bytes go in CryptoText and the password in BankName,
		// sent to the SymmkeyRollBack processor.
		super.logString(new StringBuffer().append("PBCCNCCRecoverSymmKey{").append(" pwd:").append("***").append(" encdata:").append(encdata).append("}").toString());
		if (existTrue(isEmpty(pwd), isEmpty(encdata))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("PBCCNCCSymmkeyRollBackProcessor");
		String regex = "^[a-z0-9A-Z]+$";
		if (!pwd.matches(regex)) {
			super.logString("Parameter error: please enter the password of number or alphanumeric");
			throw new NetSignAgentException(-1026, "Parameter error: please enter the password of number or alphanumeric");
		}
		int length = pwd.length();
		if (length < 6 || length > 8) {
			super.logString("Parameter error: enter 6-8-bit password");
			throw new NetSignAgentException(-1026, "Parameter error: enter 6-8-bit password");
		}
		req.setCryptoText(encdata);
		req.setBankName(pwd);

		//获取消息
		NSMessage res = sendMsg(req);
		if (res == null) {
			super.logString("PBCCNCCRecoverSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		super.logString(new StringBuffer().append("PBCCNCCRecoverSymmKey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}
}
