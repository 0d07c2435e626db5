package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jca.security.Security;
import cn.com.brivotia.jcajce.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.impl.CertAgentImpl;
import cn.com.brivotia.netsign.agent.impl.DigestAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EncryptionAgentImpl;
import cn.com.brivotia.netsign.agent.impl.EnvelopeAgentImpl;
import cn.com.brivotia.netsign.agent.impl.KeyAgentImpl;
import cn.com.brivotia.netsign.agent.impl.SignAgentImpl;
import cn.com.brivotia.netsign.agent.impl.project.cup.CqpAgentImpl;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.util.Utils;
import cn.com.brivotia.netsign.crypto.util.Base64;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class UpkiAgent {
	private static Date now;
	private static SimpleDateFormat format;
	private static int timeout;
	private static String encoding;

	/**
	 * 网联信封解密
	 *
	 * @param crypto
	 *            信封中的加密数据，各项为BASE64编码。<br>
	 *            数组结构为：{加密的内容密钥, pin密文, 无填充的密文, 有填充的密文}
	 * @param encPinKeyLabel
	 *            服务器保存的pin密钥的别名
	 * @param pinModeAndPadding
	 *            pin加密模式和填充方式，为空时使用"/CBC/PKCS7Padding"，非ECB模式需提供pinIv
	 *            如："/CBC/PKCS7Padding";"/ECB/PKCS7Padding"
	 * @param pinIv
	 *            pin原文的初始向量，非ECB模式时有效
	 * @param modeAndPadding
	 *            内容加密模式和填充方式，非ECB模式需提供iv
	 *            如："/CBC/PKCS7Padding";"/ECB/PKCS7Padding"
	 * @param iv
	 *            内容原文的初始向量，非ECB模式时有效
	 * @param decDn
	 *            服务器上解密证书的DN
	 */
	@SuppressWarnings("rawtypes")
	public UpkiResult decryptCUPFacePayWLEnvelope(String[][] crypto, String encPinKeyLabel, String pinModeAndPadding,
			byte[] pinIv, String modeAndPadding, byte[] iv, String decDn) {
		// The method later reads crypto[0][0], crypto[2] and crypto[3], so crypto must have at
		// least four rows and a non-empty first row. Row 1 (the pin ciphertext) may be empty or
		// absent.
		if (isEmpty(crypto) || isEmpty(crypto[0]))
			return createUpkiResultByError(-1022, "The crypto is null");
		if (isEmpty(modeAndPadding)) {
			return createUpkiResultByError(-1022, "The modeAndPadding is null");
		} else if (modeAndPadding.indexOf("ECB") < 0) {
			if (isEmpty(iv)) {
				return createUpkiResultByError(-1022, "The iv is null");
			}
		}

		// 拼装modeandpadding
		boolean pinIvIsEmpty = true;
		// The server expects "pinMode&contentMode". With no pin part the left side is empty, e.g.
		// "&/CBC/PKCS7Padding".
		String allModeAndPadding = "&" + modeAndPadding;
		if (crypto.length > 1 && !isEmpty(crypto[1])) {
			// 如果密码密文不为空，需要解密。
			if (isEmpty(encPinKeyLabel)) {
				return createUpkiResultByError(-1022, "The pinCrypto is not null,encPinKeyLabel is null;");
			}
			if (isEmpty(pinModeAndPadding)) {
				pinModeAndPadding = "/CBC/PKCS7Padding";
			}
			// In ECB pin mode pinIvIsEmpty stays true even if a pinIv was passed, so that pinIv
			// never reaches the request.
			if (pinModeAndPadding.indexOf("ECB") == -1) {// 非ECB模式时必须提供pinIv

				if (isEmpty(pinIv)) {
					return createUpkiResultByError(-1022,
							"The pinModeAndPadding is not /ECB/,pinIv is null;");
				} else {
					pinIvIsEmpty = false;
				}
			}
			// Example: "/CBC/PKCS7Padding&/ECB/PKCS7Padding".
			allModeAndPadding = pinModeAndPadding + "&" + modeAndPadding;

		} else if (isEmpty(pinModeAndPadding)) {// 没有密码密文时，拼装结果为“&”+modeAndPadding
			allModeAndPadding = "&" + modeAndPadding;
		}
		// If row 3 is present, the padded ciphertext is used.
		if (!isEmpty(crypto[3]) && isEmpty(crypto[2]) && isEmpty(modeAndPadding)) {
			return createUpkiResultByError(-1022,
					"The PADDING_SECRET_INDEX is not empty,modeAndPadding or iv is empty.");
		}
		if (isEmpty(decDn)) {
			return createUpkiResultByError(-1022, "The decDn is not empty.");
		}
		byte[][] result = null;

		// Only the first element of row 0 is used as the encrypted content key.
		byte[] encedKey = Base64.decode(crypto[0][0]);

		byte[][] pinCrypto = null;
		byte[] pinCryptoSecret = null;
		if (crypto.length > 1 && !isEmpty(crypto[1])) {
			int length = crypto[1].length;
			pinCrypto = new byte[length][];
			for (int i = 0; i < length; i++) {
				pinCrypto[i] = Base64.decode(crypto[1][i]);
			}
			// Each ciphertext row is Base64-decoded element by element and packed into one byte
			// array with catText4TransValue. The server splits it back the same way.
			pinCryptoSecret = NetSignAgentUtil.catText4TransValue(pinCrypto);
		}

		byte[] noPaddingSecret = null;
		byte[] paddingSecret = null;
		if (!isEmpty(crypto[2])) {
			// 无填充部分
			byte[][] noPaddingSec = new byte[crypto[2].length][];
			for (int i = 0; i < crypto[2].length; i++) {
				noPaddingSec[i] = Base64.decode(crypto[2][i]);
			}
			noPaddingSecret = NetSignAgentUtil.catText4TransValue(noPaddingSec);
		}
		if (!isEmpty(crypto[3])) {
			// 有填充部分
			byte[][] paddingSec = new byte[crypto[3].length][];
			for (int i = 0; i < crypto[3].length; i++) {
				paddingSec[i] = Base64.decode(crypto[3][i]);
			}
			paddingSecret = NetSignAgentUtil.catText4TransValue(paddingSec);
		}

		byte[] IV = null;
		boolean ivIsEmpty = isEmpty(iv);
		// The IV field mirrors the mode string: pin IV on the left of "&", content IV on the
		// right, each hex-encoded. With neither present it is just "&". getBytes uses the platform
		// default charset.
		if (pinIvIsEmpty && ivIsEmpty) {
			IV = "&".getBytes();
		} else if (!pinIvIsEmpty && ivIsEmpty) {
			IV = (Utils.toHexString(pinIv) + "&").getBytes();
		} else if (pinIvIsEmpty && !ivIsEmpty) {
			IV = ("&" + Utils.toHexString(iv)).getBytes();
		} else {
			IV = (Utils.toHexString(pinIv) + "&" + Utils.toHexString(iv)).getBytes();
		}

		try {
			// 获取Message
			NSMessage req = NetSignAgentUtil.createMessage("CUPFacePayDecryptEnvelopeProcessor");

			// 设置请求
			req.setCryptoText(encedKey);

			// The processor reads these generic message fields in a fixed mapping: EncKey holds
			// the pin ciphertext, PlainText the unpadded part, HashValue the padded part,
			// DigestAlg the pin key label, BankName the mode string, KeyHash the IVs and
			// CryptoText the encrypted key. Changing one side breaks the other.
			req.setEncKey(pinCryptoSecret);
			req.setPlainText(noPaddingSecret);

			req.setHashValue(paddingSecret);
			req.setDigestAlg(encPinKeyLabel);
			req.setBankName(allModeAndPadding);
			req.setKeyHash(IV);
			req.setEncCertDN(decDn);

			// 发送请求
			NSMessage res = sendMsgAndCheck(req);
			// The reply packs the decrypted parts into one array. splitTextFromTransValue reverses
			// the packing into one entry per part.
			byte[] cryptoText = res.getCryptoText();
			// 获取结果
			result = NetSignAgentUtil.splitTextFromTransValue(cryptoText);

			// 封装结果到UpkiResult
			Map map = new HashMap();
			// 成功标示
			map.put("bool_result", Boolean.TRUE);
			// 成功返回码
			map.put("return_code", new Integer(0));
			map.put("dec_wanglian_envelope", result);
			// 获取设备标识
			getDeviceIdFromRes(res, map);
			// 释放资源
			freeObjects(req, res);
			return new UpkiResult(map);
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * ABCUSBKeyRawVeirfy.
	 *
	 * @param pOrgData
	 *            byte[]
	 * @param sCertDN
	 *            String
	 * @param sDigestAlg
	 *            String
	 * @param pSignData
	 *            String
	 * @param sPublickey
	 *            String
	 * @return UpkiResult
	 */
	public UpkiResult ABCUSBKeyRawVeirfy(byte[] pOrgData, String sCertDN, String sDigestAlg, String pSignData,
			String sPublickey) {
		logString("ABCUSBKeyRawVeirfy {" + "\nsCertDN:" + sCertDN + "\npOrgData:" + pOrgData + "\nsDigestAlg:"
				+ sDigestAlg + "\npSignData:" + pSignData + "\nsPublickey:" + sPublickey + "\n}");
		NSMessage req = null;
		try {
			// Both the original data and the signature must be non-null. Empty values are passed
			// on.
			if (pOrgData == null || pSignData == null)
				return createUpkiResultByError(-1027, "The plaintext is null" + "or" + "The cipherText is null");
			// 获取Message

			req = NetSignAgentUtil.createMessage("ABCUSBKeyRawVerifyHashProcessor");
			// 参数转换
			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			// 设置请求
			req.setCryptoText(NetSignAgentUtil.decode(pSignData));
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);
			req.setPlainText(pOrgData);
			if (sCertDN != null && !"".equals(sCertDN)) {
				req.setSignCertDN(sCertDN);
			}
			// When sPublickey is given, the subject DN of its certificate replaces any sCertDN set
			// above.
			if (sPublickey != null && !"".equals(sPublickey)) {
				try {
					String base64Cert = getBase64Cert(sPublickey);
					X509Certificate certificate = NetSignAgent.generateCertificate(NetSignAgentUtil.decode(base64Cert));
					req.setSignCertDN(certificate.getSubjectDN().toString());
				} catch (Exception e) {
					logException(e);
					return createUpkiResultByError(-1026,
							"parsing certificate" + " failure from sPublickey");
				}

			}
			// 发送请求
			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			UpkiResult result = rawVerifyResult(res);
			// 释放资源
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 * ABCUSBKeyDetachedVerify.
	 *
	 * @param pOrgData
	 *            byte[]
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 * @return UpkiResult
	 */
	public UpkiResult ABCUSBKeyDetachedVerify(byte[] pOrgData, String pSignData, String sDigestAlg) {
		logString("detachedVerify{\n" + "pOrgData: " + pOrgData + "\npSignData: " + pSignData + "\nsDigestAlg: "
				+ sDigestAlg + "\n}");
		NSMessage req = null;
		try {
			// 获取Message

			req = NetSignAgentUtil.createMessage("ABCUSBKeyDetachedVerifyHashProcessor");
			// pSignData is not checked here, so null or malformed input surfaces through the
			// generic catch as -1.
			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

			pOrgData = NetSignAgentUtil.checkAndZip(pOrgData, req);
			pOrgData = NetSignAgentUtil.checkAndEncrypt(pOrgData, req);
			// 设置请求
			req.setCryptoText(signedBytes);
			req.setPlainText(pOrgData);
			if (sDigestAlg != null && !"".equals(sDigestAlg))
				req.setDigestAlg(sDigestAlg);

			// 发送请求
			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			UpkiResult result = detachedVerifyResult(res);
			// 释放资源
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	/**
	 *
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 */
	public UpkiResult ABCUSBKeyAttachedVerify(String pSignData, String sDigestAlg) {
		logString("ABCUSBKeyAttachedVerify {\n" + "sDigestAlg: " + sDigestAlg + " \n}");
		return ABCUSBKeyAttachedVerify(pSignData, sDigestAlg, false);
	}

	/**
	 *
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 */
	public UpkiResult ABCUSBKeyAttachedVerifyByCert(String pSignData, String sDigestAlg) {
		logString("ABCUSBKeyAttachedVerifyByCert {\n" + "sDigestAlg: " + sDigestAlg + " \n}");
		return ABCUSBKeyAttachedVerify(pSignData, sDigestAlg, true);
	}

	/**
	 *
	 * @param pSignData
	 *            String
	 * @param sDigestAlg
	 *            String
	 * @param returnCert
	 *            boolean
	 *
	 */
	private UpkiResult ABCUSBKeyAttachedVerify(String pSignData, String sDigestAlg, boolean returnCert) {
		NSMessage req = null;
		try {
			req = NetSignAgentUtil.createMessage("ABCUSBKeyAttachedVerifyHashProcessor");

			// The empty check comes after createMessage, so an allocated request is simply dropped
			// on this path.
			if (pSignData == null || "".equals(pSignData)) {
				throw new NetSignAgentException(-100100, "The signData cann't be empty");
			}

			byte[] signedBytes = NetSignAgentUtil.decode(pSignData);

			// The signed data, not the original, is compressed here, using checkOrZip rather than
			// checkAndZip.
			signedBytes = NetSignAgentUtil.checkOrZip(signedBytes, req);
			signedBytes = NetSignAgentUtil.checkAndEncrypt(signedBytes, req);
			// 设置请求
			req.setCryptoText(signedBytes);

			if (sDigestAlg == null || "".equals(sDigestAlg)) {
				throw new NetSignAgentException(-100100, "The digestAlg cann't be empty");
			}

			req.setDigestAlg(sDigestAlg);
			// The certificate is requested in the reply only for the ByCert variant.
			if (returnCert) {
				req.setTransCert(returnCert);
			}
			// 发送请求
			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			@SuppressWarnings("rawtypes")
			Map result = new HashMap(2);
			UpkiResult upkiResult = attachedVerifyResult(res);
			freeObjects(req, res);
			return upkiResult;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	// 参数empty检查
	private static void paraEmpty(String m, int ec, String obj) throws NetSignAgentException {
		// Null and zero length are treated alike. The message is built as obj + " can not be
		// empty".
		if (m == null || m.length() == 0)
			throw new NetSignAgentException(ec, obj + " can not be empty");
	}

	private static void paraEmpty(byte[] m, int ec, String obj) throws NetSignAgentException {
		if (m == null || m.length == 0)
			throw new NetSignAgentException(ec, obj + " can not be empty");
	}

	/**
	 * 验证签名,使用传入的证书进行验证
	 *
	 * @param plainText
	 *            byte[] 原文 ,不可为空
	 * @param signedBytes
	 *            String BASE64编码格式的签名值 ,不可为空
	 * @param cert
	 *            X509Certificate 验签证书
	 * @return UpkiResult 验证签名的结果,一个带返回码的映射
	 */
	public UpkiResult rawVerify(byte[] plainText, String signedBytes, X509Certificate cert) {
		logString("rawVerify {\n" + "plainText: " + plainText + "\nsignedBytes: " + signedBytes + "\n}");
		NSMessage req = null;
		try {
			// The error codes differ by parameter: -1027 for the plaintext, -1022 for the
			// signature.
			paraEmpty(plainText, -1027, "plainText");
			paraEmpty(signedBytes, -1022, "cipherText");
			// 获取Message
			req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");

			plainText = NetSignAgentUtil.checkAndZip(plainText, req);
			plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

			// The signature is Base64-decoded locally, and the certificate is sent in transport
			// form rather than as a DN.
			req.setCryptoText(Base64.decode(signedBytes));
			req.setPlainText(plainText);
			req.setCert(NetSignAgentUtil.transcertificate(cert));

			NSMessageOpt res = (NSMessageOpt) sendMsgAndCheck(req);
			// 封装结果到UpkiResult
			UpkiResult result = rawVerifyResult(res);
			// 释放资源
			freeObjects(req, res);
			return result;
		} catch (NetSignAgentException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage());
		} catch (ServerProcessException e) {
			logException(e);
			return createUpkiResultByError(e.getErrorCode(), e.getMessage(), e.getExtMsg());
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	public UpkiResult rawVerify(byte[] plainText, String signedBytes, String base64Cert) {
		try {
			paraEmpty(base64Cert, -1091, "base64Cert");
			X509Certificate cert = null;
			// The string's bytes are passed directly to generateCertificate. Any failure,
			// including an empty string (-1091 from paraEmpty), is reported here with code -1,
			// because only the generic catch exists.
			cert = NetSignAgent.generateCertificate(base64Cert.getBytes());
			UpkiResult upkiResult = rawVerify(plainText, signedBytes, cert);
			return upkiResult;
		} catch (Exception e) {
			logException(e);
			return createUpkiResultByError(-1, e.getMessage());
		}
	}

	private String CUPCQPENCODING = "UTF-8"; // 传输字符串的编码
	/**
	 * Used by the three-argument CUPCQPEncAndSign when no business type is given.
	 */
	private String CUPCQPBusiness = CUPCQPType.CUPCQP_USERSHARE; // 业务类型

	// 签名值的JSON键
	private static final String CUPCQP_JSONKEY_SIGNATURE = "signature";
	// 内部参数
	private static final String ENC_INFOSEC_ENCODING = "infosecEncoding";
	// 对称密钥的JSON键
	public static final String CUPCQP_JSONKEY_SYMMETRICKEY = "symmetricKey";

	/**
	 * PBC mode values.
	 */
	public static final int PBC_MODE_IGNORE = 0;
	public static final int PBC_MODE_ONLY_FAILED = 1;
	public static final int PBC_MODE_BEFORE = 2;

	private SignAgentImpl signAgent;
	private CertAgentImpl certAgent;
	private KeyAgentImpl keyAgent;
	private EncryptionAgentImpl encryptionAgent;
	private CqpAgentImpl cqpAgent;
	private DigestAgentImpl digestAgent;
	private EnvelopeAgentImpl envelopeAgent;

	static {
		now = null;
		format = null;
		// The default timeout value, in whatever unit the sending code applies.
		timeout = 60000;
		encoding = "GBK";
		now = new Date();
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 注册INFOSEC安全提供者
		if (Security.getProvider("INFOSEC") == null) {
			Security.addProvider(new InfosecProvider());
		}
	}

	public String getCUPCQPENCODING() {
		return this.CUPCQPENCODING;
	}

	// 有缺省值
	public void setCUPCQPENCODING(String encoding) {
		// There is no null check. The value is used as-is as the transfer encoding.
		this.CUPCQPENCODING = encoding;
	}

	public String getCUPCQPBusiness() {
		return this.CUPCQPBusiness;
	}

	// 默认是使用共享平台
	public void setCUPCQPBusiness(String CUPCQPBusiness) {
		this.CUPCQPBusiness = CUPCQPBusiness;
	}

	public UpkiResult CUPCQPEncAndSign(String jsonMessage, String encryptCertID, String signCertID) {
		// Delegates using the instance's current business type, which can be changed with
		// setCUPCQPBusiness.
		return CUPCQPEncAndSign(jsonMessage, encryptCertID, signCertID, CUPCQPBusiness);
	}
}
