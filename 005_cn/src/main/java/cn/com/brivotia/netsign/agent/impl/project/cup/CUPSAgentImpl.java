/*
 * Builds fixed-format card data blocks (PIN, card number, payment password), has a remote service
 * encrypt or decrypt them, computes MACs, and creates, loads or deletes symmetric keys by label.
 * Each public method checks and defaults its arguments, fills an NSMessage created for a named
 * processor, and sends it with the inherited sendMsg. A null response, or a result other than 1,
 * becomes a NetSignAgentException. The typed encrypt methods pack their block locally and delegate
 * to HXBBlockEncrypt. The typed decrypt methods call HXBBlockDecrypt and unpack the bytes it
 * returns. Key labels get a _pik, _mak or _mmk suffix when it is missing.
 */
package cn.com.brivotia.netsign.agent.impl.project.cup;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;

/**
 * Declares no fields of its own; every request goes out through sendMsg, which is inherited from
 * AgentBasic.
 */
public class CUPSAgentImpl extends AgentBasic
{

	/**
	 * Passes cm straight to AgentBasic; nothing is kept here.
	 */
	public CUPSAgentImpl(CommunitorManager cm)
	{
		super(cm);
	}

	/**
	 * Encrypts an already packed block and returns the encoded ciphertext; HXBPINEncrypt,
	 * HXBVIPPANEncrypt and HXBPayPwdEncrypt call it, each with its own block, key and blockType.
	 * An empty plainText or keylabel fails with -1026 before anything else is done.
	 */
	public String HXBBlockEncrypt(byte[] plainText, byte[] key, String blockType, String keylabel, String modAndPadding, byte[] iv) throws NetSignAgentException
	{
		// Appending a byte array to a StringBuffer logs its type-and-hash text, not its bytes, so
		// the contents of plainText and key do not appear in this log line.
		logString(new StringBuffer().append("HXBBlockEncrypt{ ").append("plainText:").append(plainText).append(" key:")
				.append(key).append(" keylabel:").append(keylabel).append(" modAndPadding: ").append(modAndPadding)
				.append("}").toString());
		if (existTrue(new boolean[]{isEmpty(plainText), isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBBlockEncryptProcessor");
		
		// keylabel is already known to be non-empty here, so this only strips surrounding blanks,
		// e.g. " abc " is sent as "abc".
		if(keylabel != null)
			keylabel = keylabel.trim();
		
		//密文类型：注意，类型大小写问题
		if (null==blockType || "".equals(blockType))
		{
			blockType = "pin"; //"pin","vippan","paypwd"
		}
		// The check ignores case, so "VIPPAN" is kept and then lowercased to "vippan", while any
		// other value, such as "pan", falls back to "pin".
		if (!blockType.toLowerCase().equals("pin") && !blockType.toLowerCase().equals("vippan")
				&& !blockType.toLowerCase().equals("paypwd"))
		{
			blockType = "pin";
		}
		blockType = blockType.toLowerCase();
		
		//模式和填充方式
		if (isEmpty(modAndPadding))
		{
			// The default mode contains "ECB", so when no mode is given no iv is needed.
			modAndPadding = "/ECB/NoPadding";
		}
		else
		{
			modAndPadding = modAndPadding.trim();
		}
		
		//对于需要初始向量的算法，如使用CBC模式的算法，必须指定一个初始向量；
		//非空则表示后面有值，必须保证后面有值才行。
		if (isEmpty(iv) && modAndPadding.indexOf("ECB") <= -1)
		{
			// The ECB test is a case-sensitive substring match: "/CBC/PKCS5Padding" with no iv
			// fails here with -1026, a mode string containing "ECB" passes without one, and
			// "/ecb/NoPadding" still requires an iv.
			throw new NetSignAgentException(-1026, "Parameter error: iv is null ");
		}
		
		// The message fields carry values unrelated to their names: keylabel goes in
		// SymmetricalAlg, the mode string in BankID, iv in KeyHash, key in CryptoText and the
		// block type in DigestAlg. This layout belongs to the encrypt request only.
		req.setPlainText(plainText);
		req.setSymmetricalAlg(keylabel);
		req.setBankID(modAndPadding);
		req.setKeyHash(iv);
		req.setCryptoText(key);
		req.setDigestAlg(blockType);
		
		// A null response gives -1004; a result of 1 means success, and any other result is
		// rethrown with the service's own code and message.
		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBBlockEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBBlockEncrypt{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// The ciphertext bytes are passed through NetSignAgentUtil.encode; HXBBlockDecrypt applies
		// NetSignAgentUtil.decode to its input, so a string returned here is the form the decrypt
		// side takes.
		return NetSignAgentUtil.encode(res.getCryptoText());
	}

	/**
	 * Packs a numeric PIN into an 8-byte block, XORs it with a field built from pan when pan is
	 * given, and encrypts it under the _pik form of keylabel with no key bytes.
	 */
	public String HXBPINEncrypt(String pin, String pan, String keylabel, String modAndPadding, byte[] iv) throws NetSignAgentException
	{
		//1.	判断参数是否为空
		if (existTrue(new boolean[]{isEmpty(pin), isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		
		//2.	判断PIN长度是否合法,采用标准方式获取PIN长度
		boolean flag = NetSignAgentUtil.isNumber(pin);
		int length = pin.length();
		if (!flag)
		{
			logString("Parameter error: pin format is error");
			throw new NetSignAgentException(-1050, "Parameter error: pin format is error");
		}
		
		// PINs of 4 to 12 digits are accepted, so the two-digit length prefix plus the PIN never
		// exceeds 16 hex characters (2 + 12 = 14).
		if (length < 4 || length > 12)
		{
			logString("Parameter error: pin format is error");
			throw new NetSignAgentException(-1050, "Parameter error: pin format is error");
		}
		
		// 3.判断是卡号是否为空
		if (null!=pan && !"".equals(pan))
		{
			boolean panFlag = NetSignAgentUtil.isNumber(pan);
			if (!panFlag)
			{
				logString("Parameter error: pan format is error");
				throw new NetSignAgentException(-1050, "Parameter error: pan format is error");
			}
		}
		
		// 4.调用加密函数，返回结果
		byte[] block = null;
		StringBuffer sb = new StringBuffer();
		// The length is written as two decimal digits, which are also valid hex: 6 gives "06", 12
		// gives "12".
		if (length < 10)
			sb.append("0").append(length);
		else
			sb.append(length);
		sb.append(pin);
		int currentLength = sb.toString().length();
		// 如果PIN实际长度不够16,则补"F".
		if (currentLength < 16)
		{
			// Pads with F up to 16 hex characters: PIN "123456" gives "06123456" (8 chars) plus 8
			// F, i.e. "06123456FFFFFFFF", which converts to 8 bytes.
			for (int i = 0, k = 16 - currentLength; i < k; i++)
			{
				sb.append("F");
			}
		}
		block = NetSignAgentUtil.hexString2ByteArray(sb.toString());
		
		if (pan != null && !"".equals(pan))
		{
			// 去掉卡号最后一位，最多取其右边12位
			int panLength = pan.length();
			// Drops the last digit and keeps at most the rightmost 12: "1234567890123456" becomes
			// "123456789012345", then "456789012345".
			String subStr = pan.substring(0, panLength - 1);
			if (subStr.length() > 12)
			{
				subStr = subStr.substring(subStr.length() - 12);
			}
			// 如果不足12位，左补0
			StringBuffer buf = new StringBuffer();
			// Four zeros plus the left padding always make 16 hex digits: "12345" gives "1234" and
			// then "0000000000001234"; a one-digit pan gives all zeros.
			buf.append("0000");
			for (int i = 0; i < 12 - subStr.length(); i++)
			{
				buf.append("0");
			}
			buf.append(subStr);
			
			pan = buf.toString();
			// Both operands are 8 bytes, so the XOR keeps the block length; HXBPINDecrypt builds
			// the same field and XORs again to undo this.
			block = NetSignAgentUtil.xor(block, NetSignAgentUtil.hexString2ByteArray(pan));
		}
		
		//pik key
		if (!keylabel.endsWith("_pik"))
			keylabel = new StringBuffer().append(keylabel).append("_").append("pik").toString();

		// keylabel now always ends in "_pik" ("abc" became "abc_pik", "abc_pik" was left as is),
		// and null is sent as the key.
		return HXBBlockEncrypt(block, null, "pin", keylabel, modAndPadding, iv);
	}

	/**
	 * Packs a card number into a 16-byte block and encrypts it with vippanKey under the _mmk form
	 * of keylabel; vippanType only selects the allowed length range and is not sent.
	 */
	public String HXBVIPPANEncrypt(String vippan, byte[] vippanKey, String vippanType, String keylabel, String modAndPadding, byte[] iv)
			throws NetSignAgentException
	{
		//1.	判断参数是否为空
		if (existTrue(new boolean[]{isEmpty(vippanKey), isEmpty(vippan)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		
		//key
		if (!keylabel.endsWith("_mmk"))
			keylabel = new StringBuffer().append(keylabel).append("_").append("mmk").toString();
		
		//vippan Type
		if (isEmpty(vippanType))
			vippanType = "inner";
		else
			vippanType = vippanType.trim();
		
		// The type is compared ignoring case but kept in its original case, which is why the later
		// checks lowercase it again; any value other than inner or outer becomes "inner".
		if (!vippanType.toLowerCase().equals("inner") && !vippanType.toLowerCase().equals("outer"))
		{
			vippanType = "inner";
		}
		
		//2.	判断vippan长度是否合法
		boolean vippanFlag = NetSignAgentUtil.isNumber(vippan);
		int panLength = vippan.length();
		if (!vippanFlag)
		{
			logString("Parameter error: vippan format is error");
			throw new NetSignAgentException(-1050, "Parameter error: vippan format is error");
		}
		
		// inner allows 13 to 19 digits and outer allows 11 to 19, so a 12-digit number passes as
		// outer but fails as inner with -1050.
		if ("inner".equals(vippanType.toLowerCase()) && (panLength < 13 || panLength > 19))
		{
			logString("Parameter error: vippan format is error");
			throw new NetSignAgentException(-1050, "Parameter error: vippan format is error");
		}
		else if ("outer".equals(vippanType.toLowerCase()) && (panLength < 11 || panLength > 19))
		{
			logString("Parameter error: vippan format is error ");
			throw new NetSignAgentException(-1050, "Parameter error: vippan format is error");
		}
		
		StringBuffer sb = new StringBuffer();
		// The length is appended in decimal; the minimum of 11 makes it always two digits.
		sb.append(panLength);
		sb.append(vippan);
		// 补"F"至32位十六进制字符
		for (int i = 0; i < 30 - panLength; i++)
		{
			sb.append("F");
		}
		
		// The result is always 32 hex characters: 16 digits gives "16" + 16 digits + 14 F, which
		// is 16 bytes; 19 digits gives "19" + 19 digits + 11 F.
		byte[] block = NetSignAgentUtil.hexString2ByteArray(sb.toString());
		// Unlike the PIN and password paths, caller key bytes are passed as the key.
		return HXBBlockEncrypt(block, vippanKey, "vippan", keylabel, modAndPadding, iv);
	}

	/**
	 * Packs a password of 6 to 20 characters, each with a code of at most 127, into a 24-byte
	 * block and encrypts it under the _pik form of keylabel.
	 */
	public String HXBPayPwdEncrypt(String password, String keylabel, String modAndPadding, byte[] iv) throws NetSignAgentException
	{
		//1.	判断参数是否为空
		if (existTrue(new boolean[]{isEmpty(password)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		
		//密钥
		if (!keylabel.endsWith("_pik"))
			keylabel = new StringBuffer().append(keylabel).append("_").append("pik").toString();
		
		//2.	判断密码字符及长度是否合法
		char[] charArray = password.toCharArray();
		for (int i = 0; i < charArray.length; ++i)
		{
			// Characters above Byte.MAX_VALUE (127) are rejected, so every later cast to byte
			// keeps the character's value.
			if ((int) charArray[i] > Byte.MAX_VALUE)
			{
				logString("Parameter error: password format is error");
				throw new NetSignAgentException(-1050, "Parameter error: password format is error");
			}
		}
		
		int pwdLength = password.length();
		if (pwdLength < 6 || pwdLength > 20)
		{
			logString("Parameter error: password format is error");
			throw new NetSignAgentException(-1050, "Parameter error: password format is error");
		}
		
		// Layout: bytes 0 and 1 hold the length as ASCII digits, then the password bytes, then
		// 0xFF to the end of the 24 bytes.
		byte[] block = new byte[24];
		StringBuffer sb = new StringBuffer();
		if (pwdLength < 10)
			sb.append("0").append(pwdLength);
		else
			sb.append(pwdLength);
		char[] pwdArray = sb.toString().toCharArray();
		for (int i = 0; i < pwdArray.length; ++i)
		{
			// A length of 6 is stored as the characters '0' and '6', i.e. bytes 0x30 and 0x36.
			block[i] = (byte) pwdArray[i];
		}
		for (int i = 0; i < charArray.length; ++i)
		{
			block[i + 2] = (byte) charArray[i];
		}
		for (int i = 0; i < 22 - pwdLength; ++i)
		{
			// Exactly 22 - pwdLength fill bytes end the block at index 23: a 6-character password
			// gets 16 bytes of 0xFF at indices 8 to 23, and a 20-character one gets 2, at 22 and
			// 23.
			block[i + 2 + pwdLength] = (byte) 255;
		}
		
		return HXBBlockEncrypt(block, null, "paypwd", keylabel, modAndPadding, iv);
	}

	/**
	 * Decodes and decrypts a ciphertext string and returns the raw block bytes; the typed decrypt
	 * methods unpack them. pan and vippanType are only forwarded in the request.
	 */
	public byte[] HXBBlockDecrypt(String cryptoText, byte[] key, String pan, String vippanType, String blockType, String keylabel, String modAndPadding, byte[] iv)
			throws NetSignAgentException
	{
		logString(new StringBuffer().append("HXBBlockDecrypt{ ").append("plainText:").append(cryptoText).append(" key:")
				.append(key).append(" pan:").append(pan).append(" vippanType:").append(vippanType).append(" blockType:")
				.append(blockType).append(" keylabel:").append(keylabel).append(" modAndPadding: ").append(modAndPadding)
				.append(" iv:").append(iv).append("}").toString());
		if (existTrue(new boolean[]{isEmpty(cryptoText), isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBBlockDecryptProcessor");
		
		// 密文类型
		if (null==blockType || "".equals(blockType))
		{
			blockType = "pin"; //"pin","vippan","paypwd"
		}
		// Uses the same blockType defaulting as HXBBlockEncrypt: null, empty or unknown values
		// become "pin", and the result is lowercased.
		if (!blockType.toLowerCase().equals("pin") && !blockType.toLowerCase().equals("vippan") && !blockType.toLowerCase().equals("paypwd"))
		{
			blockType = "pin";
		}
		blockType = blockType.toLowerCase();
		
		//密钥
		if(keylabel != null)
			keylabel = keylabel.trim();
		
		//模式和填充方式
		if (isEmpty(modAndPadding))
		{
			modAndPadding = "/ECB/NoPadding";
		}
		else
		{
			modAndPadding = modAndPadding.trim();
		}
		
		//对于需要初始向量的算法，如使用CBC模式的算法，必须指定一个初始向量；
		//非空则表示后面有值，必须保证后面有值才行。
		if (isEmpty(iv) && modAndPadding.indexOf("ECB") <= -1)
		{
			// Uses the same case-sensitive "ECB" substring rule as encryption; without it an iv is
			// required.
			logString("Parameter error: iv is null ");
			throw new NetSignAgentException(-1026, "Parameter error: iv is null");
		}
		
		try
		{
			req.setCryptoText(NetSignAgentUtil.decode(cryptoText));
		}
		catch (NetSignAgentException e)
		{
			logString(e.getMessage());
			// A string that NetSignAgentUtil.decode rejects is rethrown with code -1011 and the
			// same message.
			throw new NetSignAgentException(-1011, e.getMessage());
		}
		
		// This layout differs from the encrypt request: key goes in KeyHash, pan in BankID,
		// vippanType in BankName, the mode in EncCertDN and iv in HashValue. Only blockType
		// (DigestAlg) and keylabel (SymmetricalAlg) sit in the same fields.
		req.setKeyHash(key);
		req.setBankID(pan);
		req.setBankName(vippanType); //vippanType
		req.setDigestAlg(blockType);
		req.setSymmetricalAlg(keylabel);
		req.setEncCertDN(modAndPadding);
		req.setHashValue(iv);
		
		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBBlockDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBBlockDecrypt{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// Returns the plaintext bytes unchanged; an empty result is handled by each caller.
		return res.getPlainText();
	}

	/**
	 * Reverses HXBPINEncrypt: decrypts under the _pik label, removes the pan field if one was
	 * used, and reads the PIN digits out of the block.
	 */
	public String HXBPINDecrypt(String cryptoText, String pan, String keylabel, String modAndPadding, byte[] iv) throws NetSignAgentException
	{
		//1.	判断参数是否为空
		if (existTrue(new boolean[]{isEmpty(cryptoText), isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		
		// 2.判断是卡号是否为空
		if (null!=pan && !"".equals(pan))
		{
			// pan is checked only when non-empty; an empty pan means no XOR, which matches
			// encryption with an empty pan.
			boolean panFlag = NetSignAgentUtil.isNumber(pan);
			if (!panFlag)
			{
				logString("Parameter error: pan format is error");
				throw new NetSignAgentException(-1050, "Parameter error: pan format is error");
			}
		}
		
		//3.pik key
		if (!keylabel.endsWith("_pik"))
			keylabel = new StringBuffer().append(keylabel).append("_").append("pik").toString();
		
		//4.解密
		byte[] block = HXBBlockDecrypt(cryptoText, null, pan, null, "pin", keylabel, modAndPadding, iv);
		
		//5.计算解密后结果
		if (isEmpty(block))
			return null;
		
		//用卡号解密
		if (pan != null && !"".equals(pan))
		{
			// Builds the same 16-digit pan field as HXBPINEncrypt; XORing it again cancels the
			// first XOR and leaves the plain PIN block.
			int panLength = pan.length();
			String subStr = pan.substring(0, panLength - 1);
			if (subStr.length() > 12)
			{
				subStr = subStr.substring(subStr.length() - 12);
			}
			
			StringBuffer buf = new StringBuffer();
			buf.append("0000");
			for (int i = 0; i < 12 - subStr.length(); i++)
			{
				buf.append("0");
			}
			buf.append(subStr);
			pan = buf.toString();
			block = NetSignAgentUtil.xor(block, NetSignAgentUtil.hexString2ByteArray(pan.toString()));
		}
		
		// PIN长度以两位十进制数字存于第一个字节
		int pinLength = ((block[0] >> 4) & 0x0F) * 10 + (block[0] & 0x0F);
		String hexStr = NetSignAgentUtil.toHexString(block);
		// Hex text "06123456FFFFFFFF" with a length of 6 gives substring(2, 8) = "123456"; the F
		// padding is excluded.
		return hexStr.substring(2, pinLength + 2);
	}

	/**
	 * Reverses HXBVIPPANEncrypt using vippanKey and the _mmk label; vippanType defaults to inner
	 * and is forwarded to the decrypt request.
	 */
	public String HXBVIPPANDecrypt(String cryptoText, byte[] vippanKey, String vippanType, String keylabel, String modAndPadding, byte[] iv)
			throws NetSignAgentException
	{
		//1.	判断参数是否为空
		if (existTrue(new boolean[]{isEmpty(vippanKey)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		
		//密钥
		if (!keylabel.endsWith("_mmk"))
			keylabel = new StringBuffer().append(keylabel).append("_").append("mmk").toString();
		
		//vippan Type
		if (null==vippanType || "".equals(vippanType))
			vippanType = "inner";
		// Unlike encryption, the type is not trimmed here, so " outer" falls back to "inner"; a
		// valid type keeps its original case when forwarded.
		if (!vippanType.toLowerCase().equals("inner") && !vippanType.toLowerCase().equals("outer"))
		{
			vippanType = "inner";
		}
		
		byte[] block = HXBBlockDecrypt(cryptoText, vippanKey, null, vippanType, "vippan", keylabel, modAndPadding, iv);
		
		//计算解密后结果
		if (isEmpty(block))
			return null;
		
		// The hex text of the first byte is parsed as decimal, matching how the length was
		// written: 0x16 gives "16", which gives 16.
		int vippanLength = Integer.parseInt(NetSignAgentUtil.toHexString(block[0]));
		String hexStr = NetSignAgentUtil.toHexString(block);
		// For a 16-digit number, substring(2, 18) of the 32-character hex text returns the digits
		// and drops the F padding.
		return hexStr.substring(2, vippanLength + 2);
	}

	/**
	 * Reverses HXBPayPwdEncrypt; an empty cryptoText is left for HXBBlockDecrypt to reject with
	 * -1026.
	 */
	public String HXBPayPwdDecrypt(String cryptoText, String keylabel, String modAndPadding, byte[] iv) throws NetSignAgentException
	{
		//1.密钥
		if (!keylabel.endsWith("_pik"))
			keylabel = new StringBuffer().append(keylabel).append("_").append("pik").toString();
		
		//2.解密
		byte[] block = HXBBlockDecrypt(cryptoText, null, null, null, "paypwd", keylabel, modAndPadding, iv);
		
		//3.计算解密后结果
		if (isEmpty(block))
			return null;
		
		// Rebuilds the length from the two ASCII digit bytes the encrypt side writes: '0' and '6'
		// give "06", which gives 6.
		int pwdLength = Integer.parseInt(new StringBuffer().append(NetSignAgentUtil.backchar(block[0])).append(
				String.valueOf(NetSignAgentUtil.backchar(block[1]))).toString());
		
		//4.取出密码
		StringBuffer sb = new StringBuffer();
		// Reads bytes 2 to pwdLength + 1; the trailing 0xFF fill is never read.
		for (int i = 2; i < pwdLength + 2; i++)
			sb.append(NetSignAgentUtil.backchar(block[i]));
		
		return sb.toString();
	}

	/**
	 * Requests a MAC over mab under keylabel with a suffix chosen by keyType, and returns it as
	 * uppercase hex.
	 */
	public String HXBOnlineMessageMACEncrypt(byte[] mab, String keylabel, String keyType) throws NetSignAgentException
	{
		logString(new StringBuffer().append("HXBOnlineMessageMACEncrypt{ ").append("mab:").append(mab)
				.append(" keylabel:").append(keylabel).append(" keyType:").append(keyType).append("}").toString());
		if (existTrue(new boolean[]{isEmpty(mab), isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBOnlineMessageMACEncryptProcessor");
		
		//MAK,PIK
		if (null==keyType || "".equals(keyType))
			keyType = "mak"; //mak,pik
		// Values other than mak or pik in any case fall back to "mak"; "PIK" is accepted and
		// lowercased.
		if (!keyType.toLowerCase().equals("mak") && !keyType.toLowerCase().equals("pik"))
		{
			keyType = "mak";
		}
		keyType = keyType.toLowerCase();
		if(keylabel != null)
			keylabel = keylabel.trim();
		
		req.setPlainText(mab);
		// "abc" with keyType mak is sent as "abc_mak"; "abc_mak" is left as is.
		req.setSymmetricalAlg(addHXBSuffix(keyType, keylabel));
		
		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBOnlineMessageMACEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBOnlineMessageMACEncrypt{returnCode:").append(returnCode).append("}")
				.toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return NetSignAgentUtil.toHexString(res.getCryptoText()).toUpperCase();
	}

	/**
	 * Requests a MAC over mab with explicit macKey bytes under the _mmk form of keylabel, and
	 * returns it as uppercase hex.
	 */
	public String HXBSequentialFileMACEncrypt(byte[] mab, byte[] macKey, String keylabel) throws NetSignAgentException
	{
		logString(new StringBuffer().append("HXBSequentialFileMACEncrypt{ ").append("mab:").append(mab)
				.append(" macKey:").append(macKey).append(" keylabel:").append(keylabel).append("}").toString());
		if (existTrue(new boolean[]{isEmpty(mab), isEmpty(keylabel), isEmpty(macKey)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBSequentialFileMACEncryptProcessor");
		
		// mab shorter than 256 bytes is rejected with -1050; this runs after the emptiness check,
		// so an empty mab gets -1026 instead.
		if (mab.length < 256)
		{
			logString("Parameter error: mab length less than 256");
			throw new NetSignAgentException(-1050, "Parameter error: mab length less than 256");
		}
		
		if(keylabel != null)
			keylabel = keylabel.trim();

		req.setPlainText(mab);
		// macKey is carried in the KeyHash field.
		req.setKeyHash(macKey);
		
		if (!keylabel.endsWith("_mmk"))
			keylabel = new StringBuffer().append(keylabel).append("_mmk").toString();
		
		// "abc" has become "abc_mmk" here; a label already ending in "_mmk" is sent unchanged.
		req.setSymmetricalAlg(keylabel);
		
		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBSequentialFileMACEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBSequentialFileMACEncrypt{returnCode:").append(returnCode).append("}")
				.toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return NetSignAgentUtil.toHexString(res.getCryptoText()).toUpperCase();
	}

	/**
	 * Deletes the key named by keylabel plus the keyType suffix; returns true on success and
	 * throws otherwise.
	 */
	public boolean HXBDeleteSymmKey(String keylabel, String keyType, int rmType) throws NetSignAgentException
	{
		logString(new StringBuffer().append("HXBDeleteSymmKey{ ").append("keylabel:").append(keylabel).append(" keyType:")
				.append(keyType).append(" rmType:").append(rmType).append("}").toString());
		if (existTrue(new boolean[]{isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBDeleteSymmKeyProcessor");
		
		//MAK,PIK
		if (null==keyType || "".equals(keyType))
			keyType = "pik"; //mak,pik
		// keyType is not lowercased here, but addHXBSuffix compares it ignoring case, so "MAK"
		// still gives "_mak".
		if (!keyType.toLowerCase().equals("mak") && !keyType.toLowerCase().equals("pik"))
		{
			keyType = "pik";
		}
		//密码标签
		if(keylabel != null)
			keylabel = keylabel.trim();
		// rmType is sent as decimal text in BankID, e.g. 2 gives "2".
		req.setBankID(Integer.toString(rmType)); //删除密钥类型
		req.setSymmetricalAlg(addHXBSuffix(keyType, keylabel));

		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBDeleteSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBDeleteSymmKey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Sends cryptoText to be decrypted under the base label's _mmk key and stored as
	 * label_keyType; isCover is carried in the UsedTSA field.
	 */
	public boolean HXBSymmDecAndSetSymmkey(byte[] cryptoText, String sAlg, String keylabel, String keyType, boolean isCover) throws NetSignAgentException
	{
		logString(new StringBuffer().append("HXBSymmDecAndSetSymmkey{ ").append("cryptoText:").append(cryptoText)
				.append(" sAlg: ").append(sAlg).append(" keylabel:").append(keylabel).append(" keyType: ")
				.append(keyType).append(" isCover:").append(isCover).append("}").toString());
		if (existTrue(new boolean[]{isEmpty(cryptoText), isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBSymmDecAndSetSymmkeyProcessor");
		
		// 算法
		if (isEmpty(sAlg))
			sAlg = "3DES";
		else
			sAlg = sAlg.trim();
		
		//密标签
		keylabel = keylabel.trim();
		
		//MAK,PIK
		if (isEmpty(keyType))
			keyType = "pik"; //mak,pik
		else
			keyType = keyType.trim();
		
		if (!keyType.toLowerCase().equals("pik") && !keyType.toLowerCase().equals("mak"))
		{
			keyType = "pik";
		}
		keyType = keyType.toLowerCase();

		// The stored name is computed before stripping, and the stripped base gets "_mmk":
		// "abc_pik" or "abc" with pik gives "abc_pik" and "abc_mmk"; "abc_mak" with pik gives
		// "abc_mak_pik" and "abc_mak_mmk".
		String newKeyLabel = addHXBSuffix(keyType, keylabel);
		if (keylabel.endsWith(new StringBuffer().append("_").append(keyType).toString()))
		{
			int i = keylabel.lastIndexOf(new StringBuffer().append("_").append(keyType).toString());
			keylabel = keylabel.substring(0, i);
		}
		

		req.setSymmetricalAlg(sAlg);
		req.setBankName(newKeyLabel);
		req.setUsedTSA(isCover);
		req.setCryptoText(cryptoText);
		req.setBankID(new StringBuffer().append(keylabel).append("_mmk").toString());
		// The mode is fixed to ECB with no padding, so no iv is sent.
		req.setDigestAlg("/ECB/NoPadding");
		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBSymmDecAndSetSymmkey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBSymmDecAndSetSymmkey{returnCode:").append(returnCode).append("}")
				.toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Asks the service to generate a key stored as label_keyType, with the base label's _mmk name
	 * sent alongside, and returns the CryptoText bytes of the response.
	 */
	public byte[] HXBGenSymmKey(String sAlg, String keylabel, String keyType, boolean isCover) throws NetSignAgentException
	{
		logString(new StringBuffer().append("HXBGenSymmKey{ ").append("sAlg:").append(sAlg).append(" keyLabel: ")
				.append(keylabel).append(" keyType:").append(keyType).append(" isCovered:").append(isCover).append("}")
				.toString());
		if (existTrue(new boolean[]{isEmpty(keylabel)}))
		{
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("HXBGenSymmKeyProcessor");
		
		// 算法
		if (isEmpty(sAlg))
			sAlg = "3DES";
		
		// Unlike HXBSymmDecAndSetSymmkey, sAlg is not trimmed here; only keylabel and keyType are.
		keylabel = keylabel.trim();
		//MAK,PIK
		if (isEmpty(keyType))
			keyType = "pik"; //mak,pik
		else
			keyType = keyType.trim();
		
		if (!keyType.toLowerCase().equals("pik") && !keyType.toLowerCase().equals("mak"))
		{
			keyType = "pik";
		}
		keyType = keyType.toLowerCase();

		String newKeyLabel = addHXBSuffix(keyType, keylabel);
		if (keylabel.endsWith(new StringBuffer().append("_").append(keyType).toString()))
		{
			int i = keylabel.lastIndexOf(new StringBuffer().append("_").append(keyType).toString());
			keylabel = keylabel.substring(0, i);
		}
		

		req.setSymmetricalAlg(sAlg);
		req.setBankName(newKeyLabel);
		req.setUsedTSA(isCover);
		
		// Uses the same stripping rule as HXBSymmDecAndSetSymmkey: "abc_mak" with mak gives
		// "abc_mmk".
		req.setBankID(new StringBuffer().append(keylabel).append("_mmk").toString());
		req.setDigestAlg("/ECB/NoPadding");
		
		NSMessage res = this.sendMsg(req);
		if (res == null)
		{
			logString("HXBGenSymmKey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString(new StringBuffer().append("HXBGenSymmKey{returnCode:").append(returnCode).append("}").toString());
		if (returnCode != 1)
		{
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getCryptoText();
	}

	/**
	 * Appends "_pik", "_mak" or "_mmk" to match keyType (trimmed, compared ignoring case) unless
	 * the label already ends with it; any other keyType returns the label unchanged, and at most
	 * one branch can match.
	 */
	private String addHXBSuffix(String keyType, String keyLabel)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(keyLabel);
		if ("pik".equals(keyType.trim().toLowerCase()) && !keyLabel.endsWith("_pik"))
			buf.append("_pik");
		if ("mak".equals(keyType.trim().toLowerCase()) && !keyLabel.endsWith("_mak"))
			buf.append("_mak");
		if ("mmk".equals(keyType.trim().toLowerCase()) && !keyLabel.endsWith("_mmk"))
			buf.append("_mmk");
		return buf.toString();
	}
}
