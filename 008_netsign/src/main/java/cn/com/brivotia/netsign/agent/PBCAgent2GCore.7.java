package cn.com.brivotia.netsign.agent;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.pool.Poolable;
import cn.com.brivotia.oscca.encryption.SM4ECB;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class PBCAgent2GCore implements Poolable{
	
	protected int returnCode;
	protected String errMsg;

	private String iv;

	/**
	 * 解密钱包信封并加密PIN的方法<br>
	 * <code>envelope</code>信封密文，envelope[0]为加密的数据密钥，其余为信息密文<br>
	 * <code>decDN</code>解密证书DN或KEYID<br>
	 * <code>fromAccount</code>账号<br>
	 * <code>toAccount</code>账号<br>
	 * <code>keyLabel</code>密钥标识<br>
	 * <code>modePadding</code>加解密模式和填充，为空时取/ECB/NoPadding <br>
	 * <code>iv</code>十六进制的密钥向量，可为空 <br>
	 * <code>pinBlockLength</code>pin块长度，取8或16<br>
	 *
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decWLEnvelopeAndEncPin(String[] envelope, String decDN, String fromAccount, String toAccount,
			String keyLabel, String modePadding, String iv, int pinBlockLength) {
		if (isEmpty(envelope) || envelope.length < 2) {
			returnCode = -1022;
			return null;
		}
		if (isEmpty(decDN)) {
			returnCode = -1026;
			return null;
		}
		if (isEmpty(fromAccount)) {
			returnCode = -1026;
			return null;
		}
		if (isEmpty(keyLabel)) {
			returnCode = -1026;
			return null;
		}
		if (isEmpty(toAccount)) {
			returnCode = -1026;
			return null;
		}
		if (pinBlockLength != 8 && pinBlockLength != 16) {
			errMsg = "pinBlockLength must in 8 or 16.";
			returnCode = -1050;
			return null;
		}
		if (isEmpty(modePadding)) {
			modePadding = "/ECB/NoPadding";
		}

		toAccount = "&" + toAccount;
		byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);
		
		List list =  generateBytesAndLength(envelope, 1);
		
		NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
		req.setCryptoText(Base64.decode(envelope[0]));
		req.setHashValue((byte[]) list.get(0));
		req.setBankName((String) list.get(1));
		req.setEncCertDN(decDN);
		req.setBankID(fromAccount + toAccount);
		req.setDigestAlg(keyLabel);
		req.setSymmetricalAlg(modePadding);
		req.setPlainText(ivBytes);
		req.setSignCertDN(String.valueOf(pinBlockLength));

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("decWLEnvelopeAndEncPin {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString("decWLEnvelopeAndEncPin{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}

		byte[] generateIv = res.getKeyHash();
		if (!isEmpty(generateIv))
			setIv(Utils.toHexString(generateIv));

		byte[][] retCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());

		String[] resultCryptoText = new String[retCrypto.length];

		for (int i = 0; i < retCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(retCrypto[i]);
		}

		return resultCryptoText;
	}

	/**
	 * 将envelope中自index起的Base64密文解码拼接<br>
	 * 返回列表：[0] 拼接后的字节数组，[1] 各段长度（逗号分隔）
	 */
	private List generateBytesAndLength(String[] envelope, int index) {
		StringBuffer cryptoSeg = new StringBuffer("");
		int totalLength = 0;

		for (int i = index; i < envelope.length; i++) {
			if (envelope[i] == null) {
				envelope[i] = "";
			}
			byte[] tmp = Base64.decode(envelope[i]);
			totalLength += tmp.length;
		}

		byte[] body = new byte[totalLength];

		int pos = 0;
		for (int i = index; i < envelope.length; i++) {
			byte[] tmp = Base64.decode(envelope[i]);
			System.arraycopy(tmp, 0, body, pos, tmp.length);
			pos += tmp.length;
			cryptoSeg.append(tmp.length).append(",");
		}

		List list = new ArrayList(2);
		list.add(body);
		list.add(cryptoSeg.toString());
		return list;
	}

	/**
	 * 解密钱包信封并加密PIN的方法<br>
	 * <code>cryptoText</code>信封密文，cryptoText[0]为加密的数据密钥，其余为信息密文<br>
	 * <code>decDN</code>解密证书DN或KEYID<br>
	 * <code>fromAccno</code>账号<br>
	 * <code>toAccno</code>账号<br>
	 * <code>keylable</code>密钥标识<br>
	 * <code>modAndPadding</code>加解密模式和填充，为空时取/ECB/NoPadding <br>
	 * <code>iv</code>十六进制的密钥向量，可为null<br>
	 * 
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decWLEnvelopeAndEncPin(String[] cryptoText, String decDN, String fromAccno, String toAccno,
			String keylable, String modAndPadding, String iv) {
		final String function = "decWLEnvelopeAndEncPin";
		NSMessage req = NetSignAgentUtil.createMessage("DecWLEnvelopAndEncPinProcessor");
		String cryptoLength = "";
		byte[] allCrypto = null;
		byte[] byteIv = null;
		byte[][] resultCrypto = null;
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			return null;
		}

		if (modAndPadding == null || "".equals(modAndPadding))
			modAndPadding = "/ECB/NoPadding";
		else if (!modAndPadding.startsWith("/")) {
			modAndPadding = "/" + modAndPadding;
		}
		for (int i = 0; i < cryptoText.length; i++) {
			if (cryptoText[i] == null)
				cryptoText[i] = "";
		}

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
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}

				cryptoLength += cryptbs.length + ",";
			}

		} else {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		}

		if (fromAccno == null || "".equals(fromAccno) || toAccno == null || "".equals(toAccno)) {
			returnCode = -1026;
			logString(function + ", fromAccno or toAccno is null!  returnCode = " + returnCode);
			return null;
		}
		String accno = fromAccno + "&" + toAccno;

		if (iv != null)
			byteIv = Utils.hexString2ByteArray(iv);

		req.setEncCertDN(decDN);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);
		req.setBankID(accno);
		req.setDigestAlg(keylable);
		req.setPlainText(byteIv);
		req.setType(modAndPadding);
		req.setSymmetricalAlg(modAndPadding);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		
		byte[] generateIv = res.getKeyHash();
		if (generateIv != null && generateIv.length > 0) {
			setIv(Utils.toHexString(generateIv));
		}

		resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		return resultCryptoText;
	}

	/**
	 * 解密钱包信封并重新加密数据密钥的方法<br>
	 * 
	 * <code>cryptoText</code>信封密文，cryptoText[0]为加密的数据密钥，其余为信息密文<br>
	 * <code>decDN</code>解密证书DN或KEYID<br>
	 * <code>fromAccno</code>账号<br>
	 * <code>toAccno</code>账号<br>
	 * <code>encDN</code>加密证书DN<br>
	 * <code>encAlg</code>加密算法<br>
	 * 
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null
	 */
	public String[] reWrapWLEnvelope(String[] cryptoText, String decDN, String fromAccno, String toAccno, String encDN,
			String encAlg) {
		final String function = "reWrapWLEnvelope";
		NSMessage req = NetSignAgentUtil.createMessage("ReWrapWLEnvelopeProcessor");
		String cryptoLength = "";
		String resultCryptoLength = "";
		byte[] allCrypto = null;
		byte[][] resultCrypto = null;
		if (fromAccno == null || "".equals(fromAccno) || toAccno == null || "".equals(toAccno)) {
			returnCode = -1026;
			logString(function + ", fromAccno or toAccno is null! returnCode = " + returnCode);
			return null;
		}
		if (cryptoText == null || cryptoText.length < 2) {
			returnCode = -1022;
			return null;
		}
		
		for (int i = 0; i < cryptoText.length; i++) {
			if (cryptoText[i] == null) {
				cryptoText[i] = "";
			}
		}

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
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}

				cryptoLength += cryptbs.length + ",";
			}

		} else {
			allCrypto = Base64.decode(cryptoText[1]);
			cryptoLength = allCrypto.length + "";
		}
		String accno = fromAccno + "&" + toAccno;
		req.setEncCertDN(decDN);
		req.setCryptoText(Base64.decode(cryptoText[0]));
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);
		req.setBankID(accno);
		req.setSignCertDN(encDN);
		req.setSymmetricalAlg(encAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return null;
		}
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		return resultCryptoText;
	}

	/**
	 * 解密PIN并生成钱包的信封
	 * @param crypto           PIN加密密文<br>
	 * @param keyLabel         工作密钥的标识<br>
	 * @param modAndPadding    加解密模式和填充，为空时取/ECB/NoPadding<br>
	 * @param iv               十六进制的密钥向量，可为空<br>
	 * @param fromAccount      账号<br>
	 * @param toAccount        账号<br>
	 * @param dn               加密证书DN<br>
	 * @param encAlg           加密算法<br>
	 * @param pinBlockLength   pin块长度，取8或16<br>
	 * @return 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decPinAndMakeWLEnvelope(String[] crypto, String keyLabel, String modAndPadding, String iv,
			String fromAccount, String toAccount, String dn, String encAlg, int pinBlockLength){
		if (isEmpty(crypto)) {
			errMsg = "pin crypto can not be null";
			returnCode = -1022;
			return null;
		}
		
		if (isEmpty(keyLabel)) {
			errMsg = "key label can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(fromAccount)) {
			errMsg = "from account can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(toAccount)) {
			errMsg = "to account can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(dn)) {
			errMsg = "cert dn can not be null";
			returnCode = -1026;
			return null;
		}

		if (isEmpty(encAlg)) {
			errMsg = "must offer encrypt algorithm";
			returnCode = -1026;
			return null;
		}
		
		if (isEmpty(modAndPadding)) {
			modAndPadding = "/ECB/NoPadding";
		}
		
		if (pinBlockLength != 8 && pinBlockLength != 16) {
			errMsg = "pinBlockLength must in 8 or 16.";
			returnCode = -1050;
			return null;
		}

		toAccount = "&" + toAccount;
		byte[] ivBytes = isEmpty(iv) ? null : Utils.hexString2ByteArray(iv);
		
		List list =  generateBytesAndLength(crypto, 0);
		
		NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
		req.setHashValue((byte[]) list.get(0));
		req.setBankName((String) list.get(1));

		req.setDigestAlg(keyLabel + "&" + modAndPadding);
		req.setPlainText(ivBytes);
		req.setBankID(fromAccount + toAccount);
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(encAlg);
		req.setSignCertDN(String.valueOf(pinBlockLength));

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString("decPinAndMakeWLEnvelope {connect to server failed}");
			return null;
		}

		returnCode = res.getResult();
		logString("decPinAndMakeWLEnvelope{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		byte[][] resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		
		return resultCryptoText;
	}
	
	/**
	 * 解密PIN并生成钱包的信封<br>
	 * <code>cryptoText</code>PIN加密密文<br>
	 * <code>keyLabel</code>工作密钥的标识<br>
	 * <code>modAndPadding</code>加解密模式和填充，为空时取/ECB/NoPadding<br>
	 * <code>iv</code>十六进制的密钥向量，可为null<br>
	 * <code>fromAccno</code>账号<br>
	 * <code>toAccno</code>账号<br>
	 * <code>dn</code>加密证书DN<br>
	 * <code>encAlg</code>加密算法<br>
	 * 
	 * @return String[] 服务端返回的Base64编码密文，失败时返回null <br>
	 */
	public String[] decPinAndMakeWLEnvelope(String[] cryptoText, String keyLabel, String modAndPadding, String iv,
			String fromAccno, String toAccno, String dn, String encAlg){
		final String function = "decPinAndMakeWLEnvelope";
		String cryptoLength = "";
		byte[] allCrypto = null;
		byte[][] resultCrypto = null;
		byte[] byteIv = null;
		
		if (modAndPadding == null || "".equals(modAndPadding))
			modAndPadding = "/ECB/NoPadding";
		else if (!modAndPadding.startsWith("/")) {
			modAndPadding = "/" + modAndPadding;
		}
		
		if (keyLabel == null || "".equals(keyLabel)) {
			returnCode = -1026;
			logString(function + ", keyLabel is null! returnCode = -1050");
			return null;
		}
		
		if (fromAccno == null || "".equals(fromAccno) || toAccno == null || "".equals(toAccno)) {
			returnCode = -1026;
			logString(function + ", fromAccno or toAccno is null! returnCode = -1050");
			return null;
		}
		if (cryptoText == null || cryptoText.length < 1) {
			returnCode = -1022;
			return null;
		}
		
		if (cryptoText.length != 1) { // 多密文拼接
			for (int i = 0; i < cryptoText.length; i++) {
				byte[] cryptbs = Base64.decode(cryptoText[i]);
				if (allCrypto == null) {
					allCrypto = new byte[cryptbs.length];
					System.arraycopy(cryptbs, 0, allCrypto, 0, cryptbs.length);
				} else {
					byte[] tmp = allCrypto;
					allCrypto = new byte[tmp.length + cryptbs.length];
					System.arraycopy(tmp, 0, allCrypto, 0, tmp.length);
					System.arraycopy(cryptbs, 0, allCrypto, tmp.length, cryptbs.length);
				}

				cryptoLength += cryptbs.length + ",";
			}

		} else {
			allCrypto = Base64.decode(cryptoText[0]);
			cryptoLength = allCrypto.length + "";
		}
		
		if (iv != null)
			byteIv = Utils.hexString2ByteArray(iv);

		String accno = fromAccno + "&" + toAccno;
		NSMessage req = NetSignAgentUtil.createMessage("DecPinAndMakeWLEnvelopeProcessor");
		req.setEncCertDN(dn);
		req.setHashValue(allCrypto);
		req.setBankName(cryptoLength);

		req.setBankID(accno);
		req.setSymmetricalAlg(encAlg);

		req.setDigestAlg(keyLabel);
		req.setType(modAndPadding);
		req.setPlainText(byteIv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return null;
		}
		
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode < 0) {
			errMsg = res.getErrMsg();
			return null;
		}
		
		resultCrypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		String[] resultCryptoText = new String[resultCrypto.length];
		for (int i = 0; i < resultCrypto.length; i++) {
			resultCryptoText[i] = Base64.encode(resultCrypto[i]);
		}
		
		return resultCryptoText;
	}
	
	
	/**
	 * 解密"DSF"格式的文档流<br>
	 * 在"EK"段中查找与证书序列号匹配的加密对称密钥，用私钥解密后再解密数据并写入plain<br>
	 *
	 * <code>encDN</code>解密证书DN<br>
	 * <code>symmAlg</code>对称算法<br>
	 * <code>cipher</code>密文输入流<br>
	 * <code>plain</code>明文输出流<br>
	 */
	public void INSDocumentDecrypt(String encDN, String symmAlg, InputStream cipher, OutputStream plain) {
		byte[] seg = new byte[4];
		try {
			cipher.read(seg, 0, 3);
			if (!(new String(seg, 0, 3)).equals("DSF")) {
				returnCode = -1039;
				return;
			}
			cipher.read(seg, 0, 1);
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1038;
			return;
		}

		GenericCertificate[] certs = getGenericCertificate(encDN);

		if (returnCode < 0) {
			return;
		}

		String sn = certs[0].getSer_number();

		byte[] symmKey = null;
		int snLength;
		int cipherKeyLength;

		try {
			while (true) {
				cipher.read(seg, 0, 2);
				String tag = new String(seg, 0, 2);
				if (!tag.equals("EK")) {
					break;
				}
				cipher.read(seg, 0, 1);
				snLength = (int) seg[0];
				byte[] snbs = new byte[snLength];
				cipher.read(snbs);
				String rsn = new String(snbs);

				cipher.read(seg);
				cipherKeyLength = CryptoUtil.bytes2Int(seg, false);
				if (cipherKeyLength > cipher.available()) {
					returnCode = -1041;
					return;
				}
				byte[] cipherKey = new byte[cipherKeyLength];
				cipher.read(cipherKey);

				if (CryptoUtil.compareSN(sn, rsn) == 0) {
					symmKey = asymmDecrypt(cipherKey, "/ECB/PKCS1Padding", encDN);
					if (returnCode < 0)
						return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1038;
			return;
		}

		try {
			if (symmKey != null) {
				cipher.read(seg, 0, 1);
				int algNameLength = (int) seg[0];
				byte[] algNameBs = new byte[algNameLength];
				cipher.read(algNameBs);

				String encAlg = new String(algNameBs);

				cipher.read(seg, 0, 1);
				int ivLength = (int) seg[0];
				byte[] iv = new byte[ivLength];
				cipher.read(iv);

				if (encAlg.indexOf("SM4") > -1) {
					NetSignAgentUtil.symmCipherSM4(cipher, plain, symmKey, null, SM4ECB.DEC_MOD);
					return;

				} else {
					NetSignAgentUtil.symmCipher(cipher, plain, symmKey, null, encAlg, "/ECB/PKCS5Padding", Cipher.DECRYPT_MODE);
					return;
				}
			} else {
				returnCode = -1040;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			returnCode = -1016;
			return;
		}
	}
	
	/**
	 * 解密对称密钥密文并以新的标识设置该对称密钥<br>
	 * <code>cryptoText</code> 对称密钥密文<br>
	 * <code>decKeylable</code>解密用的对称密钥标识<br>
	 * <code>destKeyLable</code>重新设置的对称密钥标识<br>
	 * <code>modAndPadding</code>加解密模式和填充，为空时取/ECB/NoPadding <br>
	 * <code>alg</code>加解密算法 <br>
	 * <code>iv</code>十六进制的密钥向量（可选参数）<br>
	 */
	public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable,
			String modAndPadding, String alg, String iv) {
		boolean result = false;
		if (decKeylable == null || "".equals(decKeylable)) {
			logString("symmDecAndSetSymmkey failed, param decKeylable is null");
			return false;
		}

		String regex = "[0-9a-zA-Z_]{1,50}";// 目标密钥标识只允许字母、数字、下划线
		boolean destKeyLableFormat = destKeyLable.matches(regex);
		if (!destKeyLableFormat) {
			returnCode = -1014;
			return false;
		}

		if (modAndPadding == null || "".equals(modAndPadding))
			modAndPadding = "/ECB/NoPadding";
		else if (!modAndPadding.startsWith("/")) {

			modAndPadding = "/" + modAndPadding;
		}

		byte[] ivByte = null;
		if (iv != null && iv.length() > 0) {
			ivByte = Utils.hexString2ByteArray(iv);
		}

		String function = "symmDecAndSetSymmkey";
		NSMessage req = NetSignAgentUtil.createMessage("DecryptAndSetSymmKeyProcessor");
		req.setCryptoText(cryptoText);
		req.setEncCertDN(decKeylable);
		req.setBankID(destKeyLable);

		req.setType(modAndPadding);
		req.setSymmetricalAlg(alg);
		req.setPlainText(ivByte);

		NSMessage res = sendMsg(req);
		if (res == null) {
			returnCode = -1004;
			logString(function + " {connect to server failed}");
			return result;
		}
		returnCode = res.getResult();
		logString(function + "{returnCode:" + returnCode + "}");
		if (returnCode == 1) {
			result = true;
		} else {
			errMsg = res.getErrMsg();
		}

		return result;
	}
	
	/**
	 * 解密对称密钥密文并以新的标识设置该对称密钥，不使用密钥向量<br>
	 * <code>cryptoText</code> 对称密钥密文<br>
	 * <code>decKeylable</code>解密用的对称密钥标识<br>
	 * <code>destKeyLable</code>重新设置的对称密钥标识<br>
	 * <code>modAndPadding</code>加解密模式和填充 <br>
	 * <code>alg</code>加解密算法 <br>
	 */
	public boolean symmDecAndSetSymmkey(byte[] cryptoText, String decKeylable, String destKeyLable,
			String modAndPadding, String alg) {
		return symmDecAndSetSymmkey(cryptoText, decKeylable, destKeyLable, modAndPadding, alg, "");
	}

}
