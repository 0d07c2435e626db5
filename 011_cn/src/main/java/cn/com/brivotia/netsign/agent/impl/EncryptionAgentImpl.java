/*
 * Client-side agent that turns encryption and decryption calls into NSMessage requests for a
 * remote server. Each processor reuses generic message fields for its own purposes: bankID carries
 * the direction 'enc'/'dec' or a key label, bankName the mode/padding, keyHash the IV, and
 * encCertDN or digestAlg a key label or certificate DN. Most methods check their input, build one
 * request, send it through the inherited sendMsg or makeRes, and raise NetSignAgentException when
 * the result code is not 1. Raw-key asymmetric methods cut the data into RSA-sized blocks chosen
 * by checkCertType and join the results per block. Package methods stream input in chunks,
 * optionally running ECB chunks in parallel through ConcurrentSendTask and temp files. Composite
 * helpers chain a decrypt, reformat or digest the recovered password text, and re-encrypt it.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.jca.crypto.Cipher;
import cn.com.brivotia.jca.security.MessageDigest;
import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PublicKey;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.NetSignResult;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.agent.service.SecurityRandom;
import cn.com.brivotia.netsign.agent.util.ArrayUtils;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.IESParameter;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.ConvertSM2Cipher;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CryptoUtil;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.pojo.param.InfosecCipherControl;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.netsign.util.FileUtils;
import cn.com.brivotia.oscca.sm2.SM2PublicKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Messaging, logging and parameter checks (sendMsg, makeRes, isEmpty, paramEmpty, logString,
 * formGroup, sendAtom) come from AgentBasic. The two agent fields are used only for certificate
 * type lookup and for the key-pair export fallbacks.
 */
public class EncryptionAgentImpl extends AgentBasic {
	/**
	 * checkCertType uses this to turn a DN into an encryption certificate or the first generic
	 * certificate. The public key of that certificate decides the RSA block size.
	 */
	private CertAgentImpl certAgent;
	/**
	 * Used only by the key-label asymmetric methods. When the one-shot server call fails, they
	 * export the label's public key through this agent and retry block by block.
	 */
	private KeyAgentImpl keyAgent;

	/**
	 * Kept in addition to the copy handed to AgentBasic because updateConcurrent clones it. Each
	 * concurrent chunk gets its own communicator, which its task closes when done.
	 */
	private CommunicatorManager cm;
	/**
	 * 加密
	 */
	private static final String TAG_ENC = "1";
	/**
	 * 解密
	 */
	private static final String TAG_DEC = "2";
	/**
	 * 签名
	 */
	private static final String TAG_SIGN = "3";
	/**
	 * 验签
	 */
	private static final String TAG_VERIFY = "4";
	/**
	 * RSA 1024
	 */
	private static final int TYPE_RSA_1024 = 0;
	/**
	 * RSA 2048
	 */
	private static final int TYPE_RSA_2048 = 1;
	/**
	 * SM2
	 */
	private static final int TYPE_SM2 = 2;
	/**
	 * RSA 1024 公钥加密块
	 */
	public static final int RSA1024_ENC_BLOCK_SIZE = 117;
	/**
	 * RSA 2048 公钥加密块
	 */
	public static final int RSA2048_ENC_BLOCK_SIZE = 245;
	/**
	 * RSA 1024 私钥解密块
	 */
	public static final int RSA1024_DEC_BLOCK_SIZE = 128;
	/**
	 * RSA 2048 私钥解密块
	 */
	public static final int RSA2048_DEC_BLOCK_SIZE = 256;
	/**
	 * 数据块
	 */
	private static final int BLOCK_SIZE = 16;

	/**
	 * The same manager serves the base class for ordinary sends and this class for cloning.
	 * certAgent and keyAgent are first dereferenced in checkCertType and in the key-label
	 * fallbacks, so those paths need them non-null.
	 */
	public EncryptionAgentImpl(CommunicatorManager cm, CertAgentImpl certAgent, KeyAgentImpl keyAgent) {
		super(cm);
		this.certAgent = certAgent;
		this.keyAgent = keyAgent;
		this.cm = cm;
	}

	/**
	 * 对称加密
	 */
	public byte[] symmEncrypt(byte[] plainText, String keyLabel, String modePadding) throws NetSignAgentException {
		// Label-keyed call on SymmEncryptionProcessor. The key is named in encCertDN, the
		// mode/padding goes in bankName and the plaintext in plainText. An empty plaintext or mode
		// fails with -1026; keyLabel is not checked here. getSessionKey uses this overload with
		// '/ECB/NoPadding' to wrap a session key under a main key.
		if (existTrue(isEmpty(plainText), isEmpty(modePadding))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		// The direction string is the only thing that separates this call from
		// symmDecrypt(cryptoText, keyLabel, modePadding), which sends 'dec' on the same processor
		// and fills cryptoText instead.
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modePadding);
		req.setPlainText(plainText);
		NSMessage res = sendMsg(req);
		// A null response means no reply came back from the server. It is reported as -1004 before
		// any result code is read, and every sending method here repeats this check.
		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		// This overload tests the code with isSuccess, while the other symmetric methods accept
		// only the literal result 1.
		if (!isSuccess(returnCode)) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getCryptoText();
	}

	/**
	 * 对称加密
	 */
	public byte[][] symmEncrypt(byte[] plainText, String keyLabel, byte[] iv, String modAndPadding) throws NetSignAgentException {
		// Mode-aware variant on SymmEncryptionWithModeProcessor. A null plaintext is rejected, but
		// an empty one passes because isNull is used rather than isEmpty. The symmDec2* and
		// asymmDec2* helpers call this overload to re-encrypt their padded text.
		paramEmpty(modAndPadding, "modAndPadding");
		logString("symmEncrypt{plainText:" + plainText + "keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:" + modAndPadding
				+ "}");
		if (isNull(plainText) || isEmpty(keyLabel)) {
			logString("Parameter error: plainText/keyLabel is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setPlainText(plainText);
		// For this processor the key label is carried in digestAlg, not encCertDN. The decrypt
		// twin symmDecrypt(cryptoText, keyLabel, iv, modAndPadding) reads the same field, so
		// change both together.
		req.setDigestAlg(keyLabel);
		// iv may be null and is forwarded as given. The response's keyHash is what comes back as
		// the second result element.
		req.setKeyHash(iv);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// Result layout is [0] ciphertext and [1] the response keyHash (IV). The PIN-block and
		// re-encryption helpers rely on this order when they Base64-encode enc[0] and enc[1].
		byte[][] result = new byte[2][];
		result[0] = res.getCryptoText();
		result[1] = res.getKeyHash();
		return result;
	}

	/**
	 * 对称加密
	 */
	public byte[] symmEncrypt(byte[] plainText, byte[] key, String symmetricalAlg, String modAndPadding) throws NetSignAgentException {
		// Raw-key form of the plain processor. The key bytes travel in hashValue and the algorithm
		// name separately in symmetricalAlg. Plaintext must be non-null, and key and mode
		// non-empty; symmetricalAlg is not validated.
		if (existTrue(isNull(plainText), isEmpty(key), isEmpty(modAndPadding))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("enc");
		req.setHashValue(key);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setPlainText(plainText);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return res.getCryptoText();
	}

	/**
	 * 对称加密
	 */
	public byte[][] symmEncrypt(byte[] plainText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding)
			throws NetSignAgentException {
		// Raw key and IV on the mode processor: key in encKey, IV in keyHash, algorithm in
		// symmetricalAlg, mode/padding in bankName. Here the algorithm is required but
		// modAndPadding may be empty. symmEncryptWithEncKey reaches this overload once it has
		// unwrapped a session key.
		logString("symmEncrypt{plainText:" + plainText + "key:" + key + " iv: " + iv + " symmetricalAlg:" + symmetricalAlg
				+ " modAndPadding:" + modAndPadding + "}");
		if (existTrue(isNull(plainText), isEmpty(key), isEmpty(symmetricalAlg))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setPlainText(plainText);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setBankName(modAndPadding);
		req.setBankID("enc");
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			// Unlike most overloads, this one attaches the server's device id to the exception.
			throw new NetSignAgentException(returnCode, errMsg, res.getDeviceId());
		}
		byte[][] result = new byte[2][];
		result[0] = res.getCryptoText();
		result[1] = res.getKeyHash();
		return result;
	}

	/**
	 * 非对称加密
	 * @param plainText 明文
	 * @param encCertDN 加密证书DN
	 * @return 密文
	 */
	public byte[] unsymmEncrypt(byte[] plainText, String encCertDN) throws NetSignAgentException {
		// Public-key encryption addressed only by certificate DN. Nothing is validated locally,
		// and result checking is left to makeRes, whose NSMessageOpt supplies the ciphertext.
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setPlainText(plainText);
		req.setEncCertDN(encCertDN);
		req.setBankID("enc");

		NSMessageOpt res = makeRes(req, "unsymmEncrypt");
		return res.getCryptoText();
	}

	/**
	 * 对称批量加密
	 * 
	 * @param plainText
	 *            明文
	 * @param keyLabel
	 *            对称密钥标签
	 * @param modeAndPadding
	 *            填充模式
	 * @param iv
	 *            初始向量
	 * @return 密文
	 */
	public byte[][] symmEncryptBatch(byte[][] plainText, String keyLabel, String modeAndPadding, byte[] iv)
			throws NetSignAgentException {
		// All plaintexts are joined into one transfer value with catText4TransValue and sent in a
		// single request. The reply is split back with split2Group into one ciphertext per group,
		// in the order the server returns them.
		logString("symmEncryptBatch{plainText:" + plainText + "keyLabel:" + keyLabel + " modeAndPadding:" + modeAndPadding + " iv:"
				+ iv + "}");
		if (isEmpty(plainText) || isEmpty(keyLabel)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		req.setPlainText(NetSignAgentUtil.catText4TransValue(plainText));
		req.setBankID("enc");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmEncryptBatch{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncryptBatch{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// The returned cryptoText must use the count-then-length-prefixed layout that split2Group
		// parses.
		byte[][] result = split2Group(res.getCryptoText());
		return result;
	}

	/**
	 * 对称解密
	 * 
	 * @param cryptoText
	 *            密文
	 * @param keyLabel
	 *            对称密钥标签
	 * @param modePadding
	 *            填充模式
	 * @return 明文
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, String modePadding) throws NetSignAgentException {
		// Mirror of the label symmEncrypt: same processor and fields, with 'dec' and the
		// ciphertext in cryptoText. Only a null ciphertext is rejected here; an empty array is
		// still sent.
		if (isNull(cryptoText) || isEmpty(modePadding)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modePadding);
		req.setCryptoText(cryptoText);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}

	/**
	 * 对称解密
	 */
	public byte[] symmDecrypt(byte[] cryptoText, String keyLabel, byte[] iv, String modAndPadding) throws NetSignAgentException {
		// Twin of symmEncrypt(plainText, keyLabel, iv, modAndPadding), with the label in digestAlg
		// and the IV in keyHash. An empty ciphertext, label or mode each fail with -1026.
		// symmDec2Digest, symmDec2PinBlock and symmDec2SymmEnc use this as their decrypt step.
		logString("symmDecrypt{ keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:" + modAndPadding + "}");
		if (isEmpty(keyLabel) || isEmpty(cryptoText)) {
			logString("Parameter error: cryptoText/keyLabel is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}
		if (isEmpty(modAndPadding)) {
			logString("Parameter error: modAndPadding is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}
		logString("symmDecrypt{ keyLabel:" + keyLabel + " iv: " + iv + " modAndPadding:" + modAndPadding + "}");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setDigestAlg(keyLabel);
		req.setKeyHash(iv);
		req.setCryptoText(cryptoText);
		req.setBankName(modAndPadding);
		req.setBankID("dec");
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}

	/**
	 * 对称解密
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, String symmetricalAlg, String modePadding) throws NetSignAgentException {
		// Raw-key decrypt on the plain processor. Ciphertext, key and mode must all be non-empty,
		// and the key goes in hashValue exactly as in the matching encrypt overload.
		if (existTrue(isEmpty(cryptoText), isEmpty(key), isEmpty(modePadding))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionProcessor");
		req.setBankID("dec");
		req.setHashValue(key);
		req.setBankName(modePadding);
		req.setSymmetricalAlg(symmetricalAlg);
		req.setCryptoText(cryptoText);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}

	/**
	 * 对称解密
	 */
	public byte[] symmDecrypt(byte[] cryptoText, byte[] key, byte[] iv, String symmetricalAlg, String modAndPadding)
			throws NetSignAgentException {
		// Decrypt counterpart of the raw-key IV encrypt. The algorithm must be non-empty, while
		// modAndPadding may be empty. symmDecryptWithEncKey calls this with the unwrapped session
		// key.
		logString("symmDecrypt{ key:" + key + " iv: " + iv + " symmetricalAlg:" + symmetricalAlg + " modAndPadding:" + modAndPadding
				+ "}");
		if (existTrue(isEmpty(cryptoText), isEmpty(key), isEmpty(symmetricalAlg))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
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
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg, res.getDeviceId());
		}
		return res.getPlainText();
	}
	
	/**
	 * Decrypts a label-encrypted block whose text begins with a two-digit decimal length followed
	 * by the password. It then digests encFactor + password + encSalt and returns the digest in
	 * Base64. Example: decrypted '06secretXYZ' gives length 6 and password 'secret'; with factor
	 * 'A' and salt 'Z' the digest input is 'AsecretZ'.
	 */
	public String symmDec2Digest(byte[] cryptText, String keyLabel, String algMode, byte[] iv, String digestAlg, String encFactor,String encSalt) throws NetSignAgentException,UnsupportedEncodingException {
		// Only digestAlg is checked up front; the empty checks on cryptText and keyLabel happen
		// inside symmDecrypt.
		paramEmpty(digestAlg, "digestAlg");
		
		// An empty mode falls back to '/ECB/PKCS5Padding', written in the same leading-slash form
		// that splitAlg produces.
		if (DataUtils.isEmpty(algMode)) {
			algMode = "/ECB/PKCS5Padding";
		}
		// Empty or null factor and salt become empty strings, so the concatenation below never
		// contains the text 'null'.
		if (DataUtils.isEmpty(encFactor)) {
			encFactor = "";
		}
		if (DataUtils.isEmpty(encSalt)) {
			encSalt = "";
		}

		byte[] dec = this.symmDecrypt(cryptText, keyLabel, iv, algMode);

		// The configured DataUtils encoding decodes the plaintext and later encodes the digest
		// input, so both directions use the same charset.
		String charset = DataUtils.getEncoding();
		String src = new String(dec, charset);

		String pwd = null;
		try {
			// Any parse or range failure, such as a non-digit prefix or a stated length longer
			// than the text, is reported as -100100.
			int pwdLen = Integer.parseInt(src.substring(0, 2));
			pwd = src.substring(2, 2 + pwdLen);
		} catch (Exception e) {
			throw new NetSignAgentException(-100100, "The cryptTest is error");
		}
		String plaintext = encFactor + pwd + encSalt;
		byte[] plainBytes = plaintext.getBytes(charset);

		
		byte[] digestText = null;  
		try {
			// The digest comes from the library's MessageDigest with a named provider. An unknown
			// algorithm or provider also ends as -100100, carrying the library's message.
			MessageDigest md = MessageDigest.getInstance(digestAlg, "INFOSEC");
			digestText = md.digest(plainBytes);//执行摘要操作
		} catch (Exception e) {
			throw new NetSignAgentException(-100100, e.getMessage());
		} 
		
		return Base64.encode(digestText);
	}
	
	/**
	 * Moves a password from one label key to another. It decrypts with decKeyLabel, takes the
	 * length-prefixed password as symmDec2Digest does, prepends encFactor, pads with 'F' to a
	 * fixed width and encrypts under encKeyLabel. The result is {Base64 IV, Base64 ciphertext}.
	 */
	public String[] symmDec2PinBlock(byte[] cryptText, String decKeyLabel, String decAlgMode, byte[] decIv, String encKeyLabel, String encAlgMode, byte[] encIv, String encFactor) throws NetSignAgentException,UnsupportedEncodingException{
		// Only the encryption mode has a default. decAlgMode must be supplied, because symmDecrypt
		// rejects an empty mode with -1026.
		if (DataUtils.isEmpty(encAlgMode)) {
			encAlgMode = "/ECB/PKCS5Padding";
		}
		if (DataUtils.isEmpty(encFactor)) {
			encFactor = "";
		}

		byte[] dec = this.symmDecrypt(cryptText, decKeyLabel, decIv, decAlgMode);

		String charset = DataUtils.getEncoding();
		String src = new String(dec, charset);

		String pwd = null;
		try {
			int pwdLen = Integer.parseInt(src.substring(0, 2));
			pwd = src.substring(2, 2 + pwdLen);
		} catch (Exception e) {
			throw new NetSignAgentException(-100100, "The cryptTest is error");
		}
		String encPlainText = encFactor + pwd;
		
		// The target width is 64 characters for NoPadding modes and 63 otherwise. Example: factor
		// '12' and password '123456' make 8 characters, so 56 'F's are appended under NoPadding,
		// or 55 with padding.
		int len = 0;
		if(encAlgMode.trim().toUpperCase().endsWith("NOPADDING")){
			len = 64 - encPlainText.length();
		}else{
			len = 63 - encPlainText.length();
		}
		// Text already longer than the width is rejected with -100100 rather than truncated.
		if(len<0){
			throw new NetSignAgentException(-100100, "The plaintext length exceeds the limit");
		}
		//不足补字符 F
		encPlainText = DataUtils.appendChar(encPlainText, 'F', len); 
		// The four-argument label overload is used, so enc[0] is the ciphertext and enc[1] the IV
		// reported by the server.
		byte[][] enc = this.symmEncrypt(encPlainText.getBytes(charset), encKeyLabel, encIv, encAlgMode);
		
		String result = Base64.encode(enc[0]);
		// The IV comes first and the ciphertext second in the returned array.
		return new String[]{Base64.encode(enc[1]),result};
	}
	
	/**
	 * Like symmDec2PinBlock, but the two-digit length prefix stays in the re-encrypted text, no
	 * factor is added, and 'F' pads up to the caller's plainLen. Example: decrypted '04abcdXX'
	 * yields '04abcd'; with plainLen 10 this becomes '04abcdFFFF', which is encrypted under
	 * encKeyLabel.
	 */
	public String[] symmDec2SymmEnc(byte[] cryptText, String decKeyLabel, String decAlgMode, byte[] decIv, String encKeyLabel, String encAlgMode, byte[] encIv, int plainLen ) throws NetSignAgentException,UnsupportedEncodingException{
		if (DataUtils.isEmpty(encAlgMode)) {
			encAlgMode = "/ECB/PKCS5Padding";
		}

		byte[] dec = this.symmDecrypt(cryptText, decKeyLabel, decIv, decAlgMode);

		String charset = DataUtils.getEncoding();
		String src = new String(dec, charset);

		String encPlainText = null;
		try {
			int pwdLen = Integer.parseInt(src.substring(0, 2));
			// The substring starts at 0 here, unlike in the digest and PIN-block helpers, so the
			// length digits are kept in the output.
			encPlainText = src.substring(0, 2 + pwdLen);
		} catch (Exception e) {
			throw new NetSignAgentException(-100100, "The cryptTest is error");
		}
		
		// A plainLen smaller than the kept text, including any negative value, fails here with
		// -100100.
		int len = plainLen - encPlainText.length();
		if(len<0){
			throw new NetSignAgentException(-100100, "The plaintext length exceeds the limit");
		}
		//不足补字符 F
		encPlainText = DataUtils.appendChar(encPlainText, 'F', len);
		byte[][] enc = this.symmEncrypt(encPlainText.getBytes(charset), encKeyLabel, encIv, encAlgMode);
		
		String result = Base64.encode(enc[0]);
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("Base64_Enveloped_Text",result);
		resultMap.put("ByteArrayCrypto",enc[1]);
		return new String[]{Base64.encode(enc[1]),result};
	}
	
	/**
	 * 对称批量解密
	 */
	public byte[][] symmDecryptBatch(byte[][] cryptoText, String keyLabel, String modeAndPadding, byte[] iv)
			throws NetSignAgentException {
		// Batch twin of symmEncryptBatch. The ciphertexts are joined with catText4TransValue and
		// sent with 'dec', and the joined plaintext reply is split by split2Group.
		logString("symmDecryptBatch{cryptoText:" + cryptoText + "keyLabel:" + keyLabel + " modeAndPadding:" + modeAndPadding
				+ " iv:" + iv + "}");
		if (isEmpty(cryptoText) || isEmpty(keyLabel)) {
			logString("symmDecryptBatch Parameter error: cryptoText/keyLabel is null ");
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionBatchProcessor");
		req.setCryptoText(NetSignAgentUtil.catText4TransValue(cryptoText));
		req.setBankID("dec");
		req.setEncCertDN(keyLabel);
		req.setBankName(modeAndPadding);
		req.setKeyHash(iv);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmDecryptBatch{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecryptBatch{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[][] result = split2Group(res.getPlainText());
		return result;
	}

	/**
	 * 非对称加密
	 * 
	 * @param plain
	 * @return
	 */
	public byte[] asymmEncrypt(byte[] plain, String modAndPadding, String certID) throws NetSignAgentException {
		// Shorthand for the non-raw form (usedTSA false) with the key identified by certID and no
		// key object or certificate.
		return asymmEncrypt(plain, modAndPadding, certID, false);
	}

	
	/**
	 * IES-style encryption on ECEncryptionProcessor that returns {ciphertext, response keyHash}.
	 * Unlike the other asymmetric overloads, a missing response returns null here instead of
	 * throwing -1004.
	 */
	public byte[][] asymmEncrypt(byte[] plain, IESParameter parameter, String authCode) throws NetSignAgentException {
		paramEmpty(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("ECEncryptionProcessor");
		req.setBankID("enc");
		req.setPlainText(plain);
		req.setIes(parameter);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmEncrypt{connect to server failed}");
			return null;
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return new byte[][] { res.getCryptoText(), res.getKeyHash() };
	}

	/**
	 * 非对称加密
	 */
	public byte[] asymmEncrypt(byte[] plain, String mode, String certID, boolean raw) throws NetSignAgentException {
		// Delegates to the six-argument form with only a label; the key and certificate are sent
		// as null.
		return asymmEncrypt(plain, mode, certID, null, null, raw);
	}

	/**
	 * 非对称加密
	 */
	public byte[] asymmEncrypt(byte[] plain, String mode, PublicKey key, boolean raw) throws NetSignAgentException {
		// Delegates with only an explicit PublicKey; the label and certificate are sent as null.
		return asymmEncrypt(plain, mode, null, key, null, raw);
	}

	/**
	 * 非对称加密
	 */
	public byte[] asymmEncrypt(byte[] plain, String mode, String label, PublicKey key, X509Certificate cert, boolean raw)
			throws NetSignAgentException {
		// General public-key encryption on UnSymmEncryptionProcessor. The key may be named by
		// label (encCertDN), passed as a PublicKey, or passed as a certificate, and all three are
		// forwarded as given. A null plain fails early, while an empty array is sent.
		paramNull(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		req.setSymmetricalAlg(mode);
		req.setPlainText(plain);
		req.setEncCertDN(label);
		req.setPublicKey(key);
		req.setCert(cert);
		// The raw flag is carried in the usedTSA field of the message.
		req.setUsedTSA(raw);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getCryptoText();
	}

	/**
	 * 非对称加密
	 */
	public NSMessage asymmEncryptRes(byte[] plain, String mode, String label, PublicKey key, X509Certificate cert, boolean raw)
			throws NetSignAgentException {
		// Builds the same request as the six-argument asymmEncrypt but returns the whole response,
		// so callers can read fields beyond the ciphertext. Failures also carry the device id.
		paramNull(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("enc");
		req.setSymmetricalAlg(mode);
		req.setPlainText(plain);
		req.setEncCertDN(label);
		req.setPublicKey(key);
		req.setCert(cert);
		req.setUsedTSA(raw);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg, res.getDeviceId());
		}
		return res;
	}

	/**
	 * 非对称解密
	 * 
	 * @param cryptoText
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID) throws NetSignAgentException {
		// Private-key decryption by certificate id, with 'dec'. modAndPadding may be null, as
		// asymmDec2DigestAndSymmEnc passes it. getSessionKey uses this method with
		// '/ECB/PKCS1Padding'.
		paramEmpty(cryptoText, "cryptoText");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}

	/**
	 * 非对称解密
	 */
	public NSMessage asymmDecryptRes(byte[] cryptoText, String modAndPadding, String certID) throws NetSignAgentException {
		// Response-returning variant of asymmDecrypt; failures include the device id.
		paramEmpty(cryptoText, "cryptoText");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg, res.getDeviceId());
		}
		return res;
	}

	/**
	 * Identical to the three-argument asymmDecrypt except that an authorisation code is sent in
	 * the notice field.
	 */
	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID, String authCode) throws NetSignAgentException {
		paramEmpty(cryptoText, "cryptoText");
		NSMessage req = NetSignAgentUtil.createMessage("UnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);
		req.setNotice(authCode);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}
	
	

	/**
	 * Decrypts on a separate processor that also receives a wrapped private key in encKey, its
	 * algorithm name, and a curve name carried in the notice field.
	 */
	public byte[] asymmDecrypt(byte[] cryptoText, String modAndPadding, String certID, byte[] kekPriKey, String alg, String curve)
			throws NetSignAgentException {
		paramEmpty(cryptoText, "cryptoText");
		NSMessage req = NetSignAgentUtil.createMessage("ICBCUnSymmEncryptionProcessor");
		req.setBankID("dec");
		req.setSymmetricalAlg(modAndPadding);
		req.setCryptoText(cryptoText);
		req.setEncCertDN(certID);
		req.setEncKey(kekPriKey);
		req.setAsymmetricalAlg(alg);
		req.setNotice(curve);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}
	
	/**
	 * IES-style decrypt counterpart of asymmEncrypt(plain, parameter, authCode), on the same
	 * ECEncryptionProcessor with 'dec'.
	 */
	public byte[] asymmDecrypt(byte[] cryptText, IESParameter iesParameter) throws NetSignAgentException {
		paramEmpty(cryptText, "cryptText");
		NSMessage req = NetSignAgentUtil.createMessage("ECEncryptionProcessor");
		req.setBankID("dec");
		req.setCryptoText(cryptText);
		req.setIes(iesParameter);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("asymmDecrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("asymmDecrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getPlainText();
	}

	/**
	 * 统一调用：使用公钥密文加密
	 * @param plain
	 * @param dn
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[] encryptWithPublicKey(byte[] plain, String dn) throws NetSignAgentException {
		// DN form of the public-key encryption. All three public overloads funnel into the private
		// encryptWithPublicKey, which splits data by key type.
		return encryptWithPublicKey(plain, dn, null, null);
	}

	/**
	 * With the key given directly, its class and encoded length decide the block size and no
	 * certificate lookup is made.
	 */
	public byte[] encryptWithPublicKey(byte[] plain, PublicKey publicKey) throws NetSignAgentException {
		return encryptWithPublicKey(plain, null, publicKey, null);
	}

	/**
	 * With a certificate given, its public key decides the block size before any DN lookup.
	 */
	public byte[] encryptWithPublicKey(byte[] plain, X509Certificate cert) throws NetSignAgentException {
		return encryptWithPublicKey(plain, null, null, cert);
	}

	/**
	 * 用私钥解密
	 * 
	 * @param crypto
	 * @param dn
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[] decryptWithPrivateKey(byte[] crypto, String dn) throws NetSignAgentException {
		// Decrypts with the private key behind dn in fixed ciphertext blocks: 128 bytes for
		// RSA-1024, 256 for RSA-2048, or the whole input for SM2. Each block is one
		// AsymmetricKeyOperationProcessor call with TAG_DEC, and the plaintexts are concatenated
		// in order. Example: 512 bytes under RSA-2048 take two calls of 256 bytes.
		if (isEmpty(crypto) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// With isEnc true the DN is looked up as an encryption certificate. If no key is found
		// checkCertType returns 0, so an unknown DN is handled as RSA-1024.
		int type = checkCertType(dn, null, null, true);
		if (type < 0 || type > 2) {
			throw new NetSignAgentException(-1050, "key type cannot be recognized");
		}
		int blockSize = 0;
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
		byte[] resultData = null;
		// The loop steps by blockSize. For SM2 that step equals the full length, so the loop runs
		// exactly once.
		for (int i = 0; i < crypto.length; i = i + blockSize) {
			byte[] cryptoText = ArrayUtils.subarray(crypto, i, i + blockSize);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setCryptoText(cryptoText);
			req.setEncCertDN(dn);
			req.setBankID(TAG_DEC);
			NSMessage res = sendMsg(req);
			if (res == null) {
				logString("decryptWithPrivateKey{connect to server failed}");
				throw new NetSignAgentException(-1004, "receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("decryptWithPrivateKey{returnCode:" + returnCode + "}");
			if (returnCode != 1) {
				throw new NetSignAgentException(returnCode, errMsg);
			}
			byte[] plainText = res.getPlainText();
			resultData = ArrayUtils.addAll(resultData, plainText);
		}
		return resultData;
	}

	/**
	 * 私钥解密
	 * 
	 * @param crypto
	 * @param priKey
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[] decryptWithPrivateKey(byte[] crypto, PrivateKey priKey) throws NetSignAgentException {
		// Local decryption with no server call. An RSA key goes through the provider Cipher in
		// mode 2, the JCA decrypt mode, and library failures become -1016. Any other key type is
		// handed to SM2.decrypt.
		if (priKey instanceof RSAPrivateKey) {
			try {
				Cipher cipher = Cipher.getInstance("RSA", "INFOSEC");
				cipher.init(2, priKey);
				return cipher.doFinal(crypto);
			} catch (Exception e) {
				throw new NetSignAgentException(-1016, e.getMessage());
			}
		}
		// The SM2 output buffer is sized 97 bytes shorter than the ciphertext. SM2.decrypt reports
		// success as a boolean, and false becomes -1016.
		byte[] decrypt = new byte[crypto.length - 97];
		boolean r = SM2.decrypt(crypto, priKey.getEncoded(), decrypt);
		if (!r) {
			throw new NetSignAgentException(-1016, "sm2 decrypt error");
		}
		return decrypt;
	}

	/**
	 * Private-key operation sent with TAG_SIGN over plaintext blocks of 117 bytes (RSA-1024) or
	 * 245 bytes (RSA-2048), or over the whole input for SM2. Example: 300 bytes under RSA-2048
	 * make calls of 245 and 55 bytes, and the ciphertexts are joined.
	 */
	public byte[] encryptWithPrivateKey(byte[] plain, String dn) throws NetSignAgentException {
		if (isNull(plain) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// With isEnc false the first generic certificate for dn supplies the key. If there is none
		// the type defaults to RSA-1024.
		int type = checkCertType(dn, null, null, false);
		if (type < 0 || type > 2) {
			throw new NetSignAgentException(-1050, "key type cannot be recognized");
		}
		int blockSize = 0;
		switch (type) {
		case TYPE_RSA_1024:
			blockSize = RSA1024_ENC_BLOCK_SIZE;
			break;
		case TYPE_RSA_2048:
			blockSize = RSA2048_ENC_BLOCK_SIZE;
			break;
		case TYPE_SM2:
			blockSize = plain.length;
			break;
		default:
			break;
		}
		byte[] resultData = null;
		// Only null is rejected above, so an empty plain skips this loop entirely and null is
		// returned.
		for (int i = 0; i < plain.length; i = i + blockSize) {
			byte[] plainText = ArrayUtils.subarray(plain, i, i + blockSize);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setPlainText(plainText);
			req.setSignCertDN(dn);
			req.setBankID(TAG_SIGN);
			NSMessage res = sendMsg(req);
			if (res == null) {
				logString("encryptWithPrivateKey{connect to server failed}");
				throw new NetSignAgentException(-1004, "receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("encryptWithPrivateKey{returnCode:" + returnCode + "}");
			if (returnCode != 1) {
				throw new NetSignAgentException(returnCode, errMsg);
			}
			byte[] cryptoText = res.getCryptoText();
			resultData = ArrayUtils.addAll(resultData, cryptoText);
		}
		return resultData;
	}

	/**
	 * The caller chooses the chunk size and no certificate lookup is made; alg travels in
	 * symmetricalAlg. A group of 0 or less sends the whole input in one call. Example: 100 bytes
	 * with group 40 give chunks of 40, 40 and 20.
	 */
	public byte[] encryptWithPrivateKey(byte[] plain, String certId, String alg, int group) throws NetSignAgentException {
		if (isNull(plain) || isEmpty(certId)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		group = group <= 0 ? plain.length : group;
		byte[] resultData = null;
		for (int i = 0; i < plain.length; i = i + group) {
			byte[] plainText = ArrayUtils.subarray(plain, i, i + group);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setPlainText(plainText);
			req.setSignCertDN(certId);
			req.setBankID(TAG_SIGN);
			req.setSymmetricalAlg(alg);
			NSMessage res = sendMsg(req);
			if (res == null) {
				logString("encryptWithPrivateKey{connect to server failed}");
				throw new NetSignAgentException(-1004, "receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("encryptWithPrivateKey{returnCode:" + returnCode + "}");
			if (returnCode != 1) {
				throw new NetSignAgentException(returnCode, errMsg);
			}
			byte[] cryptoText = res.getCryptoText();
			resultData = ArrayUtils.addAll(resultData, cryptoText);
		}
		return resultData;

	}

	/**
	 * Public-key decryption by DN. The private helper resolves the key type, cuts the ciphertext
	 * into blocks and sends each with TAG_VERIFY.
	 */
	public byte[] decryptWithPublicKey(byte[] crypto, String dn) throws NetSignAgentException {
		return decryptWithPublicKey(crypto, dn, null, null);
	}

	public byte[] decryptWithPublicKey(byte[] crypto, PublicKey publicKey) throws NetSignAgentException {
		return decryptWithPublicKey(crypto, null, publicKey, null);
	}

	public byte[] decryptWithPublicKey(byte[] crypto, X509Certificate cert) throws NetSignAgentException {
		return decryptWithPublicKey(crypto, null, null, cert);
	}

	/**
	 * Label form of unSymm2SymmEncrypt: the re-encryption key is named by keyLabel and no raw key
	 * is sent.
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel, String modePadding,
			byte[] iv) throws NetSignAgentException {
		return unSymm2SymmEncrypt(crypto, dn, asymmModePadding, keyLabel, null, modePadding, iv);
	}

	/**
	 * 拆信封（非对称解密）+对称加密
	 *
	 * @param crypto
	 * @param dn
	 * @param asymmModePadding
	 * @param symmKey
	 * @param alg
	 * @param iv
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, byte[] symmKey, String alg, byte[] iv)
			throws NetSignAgentException {
		// Raw-key form: symmKey is sent, keyLabel is null, and alg is passed on as the
		// mode/padding string.
		return unSymm2SymmEncrypt(crypto, dn, asymmModePadding, null, symmKey, alg, iv);
	}

	/**
	 * 拆信封（非对称解密）+对称加密
	 * 
	 * @param crypto
	 * @param dn
	 * @param asymmModePadding
	 * @param keyLabel
	 * @param symmKey
	 * @param modePadding
	 * @param iv
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[][] unSymm2SymmEncrypt(byte[] crypto, String dn, String asymmModePadding, String keyLabel, byte[] symmKey,
			String modePadding, byte[] iv) throws NetSignAgentException {
		// One server call that opens crypto with the private key of dn and encrypts the result
		// with a symmetric key. The asymmetric padding goes in digestAlg, and here bankID carries
		// the key label rather than a direction. Returns {ciphertext, IV}. Empty crypto or dn fail
		// with -1026.
		logString("unSymm2SymmEncrypt{dn:" + dn + ";asymmModePadding:" + asymmModePadding + ",keyLabel:" + keyLabel + ",modePadding:"
				+ modePadding + "}");
		if (existTrue(isEmpty(crypto), isEmpty(dn))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("UnSymm2SymmEncryptionProcessor");
		req.setCryptoText(crypto);
		req.setEncCertDN(dn);
		req.setDigestAlg(asymmModePadding);
		req.setBankID(keyLabel);
		req.setBankName(modePadding);
		req.setKeyHash(iv);
		req.setEncKey(symmKey);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("unSymm2SymmEncrypt{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("unSymm2SymmEncrypt{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return new byte[][] { res.getCryptoText(), res.getKeyHash() };
	}

	/**
	 * 密文转加密
	 * 
	 * @param crypto
	 *            密文
	 * @param srcDecryptInfo
	 *            解密密钥数据 tag:key|label,hexKey|keyLabel,alg,hexIv
	 * @param desEncryptInfo
	 *            加密密钥数据
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[][] encryptRewrap(byte[][] crypto, String[] srcDecryptInfo, String[] desEncryptInfo) throws NetSignAgentException {
		// Moves ciphertexts from one symmetric key to another in a single atomic request. Each
		// info array reads [tag, key or label, alg, hex IV]; tag 'KEY' means [1] is key material,
		// anything else a label. At least one of the two arrays must be present, and a null array
		// adds no step.
		if (isEmpty(crypto) || allTrue(isEmpty(srcDecryptInfo), isEmpty(desEncryptInfo))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// Arrays that fail nullOrAtLeast(..., 4) skip this block and reach the -1050 format error
		// at the end of the method.
		if (nullOrAtLeast(srcDecryptInfo, 4) && nullOrAtLeast(desEncryptInfo, 4)) {
			if (!isEmpty(srcDecryptInfo) && isEmpty(srcDecryptInfo[1])) {
				String errMsg = "encryption info error: keyLabel or hexKey not allowed null.";
				throw new NetSignAgentException(-1050, errMsg);
			}
			if (!isEmpty(desEncryptInfo) && isEmpty(desEncryptInfo[1])) {
				String errMsg = "encryption info error: keyLabel or hexKey not allowed null.";
				throw new NetSignAgentException(-1050, errMsg);
			}
			// The decrypt step (4) is added before the encrypt step (3), so the steps appear in
			// the control object in that order.
			InfosecCipherControl cc = new InfosecCipherControl(crypto);
			buildInfosecCipherControl(srcDecryptInfo, cc, (byte) 4);
			buildInfosecCipherControl(desEncryptInfo, cc, (byte) 3);

			// formGroup packs the control object and sendAtom sends it under the operation name;
			// its result is returned unchanged.
			InfosecCipherControl block = this.formGroup(cc);
			byte[][] res = this.sendAtom(block, "EncryptRewrap");
			return res;
		}
		int returnCode = -1050;
		String errMsg = "encryption info format: tag:key|label, hexKey|keyLabel, alg as SM4/PKCS7Padding, hexIv";
		throw new NetSignAgentException(returnCode, errMsg);
	}

	/**
	 * 
	 * @param symmCrypto
	 *            密文
	 * @param srcDecryptInfo
	 *            tag:key|label,hexKey|keyLabel,alg,hexIv
	 * @param certId
	 *            证书ID
	 * @param alg
	 *            非对称加密算法
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[][] symm2AsymmEncrypt(byte[][] symmCrypto, String[] srcDecryptInfo, String certId, String alg)
			throws NetSignAgentException {
		// Decrypts symmetric ciphertexts with srcDecryptInfo and re-encrypts the plaintext to the
		// public key of certId with algorithm alg, in one atomic request. srcDecryptInfo may be
		// null only if certId is given, and the reverse.
		if (isEmpty(symmCrypto) || allTrue(isEmpty(srcDecryptInfo), isEmpty(certId))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		if (!nullOrAtLeast(srcDecryptInfo, 4)) {
			int returnCode = -1050;
			String errMsg = "encryption info format: tag:key|label, hexKey|keyLabel, alg as SM4/PKCS7Padding, hexIv";
			throw new NetSignAgentException(returnCode, errMsg);
		}
		InfosecCipherControl cc = new InfosecCipherControl(symmCrypto);
		buildInfosecCipherControl(srcDecryptInfo, cc, (byte) 4);
		// Step 5 takes the certificate id bytes with key type 0. Without certId only the decrypt
		// step is sent.
		if (!isEmpty(certId)) {
			cc.addStep((byte) 5, (byte) 0, certId.getBytes(), alg, null);
		}
		InfosecCipherControl block = this.formGroup(cc);
		byte[][] res = this.sendAtom(block, "Symm2AsymmEncrypt");
		return res;
	}

	/**
	 * 解密会话密钥并用主密钥重新加密
	 * 
	 * @param dn 私钥证书Id
	 * @param keyCrypto 密文
	 * @param mainKeyLabel 主密钥标签
	 * @return
	 */
	public byte[] getSessionKey(String dn, byte[] keyCrypto, String mainKeyLabel) throws NetSignAgentException {
		// Recovers a session key with the private key of dn using '/ECB/PKCS1Padding' and
		// re-encrypts it under mainKeyLabel with '/ECB/NoPadding'. symmEncryptWithEncKey and
		// symmDecryptWithEncKey undo this wrap with the same main key and mode.
		if (isEmpty(keyCrypto) || isEmpty(mainKeyLabel)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		byte[] key = new byte[0];
		try {
			key = asymmDecrypt(keyCrypto, "/ECB/PKCS1Padding", dn);
		} catch (NetSignAgentException e) {
			logString("decrypt session failed for " + e.getErrorCode());
			throw new NetSignAgentException(e.getErrorCode(), e.getMessage());
		}
		byte[] encSessionKey = null;
		encSessionKey = symmEncrypt(key, mainKeyLabel, "/ECB/NoPadding");
		return encSessionKey;
	}

	/**
	 * 
	 * @param plain
	 *            明文
	 * @param key
	 *            加密的会话密钥
	 * @param iv
	 * @param alg
	 *            SM4/ECB/PKCS7Padding
	 * @param mainKeyLabel
	 *            主密钥标签
	 * @return
	 */
	public byte[][] symmEncryptWithEncKey(byte[] plain, byte[] key, byte[] iv, String alg, String mainKeyLabel)
			throws NetSignAgentException {
		// Unwraps the session key with the main key (reversing getSessionKey) and encrypts plain
		// with it. alg must read 'ALG/MODE/PADDING' and is split at the first '/'. Example:
		// 'SM4/ECB/PKCS7Padding' becomes 'SM4' and '/ECB/PKCS7Padding'.
		if (existTrue(isNull(plain), isEmpty(key), isEmpty(mainKeyLabel), isEmpty(alg))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		byte[] sessionKey = symmDecrypt(key, mainKeyLabel, "/ECB/NoPadding");
		// An alg without '/' gives index -1, and the substring call below then throws
		// StringIndexOutOfBoundsException.
		int fistSepIndex = alg.indexOf("/");
		byte[][] crypto = null;
		crypto = symmEncrypt(plain, sessionKey, iv, alg.substring(0, fistSepIndex), alg.substring(fistSepIndex));
		return crypto;
	}

	/**
	 * 
	 * @param crypto
	 *            密文
	 * @param key
	 *            加密的会话密钥
	 * @param iv
	 * @param alg
	 *            SM4/ECB/PKCS7Padding
	 * @param mainKeyLabel
	 *            主密钥标签
	 * @return
	 */
	public byte[] symmDecryptWithEncKey(byte[] crypto, byte[] key, byte[] iv, String alg, String mainKeyLabel)
			throws NetSignAgentException {
		// Decrypt counterpart of symmEncryptWithEncKey. If the unwrapped session key comes back
		// empty, null is returned instead of an exception.
		if (existTrue(isEmpty(crypto), isEmpty(key), isEmpty(mainKeyLabel), isEmpty(alg))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		byte[] sessionKey = symmDecrypt(key, mainKeyLabel, "/ECB/NoPadding");
		if (isEmpty(sessionKey)) {
			return null;
		}
		int fistSepIndex = alg.indexOf("/");
		byte[] plain = null;
		plain = symmDecrypt(crypto, sessionKey, iv, alg.substring(0, fistSepIndex), alg.substring(fistSepIndex));
		return plain;
	}

	/**
	 * 拆分分组数据：4字节组数，之后每组为4字节长度加数据
	 */
	private static byte[][] split2Group(byte[] value) {
		// The reply is parsed with bytes2Int and the false byte-order flag of CryptoUtil. Example:
		// count 2 with groups of 3 and 1 bytes takes 4 + (4+3) + (4+1) = 16 bytes. A count or
		// length larger than the data makes System.arraycopy throw an index exception.
		ConsoleLogger.logBinary("data received", value);
		// intBs is reused as the scratch buffer for every 4-byte field.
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
	 * 本地对称加密
	 * 
	 * @param in
	 * @param out
	 * @param algAndMode
	 * @param key
	 * @param iv
	 * @return
	 * @throws NetSignAgentException
	 */
	public byte[] symmEncryptLocalImpl(InputStream in, OutputStream out, String algAndMode, byte[] key, byte[] iv)
			throws NetSignAgentException {
		// In-process encryption. splitAlg separates algorithm and mode, and
		// NetSignAgentUtil.symmCipher streams in to out with direction 1. The caller's iv is
		// returned unchanged, and any failure, including an unknown algorithm, becomes -1015.
		paramEmpty(in, "input");
		paramEmpty(out, "output");
		paramEmpty(algAndMode, "algorithm");
		try {
			String[] algMode = splitAlg(algAndMode);
			String algSymm = algMode[0];
			String mode = algMode[1];
			NetSignAgentUtil.symmCipher(in, out, key, iv, algSymm, mode, 1);
			return iv;
		} catch (Exception e) {
			throw new NetSignAgentException(-1015, e.getMessage());
		}
	}

	/**
	 * 本地对称解密
	 * 
	 * @param in
	 * @param out
	 * @param algAndMode
	 * @param key
	 * @param iv
	 * @throws NetSignAgentException
	 */
	public void symmDecryptLocalImpl(InputStream in, OutputStream out, String algAndMode, byte[] key, byte[] iv)
			throws NetSignAgentException {
		// Decrypt twin of symmEncryptLocalImpl, using direction 2; failures become -1016.
		paramEmpty(in, "input");
		paramEmpty(out, "output");
		paramEmpty(algAndMode, "algorithm");
		try {
			String[] algMode = splitAlg(algAndMode);
			String algSymm = algMode[0];
			String mode = algMode[1];
			NetSignAgentUtil.symmCipher(in, out, key, iv, algSymm, mode, 2);
		} catch (Exception e) {
			throw new NetSignAgentException(-1016, e.getMessage());
		}
	}

	/**
	 * get algSymm and mode from algAndMode
	 * 
	 * @param algAndMode
	 * @return algSymm,mode
	 */
	private static String[] splitAlg(String algAndMode) {
		// Splits at the first '/' and keeps the slash on the mode. Example: 'SM4/CBC/PKCS5Padding'
		// gives {'SM4', '/CBC/PKCS5Padding'}, while 'SM4' alone gives {'SM4', ''}.
		int index = algAndMode.indexOf("/");
		if (index < 0) {
			return new String[] { algAndMode, "" };
		}
		return new String[] { algAndMode.substring(0, index), algAndMode.substring(index) };
	}

	/**
	 * Streams input through the server asynchronously. The request carries the InputStream itself
	 * with tag 3 and the asynchronous flag, and saveResponse copies the reply stream to out. The
	 * key may be raw (encKey) or a label (digestAlg). Returns the IV from keyHash.
	 */
	public byte[] symmEncryptStreamImpl(InputStream in, OutputStream out, String algAndMode, byte[] key, String label, byte[] iv)
			throws NetSignAgentException {
		paramEmpty(in, "input");
		paramEmpty(out, "output");
		paramEmpty(algAndMode, "symm alg");
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setInputStream(in);
		req.setSymmetricalAlg(algAndMode);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setDigestAlg(label);
		req.setBankID("enc");
		req.setTag((byte) 3);
		req.setAsynchronous(true);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmEncryptStream{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmEncryptStream{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		if (res.getInputStream() != null) {
			try {
				// No padding is trimmed on encryption, so the reply stream is written as received.
				saveResponse(res.getInputStream(), out, false, req);
			} catch (IOException e) {
				throw new NetSignAgentException(-1004, e.getMessage());
			} finally {
				// reOpen on the request runs whether the copy succeeded or threw.
				reOpen(req);
			}
		}
		return res.getKeyHash();
	}

	/**
	 * Decrypt counterpart of symmEncryptStreamImpl. When the mode names PKCS5 or PKCS7 padding,
	 * the server is asked for NoPadding and the padding is stripped locally in saveResponse.
	 */
	public void symmDecryptStreamImpl(InputStream in, OutputStream out, String algAndMode, byte[] key, String label, byte[] iv)
			throws NetSignAgentException {
		paramEmpty(in, "input");
		paramEmpty(out, "output");
		paramEmpty(algAndMode, "symm alg");

		// The mode is upper-cased first so the replace calls match any spelling. Example:
		// 'sm4/cbc/pkcs5padding' becomes 'SM4/CBC/NoPadding'.
		algAndMode = algAndMode.toUpperCase();
		boolean needTrimPadding = false;
		if (algAndMode.contains("PKCS5PADDING") || algAndMode.contains("PKCS7PADDING")) {
			algAndMode = algAndMode.replace("PKCS5PADDING", "NoPadding");
			algAndMode = algAndMode.replace("PKCS7PADDING", "NoPadding");
			needTrimPadding = true;
		}
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithModeProcessor");
		req.setInputStream(in);
		req.setSymmetricalAlg(algAndMode);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setDigestAlg(label);
		req.setBankID("dec");
		req.setTag((byte) 3);
		req.setAsynchronous(true);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("symmDecryptStream{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("symmDecryptStream{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		if (res.getInputStream() != null) {
			try {
				saveResponse(res.getInputStream(), out, needTrimPadding, req);
			} catch (IOException e) {
				throw new NetSignAgentException(-1004, e.getMessage());
			} finally {
				reOpen(req);
			}
		}
	}

	/**
	 * Copies the reply stream in 10 MiB reads. While the running total is below
	 * req.getStreamSize(), or that size is 0, each read is written and flushed. With trimming on
	 * and the total equal to the expected size, all but the last 16 bytes are written and that
	 * block goes to checkP7Padding. Example: expected 48 in one read writes 32 bytes, then checks
	 * bytes 32 to 47.
	 */
	private static void saveResponse(InputStream res, OutputStream out, boolean trim, NSMessage req) throws IOException,
			NetSignAgentException {
		int segSize = 10 * 1024 * 1024;
		byte[] buffer = new byte[segSize];
		int read;
		long acc = 0;
		while ((read = res.read(buffer, 0, segSize)) > 0) {
			acc += read;
			long expect = req.getStreamSize();
			threadLog("read acc = " + acc + ", expect = " + expect);
			if (expect == 0 || acc < expect) {
				out.write(buffer, 0, read);
				out.flush();
				continue;
			}
			int last = (int) (expect - acc);
			if (!trim || last > 16) {
				out.write(buffer, 0, read);
				break;
			}

			if (last == 0) {
				int nonePadding = read - 16;
				out.write(buffer, 0, nonePadding);
				byte[] block = new byte[16];
				System.arraycopy(buffer, nonePadding, block, 0, 16);
				checkP7Padding(block, out);
			} else {
				int part1 = 16 - last;
				out.write(buffer, 0, buffer.length - part1);
				byte[] still = new byte[last];
				threadLog("阻塞读取：" + last);
				res.read(still);
				byte[] block = new byte[16];
				System.arraycopy(buffer, part1, block, 0, part1);
				System.arraycopy(still, 0, block, part1, last);
				checkP7Padding(block, out);
			}
			break;
		}
		out.flush();
	}

	/**
	 * padding check as PKCS7 type.
	 * @param block 末尾16字节数据块
	 * @param out 输出流
	 * @throws NetSignAgentException
	 * @throws IOException
	 */
	private static void checkP7Padding(byte[] block, OutputStream out) throws NetSignAgentException, IOException {
		// The last byte p is taken as the pad length, and the bytes before it are compared with p
		// from the end downwards. A mismatch raises -100123 with the block in hex. Only the first
		// 16 - p bytes are written; for example, p = 4 writes 12.
		byte p = block[15];
		for (int i = 15; i > 16 - p; i--) {
			if (block[i] != p) {
				throw new NetSignAgentException(-100123, p + " bad Padding:" +
						Utils.toLowerCaseHex(block));
			}
		}
		out.write(block, 0, 16 - p);
	}

	/**
	 * Sends a one-byte probe marked with digestAlg '0', the same marker constructPlain sets on the
	 * final chunk, and discards the reply. Any makeRes failure therefore surfaces before the input
	 * stream is read. digestAlg is cleared afterwards so the real chunks start unmarked.
	 */
	private void testEncrypt(NSMessage req) throws NetSignAgentException {
		req.setDigestAlg("0");
		req.setPlainText(new byte[1]);
		req.setBankID("enc");
		makeRes(req, "symmEncryptPkg");
		req.setDigestAlg(null);
	}

	/**
	 * Builds a fresh request for one concurrent chunk, copying the fields the package processor
	 * uses and the chunk's plaintext. cryptoText is not copied, so no value from an earlier chunk
	 * is carried over.
	 */
	private NSMessage cloneReq(NSMessage srcReq, String encDecMode, byte[] plain) {
		NSMessage req = NetSignAgentUtil.createMessage(srcReq.getProcessor());
		req.setSymmetricalAlg(srcReq.getSymmetricalAlg());
		req.setEncKey(srcReq.getEncKey());
		req.setKeyHash(srcReq.getKeyHash());
		req.setEncCertDN(srcReq.getEncCertDN());
		req.setBankID(encDecMode);
		req.setDigestAlg(srcReq.getDigestAlg());
		req.setPlainText(plain);
		return req;
	}

	/**
	 * An interrupt is rethrown as RuntimeException, which also ends the polling loops in
	 * updateConcurrent.
	 */
	private static void sleep(long mill) {
		try {
			Thread.sleep(mill);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fixed 10 ms poll. updateConcurrent deducts its own sleepTime of 10 per empty poll, matching
	 * this interval.
	 */
	private static void sleep() {
		sleep(10);
	}

	/**
	 * Package-mode encryption. testEncrypt probes the key and algorithm first, then update() reads
	 * the input in configured blocks and sends each one. The first keyHash collected from a chunk
	 * response replaces iv as the return value; without one, the caller's iv comes back.
	 */
	public byte[] symmEncryptPkg(InputStream in, OutputStream out, String algAndMode, String keyId, byte[] key, byte[] iv)
			throws NetSignAgentException {
		paramEmpty(in, "input");
		paramEmpty(out, "output");
		paramEmpty(algAndMode, "symm alg");
		NSMessage req = NetSignAgentUtil.createMessage("SymmetricalPkgProcessor");
		req.setSymmetricalAlg(algAndMode);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setEncCertDN(keyId);
		req.setBankID("enc");

		testEncrypt(req);
		try {
			List ret = new ArrayList();
			update(in, req, out, ret);
			if (ret.size() > 0) {
				iv = (byte[]) ret.get(0);
			}
			return iv;
		} catch (NetSignAgentException e) {
			throw e;
		} catch (IOException e) {
			throw new NetSignAgentException(-1021, e.getMessage());
		}
	}

	/**
	 * Package-mode decryption. No IV list is collected, so nothing is returned.
	 */
	public void symmDecryptPkg(InputStream in, OutputStream out, String algAndMode, String keyId, byte[] key, byte[] iv)
			throws NetSignAgentException {
		paramEmpty(in, "input");
		paramEmpty(out, "output");
		paramEmpty(algAndMode, "symm alg");
		NSMessage req = NetSignAgentUtil.createMessage("SymmetricalPkgProcessor");
		req.setSymmetricalAlg(algAndMode);
		req.setEncKey(key);
		req.setKeyHash(iv);
		req.setEncCertDN(keyId);

		// testEncrypt sets bankID to 'enc', so the probe always runs as an encryption. The
		// direction is switched to 'dec' only after the probe.
		testEncrypt(req);
		req.setBankID("dec");
		try {
			update(in, req, out, null);
		} catch (NetSignAgentException e) {
			throw e;
		} catch (IOException e) {
			throw new NetSignAgentException(-1021, e.getMessage());
		}
	}

	/**
	 * Asks the server for ranLength random bytes, optionally enveloped to a DN, certificate or
	 * public key; noEnc maps to bankID 'yes' or 'no'. The raw reply is parsed into ran, whose
	 * envelope and random parts SHZNFileEncrypt reads, and is also returned. A length of 0 or less
	 * fails with -1027.
	 */
	public byte[] generateRandom(int ranLength, String encCertDN, X509Certificate encCert, String encalg, boolean noEnc, PublicKey pubk, SecurityRandom ran)
			throws NetSignAgentException {
		paramEmpty(ran, "ran");
		logString("generateRandom{ranLength" + ranLength + ";encCertDN" + encCertDN + ";encCert" + encCert + ";encalg" + encalg
				+ ";noEnc" + noEnc + "pubk;" + pubk + "ran;" + ran);
		if (ranLength <= 0) {
			throw new NetSignAgentException(-1027, "illagel random length " + ranLength);
		}
		NSMessage req = NetSignAgentUtil.createMessage("GenerateRandomProcessor");
		// The length is sent as its decimal text; for example, 32 becomes the bytes of '32'.
		req.setPlainText((ranLength + "").getBytes());
		req.setEncCertDN(encCertDN);
		req.setBankID(noEnc ? "yes" : "no");
		req.setPublicKey(pubk);
		req.setSymmetricalAlg(encalg);
		// A certificate is attached, with transCert set, only when one is given.
		if (encCert != null) {
			req.setTransCert(true);
			req.setCert(encCert);
		}
		NSMessageOpt res = makeRes(req, "generateRandom");
		ran.parse(res.getCryptoText());
		return res.getCryptoText();
	}

	/**
	 * A shared java.util.Random used only to name temporary directories. getRanHex is synchronized
	 * on the class while it draws from it.
	 */
	private static Random ran = new Random();

	/**
	 * BigInteger with signum 1 reads the bytes as unsigned, and toString(16) drops leading zeros.
	 * So 8 bytes give up to 16 hex digits, fewer when the top bytes are zero.
	 */
	private synchronized static String getRanHex(int length) {
		byte[] bs = new byte[length];
		ran.nextBytes(bs);
		return new BigInteger(1, bs).toString(16);
	}

	/**
	 * Task for one chunk in updateConcurrent. It sends its cloned request over its own
	 * communicator and writes the reply plaintext to its temp file. It then closes both and lowers
	 * the shared in-flight counter.
	 */
	class ConcurrentSendTask implements Runnable {
		private CommunicatorManager cm;
		private OutputStream out;
		private NSMessage req;
		private NSMessage res;
		private AtomicInteger sendTaskNow;

		public ConcurrentSendTask(NSMessage req, CommunicatorManager cm, OutputStream out, AtomicInteger taskCount) {
			this.cm = cm;
			this.out = out;
			this.req = req;
			this.sendTaskNow = taskCount;
		}

		public void run() {
			try {
				// The counter rises only when the task starts running and falls again in the
				// finally block.
				sendTaskNow.addAndGet(1);
				// The cloned communicator is used instead of the agent's own, so concurrent chunks
				// do not share a connection.
				NSMessage ret = sendMsg(req, cm);
				out.write(ret.getPlainText());
				out.flush();
				this.res = ret;
			} catch (Exception e) {
				// Failures are only printed. The chunk's temp file then stays empty, and
				// updateConcurrent keeps polling that index until its read timeout runs out.
				e.printStackTrace();
			} finally {
				try {
					cm.closeCommunicator();
				} catch (Exception x) {
				}

				try {
					out.close();
				} catch (Exception x) {
				}

				sendTaskNow.addAndGet(-1);
			}
		}

		public NSMessage getRes() {
			return res;
		}
	}

	/**
	 * Chooses between concurrent and sequential package processing. The block size is the
	 * configured package size adjusted for the algorithm, and checkNeedCrr decides whether
	 * concurrency is allowed.
	 */
	private void update(InputStream input, NSMessage req, OutputStream out, List list) throws IOException, NetSignAgentException {
		int blockSize = NetSignAgentUtil.getPkgBlockSize();
		blockSize = NetSignAgentUtil.pkgFixBlockSize(blockSize, req.getSymmetricalAlg());
		// If input.available() is below one block, the input is treated as a single chunk and the
		// sequential path is taken.
		boolean needCrr = checkNeedCrr(req, blockSize > input.available());
		if (needCrr) {
			updateConcurrent(input, req, out, list);
		} else {
			updateNormal(input, req, out, list);
		}
	}

	/**
	 * Reads blocks and submits each as a ConcurrentSendTask that writes to <tmpDir>/<pos>, with at
	 * most getPkgMaxWaitQueue tasks in flight. When available() reports no more input, chunk files
	 * 0 to pos-2 are copied to out in index order. The last block is then processed synchronously
	 * through symmOnce on the original request, whose plainText still holds it.
	 */
	private void updateConcurrent(InputStream input, NSMessage req, OutputStream out, List list) throws IOException,
			NetSignAgentException {
		int max = NetSignAgentUtil.getPkgMaxWaitQueue();
		long readTimeOutCount = NetSignAgentUtil.getPkgReadTimeOutMs();
		int blockSize = NetSignAgentUtil.getPkgBlockSize();
		int sleepTime = 10;
		AtomicInteger sendTaskNow = new AtomicInteger(0);
		blockSize = NetSignAgentUtil.pkgFixBlockSize(blockSize, req.getSymmetricalAlg());
		byte[] buf = new byte[blockSize];
		String tmpDir = createTmpDir();
		int pos = 0;
		int ret;
		while ((ret = input.read(buf)) > 0) {
			constructPlain(buf, ret, blockSize, req, input.available());
			// Busy-waits in 10 ms steps while the in-flight count is at the maximum.
			while (sendTaskNow.intValue() >= max) {
				sleep();
			}
			NSMessage reqTmp = cloneReq(req, req.getBankID(), req.getPlainText());
			// A fresh buffer is needed because a full block's plaintext is the buf array itself,
			// which constructPlain does not copy, and the submitted task still holds it.
			buf = new byte[blockSize];
			// Each chunk gets its own clone of the communicator, which the task closes in its
			// finally block.
			CommunicatorManager cm = this.cm.clone();
			FileOutputStream tmpOut = new FileOutputStream(tmpDir + File.separator + pos);
			ConcurrentSendTask cst = new ConcurrentSendTask(reqTmp, cm, tmpOut, sendTaskNow);
			NetSignAgentUtil.pkgSubmit(cst);
			pos++;
			// available() at 0 or below is taken as end of input, so the block just submitted is
			// treated as the last one.
			if (input.available() <= 0) {
				// Copying by index keeps output order equal to input order, whichever task
				// finishes first. A missing or still-empty file is retried, because i is
				// decremented so the same index is polled again.
				for (int i = 0; i < pos - 1; i++) {
					String fileName = tmpDir + File.separator + i;
					File tmpFile = new File(fileName);
					if (tmpFile.exists() && tmpFile.length() != 0L) {
						byte[] outBuf = new byte[blockSize];
						FileInputStream outIn = new FileInputStream(tmpFile);

						try {
							int read = outIn.read(outBuf);
							out.write(outBuf, 0, read);
							out.flush();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							FileUtils.closeQuiet(outIn);
							FileUtils.deleteFile(fileName);
							// Every copied chunk resets the timeout budget, so the limit applies
							// to the wait for each chunk, not to the whole copy.
							readTimeOutCount = NetSignAgentUtil.getPkgReadTimeOutMs();
						}
					} else {
						sleep();
						// Each empty poll spends 10 ms of the budget. When the budget reaches 0
						// the whole operation fails, naming the block index.
						readTimeOutCount -= (long) sleepTime;
						if (readTimeOutCount <= 0L) {
							throw new NetSignAgentException("read block " + i + " failed");
						}

						// 分块结果尚未写出，重试同一块
						i--;
					}
				}
				symmOnce(req, out, list);

				// The caller's IV is cleared after it has been sent once, as in updateNormal.
				req.setKeyHash((byte[]) null);
			}
		}

		// Waits until every submitted task has finished before the temp directory is removed.
		for (; sendTaskNow.intValue() != 0; sleep()) {
			;
		}

		// Clears the data fields so the request no longer references chunk buffers.
		req.setCryptoText(null);
		req.setPlainText(null);
		FileUtils.deleteAny(new File(tmpDir));
	}

	/**
	 * Sequential package processing. Each block is sent with symmOnce on the same request, and the
	 * response's cryptoText is placed on the request before the next block is sent. keyHash is
	 * cleared after the first block, so only the first request carries the caller's IV.
	 */
	private void updateNormal(InputStream input, NSMessage req, OutputStream out, List list) throws IOException, NetSignAgentException {
		int blockSize = NetSignAgentUtil.getPkgBlockSize();
		blockSize = NetSignAgentUtil.pkgFixBlockSize(blockSize, req.getSymmetricalAlg());
		byte[] buf = new byte[blockSize];

		int ret;
		while ((ret = input.read(buf)) > 0) {
			constructPlain(buf, ret, blockSize, req, input.available());
			symmOnce(req, out, list);
			req.setKeyHash((byte[]) null);
		}

		req.setCryptoText(null);
		req.setPlainText(null);
	}

	/**
	 * The response's plainText holds the output bytes in both directions and is written to out.
	 * Its cryptoText is stored on req for the next block, and every non-null keyHash is added to
	 * list when a list is given.
	 */
	private void symmOnce(NSMessage req, OutputStream out, List list) throws NetSignAgentException, IOException {
		NSMessage res = makeRes(req, "symmEncryptPkg");
		req.setCryptoText(res.getCryptoText());
		out.write(res.getPlainText());
		out.flush();
		if (res.getKeyHash() != null && list != null) {
			list.add(res.getKeyHash());
		}

	}

	/**
	 * A short read is copied into an exact-size array, while a full read reuses buf directly. When
	 * no bytes remain available, the request is marked last by setting digestAlg to '0'. Example:
	 * with blockSize 4096, a 10000-byte stream whose reads return 4096, 4096 and 1808 bytes gets a
	 * 1808-byte copy on the third read.
	 */
	private static byte[] constructPlain(byte[] buf, int ret, int blockSize, NSMessage req, int still) {
		byte[] plain = buf;
		if (ret < blockSize) {
			plain = new byte[ret];
			System.arraycopy(buf, 0, plain, 0, ret);
		}

		req.setPlainText(plain);
		if (still == 0) {
			req.setDigestAlg("0");
		}

		return plain;
	}

	/**
	 * Concurrency needs an ECB mode (matched case-insensitively), more than one block of input,
	 * and the concurrent switch in NetSignAgentUtil turned on.
	 */
	private boolean checkNeedCrr(NSMessage req, boolean onlyOne) {
		boolean isEcb = req.getSymmetricalAlg().toUpperCase().contains("ECB");
		return isEcb && !onlyOne && NetSignAgentUtil.isPkgConcurrentOn();
	}

	/**
	 * Creates <java.io.tmpdir>/<random hex> to hold the per-chunk output files, which
	 * updateConcurrent deletes with the directory.
	 */
	private static String createTmpDir() {
		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator + getRanHex(8);
		(new File(tmpDir)).mkdirs();
		return tmpDir;
	}

	/**
	 * Resolves the key type in priority order: an explicit key, then the certificate's key, then a
	 * lookup by DN. The lookup uses the encryption certificate when isEnc is true, otherwise the
	 * first generic certificate. If no key is found it returns 0, the RSA-1024 type.
	 */
	private int checkCertType(String dn, PublicKey key, X509Certificate cert, boolean isEnc) throws NetSignAgentException {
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
			if (isEnc) {
				cert = certAgent.getEncCert(dn);
			} else {
				GenericCertificate[] cs = certAgent.getGenericCertificate(dn);
				if (cs != null) {
					// Only the first generic certificate returned for the DN is used.
					cert = cs[0].getCert();
				}
			}
			if (cert != null) {
				key = cert.getPublicKey();
			}
		}
		if (key == null) {
			return type;
		}
		return checkCertType(key);
	}

	/**
	 * SM2 is recognised by key class. Any other key is RSA-2048 when its encoded form is longer
	 * than 200 bytes, otherwise RSA-1024. Example: a 294-byte encoding gives 1 and a 162-byte
	 * encoding gives 0.
	 */
	private static int checkCertType(PublicKey key) {
		int type = 0;
		if (!(key instanceof SM2PublicKey) && !(key instanceof JCESM2PublicKey)) {
			if (key.getEncoded().length > 200) {
				type = TYPE_RSA_2048;
			} else {
				type = TYPE_RSA_1024;
			}
		} else {
			type = TYPE_SM2;
		}
		return type;
	}

	private byte[] encryptWithPublicKey(byte[] plain, String dn, PublicKey publicKey, X509Certificate cert)
			throws NetSignAgentException {
		// Splits plain into 117-byte (RSA-1024) or 245-byte (RSA-2048) blocks, or keeps one block
		// for SM2, encrypts each with TAG_ENC and joins the ciphertexts. At least one of dn, key
		// or certificate must be present. Example: 300 bytes under RSA-1024 go out as 117, 117 and
		// 66 bytes.
		if (isNull(plain) || allTrue(isEmpty(dn), isEmpty(publicKey), isEmpty(cert))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		PublicKey key = publicKey;
		int type = checkCertType(dn, key, cert, true);
		if (type < 0 || type > 2) {
			throw new NetSignAgentException(-1050, "can not recognize key type");
		}
		int i;
		int blockSize = plain.length;
		// Type 2 (SM2) keeps blockSize at the full length, so the loop below runs once.
		if (type == 1) {
			blockSize = RSA2048_ENC_BLOCK_SIZE;
		} else if (type == 0) {
			blockSize = RSA1024_ENC_BLOCK_SIZE;
		}
		byte[] resultData = null;
		for (i = 0; i < plain.length; i = i + blockSize) {
			// The end index is clamped to plain.length, so the last block is exactly the
			// remainder.
			int block = i + blockSize < plain.length ? i + blockSize : plain.length;
			byte[] plainText = ArrayUtils.subarray(plain, i, block);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setPlainText(plainText);
			req.setEncCertDN(dn);
			req.setPublicKey(publicKey);
			req.setCert(cert);
			req.setBankID(TAG_ENC);
			NSMessage res = sendMsg(req);
			if (res == null) {
				logString("encryptWithPublicKey{connect to server failed}");
				throw new NetSignAgentException(-1004, "receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("encryptWithPublicKey{returnCode:" + returnCode + "}");
			if (returnCode != 1) {
				throw new NetSignAgentException(returnCode, errMsg);
			}
			resultData = ArrayUtils.addAll(resultData, res.getCryptoText());
		}
		return resultData;
	}

	private byte[] decryptWithPublicKey(byte[] crypto, String dn, PublicKey publicKey, X509Certificate cert)
			throws NetSignAgentException {
		// Works in the opposite direction to encryptWithPrivateKey. The ciphertext is cut into
		// 128- or 256-byte blocks (the whole input for SM2), each is sent with TAG_VERIFY, and the
		// recovered plaintexts are joined.
		if (isEmpty(crypto) || allTrue(isEmpty(dn), isEmpty(publicKey), isEmpty(cert))) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		int blockSize = 0;
		// With isEnc false a DN resolves through generic certificates, as in
		// encryptWithPrivateKey.
		int type = checkCertType(dn, publicKey, cert, false);
		if (type < 0 || type > 2) {
			throw new NetSignAgentException(-1050, "can not recognize key type");
		}
		blockSize = chooseAsymmDecryptBlockSize(type, crypto.length);
		byte[] resultData = null;
		for (int i = 0; i < crypto.length; i = i + blockSize) {
			byte[] cryptoText = ArrayUtils.subarray(crypto, i, i + blockSize);
			NSMessage req = NetSignAgentUtil.createMessage("AsymmetricKeyOperationProcessor");
			req.setCryptoText(cryptoText);
			req.setSignCertDN(dn);
			req.setPublicKey(publicKey);
			req.setCert(cert);
			req.setBankID(TAG_VERIFY);
			NSMessage res = sendMsg(req);
			if (res == null) {
				logString("decryptWithPublicKey{connect to server failed}");
				throw new NetSignAgentException(-1004, "receive response failed");
			}
			int returnCode = res.getResult();
			String errMsg = res.getErrMsg();
			logString("decryptWithPublicKey{returnCode:" + returnCode + "}");
			if (returnCode != 1) {
				throw new NetSignAgentException(returnCode, errMsg);
			}
			byte[] plainText = res.getPlainText();
			resultData = ArrayUtils.addAll(resultData, plainText);
		}
		return resultData;

	}

	private int chooseAsymmEncryptBlockSize(int type, int length) {
		// Plaintext block size per key type, used by batchAsymmEncrypt. SM2 and any unknown type
		// take the whole length.
		int blockSize = length;
		switch (type) {
		case TYPE_RSA_1024:
			blockSize = RSA1024_ENC_BLOCK_SIZE;
			break;
		case TYPE_RSA_2048:
			blockSize = RSA2048_ENC_BLOCK_SIZE;
			break;
		case TYPE_SM2:
			blockSize = length;
			break;
		default:
			break;
		}
		return blockSize;
	}

	private int chooseAsymmDecryptBlockSize(int type, int size) {
		// Ciphertext block size per key type. SM2 and any other type take the whole input size.
		if (type == TYPE_RSA_1024) {
			return RSA1024_DEC_BLOCK_SIZE;

		} else if (type == TYPE_RSA_2048) {
			return RSA2048_DEC_BLOCK_SIZE;
		}
		return size;
	}

	/**
	 * 利用字符串组成加解密协议对象
	 * 
	 * @param arr
	 *            [0]|KEY|LABEL, [1]|密钥|密钥别名, [2],算法，[3],iv hex
	 * @param cc
	 *            加解密协议对象
	 * @param mode
	 *            加解密步骤标记
	 */
	private static void buildInfosecCipherControl(String[] arr, InfosecCipherControl cc, byte mode) {
		// Turns a [tag, key-or-label, alg, hex iv] array into one step. Tag 'KEY', in any case,
		// sets type 1 and decodes [1] with b64orHex2Binary; otherwise type is 0 and [1] is sent as
		// the label's bytes. A null array adds nothing, which lets callers supply only one side.
		if (arr == null) {
			return;
		}
		final String TAG_KEY = "KEY";
		byte type = 0;
		// Labels are converted with the platform default charset.
		byte[] key = arr[1].getBytes();
		if (TAG_KEY.equalsIgnoreCase(arr[0])) {
			type = 1;
			key = Utils.b64orHex2Binary(arr[1]);
		}
		byte[] iv = null;
		// An empty [3] leaves the IV null.
		if (!isEmpty(arr[3])) {
			iv = Utils.hexString2ByteArray(arr[3]);
		}
		cc.addStep(mode, type, key, arr[2], iv);
	}

	/**
	 * Builds two control objects sent together in one atomic call. dec opens src with the private
	 * key of srcCertId (step 6) using decModePadding. enc holds a one-byte placeholder as data,
	 * srcType 2, and an encrypt step 5 with encModePadding.
	 */
	public byte[] asymmEncryptConvert(byte[] src, String srcCertId, String decModePadding, String certId, byte[] publicKey, String encModePadding, boolean raw) throws NetSignAgentException {
		InfosecCipherControl dec = new InfosecCipherControl(new byte[][]{src});
		dec.addAlg(decModePadding);
		dec.addStep((byte) 6, (byte) 0, srcCertId.getBytes());
		byte[] ref = new byte[]{0};
		InfosecCipherControl enc = new InfosecCipherControl(new byte[][]{ref});
		enc.setSrcType(new byte[]{2});
		byte keyType = 1;
		byte[] keyInfo = publicKey;
		// A raw public key is sent as key type 1. Without one, the certificate id bytes are sent
		// as key type 0.
		if (keyInfo == null){
			keyInfo = certId.getBytes();
			keyType = 0;
		}
		enc.addStep((byte) 5,keyType,keyInfo,encModePadding,null);

		// The raw flag is added to the step as 1 or 0.
		enc.addTypeInStep((byte) (raw ? 1 : 0));
		InfosecCipherControl block = this.formGroup(dec, enc);
		byte[][] res = this.sendAtom(block, "asymmEncryptConvert");
		// A null or empty result returns null; otherwise only the first element is returned.
		if (res == null || res.length == 0){
			return null;
		}
		return res[0];
	}

	/**
	 * 按公钥编码长度判断密钥类型
	 */
	private static int checkPublicKeyType(byte[] pubKey) {
		// Classifies by decoded length only: under 100 bytes is SM2, over 200 is RSA-2048,
		// otherwise RSA-1024. Example: 91 bytes gives SM2, 162 gives RSA-1024 and 294 gives
		// RSA-2048.
		int keySize = pubKey.length;
		if (keySize < 100) {
			return TYPE_SM2;
		} else if (keySize > 200) {
			return TYPE_RSA_2048;
		} else {
			return TYPE_RSA_1024;
		}
	}

	/**
	 * 使用密钥LABEL 进行非对称加密
	 * 
	 * @param plain
	 *            明文
	 * @param label
	 *            密钥LABEL
	 * @return 加密数据
	 * @throws NetSignAgentException
	 */
	public byte[] asymmEncryptByKeyLabel(byte[] plain, String label) throws NetSignAgentException {
		// Tries one-shot encryption with the key label on NSSAymmEncryptionProcessor. On any
		// failure code other than -100183, it exports the label's public key through keyAgent to
		// pick a block size. The same request is then resent once per block by batchAsymmEncrypt.
		paramNull(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("NSSAymmEncryptionProcessor");
		req.setPlainText(plain);
		req.setBankID(label);
		req.setBankName("enc");
		try {
			NSMessage res = makeRes(req, "asymmEncryptByKeyLabel");
			return res.getCryptoText();
		} catch (NetSignAgentException e) {
			if (e.getErrorCode() == -100183) {
				throw e;
			}
			// ks[0] is used as the Base64 public key, since batchAsymmEncrypt decodes it that way.
			String[] ks = this.keyAgent.nssExportKeyPair(label);
			return batchAsymmEncrypt(ks[0], plain, req, "asymmEncryptByKeyLabel");
		}
	}

	/**
	 * 使用密钥LABEL 进行非对称加密
	 * @param plain 明文
	 * @param label 密钥LABEL
	 * @param type 非对称密钥类型
	 * @return 加密数据
	 * @throws NetSignAgentException
	 */
	public byte[] asymmEncryptByKeyLabel(byte[] plain, String label, int type) throws NetSignAgentException {
		// Same flow as the two-argument form, with the key type also sent as decimal text in the
		// notice field.
		paramNull(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("NSSAymmEncryptionProcessor");
		req.setPlainText(plain);
		req.setBankID(label);
		req.setNotice(type+"");
		req.setBankName("enc");
		try {
			NSMessage res = makeRes(req, "asymmEncryptByKeyLabel");
			return res.getCryptoText();
		} catch (NetSignAgentException e) {
			if (e.getErrorCode() == -100183) {
				throw e;
			}
			String[] ks = this.keyAgent.nssExportKeyPair(label);
			return batchAsymmEncrypt(ks[0], plain, req, "asymmEncryptByKeyLabel");
		}
	}

	private byte[] batchAsymmEncrypt(String pubKey, byte[] plain, NSMessage req, String name) throws NetSignAgentException {
		// Reuses req, replacing plainText for each block, and appends each ciphertext. Example:
		// 300 bytes with a 162-byte RSA-1024 key give blocks at offsets 0, 117 and 234, the last
		// 66 bytes long. For SM2 the single block is the whole input.
		byte[] pubKeyBs = Base64.decode(pubKey);
		int type = checkPublicKeyType(pubKeyBs);
		int dataSize = plain.length;
		int maxBlock = chooseAsymmEncryptBlockSize(type, dataSize);
		byte[] resultData = null;
		int offSet = 0, i = 0;
		while ((dataSize - offSet) > 0) {
			byte[] cache;
			if ((dataSize - offSet) > maxBlock) {
				cache = new byte[maxBlock];
			} else {
				cache = new byte[dataSize - offSet];
			}
			System.arraycopy(plain, offSet, cache, 0, cache.length);
			// The offset is computed from the block count, which equals offSet + maxBlock because
			// every block before the last is full.
			offSet = (++i) * maxBlock;

			req.setPlainText(cache);
			NSMessage resp = this.makeRes(req, name);
			byte[] cryptoText = resp.getCryptoText();
			resultData = ArrayUtils.addAll(resultData, cryptoText);
		}
		return resultData;
	}

	/**
	 * 使用密钥LABEL 进行非对称解密
	 * 
	 * @param crypto
	 *            密文
	 * @param label
	 *            密钥LABEL
	 * @return 解密数据
	 * @throws NetSignAgentException
	 */
	public byte[] aymmDecryptByKeyLabel(byte[] crypto, String label) throws NetSignAgentException {
		// Decrypts by key label with a block-wise fallback when the one-shot call fails with any
		// code except -100183. Only the label is checked up front, unlike asymmDecryptByKeyLabel,
		// which also requires crypto.
		paramEmpty(label, "label");
		NSMessage req = NetSignAgentUtil.createMessage("NSSAymmEncryptionProcessor");
		req.setCryptoText(crypto);
		req.setBankID(label);
		req.setBankName("dec");
		try {
			NSMessage res = makeRes(req, "asymmDecryptByKeyLabel");
			return res.getPlainText();
		} catch (NetSignAgentException e) {
			if (e.getErrorCode() == -100183) {
				throw e;
			}
			String[] ks = this.keyAgent.nssExportKeyPair(label);
			byte[] pubKey = Base64.decode(ks[0]);
			int type = checkPublicKeyType(pubKey);
			// SM2 ciphertext is never split, so the original failure is rethrown unchanged.
			if (type == TYPE_SM2) {
				throw e;
			}

			int dataSize = crypto.length;
			int maxBlock = chooseAsymmDecryptBlockSize(type, crypto.length);
			byte[] resultData = null;
			int offSet = 0, i = 0;
			while ((dataSize - offSet) > 0) {
				byte[] cache;
				// Example: 512 bytes under RSA-2048 produce two requests of 256 bytes each, and
				// the plaintexts are joined in order.
				if ((dataSize - offSet) > maxBlock) {
					cache = new byte[maxBlock];
				} else {
					cache = new byte[dataSize - offSet];
				}
				System.arraycopy(crypto, offSet, cache, 0, cache.length);
				offSet = (++i) * maxBlock;

				req.setCryptoText(cache);
				NSMessage resp = this.makeRes(req, "asymmDecryptByKeyLabel");
				byte[] cryptoText = resp.getPlainText();
				resultData = ArrayUtils.addAll(resultData, cryptoText);
			}
			return resultData;

		}
	}

	/**
	 * 使用密钥LABEL 进行非对称解密
	 * 
	 * @param crypto
	 *            密文
	 * @param label
	 *            密钥LABEL
	 * @return 解密数据
	 * @throws NetSignAgentException
	 */
	public byte[] asymmDecryptByKeyLabel(byte[] crypto, String label) throws NetSignAgentException {
		// Same flow as aymmDecryptByKeyLabel, except that crypto must also be non-empty before
		// anything is sent.
		paramEmpty(crypto, "crypto");
		paramEmpty(label, "label");
		NSMessage req = NetSignAgentUtil.createMessage("NSSAymmEncryptionProcessor");
		req.setCryptoText(crypto);
		req.setBankID(label);
		req.setBankName("dec");
		try {
			NSMessage res = makeRes(req, "asymmDecryptByKeyLabel");
			return res.getPlainText();
		} catch (NetSignAgentException e) {
			if (e.getErrorCode() == -100183) {
				throw e;
			}
			String[] ks = this.keyAgent.nssExportKeyPair(label);
			byte[] pubKey = Base64.decode(ks[0]);
			int type = checkPublicKeyType(pubKey);
			if (type == TYPE_SM2) {
				throw e;
			}

			int dataSize = crypto.length;
			int maxBlock = chooseAsymmDecryptBlockSize(type, crypto.length);
			byte[] resultData = null;
			int offSet = 0, i = 0;
			while ((dataSize - offSet) > 0) {
				byte[] cache;
				if ((dataSize - offSet) > maxBlock) {
					cache = new byte[maxBlock];
				} else {
					cache = new byte[dataSize - offSet];
				}
				System.arraycopy(crypto, offSet, cache, 0, cache.length);
				offSet = (++i) * maxBlock;

				req.setCryptoText(cache);
				NSMessage resp = this.makeRes(req, "asymmDecryptByKeyLabel");
				byte[] cryptoText = resp.getPlainText();
				resultData = ArrayUtils.addAll(resultData, cryptoText);
			}
			return resultData;
			
		}
	}
	
	/**
	 * Decrypts cryptText with keyId, sending no padding string, and expects
	 * 'LL<timestamp>LL<password>' with two-digit decimal lengths. The digest covers encFactor +
	 * password + encSalt. The ciphertext is encFactor + password padded with 'F' to 64 or 63
	 * characters under keyLabel. Returns {Base64 IV,
	 * 'timestamp:Base64(digest):Base64(ciphertext)'}.
	 */
	public String[] asymmDec2DigestAndSymmEnc(byte[] cryptText, String keyId, String digestAlg, String keyLabel, String algMode, byte[] iv, String encFactor,String encSalt) throws NetSignAgentException,UnsupportedEncodingException {
		if (DataUtils.isEmpty(algMode)) {
			algMode = "/ECB/PKCS5Padding";
		}

		if (DataUtils.isEmpty(encFactor)) {
			encFactor = "";
		}
		if (DataUtils.isEmpty(encSalt)) {
			encSalt = "";
		}

		byte[] dec = this.asymmDecrypt(cryptText, null, keyId);

		String charset = DataUtils.getEncoding();
		String src = new String(dec, charset);

		String timeStamp = null;
		String passwd = null;
		try {
			// Example: '03abc02pw' yields timestamp 'abc' and password 'pw'. A malformed prefix or
			// text too short gives -100100.
			int timeStampLen = Integer.parseInt(src.substring(0, 2));
			timeStamp = src.substring(2, 2+timeStampLen);
			int pwdLen = Integer.parseInt(src.substring(2+timeStampLen,4+timeStampLen));
			passwd = src.substring(4 + timeStampLen, 4 + timeStampLen + pwdLen);
		} catch (Exception e) {
			throw new NetSignAgentException(-100100, "The cryptTest isn't use for this function");
		}
		String plaintext = encFactor + passwd+encSalt;
		byte[] plainBytes = plaintext.getBytes(charset);

		// 生成摘要
		byte[] digestText = NetSignAgentUtil.digest(plainBytes, digestAlg);
		// 计算用对称密钥加密字符串并返回
		String encPlainText = encFactor + passwd;
		// Same width rule as symmDec2PinBlock: 64 under NoPadding, 63 otherwise, rejecting longer
		// text.
		int len = 0;
		if (algMode.trim().toUpperCase().endsWith("NOPADDING")) {
			len = 64 - encPlainText.length();
		} else {
			len = 63 - encPlainText.length();
		}
		if (len < 0) {
			throw new NetSignAgentException(-100100,
					"The plaintext length exceeds the limit");
		}
		// 不足补 F
		encPlainText = DataUtils.appendChar(encPlainText, 'F', len);
		byte[][] enc = this.symmEncrypt(encPlainText.getBytes(), keyLabel, iv,
				algMode);

		// The parts are joined with ':' in the order timestamp, digest, ciphertext.
		String concat = timeStamp+":"+Base64.encode(digestText)+":"+Base64.encode(enc[0]);
		return new String[] { Base64.encode(enc[1]), concat };
	}
	
	
	
	/**
	 * Parses the same two-field text as asymmDec2DigestAndSymmEnc but skips the digest. The
	 * password keeps its own two-digit length prefix, is padded with 'F' to plainLen, and is
	 * re-encrypted under keyLabel. Example: '03abc02pw' with plainLen 6 encrypts '02pwFF' and
	 * returns 'abc:' followed by the Base64 ciphertext.
	 */
	public String[] asymmDec2SymmEnc(byte[] cryptText, String keyId, String keyLabel, String algMode, byte[] iv,int plainLen)
				throws NetSignAgentException,UnsupportedEncodingException {
		
		if (DataUtils.isEmpty(algMode)) {
			algMode = "/ECB/PKCS5Padding";
		}

		byte[] dec = this.asymmDecrypt(cryptText, null, keyId);
		
		String charset = DataUtils.getEncoding();
		String src = new String(dec, charset);

		String timeStamp = null;
		String encPlainText = null;
		try {
			int timeStampLen = Integer.parseInt(src.substring(0, 2));
			timeStamp = src.substring(2, 2+timeStampLen);
			int pwdLen = Integer.parseInt(src.substring(2+timeStampLen,4+timeStampLen));
			encPlainText = src.substring(2 + timeStampLen, 4 + timeStampLen + pwdLen);
		} catch (Exception e) {
			throw new NetSignAgentException(-100100, "The cryptTest is error");
		}
		
		int len = plainLen - encPlainText.length();
		if(len<0){
			throw new NetSignAgentException(-100100, "The plaintext length exceeds the limit");
		}
		//不足补字符 F
		encPlainText = DataUtils.appendChar(encPlainText, 'F', len);
		
		byte[][] enc = this.symmEncrypt(encPlainText.getBytes(charset), keyLabel, iv, algMode);

		String concat = timeStamp+":"+Base64.encode(enc[0]);
		return new String[] { Base64.encode(enc[1]), concat };
	}

	/**
	 * 使用RSA公钥进行非对称加密
	 * 
	 * @param plain
	 *            明文
	 * @param pubKey
	 *            公钥
	 * @return 加密数据
	 * @throws NetSignAgentException
	 */
	public byte[] asymmEncryptWithPublicKey(byte[] plain, String pubKey) throws NetSignAgentException {
		// Encrypts with a Base64 RSA public key. On any NetSignAgentException it retries block by
		// block through batchAsymmEncrypt, which sizes blocks from the decoded key length.
		paramNull(plain, "plain");
		paramEmpty(pubKey, "pubKey");
		NSMessage req = NetSignAgentUtil.createMessage("NSSAsymmEncryptionWithPublicKeyProcessor");
		req.setPlainText(plain);
		req.setPublicKey(NetSignAgentUtil.getRSAPublicKey(Base64.decode(pubKey)));
		try {
			NSMessage res = makeRes(req, "asymmEncryptWithPublicKey");
			return res.getCryptoText();
		} catch (NetSignAgentException e) {
			return batchAsymmEncrypt(pubKey, plain, req, "asymmEncryptWithPublicKey");
		}
	}
	
	public byte[] authSymmEncrypt(byte[] plain,String label,byte[] key,String alg,byte[] iv,byte[] aad,int macLen) throws NetSignAgentException{
		// Authenticated symmetric encryption on SymmEncryptionWithAuthProcessor. The key is given
		// by label or as raw bytes (hashValue), the IV goes in keyHash, additional data in
		// TSAText, and the tag length as decimal text in signCertType. Nothing is checked locally.
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithAuthProcessor");
		req.setPlainText(plain);
		req.setEncCertDN(label);
		req.setSymmetricalAlg(alg);
		req.setHashValue(key);
		req.setKeyHash(iv);
		req.setTSAText(aad);
		req.setSignCertType(""+macLen);
		req.setBankID("enc");
		NSMessage res = makeRes(req,"authSymmEncrypt");
		return res.getCryptoText();
	}
	
	public byte[] authSymmDecrypt(byte[] crypto,String label,byte[] key,String alg,byte[] iv,byte[] aad,int macLen) throws NetSignAgentException{
		// Decrypt counterpart of authSymmEncrypt, with the same field mapping and 'dec'.
		NSMessage req = NetSignAgentUtil.createMessage("SymmEncryptionWithAuthProcessor");
		req.setCryptoText(crypto);
		req.setEncCertDN(label);
		req.setSymmetricalAlg(alg);
		req.setHashValue(key);
		req.setKeyHash(iv);
		req.setTSAText(aad);
		req.setSignCertType(""+macLen);
		req.setBankID("dec");
		NSMessage res = makeRes(req,"authSymmDecrypt");
		return res.getPlainText();
	}
	
	public String[] makeSZHBEnvelope(String keyId,X509Certificate cert,PublicKey key,byte[][] plain,String alg,byte[] iv, int format, boolean raw, String padding) throws NetSignAgentException{
		// Plaintexts are joined with catText4TransValue, and the server returns the encrypted key
		// in encKey and the joined ciphertexts in cryptoText. The key ciphertext is converted from
		// C132 to C123 order when format is 1, kept as C132 otherwise, and ASN.1-encoded unless
		// raw. Result: [0] the Base64 key ciphertext, then one Base64 ciphertext per plaintext.
		NSMessage req = NetSignAgentUtil.createMessage("MakeNonstandardEnvelopeProcessor");
		req.setEncCertDN(keyId);
		req.setCert(cert);
		req.setPublicKey(key);
		req.setPlainText(NetSignAgentUtil.catText4TransValue(plain));
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		req.setDigestAlg(padding);
		NSMessage res = makeRes(req,"makeSZHBEnvelope");
		byte[][] crypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		int size = crypto.length;
		String[] ret = new String[size+1];
		String order = format == 1 ? "C123" : "C132";
		String asn1 = raw ? "NOASN1" : "ASN1";
		byte[] keyCrypto;
		try {
			// If conversion throws, the key ciphertext is used as the server returned it.
			keyCrypto = ConvertSM2Cipher.convert(res.getEncKey(), "C132", asn1, order);
		}catch(Exception e){
			keyCrypto = res.getEncKey();
		}
		ret[0] = Base64.encode(keyCrypto);
		for(int i=0;i<size;i++){
			ret[i+1] = Base64.encode(crypto[i]);
		}
		return ret;
	}
	
	public String[] makeSZHBEnvelope(String keyId,X509Certificate cert,PublicKey key,byte[][] plain,String alg,byte[] iv, int format, boolean raw, boolean isSimpleSecKey, String padding) throws NetSignAgentException{
		// Same as the other makeSZHBEnvelope overload, with the checksum flag also set from
		// isSimpleSecKey.
		NSMessage req = NetSignAgentUtil.createMessage("MakeNonstandardEnvelopeProcessor");
		req.setEncCertDN(keyId);
		req.setCert(cert);
		req.setPublicKey(key);
		req.setPlainText(NetSignAgentUtil.catText4TransValue(plain));
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		req.setBcAddCheckSUM(isSimpleSecKey);
		req.setDigestAlg(padding);
		NSMessage res = makeRes(req,"makeSZHBEnvelope");
		byte[][] crypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		int size = crypto.length;
		String[] ret = new String[size+1];
		String order = format == 1 ? "C123" : "C132";
		String asn1 = raw ? "NOASN1" : "ASN1";
		byte[] keyCrypto;
		try {
			keyCrypto = ConvertSM2Cipher.convert(res.getEncKey(), "C132", asn1, order);
		}catch(Exception e){
			keyCrypto = res.getEncKey();
		}
		ret[0] = Base64.encode(keyCrypto);
		for(int i=0;i<size;i++){
			ret[i+1] = Base64.encode(crypto[i]);
		}
		return ret;
	}
	
	public byte[][] makeUnionPayEnvelope(byte[] plainText,String certId,X509Certificate cert,PublicKey key,String algMode) throws NetSignAgentException{
		// Envelope on another processor. It returns {encrypted key, ciphertext} exactly as the
		// server sends them, with no order or encoding conversion.
		NSMessage req = NetSignAgentUtil.createMessage("MakeUnionPayEnvelopeProcessor");
		req.setEncCertDN(certId);
		req.setCert(cert);
		req.setPublicKey(key);
		req.setPlainText(plainText);
		req.setSymmetricalAlg(algMode);
		NSMessage res = makeRes(req,"makeUnionPayEnvelope");
		return new byte[][]{res.getEncKey(),res.getCryptoText()};
	}
	
	public byte[] decryptUnionPayEnvelope(String certId,byte[] encKey,byte[] encText,String algMode) throws NetSignAgentException{
		// Opens that envelope from its two parts with the private key of certId and the given
		// mode.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptUnionPayEnvelopeProcessor");
		req.setEncCertDN(certId);
		req.setEncKey(encKey);
		req.setCryptoText(encText);
		req.setSymmetricalAlg(algMode);
		NSMessage res = makeRes(req,"decryptUnionPayEnvelope");
		return res.getPlainText();
	}
	
	
	/**
	 * @param decKeyId 解密密钥证书
	 * @param keyId 加密密钥证书
	 * @param cert 加密密钥证书
	 * @param pubKey 加密公钥
	 * @param plain 待处理数据
	 * @param alg 对称加密算法
	 * @param iv 向量
	 * @param format 格式，1-C123顺序，其他-C132顺序
	 * @param raw 是否不使用ASN1编码
	 * @param padding 填充方式
	 */
	public String[] asymmDecAndMakeSZHBEnvelope(String decKeyId, String keyId, X509Certificate cert, PublicKey pubKey, byte[][] plain, String alg, byte[] iv, int format, boolean raw,String padding) throws NetSignAgentException {
		// Same output layout as makeSZHBEnvelope, but the server first decrypts with decKeyId,
		// sent in bankID, before enveloping to keyId. An empty keyId falls back to the
		// certificate's subject DN when a certificate is given. An empty decKeyId fails with
		// -1026.
		NSMessage req = NetSignAgentUtil.createMessage("AsymmDecAndMakeSZHBEnvelopeProcessor");
		req.setEncCertDN(keyId);
		req.setCert(cert);
		req.setSymmetricalAlg(alg);
		req.setPublicKey(pubKey);
		req.setPlainText(NetSignAgentUtil.catText4TransValue(plain));
		req.setDigestAlg(padding);
		req.setKeyHash(iv);
		if(keyId == null || "".equals(keyId.trim())){
			if(cert!=null)
				req.setEncCertDN(cert.getSubjectDN().getName());
		}
		if (decKeyId == null || "".equals(decKeyId.trim())) {
			throw new NetSignAgentException(-1026, "decKeyId is null");
		}
		req.setBankID(decKeyId);
		NSMessage res = makeRes(req, "asymmDecAndMakeSZHBEnvelope");
		byte[][] crypto = NetSignAgentUtil.splitTextFromTransValue(res.getCryptoText());
		int size = crypto.length;
		String[] ret = new String[size + 1];
		String asn1 = raw ? "NOASN1" : "ASN1";
		String order = format == 1 ? "C123" : "C132";
		byte[] keyCrypto;
		try {
			keyCrypto = ConvertSM2Cipher.convert(res.getEncKey(), "C132", asn1, order);
		} catch (Exception e) {
			keyCrypto = res.getEncKey();
		}
		ret[0] = Base64.encode(keyCrypto);
		for (int i = 0; i < size; i++) {
			ret[i + 1] = Base64.encode(crypto[i]);
		}
		return ret;
	}
	
	
	/**
	 * @param env 信封数据，[0]为加密的对称密钥，其余为密文
	 * @param keyId 解密密钥标识
	 * @param alg 对称加密算法
	 * @param iv 向量
	 * @param padding 填充方式
	 * @param format 格式，1-密钥密文为C123顺序
	 */
	public byte[][] decryptSZHBEnvelope(String[] env,String keyId,String alg,byte[] iv,String padding, int format) throws NetSignAgentException{
		// Reverses makeSZHBEnvelope's layout. env[0] is the Base64 key ciphertext and the
		// remaining entries are Base64 ciphertexts, rejoined with catText4TransValue. For format 1
		// the key is converted from C123 without ASN.1 to C132, and a conversion error leaves it
		// unchanged. The reply is split back into one plaintext per ciphertext.
		paramEmpty(env, "env");
		byte[] key = Base64.decode(env[0]);
		if(format==1){
			try {
				key = ConvertSM2Cipher.convert(key, "C123", "NOASN1", "C132");
			}catch(Exception e){}
		}
		int size = env.length;
		byte[][] text = new byte[size-1][];
		for(int i=1;i<size;i++){
			text[i-1] = Base64.decode(env[i]);
		}
		byte[] crypto = NetSignAgentUtil.catText4TransValue(text);
		NSMessage req = NetSignAgentUtil.createMessage("DecryptNonstandardEnvelopeProcessor");
		req.setEncKey(key);
		req.setCryptoText(crypto);
		req.setEncCertDN(keyId);
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		req.setDigestAlg(padding);
		NSMessage res = makeRes(req,"decryptSZHBEnvelope");
		byte[] plain = res.getPlainText();
		return NetSignAgentUtil.splitTextFromTransValue(plain);
	}
	
	
	/**
	 * File layout: a 4-byte envelope length, the envelope of 32 random bytes made by
	 * generateRandom for encCertID, then the DESede/CBC/PKCS5Padding ciphertext of the file. Key
	 * and IV come from SHA256 of the random bytes: bytes 0 to 23 form the 24-byte key and bytes 24
	 * to 31 the 8-byte IV.
	 */
	public void SHZNFileEncrypt(String plainFile,String cipherFile,String encCertID) throws NetSignAgentException{
		FileInputStream infile=null;FileOutputStream outfile=null;
		try {
			try {
				infile = new FileInputStream(plainFile);
			}catch(Exception e){
				throw new NetSignAgentException(-1026,"read resource from "+plainFile+" failed:"+e.toString());
			}
			try {
				File f = new File(cipherFile);
				File parent = f.getParentFile();
				// Missing parent directories of the output file are created before it is opened.
				if (parent != null) parent.mkdirs();
				outfile = new FileOutputStream(cipherFile);
			}catch(Exception e){
				throw new NetSignAgentException(-1022,"open cipher file "+cipherFile+" failed:"+e.toString());
			}
			SecurityRandom ran = new SecurityRandom();
			generateRandom(32,encCertID,null,null,true,null,ran);
			byte[] env = ran.getRandomEnvelope();
			byte[] ranbs = ran.getRandom();
			ranbs = NetSignAgentUtil.digest(ranbs,"SHA256");
			byte[] key = new byte[24];
			System.arraycopy(ranbs, 0, key, 0, 24);
			byte[] iv = new byte[8];
			System.arraycopy(ranbs, 24, iv, 0, 8);
			try {
				// The length is written with NetSignAgentUtil.int2byte, and SHZNFileDecrypt reads
				// it back with bytes2Int(..., false).
				byte[] envl = NetSignAgentUtil.int2byte(env.length);
				outfile.write(envl);
				outfile.write(env);
				outfile.flush();
				NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde",
						"/CBC/PKCS5Padding", 1);
			}catch(IOException e){
				throw new NetSignAgentException(-1022,"write cipher to "+cipherFile+" failed:"+e.toString());
			}catch(Exception e){
				throw new NetSignAgentException(-100116,"encrypt failed:"+e.toString());
			}
		}finally{
			// Both streams are closed quietly whatever happened above.
			if(infile!=null) try{infile.close();}catch(Exception e){}
			if(outfile!=null) try{outfile.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Reads the length and envelope written by SHZNFileEncrypt and opens the envelope through
	 * decryptEnvelope. It then derives the same key and IV from SHA256 of the recovered random
	 * bytes and decrypts the rest of the file with DESede/CBC/PKCS5Padding.
	 */
	public void SHZNFileDecrypt(String cipherFile,String plainFile) throws NetSignAgentException{
		FileInputStream infile=null;FileOutputStream outfile=null;
		
		byte[] env = null;
		try {
			try {
				infile = new FileInputStream(cipherFile);
				byte[] envlbs = new byte[4];
				infile.read(envlbs);
				int envl = NetSignAgentUtil.bytes2Int(envlbs,false);
				env = new byte[envl];
				infile.read(env);
				// Any exception in this block, including the ones thrown by these checks, is
				// rewrapped as -1027 by the catch below.
				if(env.length==0){
					throw new NetSignAgentException(-1027,"The data get from cipher is empty");
				}
				int count=0;
				for (int i=0;i<env.length;i++){
					if(env[i] ==0)
						count ++;
					if(count>=env.length/2)
					throw new NetSignAgentException(-1050,"The cipherFile is not match");
				}
		    }catch(Exception e){
				throw new NetSignAgentException(-1027,"read resource from "+cipherFile+" failed:"+e.toString());
			}
			try {
				File f = new File(plainFile);
				File parent = f.getParentFile();
				if (parent != null) parent.mkdirs();
				outfile = new FileOutputStream(plainFile);
			}catch(Exception e){
				throw new NetSignAgentException(-1022,"write cipher to "+plainFile+" failed:"+e.toString());
			}
			// The subject is null, and the random bytes come from the 'Byte_Array_Plain_Text'
			// entry of the result.
			NetSignResult result = decryptEnvelope(env,null);
			byte[] ran = result.getByteArrayResult("Byte_Array_Plain_Text");
			ran = NetSignAgentUtil.digest(ran, "SHA256");
			byte[] key = new byte[24];
			System.arraycopy(ran, 0, key, 0, 24);
			byte[] iv = new byte[8];
			System.arraycopy(ran, 24, iv, 0, 8);
			try {
				NetSignAgentUtil.symmCipher(infile, outfile, key, iv, "DESEde",
						"/CBC/PKCS5Padding", 2);
			}catch(IOException e){
				throw new NetSignAgentException(-1022,"write cipher to "+cipherFile+" failed:"+e.toString());
			}catch(Exception e){
				throw new NetSignAgentException(-100116,"encrypt failed:"+e.toString());
			}
		}finally{
			if(infile!=null) try{infile.close();}catch(Exception e){}
			if(outfile!=null) try{outfile.close();}catch(Exception e){}
		}
	}
	
	public NetSignResult decryptEnvelope(byte[] encText,String subject) throws NetSignAgentException{
		// Opens a standard enveloped message on DecryptoEnvelopedMSGProcessor. The result,
		// including any failure, is interpreted by NetSignAgentUtil.decryptEnvelopeResult.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		req.setCryptoText(encText);
		req.setEncCertDN(subject);
		NSMessageOpt res = sendMsg(req);
		NetSignResult result= NetSignAgentUtil.decryptEnvelopeResult(res);
		freeObjects(req,res);
		return result;
	}
	
	protected static void freeObjects(AbstractMessage reqOpt,AbstractMessage resOpt){
		reqOpt = null;
		resOpt = null;
	}
	
	
	/**
	 * Prints timestamped, thread-tagged lines to standard output; saveResponse uses it to report
	 * read progress.
	 */
	private static void threadLog(String msg) {
		System.out.println(String.format("[%s][%s] %s", df.format(new Date()), Thread.currentThread().getName(), msg));
	}

	/**
	 * Static initialisation sets this before any call, so placing it after threadLog does not
	 * matter.
	 */
	private static DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
}
