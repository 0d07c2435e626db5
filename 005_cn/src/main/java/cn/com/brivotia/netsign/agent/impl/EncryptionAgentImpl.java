/*
 * Client-side wrappers that turn symmetric, asymmetric and re-encryption requests into messages
 * for a remote NetSign server and unwrap the replies. Most public methods check their inputs, fill
 * an NSMessage named after a server processor, send it with the inherited sendMsg, and then either
 * return one field of the reply or throw NetSignAgentException with the server's code and message.
 * A null reply becomes -1004, and most failed emptiness checks become -1026. The block-based
 * asymmetric primitives first work out the key type through checkCertType, which may ask the
 * CertAgentImpl for a certificate. They then cut the data into RSA-sized blocks, send one request
 * per block and join the outputs in order. The rewrap and convert methods instead build
 * InfosecCipherControl steps, combine them with formGroup and send them through sendAtom.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.agent.util.ArrayUtils;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pojo.param.InfosecCipherControl;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 * 加密解密相关接口实现类
 * 
 */
public class EncryptionAgentImpl extends AgentBasic {
	/**
	 * Certificate source used only by checkCertType. It resolves a DN to its encryption
	 * certificate, or to the first generic certificate, when no key or certificate is passed in.
	 */
	private CertAgentImpl certAgent;

	public EncryptionAgentImpl(CommunitorManager cm, CertAgentImpl certMgr) {
		super(cm);
		this.certAgent = certMgr;
	}

	// 非对称密钥操作类型标识，通过BankID传递给服务端
	private static final String TAG_ENC = "1"; // 公钥加密
	private static final String TAG_DEC = "2"; // 私钥解密
	private static final String TAG_SIGN = "3"; // 私钥加密
	private static final String TAG_VERIFY = "4"; // 公钥解密

	/**
	 * Key-type codes returned by both checkCertType overloads. The block-size switches and range
	 * checks in the asymmetric methods recognise only these three values.
	 */
	private static final int TYPE_RSA_1024 = 0;
	private static final int TYPE_RSA_2048 = 1;
	private static final int TYPE_SM2 = 2;
	/**
	 * Plaintext chunk sizes for public-key encryption and private-key signing. Each is 11 bytes
	 * smaller than the matching ciphertext block size below (128 - 11 = 117, 256 - 11 = 245).
	 */
	public static final int RSA1024_ENC_BLOCK_SIZE = 117;
	public static final int RSA2048_ENC_BLOCK_SIZE = 245;
	/**
	 * Ciphertext chunk sizes, equal to the modulus length in bytes of 1024- and 2048-bit keys.
	 * Decryption and verification split their input on these boundaries, so 512 bytes of RSA-2048
	 * ciphertext become two 256-byte requests.
	 */
	public static final int RSA1024_DEC_BLOCK_SIZE = 128;
	public static final int RSA2048_DEC_BLOCK_SIZE = 256;

	/**
	 * 对称加密原语。
	 * 
	 * @param plainText
	 *            待加密数据。
	 * @param keyLabel
	 *            密钥标签。
	 * @param modePadding
	 *            加密模式/补齐模式。
	 * @return 加密数据
	 */
	public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modePadding) throws NetSignAgentException {
		// All three inputs are required. existTrue receives the three emptiness flags, and a true
		// result rejects the call before anything is sent.
		if (existTrue(new boolean[] { isEmpty(plainText), isEmpty(keyLabel), isEmpty(modePadding) }))
			throw new NetSignAgentException(-1026, "param invalid");

		// On SymmEncryptionProcessor, BankID selects the direction ("enc" or "dec"), EncCertDN
		// carries the key label and BankName the mode/padding string. The raw-key variants use the
		// same processor but put the key in HashValue instead.
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc"); 
		req.setEncCertDN(keyLabel);
		req.setBankName(modePadding);

		req.setPlainText(plainText);
		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		// Success is decided here by the inherited isSuccess, whereas the other methods compare
		// the result code with 1 directly.
		if (isSuccess(returnCode))
			return res.getCryptoText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 使用密钥标签及IV的对称加密。
	 * 
	 * @param plainText
	 *            待加密数据。
	 * @param keyLabel
	 *            密钥标签。
	 * @param iv
	 *            加密IV。
	 * @param modAndPadding
	 *            加密模式/补齐模式。
	 * @return 加密数据及IV
	 * @throws NetSignAgentException
	 */
	public byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding)
			throws NetSignAgentException {
		// Concatenating byte arrays into a string prints their type and identity hash, not their
		// contents, so this log line holds no plaintext or IV bytes.
		logString("symmEncrypt{" + "plainText:" + plainText + "keyLabel:" + keyLabel + " iv: " + iv
				+ " modAndPadding:" + modAndPadding + "}");
                
        
		// modAndPadding and iv are not checked; they are forwarded as given, possibly null.
		if (isEmpty(plainText) || isEmpty(keyLabel)) {
                    logString("Parameter error: plainText/keyLabel is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}


		// SymmEncryptionWithModeProcessor takes the key label in DigestAlg, not in EncCertDN as
		// the plain processor does. The IV travels in KeyHash in both directions.
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setPlainText(plainText);
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setBankName(modAndPadding);
		req.setBankID("enc");

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		// The reply's KeyHash field is returned as the second element, pairing the ciphertext with
		// the IV the server reports.
		if (returnCode == 1) {
			byte[][] result = new byte[2][];
			result[0] = res.getCryptoText();
			result[1] = res.getKeyHash();
			return result;
		} else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 使用密钥值的对称加密。
	 * 
	 * @param plainText
	 *            待加密数据。
	 * @param key
	 *            密钥。
	 * @param symmetricalAlg
	 *            对称算法。
	 * @param modAndPadding
	 *            加密模式/补齐模式。
	 * @return 加密数据
	 * @throws NetSignAgentException
	 */
	public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding)
			throws NetSignAgentException {
		// symmetricalAlg is not among the required inputs for this raw-key variant; it is
		// forwarded even when null.
		if (existTrue(new boolean[] { isEmpty(plainText), isEmpty(key), isEmpty(modAndPadding) }))
			throw new NetSignAgentException(-1026, "param invalid");

		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc"); 
		// The raw key goes in HashValue for SymmEncryptionProcessor. The raw-key symmDecrypt
		// without IV uses the same slot, so keep the two in step.
		req.setHashValue(key);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);

		req.setPlainText(plainText);
		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getCryptoText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 使用密钥值及IV的对称加密。
	 * 
	 * @param plainText
	 *            待加密数据。
	 * @param key
	 *            密钥。
	 * @param iv
	 *            加密IV。
	 * @param symmetricalAlg
	 *            对称算法。
	 * @param modAndPadding
	 *            加密模式/补齐模式。
	 * @return 加密数据及IV
	 * @throws NetSignAgentException
	 */
	public byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg,
			String modAndPadding) throws NetSignAgentException {
		// As in the other debug logs, byte-array arguments show only as identity hashes, so the
		// key bytes do not appear in the log.
		logString("symmEncrypt{" + "plainText:" + plainText + "key:" + key + " iv: " + iv
				+ " symmetricalAlg:" + symmetricalAlg + " modAndPadding:" + modAndPadding + "}");
		// Here symmetricalAlg is required but modAndPadding is not, the reverse of the
		// four-argument raw-key overload.
		if (existTrue(new boolean[] { isEmpty(plainText), isEmpty(key), isEmpty(symmetricalAlg) }))
			throw new NetSignAgentException(-1026, "param invalid");

		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setPlainText(plainText);
		// For the mode processor the raw key goes in EncKey, not in the HashValue slot used with
		// SymmEncryptionProcessor.
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("enc");

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1) {
			byte[][] result = new byte[2][];
			result[0] = res.getCryptoText();
			result[1] = res.getKeyHash();
			return result;
		} else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**  
	 * 批量的对称加密原语。
	 * 
	 * @param plainText
	 *            待加密数据。
	 * @param keyLabel
	 *            密钥Label。
	 * @param modeAndPadding
	 *            加密模式/补齐模式。
	 * @param iv
	 *            加密IV。
	 * @return 加密结果。
	 */
	public byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding,
			byte[] iv) throws NetSignAgentException {
		// plainText is a two-dimensional array, so the log shows only its identity hash.
		logString("symmEncryptBatch{" + "plainText:" + plainText + "keyLabel:" + keyLabel
				+ " modeAndPadding:" + modeAndPadding + " iv:" + iv + "}");
		if (isEmpty(plainText) || isEmpty(keyLabel))
			throw new NetSignAgentException(-1026, "param invalid");

		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		// NetSignAgentUtil.catText4TransValue packs all items into one buffer, so the whole batch
		// takes a single round trip; the reply also comes back as one buffer.
		req.setPlainText(NetSignAgentUtil.catText4TransValue(plainText));
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		// The batch uses the plain processor's layout, with the label in EncCertDN, but still
		// passes an IV through KeyHash.
		req.setKeyHash(iv);

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmEncryptBatch{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncryptBatch{returnCode:" + returnCode + "}");
		if (returnCode == 1) {
			// split2Group unpacks the reply into one array per item. The number of entries follows
			// the count prefix in the reply, not the number of inputs.
			byte[][] result = split2Group(res.getCryptoText());
			return result;
		} else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 对称解密原语。
	 * 
	 * @param cryptoText
	 *            待解密数据。
	 * @param keyLabel
	 *            密钥标签。
	 * @param modePadding
	 *            解密模式/补齐模式。
	 * @return 解密数据。
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modePadding)
			throws NetSignAgentException {
		// Unlike the IV variant, this overload requires the mode/padding string.
		if (isEmpty(cryptoText) || isEmpty(keyLabel) || isEmpty(modePadding))
			throw new NetSignAgentException(-1026, "param invalid");

		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		// Same processor and field layout as the three-argument symmEncrypt. Only BankID "dec" and
		// the CryptoText slot differ, and the result comes back in PlainText.
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modePadding);

		req.setCryptoText(cryptoText);
		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getPlainText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 对称解密原语。
	 * 
	 * @param cryptoText
	 *            待解密数据。
	 * @param keyLabel
	 *            密钥Label。
	 * @param iv
	 *            解密IV。
	 * @param modAndPadding
	 *            解密模式/补齐模式。
	 * @return 解密数据。
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modAndPadding)
			throws NetSignAgentException {
		// The ciphertext is left out of this log line; the other arguments are strings or show
		// only as identity hashes.
		logString("symmDecrypt{" + " keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:"
				+ modAndPadding + "}");

		if (isEmpty(keyLabel) || isEmpty(cryptoText)) {
			logString("Parameter error: cryptoText/keyLabel is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}	
		// The field layout matches the four-argument symmEncrypt with a label and IV, with
		// CryptoText in place of PlainText and BankID "dec".
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");

		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);

		req.setBankName(modAndPadding);
		req.setBankID("dec");

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getPlainText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 对称解密原语。
	 * 
	 * @param cryptoText
	 *            待解密数据。
	 * @param key
	 *            密钥。
	 * @param symmetricalAlg
	 *            对称算法。
	 * @param modePadding
	 *            解密模式/补齐模式。
	 * @return 解密数据。
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modePadding)
			throws NetSignAgentException {
		// These checks mirror the raw-key symmEncrypt: cryptoText, key and modePadding must be
		// present, while symmetricalAlg may be null.
		if (existTrue(new boolean[] { isEmpty(cryptoText), isEmpty(key), isEmpty(modePadding) }))
			throw new NetSignAgentException(-1026, "param invalid");

		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		// The raw key again travels in HashValue, matching the encrypt side of
		// SymmEncryptionProcessor.
		req.setHashValue(key);

		req.setBankName(modePadding);
		req.setSymmetricalAlg(symmetricalAlg);

		req.setCryptoText(cryptoText);
		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getPlainText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 对称解密原语。
	 * 
	 * @param cryptoText
	 *            待解密数据。
	 * @param key
	 *            密钥。
	 * @param iv
	 *            解密IV。
	 * @param symmetricalAlg
	 *            对称算法。
	 * @param modAndPadding
	 *            解密模式/补齐模式。
	 * @return 解密数据。
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg,
			String modAndPadding) throws NetSignAgentException {
		logString("symmDecrypt{ key:" + key + " iv: " + iv + " symmetricalAlg:"
				+ symmetricalAlg + " modAndPadding:" + modAndPadding + "}");

		if (existTrue(new boolean[] { isEmpty(cryptoText), isEmpty(key), isEmpty(symmetricalAlg) }))
			throw new NetSignAgentException(-1026, "param invalid");

		// The key goes in EncKey and the IV in KeyHash, mirroring the field layout of the
		// five-argument symmEncrypt.
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");

		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("dec");

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getPlainText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 批量的对称解密原语。
	 * 
	 * @param cryptoText
	 *            待解密数据。
	 * @param keyLabel
	 *            密钥Label。
	 * @param modeAndPadding
	 *            解密模式/补齐模式。
	 * @param iv
	 *            解密IV。
	 * @return 解密数据。
	 */
	public byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modeAndPadding,
			byte[] iv) throws NetSignAgentException {
		logString("symmDecryptBatch{" + "cryptoText:" + cryptoText + "keyLabel:" + keyLabel
				+ " modeAndPadding:" + modeAndPadding + " iv:" + iv + "}");
		// Only the item array and the label are required; modeAndPadding and iv may be null.
		if (isEmpty(cryptoText) || isEmpty(keyLabel)) {
			logString("symmDecryptBatch Parameter error: cryptoText/keyLabel is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		// The ciphertext items are packed with the same helper as in the batch encrypt and sent in
		// CryptoText.
		req.setCryptoText(NetSignAgentUtil.catText4TransValue(cryptoText));
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmDecryptBatch{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecryptBatch{returnCode:" + returnCode + "}");
		if (returnCode == 1) {
			// The decrypted items come back packed in PlainText and are split into one array per
			// item.
			byte[][] result = split2Group(res.getPlainText());
			return result;
		} else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 公钥加密，使用证书加密。
	 * 
	 * @param plain
	 *            待加密数据。
	 * @param modAndPadding
	 *            加密模式。
	 * @param certID
	 *            证书标识。
	 * @return 加密数据。
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID)
			throws NetSignAgentException {
		// Delegates with raw set to false.
		return asymmEncrypt(plain, modAndPadding, certID, false);
	}

	/**
	 * 公钥加密，使用证书加密。
	 * 
	 * @param plain
	 *            待加密数据。
	 * @param modAndPadding
	 *            加密模式。
	 * @param certID
	 *            证书标识。
	 * @param raw
	 *            raw标志。
	 * @return 加密数据。
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID, boolean raw)
			throws NetSignAgentException {
		// Only the data is checked, through paramEmpty; certID and modAndPadding are sent as
		// given.
		paramEmpty(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		// On UnSymmEncryptionProcessor, SymmetricalAlg carries the mode/padding string, EncCertDN
		// the certificate identifier and UsedTSA the raw flag.
		req.setSymmetricalAlg(modAndPadding);
		req.setPlainText(plain);
		req.setEncCertDN(certID);
		req.setUsedTSA(raw);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getCryptoText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 公钥加密，使用外部公钥加密。
	 * 
	 * @param plain
	 *            待加密数据。
	 * @param modAndPadding
	 *            加密模式。
	 * @param key
	 *            公钥。
	 * @param raw
	 *            raw标志。
	 * @return 加密数据。
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, PublicKey key, boolean raw)
			throws NetSignAgentException {
		// Both the data and the key are checked. The key goes in the PublicKey field instead of a
		// certificate identifier.
		paramEmpty(plain, "plain");
		paramEmpty(key, "PublicKey");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		req.setSymmetricalAlg(modAndPadding);
		req.setPlainText(plain);
		req.setPublicKey(key);
		req.setUsedTSA(raw);

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("asymmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getCryptoText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 私钥解密，使用证书对应私钥解密。
	 * 
	 * @param cryptoText
	 *            待解密数据。
	 * @param modAndPadding
	 *            解密模式。
	 * @param certID
	 *            证书标识。
	 * @return 解密数据。
	 */
	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID)
			throws NetSignAgentException {
		// Only the ciphertext is checked. The whole input goes in one request and the reply's
		// PlainText is returned as it is, unlike the block-wise decryptWithPrivateKey.
		paramEmpty(cryptoText, "cryptoText");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode == 1)
			return res.getPlainText();
		else
			throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 公钥加密。
	 * 
	 * @param plain 待加密数据。
	 * @param dn 所使用的公钥证书Dn。
	 * @return 加密数据。
	 */
	public byte[] encryptWithPublicKey(byte[] plain, String dn) throws NetSignAgentException {
		// The private overload receives whichever of DN, key or certificate the public overload
		// supplies; the other two arrive as null.
		return encryptWithPublicKey(plain, dn, null, null);
	}

	/**
	 * 公钥加密。
	 * 
	 * @param plain
	 *            待加密数据。
	 * @param publicKey
	 *            外部公钥。
	 * @return 加密数据。
	 */
	public byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey) throws NetSignAgentException {
		return encryptWithPublicKey(plain, null, publicKey, null);
	}

	/**
	 * 公钥加密。
	 * 
	 * @param plain
	 *            待加密数据。
	 * @param cert
	 *            公钥证书。
	 * @return 加密数据。
	 */
	public byte[] encryptWithPublicKey(byte[] plain, X509Certificate cert) throws NetSignAgentException {
		return encryptWithPublicKey(plain, null, null, cert);
	}

	/**
	 * 私钥解密，按密钥类型分段处理。
	 * 
	 * @param crypto
	 *            待解密数据。
	 * @param dn
	 *            加密证书DN。
	 * @return 解密数据。
	 */
	public byte[] decryptWithPrivateKey(byte[] crypto, String dn) throws NetSignAgentException {

		// Both inputs are required. There is no key or certificate alternative, so the key type
		// always comes from the DN's encryption certificate.
		if (isEmpty(crypto) || isEmpty(dn))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] resultData = null;
		byte[] cryptoText;
		// isEnc true makes checkCertType look up the encryption certificate for the DN. If none is
		// found the type stays 0, and the RSA-1024 block size is used.
		int type = checkCertType(dn, null, null, true);
		if (type < 0 || type > 2)
			throw new NetSignAgentException(-1050,
					"key type cannot be recognized");

		int blockSize = 0;
		// 根据证书类型处理解密分段，RSA2048分段为256，RSA1024分段为128，SM2不分段
		switch (type) {
		case TYPE_RSA_1024:
			blockSize = RSA1024_DEC_BLOCK_SIZE;
			break;
		case TYPE_RSA_2048:
			blockSize = RSA2048_DEC_BLOCK_SIZE;
			break;
		case TYPE_SM2:
			blockSize = crypto.length;
			break;
		default:
			break;
		}
		// The range check admits only the three listed types and crypto is non-empty, so blockSize
		// is positive and the loop always advances. Example: 256 bytes under an RSA-1024
		// certificate give requests at offsets 0 and 128; under SM2 the whole input is one
		// request.
		for (int i = 0; i < crypto.length; i += blockSize) {
			cryptoText = ArrayUtils.subarray(crypto, i, i + blockSize);

			// Each block is a separate AsymmetricKeyOperationProcessor request tagged TAG_DEC,
			// with the DN in EncCertDN. A failure on any block aborts the call and discards the
			// blocks already decrypted.
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setCryptoText(cryptoText);
			req.setEncCertDN(dn);
			req.setBankID(TAG_DEC);

			NSMessage res = sendMsg(req);

			if (res == null) {
				logString("decryptWithPrivateKey{connect to server failed}");
				throw new NetSignAgentException(-1004,
						"receive response failed");
			}

			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("decryptWithPrivateKey{returnCode:" + returnCode + "}");
			if (returnCode == 1) {
				byte[] plainText = res.getPlainText();
				// 按顺序拼接各分段的解密结果
				resultData = ArrayUtils.addAll(resultData, plainText);
			} else
				throw new NetSignAgentException(returnCode, errMsg);
		}

		return resultData;
	}

	/**
	 * 私钥加密（签名）原语，按密钥类型分段处理。
	 * 
	 * @param plain
	 *            待加签数据。
	 * @param dn
	 *            签名证书DN。
	 * @return 签名数据。
	 */
	public byte[] encryptWithPrivateKey(byte[] plain, String dn) throws NetSignAgentException {
		// Both inputs are required. The key type comes from the DN's first generic certificate,
		// because isEnc is false below.
		if (isEmpty(plain) || isEmpty(dn))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] cryptoText;
		byte[] resultData = null;

		int type = checkCertType(dn, null, null, false);
		if (type < 0 || type > 2)
			throw new NetSignAgentException(-1050,
					"key type cannot be recognized");

		// 根据证书类型处理加密分段大小，RSA2048为245，RSA1024为117，SM2不分段
		int blockSize = 0;
		switch (type) {
		case TYPE_RSA_1024:
			blockSize = RSA1024_ENC_BLOCK_SIZE;
			break;
		case TYPE_RSA_2048:
			blockSize = RSA2048_ENC_BLOCK_SIZE;
			break;
		case TYPE_SM2:
			blockSize =  plain.length;
			break;
		default:
			break;
		}
		// The range check keeps the step positive here as well. Example: 300 bytes under RSA-2048
		// give blocks starting at offsets 0 and 245, so two signing requests are sent and their
		// outputs are joined in order.
		for (int i = 0; i < plain.length; i += blockSize) {
			// 获取符合设备单次加密分段的加密数据块
			byte[] plainText = ArrayUtils.subarray(plain, i, i + blockSize);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");

			req.setPlainText(plainText);
			req.setSignCertDN(dn);
			// Signing puts the DN in SignCertDN with TAG_SIGN, whereas private-key decryption puts
			// it in EncCertDN.
			req.setBankID(TAG_SIGN);

			NSMessage res = sendMsg(req);

			if (res == null) {
				logString("encryptWithPrivateKey{connect to server failed}");
				throw new NetSignAgentException(-1004,
						"receive response failed");
			}

			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("encryptWithPrivateKey{returnCode:" + returnCode + "}");
			if (returnCode == 1) {
				cryptoText = res.getCryptoText();
				resultData = ArrayUtils.addAll(resultData, cryptoText);
			} else
				throw new NetSignAgentException(returnCode, errMsg);
		}
		return resultData;
	}

	/**
	 * 私钥加密（签名）原语。
	 * 
	 * @param plain
	 *            待加签数据。
	 * @param certId
	 *            签名人DN信息。
	 * @param alg
	 *            签名模式
	 * @param group
	 *            分组长度，小于等于0时不分组
	 * @return 签名数据。
	 */
	public byte[] encryptWithPrivateKey(byte[] plain, String certId, String alg, int group)
			throws NetSignAgentException {
		if (isEmpty(plain) || isEmpty(certId))
			throw new NetSignAgentException(-1026, "param invalid");


		// A non-positive group means no splitting: the whole input is one block. Example: 500
		// bytes with group 200 give requests at offsets 0, 200 and 400; with group 0, one request
		// carries all 500 bytes. No key-type lookup happens here, so the caller chooses the block
		// size.
		group = (group > 0 ? group : plain.length);
		byte[] resultData = null;

		for (int i = 0; i < plain.length; i += group) {
			byte[] plainText = ArrayUtils.subarray(plain, i, i + group);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");

			req.setPlainText(plainText);
			req.setSignCertDN(certId);
			req.setBankID(TAG_SIGN);
			// The caller's signing mode goes in SymmetricalAlg, which the two-argument overload
			// leaves unset.
			req.setSymmetricalAlg(alg);

			NSMessage res = sendMsg(req);

			if (res == null) {
				logString("encryptWithPrivateKey{connect to server failed}");
				throw new NetSignAgentException(-1004,
						"receive response failed");
			}

			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("encryptWithPrivateKey{returnCode:" + returnCode + "}");
			if (returnCode == 1) {
				byte[] cryptoText = res.getCryptoText();
				resultData = ArrayUtils.addAll(resultData, cryptoText);
			} else
				throw new NetSignAgentException(returnCode, errMsg);
		}

		return resultData;
	}

	/**
	 * 公钥解密（验证签名）原语。
	 * 
	 * @param crypto
	 *            待验证签名数据。
	 * @param dn
	 *            签名证书DN。
	 * @return 解密数据。
	 */
	public byte[] decryptWithPublicKey(byte[] crypto, String dn) throws NetSignAgentException {
		// Delegates with only the DN, which the private overload resolves to the first generic
		// certificate.
		return decryptWithPublicKey(crypto, dn, null, null);
	}

	/**
	 * 公钥解密（验证签名）原语。
	 * 
	 * @param crypto
	 *            待验证签名数据
	 * @param publicKey
	 *            外部公钥
	 * @return 解密数据。
	 */
	public byte[] decryptWithPublicKey(byte[] crypto, PublicKey publicKey) throws NetSignAgentException {
		return decryptWithPublicKey(crypto, null, publicKey, null);
	}

	/**
	 * 公钥解密（验证签名）原语。
	 * 
	 * @param crypto
	 *            待验证签名数据
	 * @param cert
	 *            外部证书
	 * @return 解密数据。
	 */
	public byte[] decryptWithPublicKey(byte[] crypto, X509Certificate cert) throws NetSignAgentException {
		return decryptWithPublicKey(crypto, null, null, cert);
	}

	/**
	 * 非对称解密后转对称加密，使用对称密钥标签。
	 * 
	 * @param crypto
	 *            密文数据。
	 * @param dn
	 *            解密证书。
	 * @param asymmModePadding
	 *            非对称解密算法及填充模式。
	 * @param keyLabel
	 *            对称密钥标签。
	 * @param modePadding
	 *            对称加密模式及填充模式。
	 * @param iv
	 *            初始向量。
	 * @return 加密数据及IV。
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel,
			String modePadding, byte[] iv) throws NetSignAgentException {
		// Passes a null raw key, so the seven-argument overload requires keyLabel to be non-empty.
		return unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, null, modePadding, iv);
	}

	/**
	 * 非对称解密后转对称加密，使用对称密钥值。
	 * 
	 * @param crypto
	 *            密文数据
	 * @param dn
	 *            解密证书
	 * @param asymmModePadding
	 *            非对称解密算法及填充模式。
	 * @param symmKey
	 *            对称密钥。
	 * @param alg
	 *            对称加密模式及填充模式。
	 * @param iv
	 *            初始向量。
	 * @return 加密数据及IV
	 * @throws NetSignAgentException
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, byte[] symmKey,
			String alg, byte[] iv) throws NetSignAgentException {
		// Passes a null key label, so symmKey must be non-empty; alg fills the same mode/padding
		// slot as in the label overload.
		return unSymm2SymmEncrypt(crypto, dn, asymmModePadding, null, symmKey, alg, iv);
	}

	/**
	 * 非对称解密，再通过对称密钥加密返回加密数据。
	 * 
	 * @param crypto
	 *            待解密和加密数据。
	 * @param dn
	 *            解密证书。
	 * @param asymmModePadding
	 *            非对称解密算法。
	 * @param keyLabel
	 *            对称密钥标签。
	 * @param symmKey
	 *            对称密钥。
	 * @param modePadding
	 *            对称加密算法。
	 * @param iv
	 *            初始向量。
	 * @return 加密数据及IV。
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel,
			byte[] symmKey, String modePadding, byte[] iv) throws NetSignAgentException {
		logString("unSymm2SymmEncrypt{" + "dn:" + dn + ";asymmModePadding:" + asymmModePadding
				+ ",keyLabel:" + keyLabel + ",modePadding:" + modePadding + "}");

		// crypto and dn are required, plus at least one of keyLabel and symmKey. If both are
		// given, both are forwarded.
		if (existTrue(new boolean[] { isEmpty(crypto), isEmpty(dn), isEmpty(keyLabel) && isEmpty(symmKey) })) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("UnSymm2SymmEncryptionProcessor");
		req.setCryptoText(crypto);
		req.setEncCertDN(dn);
		req.setDigestAlg(asymmModePadding);
		// On UnSymm2SymmEncryptionProcessor, BankID carries the symmetric key label rather than an
		// operation tag. DigestAlg carries the asymmetric mode and BankName the symmetric mode.
		req.setBankID(keyLabel);
		req.setBankName(modePadding);
		req.setKeyHash(iv);
		req.setEncKey(symmKey);

		NSMessage res = sendMsg(req);

		if (res == null) {
			logString("unSymm2SymmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004,
					"receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("unSymm2SymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1)
			throw new NetSignAgentException(returnCode, errMsg);

		// Returns the re-encrypted data and the IV from KeyHash, the same two-element shape as the
		// IV variants of symmEncrypt.
		return new byte[][] { res.getCryptoText(), res.getKeyHash() };
	}

	/**
	 * 对称密文转加密（解密后使用新密钥重新加密）。
	 * 
	 * @param crypto
	 *            待转加密数据。
	 * @param srcDecryptInfo
	 *            解密密钥信息：KEY|LABEL, 密钥(hex/b64)或密钥标签, 算法, hexIv。
	 * @param desEncryptInfo
	 *            加密密钥信息，格式同上。
	 * @return 转加密结果。
	 */
	public byte[][] encryptRewrap(byte[][] crypto, String[] srcDecryptInfo, String[] desEncryptInfo)
			throws NetSignAgentException {
		String errMsg;
		// At least one of the two info arrays must be given. Each array that is given needs four
		// entries, because buildInfosecCipherControl reads entries 0 to 3 directly.
		if (isEmpty(crypto) || allTrue(new boolean[] { isEmpty(srcDecryptInfo), isEmpty(desEncryptInfo) })) {
			throw new NetSignAgentException(-1026, "param invalid");
		} else if (!nullOrAtLeast(srcDecryptInfo, 4) || !nullOrAtLeast(desEncryptInfo, 4)) {
			int returnCode = -1050;
			errMsg = "encryption info format: tag:key|label, hexKey|keyLabel, alg as SM4/PKCS7Padding, hexIv";
			throw new NetSignAgentException(returnCode, errMsg);
		}

		// Entry 1 holds the key or the label and must not be empty. An empty IV in entry 3 is
		// allowed and simply sends no IV.
		if (!isEmpty(srcDecryptInfo) && isEmpty(srcDecryptInfo[1])) {
			errMsg = "encryption info error: keyLabel or hexKey not allowed null.";
			throw new NetSignAgentException(-1050, errMsg);
		}

		if (!isEmpty(desEncryptInfo) && isEmpty(desEncryptInfo[1])) {
			errMsg = "encryption info error: keyLabel or hexKey not allowed null.";
			throw new NetSignAgentException(-1050, errMsg);
		}

		// One control wraps all input items, and both steps attach to it. The source step is added
		// first with byte 0x04, then the destination step with byte 0x03; a null info array adds
		// no step.
		InfosecCipherControl cc = new InfosecCipherControl(crypto);

		buildInfosecCipherControl(srcDecryptInfo, cc, (byte) 0x04);
		buildInfosecCipherControl(desEncryptInfo, cc, (byte) 0x03);

		// formGroup combines the controls into the block that sendAtom sends under the operation
		// name. sendAtom's result array is returned unchanged.
		InfosecCipherControl block = formGroup(new InfosecCipherControl[] { cc });

		byte[][] res = sendAtom(block, "EncryptRewrap");

		return res;
	}

	/**
	 * 对称密文转非对称加密。
	 * 
	 * @param symmCrypto
	 *            待转加密数据。
	 * @param srcDecryptInfo
	 *            解密密钥信息：KEY|LABEL, 密钥(hex/b64)或密钥标签, 算法, hexIv。
	 * @param certId
	 *            加密证书标识。
	 * @param alg
	 *            非对称加密算法及填充模式。
	 * @return 转加密结果。
	 */
	public byte[][] symm2AsymmEncrypt(byte[][] symmCrypto, String[] srcDecryptInfo, String certId,
			String alg) throws NetSignAgentException {
		String errMsg;
		// At least one of srcDecryptInfo and certId must be present. When srcDecryptInfo is given,
		// it needs the four-entry layout.
		if (isEmpty(symmCrypto) || allTrue(new boolean[] { isEmpty(srcDecryptInfo), isEmpty(certId) })) {
			throw new NetSignAgentException(-1026, "param invalid");
		} else if (!nullOrAtLeast(srcDecryptInfo, 4)) {
			int returnCode = -1050;
			errMsg = "encryption info format: tag:key|label, hexKey|keyLabel, alg as SM4/PKCS7Padding, hexIv";
			throw new NetSignAgentException(returnCode, errMsg);
		}

		InfosecCipherControl cc = new InfosecCipherControl(symmCrypto);

		buildInfosecCipherControl(srcDecryptInfo, cc, (byte) 0x04);
		// The certificate step comes after any decrypt step. It uses byte 0x05 with key type 0x00,
		// the certificate identifier's bytes as the key and alg as its algorithm, with no IV.
		if (!isEmpty(certId))
			cc.addStep((byte) 0x05, (byte) 0x00, certId.getBytes(), alg, null);

		InfosecCipherControl block = formGroup(new InfosecCipherControl[] { cc });

		byte[][] res = sendAtom(block, "Symm2AsymmEncrypt");

		return res;
	}

	/**
	 * 使用私钥解密会话密钥，再用主密钥加密后返回。
	 * 
	 * @param dn
	 *            解密证书。
	 * @param keyCrypto
	 *            会话密钥密文，必填。
	 * @param mainKeyLabel
	 *            主密钥标签，必填。
	 * @return 主密钥加密的会话密钥。
	 */
	public byte[] getSessionKey(String dn, byte[] keyCrypto, String mainKeyLabel)
			throws NetSignAgentException {
		// dn is not checked here; it is passed to asymmDecrypt, which also forwards it unchecked.
		if (isEmpty(keyCrypto) || isEmpty(mainKeyLabel))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] key = new byte[0];

		try {
			// The session key is decrypted with the fixed mode string "/ECB/PKCS1Padding". A
			// failure is logged with its error code and rethrown as a new exception with the same
			// code and message.
			key = asymmDecrypt(keyCrypto, "/ECB/PKCS1Padding", dn);
		} catch (NetSignAgentException e) {
			logString("decrypt session failed for " + e.getErrorCode());
			throw new NetSignAgentException(e.getErrorCode(), e.getMessage());
		}

		// The recovered key is re-encrypted under the main key label with "/ECB/NoPadding", and
		// that ciphertext is the result.
		byte[] encSessionKey = symmEncrypt(key, mainKeyLabel, "/ECB/NoPadding");

		return encSessionKey;
	}

	/**
	 * Unwraps a session key held under a main key label, then encrypts with it. symmDecrypt with
	 * the label and "/ECB/NoPadding" recovers the key, and the raw-key symmEncrypt with IV returns
	 * the ciphertext and IV; an empty recovered key is rejected there with -1026. alg is split at
	 * its first '/', so "SM4/CBC/PKCS7Padding" becomes "SM4" and "/CBC/PKCS7Padding". Without any
	 * '/', substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public byte[][] symmEncryptWithEncKey(byte[] plain, byte[] key, byte[] iv, String alg,
			String mainKeyLabel) throws NetSignAgentException {
		if (existTrue(new boolean[] { isEmpty(plain), isEmpty(key), isEmpty(mainKeyLabel), isEmpty(alg) }))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] sessionKey = symmDecrypt(key, mainKeyLabel, "/ECB/NoPadding");

		int firstSepIndex = alg.indexOf("/");
		byte[][] crypto = null;
		// 使用会话密钥对原文进行加密
		crypto = symmEncrypt(plain, sessionKey, iv, alg.substring(0, firstSepIndex),
				alg.substring(firstSepIndex));

		return crypto;
	}

	/**
	 * Decrypting counterpart of symmEncryptWithEncKey. The wrapped key is unwrapped under the main
	 * key label, then the raw-key symmDecrypt with IV runs with alg split at its first '/'. An
	 * empty unwrapped key returns null instead of throwing, and an alg without '/' makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	public byte[] symmDecryptWithEncKey(byte[] crypto, byte[] key, byte[] iv, String alg,
			String mainKeyLabel) throws NetSignAgentException {
		if (existTrue(new boolean[] { isEmpty(crypto), isEmpty(key), isEmpty(mainKeyLabel), isEmpty(alg) }))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] sessionKey = symmDecrypt(key, mainKeyLabel, "/ECB/NoPadding");

		if (isEmpty(sessionKey))
			return null;
		int firstSepIndex = alg.indexOf("/");
		byte[] plain = null;
		// 使用会话密钥执行对称解密
		plain = symmDecrypt(crypto, sessionKey, iv, alg.substring(0, firstSepIndex), alg.substring(firstSepIndex));

		return plain;
	}

	// 解析格式：4字节段数，随后每段为4字节长度加数据
	private static byte[][] split2Group(byte[] value) {
		// The whole reply is dumped through ConsoleLogger before parsing, so batch plaintexts and
		// ciphertexts reach that log.
		ConsoleLogger.logBinary("data received", value);
		// intBs is reused as the buffer for every 4-byte header, decoded by CryptoUtil.bytes2Int.
		// Example: count 2 with lengths 3 and 5 fills 4 + (4 + 3) + (4 + 5) = 20 bytes, and pos
		// moves 4, 11, 20. If a header claims more bytes than the buffer holds, System.arraycopy
		// throws IndexOutOfBoundsException.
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
			pos = pos + 4 + segLen;
		}
		return values;
	}

	/**
	 * Resolves the key type in this order: an explicit key, then the given certificate's public
	 * key, then a certificate looked up by DN. The DN lookup uses the encryption certificate when
	 * isEnc is true and the first getGenericCertificate entry otherwise. If no step yields a key,
	 * 0 is returned, the same value as TYPE_RSA_1024.
	 */
	private int checkCertType(String dn, PublicKey key, X509Certificate cert, boolean isEnc)
			throws NetSignAgentException {
		int type = 0;
		if (key != null) {
			return checkCertType(key);
		}

		if (cert != null) {
			key = cert.getPublicKey();
			if (key != null)
				return checkCertType(key);
		}

		if (!isEmpty(dn)) {
			if (isEnc) {
				cert = certAgent.getEncCert(dn);
			} else
			{
				// Only the first generic certificate for the DN is used; a null array leaves cert
				// as it was.
				GenericCertificate[] cs = certAgent.getGenericCertificate(dn);
				if (cs != null) {
					cert = cs[0].getCert();
				}
			}

			if (cert != null) {
				key = cert.getPublicKey();
			}
		}

		if (key == null)
			return type;

		return checkCertType(key);
	}
	
	/**
	 * SM2 keys from either provider class map to TYPE_SM2, and any other key is classed by the
	 * length of its encoded form. An X.509 SubjectPublicKeyInfo encoding is 162 bytes for an
	 * RSA-1024 key and 294 bytes for an RSA-2048 key, so the threshold falls between them.
	 */
	private static int checkCertType(PublicKey key)
	{
		int type = 0;
		// 获取公钥数据，判断当前请求证书DN的密钥类型
		if ((key instanceof SM2PublicKey) || (key instanceof JCESM2PublicKey))
			type = TYPE_SM2;
		else {
			// 根据公钥编码长度判断RSA密钥类型，编码长度大于200视为RSA2048
			if (key.getEncoded().length > 200)
				type = TYPE_RSA_2048;
			else
				type = TYPE_RSA_1024;
		}
		return type;
	}

	/**
	 * 公钥加密，按密钥类型分段处理。
	 * 
	 * @param plain
	 *            待加密数据。
	 * @param dn
	 *            加密证书DN。
	 * @param publicKey
	 *            外部公钥。
	 * @param cert
	 *            公钥证书。
	 * @return 加密数据。
	 */
	private byte[] encryptWithPublicKey(byte[] plain, String dn, PublicKey publicKey, X509Certificate cert)
			throws NetSignAgentException {

		// The data is required, plus at least one of dn, publicKey and cert. All three are
		// forwarded on every block request, and checkCertType ranks the key above the certificate
		// and the certificate above the DN.
		if (isEmpty(plain) || allTrue(new boolean[] { isEmpty(dn), isEmpty(publicKey), isEmpty(cert) }))
			throw new NetSignAgentException(-1026, "param invalid");

		PublicKey key = publicKey;
		int type = checkCertType(dn, key, cert, true);

		if (type < 0 || type > 2)
			throw new NetSignAgentException(-1050,
					"can not recognize key type");

		byte[] resultData = null;
		byte[] cryptoText;

		// Starting from the full length means SM2 data goes unsplit; only types 1 and 0 replace it
		// with the RSA chunk sizes.
		int blockSize = plain.length;
		// 根据证书类型处理加密分段，RSA2048为245，RSA1024为117，SM2不分段
		if (type == 1)
			blockSize = RSA2048_ENC_BLOCK_SIZE;
		else if (type == 0)
			blockSize = RSA1024_ENC_BLOCK_SIZE;

		for (int i = 0; i < plain.length; i += blockSize) {
			// 按照分段处理，取得所需处理的数据块
			int block = i + blockSize < plain.length ? i + blockSize : plain.length;
			// The end offset is clamped to the data length just above. Example: 300 bytes give
			// blocks [0, 245) and [245, 300) under RSA-2048, and [0, 117), [117, 234) and [234,
			// 300) under RSA-1024.
			byte[] plainText = ArrayUtils.subarray(plain, i, block);

			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setPlainText(plainText);
			req.setEncCertDN(dn);
			req.setPublicKey(publicKey);
			req.setCert(cert);
			// TAG_ENC marks public-key encryption; as in private-key decryption, the DN goes in
			// EncCertDN.
			req.setBankID(TAG_ENC);

			NSMessage res = sendMsg(req);

			if (res == null) {
				logString("encryptWithPublicKey{connect to server failed}");
				throw new NetSignAgentException(-1004,
						"receive response failed");
			}

			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("encryptWithPublicKey{returnCode:" + returnCode + "}");
			if (returnCode != 1)
				throw new NetSignAgentException(returnCode, errMsg);

			cryptoText = res.getCryptoText();
			resultData = ArrayUtils.addAll(resultData, cryptoText);
		}
		return resultData;
	}

	/**
	 * 公钥解密（验证签名）原语，按密钥类型分段处理。
	 * 
	 * @param crypto
	 *            待验证签名数据
	 * @param dn
	 *            使用内部证书
	 * @param publicKey
	 *            外部公钥
	 * @param cert
	 *            外部证书
	 * @return 解密数据。
	 */
	private byte[] decryptWithPublicKey(byte[] crypto, String dn, PublicKey publicKey, X509Certificate cert)
			throws NetSignAgentException {

		// Same input rule as encryptWithPublicKey. isEnc false below makes a DN resolve to its
		// first generic certificate rather than its encryption certificate.
		if (isEmpty(crypto) || allTrue(new boolean[] { isEmpty(dn), isEmpty(publicKey), isEmpty(cert) }))
			throw new NetSignAgentException(-1026, "param invalid");

		int type = checkCertType(dn, publicKey, cert, false);

		if (type < 0 || type > 2)
			throw new NetSignAgentException(-1050,
					"can not recognize key type");

		byte[] resultData = null;
		byte[] cryptoText;

		int blockSize = 0;
		// 根据证书类型处理验签分段，RSA2048分段为256，RSA1024分段为128，SM2处理数据为原始数据
		switch (type) {
		case TYPE_RSA_1024:
			blockSize = RSA1024_DEC_BLOCK_SIZE;
			break;
		case TYPE_RSA_2048:
			blockSize = RSA2048_DEC_BLOCK_SIZE;
			break;
		case TYPE_SM2:
			blockSize = crypto.length;
			break;
		default:
			break;
		}

		// Steps through the signature data in modulus-sized blocks, and the range check keeps
		// blockSize positive. Example: 256 bytes under RSA-1024 give requests at offsets 0 and
		// 128; under SM2 one request carries everything.
		for (int i = 0; i < crypto.length; i += blockSize) {

			cryptoText = ArrayUtils.subarray(crypto, i, i + blockSize);

			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setCryptoText(cryptoText);
			req.setSignCertDN(dn);
			req.setPublicKey(publicKey);
			req.setCert(cert);
			// TAG_VERIFY with the DN in SignCertDN mirrors the signing request of
			// encryptWithPrivateKey.
			req.setBankID(TAG_VERIFY);

			NSMessage res = sendMsg(req);
			if (res == null) {
				logString("decryptWithPublicKey{connect to server failed}");
				throw new NetSignAgentException(-1004,
						"receive response failed");
			}

			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("decryptWithPublicKey{returnCode:" + returnCode + "}");
			if (returnCode == 1) {
				byte[] plainText = res.getPlainText();
				// 按顺序拼接各分段的解密结果
				resultData = ArrayUtils.addAll(resultData, plainText);
			} else
				throw new NetSignAgentException(returnCode, errMsg);
		}
		return resultData;
	}

	/**
	 * Appends one step to cc from a four-entry info array: entry 0 selects the key kind, entry 1
	 * is the key or label, entry 2 the algorithm and entry 3 an optional hex IV. A null array adds
	 * nothing. Callers check the length first, since a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void buildInfosecCipherControl(String[] arr, InfosecCipherControl cc, byte mode) {

		if (arr == null)
			return;

		String TAG_KEY = "KEY";

		// By default entry 1 is a label, sent as its bytes in the platform charset with type 0.
		byte[] key = arr[1].getBytes();
		byte type = 0;

		// A "KEY" tag in any letter case sets type 1 and decodes entry 1 as Base64 or hex through
		// Utils.b64orHex2Binary. Example: {"key", hexKey, "SM4/PKCS7Padding", ""} adds a type-1
		// step with the decoded key and no IV.
		if (TAG_KEY.equalsIgnoreCase(arr[0])) {
			type = 1;
			key = Utils.b64orHex2Binary(arr[1]);
		}

		byte[] iv = null;
		// A null or empty IV entry leaves iv null; otherwise the entry must be a hex string.
		if (!isEmpty(arr[3]))
			iv = Utils.hexString2ByteArray(arr[3]);

		cc.addStep(mode, type, key, arr[2], iv);
	}


	/**
	 * 非对称密文转加密，证书转证书或证书转公钥。
	 * 
	 * @param src
	 *            待解密加密数据。
	 * @param srcCertId
	 *            解密证书索引。
	 * @param decModePadding 
	 *            解密算法/填充模式
	 * @param certId
	 *            加密证书索引，publicKey为null时使用。
	 * @param publicKey
	 *            公钥或null。            
	 * @param encModePadding 
	 *            加密算法及填充模式。
	 * @param raw 
	 *            raw标志。
	 * @return 加密数据或null。
	 */
	public byte[] asymmEncryptConvert(byte[] src, String srcCertId, String decModePadding,
			String certId, byte[] publicKey, String encModePadding, boolean raw)
			throws NetSignAgentException {

		// Builds two controls that are sent as one group: dec decrypts src with the source
		// certificate, and enc encrypts under a public key or a certificate. No identifier is
		// null-checked, so a null srcCertId, or a null certId when publicKey is null, makes
		// getBytes throw NullPointerException.
		InfosecCipherControl dec = new InfosecCipherControl(new byte[][] { src });
		dec.addAlg(decModePadding);
		dec.addStep((byte) 0x06, (byte) 0x00, srcCertId.getBytes());

		byte[] ref = new byte[] { 0 };
		// enc receives no caller data: its only input is the one-byte array {0}, with source type
		// {2} set on the control.
		InfosecCipherControl enc = new InfosecCipherControl(new byte[][] { ref });
		enc.setSrcType(new byte[] { 2 });
		byte type = 1;
		byte[] keyInfo = publicKey;
		// A given publicKey is sent as key type 1; otherwise the certificate identifier's bytes
		// are sent as key type 0.
		if (keyInfo == null) {
			keyInfo = certId.getBytes();
			type = 0;
		}
		enc.addStep((byte) 0x05, type, keyInfo, encModePadding, null);
		// The raw flag becomes a type byte on the step just added: 1 for true, 0 for false.
		enc.addTypeInStep((byte) (raw ? 1 : 0));

		// dec is listed before enc in the group.
		InfosecCipherControl block = formGroup(new InfosecCipherControl[] { dec, enc });
		byte[][] res = sendAtom(block, "asymmEncryptConvert");
		// Only the first result array is returned; a null or empty result yields null rather than
		// an exception.
		if (res != null && res.length != 0) {
			return res[0];
		}
		return null;
	}

}
