/*
 * Client-side digital envelope operations. Each public method fills an NSMessage with a processor
 * name and request fields, hands it to the inherited makeRes or sendMsg, and unpacks crypto text,
 * plaintext or certificate fields from the response. Most methods do no cryptography locally. The
 * stream-based makeEnvelope and decryptEnvelope variants are different: they ask the server only
 * for an envelope header and a wrapped session key, unwrap that key with an SM2 key pair from
 * KeyPairCreator, and run the bulk symmetric cipher over the caller's streams here. NSMessage
 * fields are reused for unrelated values (key size in digestAlg, IV in TSAText or hashValue, JSON
 * parameters in bankName), so a field's meaning depends on the processor name. Decrypt results
 * come back as Object arrays: plaintext first (Base64 text in most, raw bytes in some), then
 * GenericCertificate summaries.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.jcajce.jce.oscca.SM2;
import cn.com.brivotia.jcajce.jce.provider.JCESM2PrivateKey;
import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.impl.project.util.KeyPairCreator;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunicatorManager;
import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.constant.AlgorithmConst;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.CertificateUtils;
import cn.com.brivotia.netsign.der.util.DERSegment;
import cn.com.brivotia.netsign.json.JsonObject;
import cn.com.brivotia.netsign.json.JsonValueString;
import cn.com.brivotia.netsign.util.DataUtils;
import cn.com.brivotia.netsign.util.FileUtils;
import cn.com.brivotia.oscca.encryption.SM4ECB;
import cn.com.brivotia.util.AgentUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The inherited helpers makeRes, sendMsg, paramEmpty, logString and the cacheMap field come from
 * AgentBasic. The constructor only passes the CommunicatorManager up to it.
 */
public class EnvelopeAgentImpl extends AgentBasic {

	/**
	 * Separator that makeGroupEnvelope puts between recipient entries. For certificates c1 and c2
	 * the request text is Base64(c1) + "<>" + Base64(c2); DN arrays are joined the same way.
	 */
	private static final String GROUP_ENVELOPE_SPLITER = "<>";

	/**
	 * Cipher suffix used by encryptStream and decryptStream when a block algorithm gets no IV. A
	 * non-null IV switches the suffix to CBC, and a non-block algorithm gets no suffix at all.
	 */
	private static final String MODE = "/"+"ECB/PKCS7Padding";


	public EnvelopeAgentImpl(CommunicatorManager cm) {
		super(cm);
	}

	/**
	 * 生成数字信封.
	 * @param plain 要加密的原文
	 * @param certId 证书ID或者DN
	 * @param sAlg 指定要使用的对称加密算法
	 * @return 数字信封数据
	 * @throws NetSignAgentException
	 */
	public byte[] makeEnvelope(byte[] plain, String certId, String sAlg) throws NetSignAgentException {
		// No certificate is attached here. The recipient is named only by certId in the EncCertDN
		// field, and the response's crypto text is returned as raw bytes.
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
		req.setPlainText(plain);
		req.setEncCertDN(certId);
		req.setSymmetricalAlg(sAlg);
		NSMessage res = makeRes(req, "makeEnvelope");
		return res.getCryptoText();
	}
	/**
	 * Delegates to makeEnvelopeV1 with a null certId, so the recipient is identified by the
	 * certificate object alone and MakeEnvelopedMSGProcessor handles the request.
	 */
	public byte[] makeEnvelope(byte[] plainText, X509Certificate encCert, String sAlg) throws NetSignAgentException {
		return makeEnvelopeV1(plainText, encCert, null, sAlg);
	}

	/**
	 * Same as makeEnvelopeV1 except that the request goes to MakeEnvelopeProcessor.
	 */
	public byte[] makeEnvelopeV2(byte[] plainText, X509Certificate encCert,
			String certId, String sAlg) throws NetSignAgentException {
		return makeEnvelope(plainText, encCert, certId, sAlg, "MakeEnvelopeProcessor");
	}

	/**
	 * IV-carrying form of makeEnvelopeV2; the IV travels in the TSAText field of the request.
	 */
	public byte[] makeEnvelopeV2(byte[] plainText, X509Certificate encCert,
			String certId, String sAlg, byte[] iv) throws NetSignAgentException {
		return makeEnvelope(plainText, encCert, certId, sAlg, iv, "MakeEnvelopeProcessor");
	}

	/**
	 * Routes to the generic builder with MakeEnvelopedMSGProcessor; both encCert and certId may be
	 * sent together.
	 */
	public byte[] makeEnvelopeV1(byte[] plainText, X509Certificate encCert,
			String certId, String sAlg) throws NetSignAgentException {
		return makeEnvelope(plainText, encCert, certId, sAlg, "MakeEnvelopedMSGProcessor");
	}

	/**
	 * Generic envelope builder shared by the V1 and V2 variants; process selects the server
	 * processor. Passing a null encCert clears the transCert flag, and the recipient must then
	 * come from certId.
	 */
	public byte[] makeEnvelope(byte[] plainText, X509Certificate encCert,
			String certId, String sAlg, String process) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage(process);
		req.setPlainText(plainText);
		req.setTransCert(encCert != null);
		// If transcertificate rejects the certificate with NetSignAgentException, the original
		// certificate object is sent instead of failing the call.
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		}catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		
		req.setEncCertDN(certId);
		req.setSymmetricalAlg(sAlg);
		NSMessage res = makeRes(req, "makeEnvelope");
		return res.getCryptoText();
	}
	/**
	 * Unlike the overload above, transCert is set to true even when encCert is null. The IV is
	 * carried in the TSAText field.
	 */
	public byte[] makeEnvelope(byte[] plainText, X509Certificate encCert, String certId,
			String sAlg, byte[] iv, String process) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage(process);
		req.setPlainText(plainText);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		}catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		
		req.setEncCertDN(certId);
		req.setSymmetricalAlg(sAlg);
		req.setTSAText(iv);
		NSMessage res = makeRes(req, "makeEnvelope");
		return res.getCryptoText();
	}

	/**
	 * 生成普通数字信封，并以证书DN为标识.
	 * @param plainText 要加密的原文
	 * @param subject 证书DN
	 * @param sAlg 指定要使用的对称加密算法
	 * @return 数字信封
	 * @throws NetSignAgentException
	 */
	public byte[] makeEnvelopeData(byte[] plainText, String subject, String sAlg) throws NetSignAgentException {
		// Rejects empty plaintext before anything is built; the other arguments may be null and
		// are sent as given.
		paramEmpty(plainText, "plainText");
		logString("makeEnvelopeData{plainText:" + plainText + ";subject:" + subject + ";sAlg:" + sAlg + "}");
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
		req.setPlainText(plainText);
		req.setEncCertDN(subject);
		req.setSymmetricalAlg(sAlg);
		NSMessage res = makeRes(req, "makeEnvelopeData");
		return res.getCryptoText();
	}

	/**
	 * 生成数字信封
	 * @param encCert
	 * @param sAlg
	 * @param plainText
	 * @return 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeEnvelope(X509Certificate encCert, String sAlg, byte[] plainText) throws NetSignAgentException {
		// Returns the Base64 text of the V1 envelope built from encCert alone (certId is null).
		return Base64.encode(makeEnvelope(plainText, encCert, sAlg));
	}

	/**
	 * 生成MS数字信封.
	 * @param signSubject 签名证书DN
	 * @param encCert 加密证书
	 * @param digestAlg 批量签名摘要算法
	 * @param sAlg 数字信封使用的对称加密算法.3DES、AES
	 * @param plainText 要加密的数据
	 * @param userid 批量签名老版本使用userid
	 * @param iv 时间戳.
	 * @return 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeMSEnvelope(String signSubject, X509Certificate encCert,
			String digestAlg, String sAlg, byte[] plainText, byte[] userid, byte[] iv) throws NetSignAgentException {
		// Forwards with a null authcode, so the notice field stays empty; a null userid is still
		// replaced from cacheMap in the full overload.
		return makeMSEnvelope(signSubject, encCert, digestAlg, sAlg,
				plainText, null, userid, iv);
	}

	/**
	 * 解密后量子信封
	 * @param callerId 密钥列表名
	 * @param decKeyLabel 解密密钥标识
	 * @param cryptoText 密文
	 * @param authCode 扩展数据
	 * @return 明文
	 * @throws NetSignAgentException
	 */
	public byte[] decryptPQCEnvelope(String callerId, String decKeyLabel, String cryptoText, String authCode) throws NetSignAgentException {
		// Only the key label and ciphertext are mandatory; callerId and authCode may be null and
		// are passed through.
		paramEmpty(decKeyLabel, "decKeyLabel");
		paramEmpty(cryptoText, "cryptoText");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptEnvelopeForKEMProcessor");
		req.setAsymmKeyListName(callerId);
		// The caller supplies Base64 text; the decoded bytes are what the server receives.
		req.setCryptoText(Base64.decode(cryptoText));
		req.setTransCert(true);
		// The decryption key label travels in the EncCertDN field rather than a dedicated key
		// field.
		req.setEncCertDN(decKeyLabel);
		req.setNotice(authCode);
		NSMessage res = makeRes(req, "decryptPQCEnvelope");
		// Returns raw plaintext bytes, not Base64, unlike most decrypt methods here.
		return res.getPlainText();
	}

	/**
	 * 生成后量子信封.返回base64编码的字符串
	 * @param listName 密钥列表名
	 * @param encKeyLabel 加密密钥标识
	 * @param symmAlg 对称加密算法
	 * @param symmWarpAlg 对称密钥包装算法
	 * @param plain 要加密的明文
	 * @param ivs 初始向量
	 * @param authCode 扩展数据
	 * @return 密文 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makePQCEnvelope(String listName, String encKeyLabel, String symmAlg, String symmWarpAlg,
	                              byte[] plain, byte[] ivs, String authCode) throws NetSignAgentException {
		// Plaintext, key label and symmetric algorithm are required; listName, symmWarpAlg, ivs
		// and authCode may be null.
		paramEmpty(plain, "plainText");
		paramEmpty(encKeyLabel, "encKeyLabel");
		paramEmpty(symmAlg, "symmAlg");
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeForKEMProcessor");
		req.setAsymmKeyListName(listName);
		req.setPlainText(plain);
		req.setTransCert(true);
		req.setEncCertDN(encKeyLabel);
		req.setSymmetricalAlg(symmAlg);
		// The key-wrapping algorithm is carried in the digestAlg field, and the IVs go in
		// hashValue on the next line.
		req.setDigestAlg(symmWarpAlg);
		req.setHashValue(ivs);
		req.setNotice(authCode);
		NSMessage res = makeRes(req, "makePQCEnvelope");

		return Base64.encode(res.getCryptoText());
	}

	/**
	 * 使用自带密钥生成MS数字信封.返回base64编码的字符串.
	 * @param plainText      要加密的数据 
	 * @param encCert        加密证书
	 * @param kekPriKey      密钥
	 * @param cert           证书
	 * @param digestAlg      签名摘要
	 * @param sAlg           对称加密算法
	 * @param alg            签名算法.
	 * @param curve          指定ECC的曲线模型
	 * @param iv             时间戳
	 * @return 数字信封 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeMSEnvelope(byte[] plainText, X509Certificate encCert, byte[] kekPriKey, byte[] cert, String digestAlg, String sAlg, String alg, String curve, byte[] iv) throws NetSignAgentException {
		// Forwards with a null userid; the full overload does not substitute a cached value for
		// it.
		return makeMSEnvelope(plainText, encCert, kekPriKey, cert, digestAlg, sAlg, alg, curve, null, iv);
	}

	/**
	 * 使用自带密钥生成MS数字信封.返回base64编码的字符串.
	 * @param plainText      要加密的数据
	 * @param encCert        加密证书
	 * @param kekPriKey      密钥
	 * @param cert           证书
	 * @param digestAlg      签名摘要
	 * @param sAlg           对称加密算法
	 * @param alg            签名算法.
	 * @param curve          指定ECC的曲线模型
	 * @param userid         用户ID
	 * @param iv             时间戳
	 * @return 数字信封 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeMSEnvelope(byte[] plainText, X509Certificate encCert, byte[] kekPriKey, byte[] cert, String digestAlg, String sAlg, String alg, String curve, byte[] userid, byte[] iv) throws NetSignAgentException {
		// Plaintext, the caller's own private key and its certificate bytes are required; encCert
		// is not checked here.
		paramEmpty(plainText, "plainText");
		paramEmpty(kekPriKey, "kekPriKey");
		paramEmpty(cert, "cert");
		NSMessage req = NetSignAgentUtil.createMessage("ICBCMakeMSEnvelopedMSGProcessor");
		byte[] plainBytes = plainText;
		req.setPlainText(plainBytes);
		// transCert is forced on because the recipient certificate object, not a DN, identifies
		// the receiver.
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		}catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		// Field mapping for this processor: the caller's certificate goes in keyHash, the private
		// key in encKey, the curve name in notice, the userid in hashValue and the IV in TSAText.
		req.setKeyHash(cert);
		req.setEncKey(kekPriKey);
		req.setAsymmetricalAlg(alg);
		req.setSymmetricalAlg(sAlg);
		req.setDigestAlg(digestAlg);
		req.setNotice(curve);
		req.setHashValue(userid);
		req.setTSAText(iv);
		NSMessage res = makeRes(req, "makeMSEnvelope");
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * 使用自带密钥生成MS数字信封，加密证书以编码形式传入.返回base64编码的字符串.
	 * @param plainText      要加密的数据
	 * @param encCert        加密证书
	 * @param kekPriKey      密钥
	 * @param cert           证书
	 * @param digestAlg      签名摘要
	 * @param sAlg           对称加密算法
	 * @param alg            签名算法.
	 * @param curve          指定ECC的曲线模型
	 * @param userid         用户ID
	 * @param iv             时间戳
	 * @return 数字信封 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeMSEnvelope(byte[] plainText, byte[] encCert, byte[] kekPriKey, byte[] cert, String digestAlg, String sAlg, String alg, String curve, byte[] userid, byte[] iv) throws NetSignAgentException {
		// Parses the encoded recipient certificate first, so malformed bytes fail inside
		// CertificateUtils before any request is made.
		X509Certificate certificate = CertificateUtils.generateX509Cert(encCert);
		return makeMSEnvelope(plainText, certificate, kekPriKey, cert, digestAlg, sAlg, alg, curve, userid, iv);
	}

	/**
	 * 生成MS数字信封.
	 * @param signSubject 签名证书DN
	 * @param encCert 加密证书
	 * @param digestAlg 批量签名摘要算法
	 * @param sAlg 数字信封使用的对称加密算法.3DES、AES
	 * @param plainText 要加密的数据
	 * @param authcode 扩展数据
	 * @param userid 批量签名老版本使用userid
	 * @param iv 时间戳.
	 * @return 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeMSEnvelope(String signSubject, X509Certificate encCert,
			String digestAlg, String sAlg, byte[] plainText, String authcode, byte[] userid, byte[] iv) throws NetSignAgentException {
		// Only the plaintext is checked; signSubject names the signing certificate on the server
		// side.
		paramEmpty(plainText, "plainText");
		NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");
		byte[] plainBytes = plainText;
		req.setPlainText(plainBytes);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		}catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		req.setSignCertDN(signSubject);
		req.setSymmetricalAlg(sAlg);
		req.setDigestAlg(digestAlg);
		req.setNotice(authcode);
		// A null userid falls back to the value stored under "me" in the inherited cacheMap; if
		// that entry is absent the field stays null.
		if (userid == null) {
			userid = (byte[]) cacheMap.get("me");
		}
		req.setHashValue(userid);
		req.setTSAText(iv);
		NSMessage res = makeRes(req, "makeMSEnvelope");
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * 使用证书解密数字信封
	 * @param encText
	 * @param subject
	 * @return 会返回Object[]，分别是明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptEnvelope(String encText, String subject) throws NetSignAgentException {
		// Forwards with a null authCode; see the three-argument overload for the result layout.
		return decryptEnvelope(encText, subject, null);
	}

	/**
	 * 使用自带私钥解密数字信封
	 * @param encText 数字信封
	 * @param kekPriKey 私钥
	 * @param cert 私钥证书
	 * @param alg 解密算法
	 * @param curve 指定ECC的曲线模型
	 * @return 会返回Object[]，分别是明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptEnvelope(String encText, byte[] kekPriKey, byte[] cert, String alg, String curve) throws NetSignAgentException {
		// encText and the private key are required. Because of this check, the isNotEmpty test
		// below always passes here.
		paramEmpty(encText, "encText");
		paramEmpty(kekPriKey, "kekPriKey");
		NSMessage req = NetSignAgentUtil.createMessage("ICBCDecryptoEnvelopedMSGProcessor");
		byte[] encBytes = null;
		if (DataUtils.isNotEmpty(encText)) {
			encBytes = Base64.decode(encText);
		}
		req.setCryptoText(encBytes);
		// Same field mapping as the self-keyed makeMSEnvelope: key in encKey, curve in notice,
		// algorithm in asymmetricalAlg, certificate bytes in keyHash.
		req.setEncKey(kekPriKey);
		req.setNotice(curve);
		req.setAsymmetricalAlg(alg);
		req.setKeyHash(cert);
		// The cast assumes makeRes returns an NSMessageOpt, which carries the decryption
		// certificate's subject, serial, issuer and validity fields copied below.
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		// Element 0 is the plaintext as Base64 text and element 1 the decryption certificate
		// summary.
		return new Object[] {Base64.encode(res.getPlainText()), genCert};
	}

	/**
	 * 由服务器解密数字信封
	 * @param encText 数字信封
	 * @param subject DN
	 * @param authCode 扩展数据
	 * @return 会返回Object[]，分别是明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptEnvelope(String encText, String subject, String authCode) throws NetSignAgentException {
		// encText is checked for emptiness, so the Base64 decode below always runs for accepted
		// input.
		paramEmpty(encText, "encText");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		byte[] encBytes = null;
		if (DataUtils.isNotEmpty(encText)) {
			encBytes = Base64.decode(encText);
		}
		req.setCryptoText(encBytes);
		// subject names the server-held decryption key; authCode is passed in the notice field.
		req.setEncCertDN(subject);
		req.setNotice(authCode);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		return new Object[] {Base64.encode(res.getPlainText()), genCert};
	}

	/**
	 * 由服务器解密数字信封
	 * @param encText 数字信封
	 * @param subject DN
	 * @return 会返回Object[]，分别是明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptEnvelope(byte[] encText, String subject) throws NetSignAgentException {
		// No emptiness check here: a null or empty envelope is sent to the server as is.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		req.setCryptoText(encText);
		req.setEncCertDN(subject);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		return new Object[] {Base64.encode(res.getPlainText()), genCert};
	}


	/**
	 * 由服务器解密数字信封
	 * @param crypto 待解密的数字信封
	 * @return 会返回Object[]，分别是明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptEnvelope(byte[] crypto) throws NetSignAgentException {
		// Neither subject nor authCode is sent, so the server must select the decryption key from
		// the envelope itself.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		byte[] encBytes = crypto;
		req.setCryptoText(encBytes);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		// Any failure copying the full certificate is ignored; the summary fields below are still
		// filled from the response.
		try {
			genCert.setCert(res.getCert());
		}catch (Exception e) {
		}
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		// Unlike the other decryptEnvelope overloads, the plaintext is returned as raw bytes
		// rather than Base64 text.
		return new Object[] {res.getPlainText(), genCert};
	}

	/**
	 * 用证书解密MS数字信封
	 * @param encText 待解密数据
	 * @param subject 使用的解密证书DN
	 * @param digestAlg 批量签名摘要标识
	 * @return 会返回Object[]，分别是明文数据、解密证书和签名证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg) throws NetSignAgentException {
		// Forwards with null authCode and userid; the userid then falls back to the cached "de"
		// entry.
		return decryptMSEnvelope(encText, subject, digestAlg, null, null);
	}

	/**
	 * 使用自带密钥解密MS数字信封
	 * @param encText   加密信封
	 * @param cert      证书
	 * @param kekPriKey 加密私钥
	 * @param digestAlg 摘要算法
	 * @param alg       签名算法
	 * @return 会返回Object[]，分别是解开后的明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptMSEnvelope(String encText, byte[] cert, byte[] kekPriKey, String digestAlg, String alg) throws NetSignAgentException {
		// Forwards with a null userid; this chain never reads cacheMap.
		return decryptMSEnvelope(encText, cert, kekPriKey, digestAlg, alg, null);
	}

	/**
	 * 使用自带密钥解密MS数字信封
	 * @param encText   加密信封
	 * @param cert      证书
	 * @param kekPriKey 加密私钥
	 * @param digestAlg 摘要算法
	 * @param alg       签名算法
	 * @param userid    用户ID
	 * @return 会返回Object[]，分别是解开后的明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptMSEnvelope(String encText, byte[] cert, byte[] kekPriKey, String digestAlg, String alg, byte[] userid) throws NetSignAgentException {
		// Forwards with a null curve, so the notice field is left empty.
		return decryptMSEnvelope(encText, cert, kekPriKey, digestAlg, alg, null, userid);
	}

	/**
	 * 使用自带密钥解密MS数字信封
	 * @param encText   加密信封
	 * @param cert      证书
	 * @param kekPriKey 加密私钥
	 * @param digestAlg 摘要算法
	 * @param alg       签名算法
	 * @param curve     指定ECC的曲线模型
	 * @param userid    用户ID
	 * @return 会返回Object[]，分别是解开后的明文数据和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptMSEnvelope(String encText, byte[] cert, byte[] kekPriKey, String digestAlg, String alg, String curve, byte[] userid) throws NetSignAgentException {
		// encText and the private key are required; cert, digestAlg, alg, curve and userid may be
		// null.
		paramEmpty(encText, "encText");
		paramEmpty(kekPriKey, "kekPriKey");
		// Self-keyed MS decryption: the caller's key is sent in encKey and the certificate in
		// keyHash, mirroring the self-keyed makeMSEnvelope mapping.
		NSMessage req = NetSignAgentUtil.createMessage("ICBCDecryptoMSEnvelopedMSGProcessor");
		byte[] encBytes = null;
		if (DataUtils.isNotEmpty(encText)) {
			encBytes = Base64.decode(encText);
		}
		req.setCryptoText(encBytes);
		req.setEncKey(kekPriKey);
		req.setDigestAlg(digestAlg);
		req.setAsymmetricalAlg(alg);
		req.setKeyHash(cert);
		req.setNotice(curve);
		req.setHashValue(userid);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptMSEnvelope");


		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		// Returns only plaintext (Base64) and the decryption certificate; no signing certificate
		// is read for this processor.
		return new Object[] {Base64.encode(res.getPlainText()), genCert};

	}

	/**
	 * 用证书解密MS数字信封
	 * @param encText 待解密数据
	 * @param subject 证书ID或者DN
	 * @param digestAlg 批量签名摘要标识
	 * @param authCode 扩展数据
	 * @param userid 用户ID
	 * @return 会返回Object[]，分别是解开后的明文数据、解密证书和签名证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptMSEnvelope(String encText, String subject, String digestAlg, String authCode, byte[] userid) throws NetSignAgentException {
		// encText is decoded without an emptiness check, so an invalid or null string fails inside
		// Base64.decode.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
		byte[] encBytes = Base64.decode(encText);
		req.setCryptoText(encBytes);
		req.setEncCertDN(subject);
		req.setDigestAlg(digestAlg);
		// A null userid is replaced with the value stored under "de" in the inherited cacheMap,
		// the counterpart of the "me" entry used when building.
		if (userid == null) {
			userid = (byte[]) cacheMap.get("de");
		}
		req.setHashValue(userid);
		req.setNotice(authCode);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptMSEnvelope");

		GenericCertificate genCertEnc = new GenericCertificate();
		genCertEnc.setSubject(res.getEncSubject());
		genCertEnc.setSer_number(res.getEncSerNumber());
		genCertEnc.setIssuer_subject(res.getEncIssuerSubject());
		genCertEnc.setStart_time(res.getEncStartTime());
		genCertEnc.setEnd_time(res.getEncEndtime());

		// The MS envelope also carries signer details, so a second summary is built from the
		// response's sign fields.
		GenericCertificate genCertSign = new GenericCertificate();
		genCertSign.setSubject(res.getSignSubject());
		genCertSign.setSer_number(res.getSignSerNumber());
		genCertSign.setIssuer_subject(res.getSignIssuerSubject());
		genCertSign.setStart_time(res.getSignStartTime());
		genCertSign.setEnd_time(res.getSignEndtime());

		// Result layout is plaintext as Base64, then the decryption certificate, then the signing
		// certificate.
		return new Object[] {Base64.encode(res.getPlainText()), genCertEnc, genCertSign};

	}




	/**
	 * 重新签发数字信封采用的接口
	 * @param envelope
	 * @param encCertDN
	 * @param encCert
	 * @param encalg
	 * @param pubk
	 * @return 数字信封
	 * @throws NetSignAgentException
	 */
	public byte[] rewarpEnvelope(byte[] envelope, String encCertDN, X509Certificate encCert, String encalg, PublicKey pubk) throws NetSignAgentException {
		// Only the envelope is checked; encCertDN, encCert, encalg and pubk are optional and sent
		// as given.
		paramEmpty(envelope, "envelope");
		logString("rewarpEnvelope{envelope:" + envelope + ";encCertDN:" + encCertDN + ";encCert:" + encCert + ";pubk:" + pubk + "}");
		NSMessage req = NetSignAgentUtil.createMessage("RewarpEnvelopeProcessor");
		req.setCryptoText(envelope);
		req.setEncCertDN(encCertDN);
		// The certificate and the transCert flag are set together, and only when a certificate is
		// given; otherwise only DN and public key identify the new recipient.
		if (encCert != null) {
			req.setTransCert(true);
			req.setCert(encCert);
		}
		req.setSymmetricalAlg(encalg);
		req.setPublicKey(pubk);
		NSMessage res = makeRes(req, "rewarpEnvelope");
		return res.getCryptoText();
	}

	/*
		获取证书密钥记录中的算法
	 */
	private NSMessage requestServiceAlg(String dn,X509Certificate cert,String symmAlg) throws NetSignAgentException {
		// Asks ServiceInfoProcessor which symmetric algorithm applies to the given DN or
		// certificate. The streaming envelope builders use the returned symmetricalAlg instead of
		// the caller's value.
		NSMessage req = NetSignAgentUtil.createMessage("ServiceInfoProcessor");
		req.setEncCertDN(dn);
		req.setCert(cert);
		req.setSymmetricalAlg(symmAlg);
		NSMessage res = makeRes(req, "requestServiceAlg");
		return res;
	}


	/**
	 * 从流中读取明文,生成加密密文写入outCrypto流中
	 * @param inPlain 明文流
	 * @param outCrypto 写入的密文流
	 * @param dn 证书DN
	 * @param cert 加密证书
	 * @param symmAlg 对称算法
	 */
	public void makeEnvelope(InputStream inPlain, OutputStream outCrypto,String dn,X509Certificate cert,String symmAlg) throws NetSignAgentException {
		// Streams must be non-null. The plaintext stream must report its whole remaining length
		// through available(), because that value sizes the ciphertext announced to the server.
		paramEmpty(inPlain, "inPlain");
		paramEmpty(outCrypto, "outCrypto");
		NSMessage symmAlgRes =requestServiceAlg(dn,cert,symmAlg);
		// The server's answer overrides the caller's algorithm. A null answer would fail on
		// toUpperCase below with a NullPointerException, outside the -1037 wrapping.
		symmAlg = symmAlgRes.getSymmetricalAlg();
		// Both "3DES" and "DESEDE", in any case, are mapped to the JCE name "DESEde" before the
		// length calculation and cipher setup.
		if("3DES".equals(symmAlg.toUpperCase()) || "DESEDE".equals(symmAlg.toUpperCase())){
			symmAlg = "DESEde";
		}
		// Copy block of 4 * 1024 * 1024 = 4194304 bytes, used when moving the temporary ciphertext
		// file to outCrypto.
		final int diskBlock = 4 * 1024 * 1024;
		NSMessage req = NetSignAgentUtil.createMessage("MakeEmptyEnvelopeDataProcessor");
		long plainLen = 0l;
		try {
			// The expected ciphertext length is sent as decimal text in the plainText field. For
			// example, 100 plaintext bytes with a 16-byte block give "112".
			plainLen = inPlain.available();
			String cryptoLen=calSymmAlgCryptoLen(symmAlg,plainLen);
			req.setPlainText(cryptoLen.getBytes());
			req.setCert(NetSignAgentUtil.transcertificate(cert));
		} catch (Exception e) {
			// If length calculation or certificate conversion throws, only the raw certificate is
			// set; plainText may then be missing from the request.
			req.setCert(cert);
		}
		try {
			// The public half of this key pair goes to the server, which returns the IV and the
			// session key wrapped for it. Only this method's private scalar D can unwrap them.
			KeyPair sslKey = KeyPairCreator.getKeyPair();
			req.setEncKey(sslKey.getPublic().getEncoded());
			req.setEncCertDN(dn);
			req.setSymmetricalAlg(symmAlg);
			NSMessage res = makeRes(req, "makeMSEnvelope");
			// The response's digestAlg field carries the session key length in bytes as decimal
			// text; a non-numeric value ends in error -1037.
			int keySize = Integer.parseInt(res.getDigestAlg());
			byte[] encKey = res.getEncKey();
			// Unwraps the DER-packed IV and the SM2-encrypted session key using the private
			// scalar; the cast requires KeyPairCreator to yield an SM2 private key.
			byte[][] ivKey = decryptKeyIv(encKey, ((JCESM2PrivateKey) sslKey.getPrivate()).getD(), keySize);
			byte[] iv = ivKey[0];
			byte[] sessionKey = ivKey[1];

			// Cipher names go through modeHandle only after the length calculation, which used the
			// unmodified name.
			symmAlg = DataUtils.modeHandle(symmAlg);
			byte[] envHead = res.getCryptoText();
			// available() returns an int, so this direct path covers every size it can report
			// except exactly Integer.MAX_VALUE. Here the header is written first and the
			// ciphertext is streamed straight after it.
			if (plainLen < Integer.MAX_VALUE) {
				outCrypto.write(envHead);
				encryptStream(symmAlg, inPlain, outCrypto, sessionKey, iv);
			} else {
				System.out.println(Base64.encode(envHead));
				long totalPlainLen = 0l;
				//先写临时文件,分块写到outCrypto中
				String tmpPath = AgentUtils.makeRandomPath("makeEnvelope");
				// Fallback path: ciphertext goes to a random temporary file, and the header is
				// written before the file is copied out. The finally block closes both file
				// streams quietly and deletes the file even when encryption fails.
				OutputStream tmpOs = null;
				InputStream tmpIs = null;
				try {
					tmpOs = new FileOutputStream(tmpPath);
					//先写到文件
					totalPlainLen = encryptStream(symmAlg, inPlain, tmpOs, sessionKey, iv);
					tmpOs.flush();
					tmpIs = new FileInputStream(tmpPath);
					long cryptoLen = calSymmCryptoLen(symmAlg, totalPlainLen);
					byte[] newEnvHead = makeNewEnvHead(envHead, cryptoLen);
					outCrypto.write(newEnvHead);
					FileUtils.input2Output(tmpIs, outCrypto, diskBlock);
				} finally {
					FileUtils.closeQuiet(tmpOs);
					FileUtils.closeQuiet(tmpIs);
					FileUtils.deleteFile(tmpPath);
				}
			}
		} catch (NetSignAgentException e) {
			throw e;
		} catch (Exception e) {
			throw new NetSignAgentException(-1037, e.toString());
		}
	}

	private byte[] makeNewEnvHead(byte[] head, long cryptoSize) {
		// TODO 修改明文长度
		return head;
	}

	/**
	 * 从流中读取明文,生成加密密文写入outCrypto流中
	 * @param inPlain 明文流
	 * @param outCrypto 写入的密文流
	 * @param dn 证书DN
	 * @param cert 加密证书
	 * @param symmAlg 对称算法
	 * @return 服务器响应
	 */
	public NSMessage makeEnvelopeUseRes(InputStream inPlain, OutputStream outCrypto,String dn,X509Certificate cert,String symmAlg) throws NetSignAgentException {
		// Streaming twin of makeEnvelope that returns the server response; it has no
		// temporary-file path and always writes the header and then the ciphertext directly.
		paramEmpty(inPlain, "inPlain");
		paramEmpty(outCrypto, "outCrypto");

		NSMessage symmAlgRes =requestServiceAlg(dn,cert,symmAlg);
		symmAlg = symmAlgRes.getSymmetricalAlg();
		if("3DES".equals(symmAlg.toUpperCase()) || "DESEDE".equals(symmAlg.toUpperCase())){
			symmAlg = "DESEde";
		}
		NSMessage req = NetSignAgentUtil.createMessage("MakeEmptyEnvelopeDataProcessor");
		try {
			// plainLen is an int here. As above, the length text is sent in plainText, and a
			// failure only falls back to the raw certificate.
			int plainLen = inPlain.available();
			String cryptoLen=calSymmAlgCryptoLen(symmAlg,plainLen);
			req.setPlainText(cryptoLen.getBytes());
			req.setCert(NetSignAgentUtil.transcertificate(cert));
		} catch (Exception e) {
			req.setCert(cert);
		}

		KeyPair sslKey = KeyPairCreator.getKeyPair();
		req.setEncKey(sslKey.getPublic().getEncoded());
		req.setEncCertDN(dn);
		req.setSymmetricalAlg(symmAlg);
		// Calls sendMsg directly rather than makeRes so the full response can be returned; the
		// null and result-code checks below are done inline.
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("makeMSEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("makeMSEnvelope{returnCode:" + returnCode + "}");
		// A result of 1 means success; any other code is thrown with the server's message and
		// device ID.
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg, res.getDeviceId());
		}
		// Any failure while unwrapping the key, writing the header or encrypting becomes -1037
		// with the server's error message, not the underlying exception text.
		try {
			int keySize = Integer.parseInt(res.getDigestAlg());
			byte[] encKey = res.getEncKey();
			byte[][] ivKey = decryptKeyIv(encKey, ((JCESM2PrivateKey) sslKey.getPrivate()).getD(), keySize);
			byte[] iv = ivKey[0];
			byte[] sessionKey = ivKey[1];
			outCrypto.write(res.getCryptoText());
			symmAlg = DataUtils.modeHandle(symmAlg);
			encryptStream(symmAlg, inPlain, outCrypto, sessionKey, iv);
		} catch (Exception e) {
			throw new NetSignAgentException(-1037, errMsg);
		}
		return res;
	}

	/**
	 * 产生集团客户端使用的数字信封，以X509Certificate[]作为接收方证书。
	 * @param encCert X509Certificate[]
	 * @param sAlg 对称加密算法
	 * @param plainText 原文
	 * @return 数字信封
	 * @throws NetSignAgentException
	 */
	public byte[] makeGroupEnvelope(X509Certificate[] encCert, String sAlg, byte[] plainText) throws NetSignAgentException {
		// The plaintext first passes through NetSignAgentUtil.checkAndEncrypt together with the
		// request, and its result is what gets sent; the DN variant below skips this step.
		NSMessage req = NetSignAgentUtil.createMessage("MakeGroupEnvelopedMsgProcessor");
		byte[] plainBytes = NetSignAgentUtil.checkAndEncrypt(plainText, req);
		req.setPlainText(plainBytes);
		req.setTransCert(true);
		try {
			//序列化encCert
			if (encCert != null && encCert.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append(Base64.encode(encCert[0].getEncoded()));
				for (int i = 1; i < encCert.length; i++) {
					buf.append(GROUP_ENVELOPE_SPLITER).append(Base64.encode(encCert[i].getEncoded()));
				}
				req.setCryptoText(buf.toString().getBytes());
			}
		} catch (Exception e) {
			// A certificate that cannot be encoded aborts the call with error -1090.
			throw new NetSignAgentException(-1090, e.toString());
		}
		req.setSymmetricalAlg(sAlg);
		NSMessage res = makeRes(req, "makeGroupEnvelope");
		return res.getCryptoText();
	}

	/**
	 * 产生集团客户端使用的数字信封，以DN作为接收方标识符。
	 * @param encDN 签名人、加密人的DN。
	 * @param sAlg 对称加密算法
	 * @param plainText 原文
	 * @return 数字信封
	 * @throws NetSignAgentException
	 */
	public byte[] makeGroupEnvelope(String[] encDN, String sAlg, byte[] plainText) throws NetSignAgentException {
		// Recipients are named by DN here; the plaintext is sent without the checkAndEncrypt step
		// used by the certificate variant.
		NSMessage req = NetSignAgentUtil.createMessage("MakeGroupEnvelopedMsgProcessor");
		req.setPlainText(plainText);
		req.setTransCert(true);
		try {
			//拼接encDN
			if (encDN != null && encDN.length > 0) {
				StringBuffer buf = new StringBuffer();
				buf.append(encDN[0]);
				for (int i = 1; i < encDN.length; i++) {
					buf.append(GROUP_ENVELOPE_SPLITER).append(encDN[i]);
				}
				req.setEncCertDN(buf.toString());
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1090, e.toString());
		}
		req.setSymmetricalAlg(sAlg);
		NSMessage res = makeRes(req, "makeGroupEnvelope");
		return res.getCryptoText();
	}

	/**
	 * 解密集团客户端使用的数字信封，解密通过以上两种方式生成的密文。
	 * @param env 密文
	 * @param subject 唯一标识符，签名人、加密人的DN。
	 * @return Object[]，其中包括原文信息与解密证书，其中证书Bankcode字段为加密算法。
	 * @throws NetSignAgentException
	 */
	public Object[] decryptGroupEnvelope(byte[] env, String subject) throws NetSignAgentException {
		// Takes the raw envelope bytes; subject selects the recipient key on the server.
		paramEmpty(env, "env");
		logString("decryptGroupEnvelope{env:" + env + ";subject:" + subject + "}");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoGroupEnvelopedMSGProcessor");
		req.setCryptoText(env);
		req.setEncCertDN(subject);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptGroupEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		// The symmetric algorithm named in the response is stored in the certificate's Bankcode
		// field, as the method's contract describes.
		genCert.setBankcode(res.getSymmetricalAlg());
		// Plaintext is returned as raw bytes, not Base64, in both group decrypt overloads.
		return new Object[] {res.getPlainText(), genCert};
	}

	/**
	 * 解密集团客户端使用的数字信封，解密通过以上两种方式生成的密文。
	 * @param env 密文
	 * @param subject 唯一标识符，签名人、加密人的DN。
	 * @return Object[]，其中包括原文信息与解密证书，其中证书Bankcode字段为加密算法。
	 * @throws NetSignAgentException
	 */
	public Object[] decryptGroupEnvelope(String env, String subject) throws NetSignAgentException {
		paramEmpty(env, "env");
		logString("decryptGroupEnvelope{env:" + env + ";subject:" + subject + "}");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoGroupEnvelopedMSGProcessor");
		// Base64 text form of the overload above; decoding happens before the request, so invalid
		// text fails locally.
		byte[] envBs = Base64.decode(env);
		req.setCryptoText(envBs);
		req.setEncCertDN(subject);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptGroupEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		genCert.setBankcode(res.getSymmetricalAlg());
		return new Object[] {res.getPlainText(), genCert};
	}

	/*
		按算法分组长度计算密文长度,无分组长度时按明文长度
	 */
	private String calSymmAlgCryptoLen(String symmAlg, long plainLen) {
		// Rounds the length up to the next full block and always adds padding. For block size 16,
		// 100 gives 100 + 16 - 4 = 112 and 96 gives 96 + 16 - 0 = 112, matching PKCS7 padding.
		Integer groupSize = AlgorithmConst.getAlgGroupSize(symmAlg);
		// Algorithms without a registered block size, or with size 0, report the plaintext length
		// unchanged.
		if (groupSize == null) {
			return plainLen+"";
		}
		int size = groupSize.intValue();
		if (size == 0) {
			return plainLen+"";
		}else{
			return plainLen + size - plainLen % size + "";
		}
	}

	/*
		按算法分组长度补齐密文长度
	 */
	private long calSymmCryptoLen(String symmAlg, long plainLen) {
		// Numeric counterpart used on the temporary-file path; the same rounding gives 112 for 100
		// bytes at block size 16.
		Integer groupSize = AlgorithmConst.getAlgGroupSize(symmAlg);
		if (groupSize == null) {
			return plainLen;
		}
		int size = groupSize.intValue();
		if (size == 0) {
			return 0;
		}
		return plainLen + size - plainLen % size;
	}

	/**
	 * 从inCrypto读取数字信封密文并解密写入outPlain中,返回响应中的证书
	 * @param inCrypto 密文流
	 * @param outPlain 写入的明文流
	 * @return 响应中的证书
	 */
	public X509Certificate decryptEnvelope(InputStream inCrypto,OutputStream outPlain) throws NetSignAgentException {
		// Both streams must be non-null. available() is taken as the whole envelope length, so the
		// stream must report its full size.
		paramEmpty(inCrypto, "inCrypto");
		paramEmpty(outPlain, "outPlain");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptEmptyEnvelopeDataProcessor");
		int fileSize;
		byte[] envHead;
		try {
			fileSize = inCrypto.available();
			// Reads at most the first 1024 bytes as the header sent to the server. Marking lets
			// the stream be rewound to the start after the server replies.
			envHead = new byte[Math.min(fileSize, 1024)];
			if (inCrypto.markSupported()) {
				inCrypto.mark(envHead.length);
			}
			inCrypto.read(envHead);
		} catch (Exception e) {
			throw new NetSignAgentException(-1026, "read crypto failed");
		}

		KeyPair sslKey = KeyPairCreator.getKeyPair();
		req.setCryptoText(envHead);
		req.setEncKey(sslKey.getPublic().getEncoded());
		NSMessage res = makeRes(req, "decryptEnvelope");
		try {
			byte[] encKey = res.getEncKey();
			// As when building, digestAlg carries the session key length in bytes, and encKey
			// holds the DER-packed IV and SM2-wrapped key.
			int keySize = Integer.parseInt(res.getDigestAlg());
			byte[][] ivKey = decryptKeyIv(encKey, ((JCESM2PrivateKey) sslKey.getPrivate()).getD(), keySize);
			byte[] iv = ivKey[0];
			byte[] sessionKey = ivKey[1];
			String symmAlg = res.getSymmetricalAlg();
			// Maps "3DES" or "DESEDE" in any case to "DESEde". Unlike the builders, no modeHandle
			// call is applied to the server's algorithm name here.
			if("3DES".equals(symmAlg.toUpperCase()) || "DESEDE".equals(symmAlg.toUpperCase())){
				symmAlg = "DESEde";
			}

			// The server returns the ciphertext length as decimal text in plainText. The bytes
			// before it (p7Len) are the envelope head to skip.
			int cryptoLen = Integer.parseInt(new String(res.getPlainText()));
			int p7Len = 0;
			// With mark support the stream is rewound, so p7Len counts from the start. Without it,
			// the head bytes already read are subtracted as well.
			if (inCrypto.markSupported()) {
				inCrypto.reset();
				p7Len = fileSize - cryptoLen;
			} else {
				p7Len = fileSize - cryptoLen - envHead.length;
			}
			InputStream cryptoIn = inCrypto;
			// Example without mark: fileSize 5000, cryptoLen 4096, head 1024 gives p7Len = -120.
			// The last 120 buffered head bytes are then ciphertext and are replayed before the
			// rest of the stream.
			if (p7Len >= 0) {
				inCrypto.skip(p7Len);
			} else {
				cryptoIn = new SequenceInputStream(new ByteArrayInputStream(envHead, envHead.length + p7Len, -p7Len), inCrypto);
			}
			try {
				decryptStream(symmAlg, cryptoIn, outPlain, sessionKey, iv);
			} catch (Exception e) {
				// Cipher errors keep their own message here, but the outer catch rewraps every
				// exception, this one included, as -1016 with the server's error message.
				throw new NetSignAgentException(-1016, e.getMessage());
			}
		} catch (Exception e) {
			throw new NetSignAgentException(-1016, res.getErrMsg());
		}
		// Returns the certificate from the response; plaintext has already been written to
		// outPlain.
		return res.getCert();
	}

	/**
	 * 从inCrypto读取数字信封密文并解密写入outPlain中
	 * @param inCrypto 密文流
	 * @param outPlain 写入的明文流
	 * @return 服务器响应
	 */
	public NSMessage decryptEnvelopeUseRes(InputStream inCrypto, OutputStream outPlain) throws NetSignAgentException {
		// Same streaming decryption as above, but it uses sendMsg and returns the whole response
		// for the caller to inspect.
		paramEmpty(inCrypto, "inCrypto");
		paramEmpty(outPlain, "outPlain");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptEmptyEnvelopeDataProcessor");
		int fileSize;
		byte[] envHead;
		try {
			fileSize = inCrypto.available();
			envHead = new byte[Math.min(fileSize, 1024)];
			if (inCrypto.markSupported()) {
				inCrypto.mark(envHead.length);
			}
			inCrypto.read(envHead);
		} catch (Exception e) {
			throw new NetSignAgentException(-1026, "read crypto failed");
		}

		KeyPair sslKey = KeyPairCreator.getKeyPair();
		req.setCryptoText(envHead);
		req.setEncKey(sslKey.getPublic().getEncoded());
		// The null-response and result-code checks mirror makeEnvelopeUseRes: -1004 when no
		// response arrives, and the server code otherwise.
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("makeMSEnvelope{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("makeMSEnvelope{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg, res.getDeviceId());
		}
		try {
			byte[] encKey = res.getEncKey();
			int keySize = Integer.parseInt(res.getDigestAlg());
			byte[][] ivKey = decryptKeyIv(encKey, ((JCESM2PrivateKey) sslKey.getPrivate()).getD(), keySize);
			byte[] iv = ivKey[0];
			byte[] sessionKey = ivKey[1];
			String symmAlg = res.getSymmetricalAlg();
			if("3DES".equals(symmAlg.toUpperCase()) || "DESEDE".equals(symmAlg.toUpperCase())){
				symmAlg = "DESEde";
			}

			// Same length and offset arithmetic as decryptEnvelope(InputStream, OutputStream):
			// ciphertext length from plainText, head skipped or partly replayed.
			int cryptoLen = Integer.parseInt(new String(res.getPlainText()));
			int p7Len = 0;
			if (inCrypto.markSupported()) {
				inCrypto.reset();
				p7Len = fileSize - cryptoLen;
			} else {
				p7Len = fileSize - cryptoLen - envHead.length;
			}
			InputStream cryptoIn = inCrypto;
			if (p7Len >= 0) {
				inCrypto.skip(p7Len);
			} else {
				cryptoIn = new SequenceInputStream(new ByteArrayInputStream(envHead, envHead.length + p7Len, -p7Len), inCrypto);
			}
			try {
				decryptStream(symmAlg, cryptoIn, outPlain, sessionKey, iv);
			} catch (Exception e) {
				throw new NetSignAgentException(-1016, e.getMessage());
			}
		} catch (Exception e) {
			// Any failure after a successful response, including cipher errors, is reported as
			// -1016 with the server's error message.
			throw new NetSignAgentException(-1016, errMsg);
		}
		return res;
	}

	private static boolean noAlgParam(byte bs[]) {
		if (bs.length == 0) {
			return true;
		}
		return (bs[0] == 5 && bs[1] == 0);
	}

	/**
	 * SM4 in any case goes to the dedicated SM4 routine with the encrypt flag. Every other
	 * algorithm goes through the generic JCE path, whose long result becomes totalPlainLen on the
	 * temporary-file path.
	 */
	private static long encryptStream(String encAlg, InputStream plain,OutputStream cryptoText, byte[] symmKey, byte[] iv) throws Exception {
		if (encAlg.toUpperCase().equals("SM4")) {
			return NetSignAgentUtil.symmCipherSM4(plain, cryptoText, symmKey, iv, SM4ECB.ENC_MOD);
		} else {
			// Mode selection: ECB with PKCS7 by default, CBC with PKCS7 when an IV is present, and
			// no mode suffix for algorithms AlgorithmConst does not mark as block ciphers.
			String mod = MODE;
			if (iv != null) {
				mod = "/"+"CBC/PKCS7Padding";
			}
			if (!AlgorithmConst.isGroup(encAlg)) {
				mod = null;
			}
			return NetSignAgentUtil.symmCipher(plain, cryptoText, symmKey, iv, encAlg, mod, Cipher.ENCRYPT_MODE);
		}
	}

	/**
	 * Decrypting mirror of encryptStream. It must pick the same mode for the same algorithm and
	 * IV, or the ciphertext will not decrypt.
	 */
	private static void decryptStream(String encAlg, InputStream crypto,OutputStream plain, byte[] symmKey, byte[] iv) throws Exception {
		if (encAlg.toUpperCase().equals("SM4")) {
			NetSignAgentUtil.symmCipherSM4(crypto, plain, symmKey, iv, SM4ECB.DEC_MOD);
		} else {
			String mod = MODE;
			if (iv != null) {
				mod = "/"+"CBC/PKCS7Padding";
			}
			if (!AlgorithmConst.isGroup(encAlg)) {
				mod = null;
			}
			NetSignAgentUtil.symmCipher(crypto, plain, symmKey, iv, encAlg, mod, Cipher.DECRYPT_MODE);
		}
	}

	/*
		encKey中依次为iv和SM2加密的会话密钥
	 */
	private static byte[][] decryptKeyIv(byte[] encKey, byte[] D,int size) throws NetSignAgentException {
		// encKey holds two consecutive DER elements: the IV, then the SM2 ciphertext of the
		// session key.
		DERSegment der = new DERSegment(encKey);

		byte[] iv = der.getInnerData();
		// Moves the cursor past the first element (head length plus content length) so
		// nextDERSegment reads the second one.
		der.setIndex(iv.length + der.getDERHead().getLengthOfHead());
		der = der.nextDERSegment();
		encKey = der.getInnerData();

		// The session key buffer is exactly size bytes, the length the server reported.
		// SM2.decrypt fills it and returns false on failure.
		byte[] symmKey = new byte[size];
		if (SM2.decrypt(encKey, D, symmKey)) {
			return new byte[][] {iv, symmKey};
		} else {
			// A failed unwrap aborts the whole envelope operation with error -100109.
			throw new NetSignAgentException(-100109, "decrypt session key error");
		}
	}

	/**
	 * 烟草专用接口,生成数字信封.
	 * @param plain 明文
	 * @param certId 数字证书DN或者证书ID
	 * @param cert 加密证书
	 * @param orgcode 机构代码
	 * @param alg 对称加密算法
	 * @return 数字信封
	 * @throws NetSignAgentException
	 */
	public byte[] tobaccoMakeEnvelope(byte[] plain, String certId,
			X509Certificate cert, byte[] orgcode, String alg) throws NetSignAgentException {
		// Certificate and orgcode are both optional. The organisation code travels in keyHash, and
		// transCert is set only when a certificate is given.
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopeProcessor");
		req.setPlainText(plain);
		req.setCert(cert);
		req.setEncCertDN(certId);
		req.setKeyHash(orgcode);
		// Normalises the algorithm: null or "" becomes null, anything else is upper-cased, so
		// "sm4" is sent as "SM4".
		alg = alg == null ? null : (alg.length() == 0) ? null : alg.toUpperCase();
		req.setSymmetricalAlg(alg);
		if (cert != null) {
			req.setTransCert(true);
		}
		NSMessage res = makeRes(req, "tobaccoMakeEnvelope");
		return res.getCryptoText();
	}

	/**
	 * 烟草专用接口,解密数字信封.
	 * @param crypto 数字信封
	 * @param orgcode 机构代码
	 * @return 明文
	 * @throws NetSignAgentException
	 */
	public byte[] tobaccoDecryptEnvelope(byte[] crypto, byte[] orgcode) throws NetSignAgentException {
		// Counterpart of tobaccoMakeEnvelope; the organisation code again rides in keyHash, and
		// raw plaintext bytes are returned.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptEnvelopeProcessor");
		req.setCryptoText(crypto);
		req.setKeyHash(orgcode);
		NSMessage res = makeRes(req, "tobaccoDecryptEnvelope");
		return res.getPlainText();
	}

	/**
	 * 生成数字信封，这个接口预留给SHCEP使用
	 * @param plain 明文
	 * @param label 证书别名
	 * @param pubKey 公钥
	 * @param alg 对称加密算法
	 * @param iv 初始向量
	 * @return 数字信封
	 * @throws NetSignAgentException
	 */
	public String SHCEPMakeEnvelope(byte[] plain, String label, PublicKey pubKey, String alg, byte[] iv) throws NetSignAgentException {
		// Only the label is logged before plain is checked for emptiness; the IV is carried in
		// keyHash.
		logString("SHCEPMakeEnvelope{label:" + label + "}");
		paramEmpty(plain, "plain");
		NSMessage req = NetSignAgentUtil.createMessage("SHCPEMakeEnvelopeProcessor");
		req.setEncCertDN(label);
		req.setPublicKey(pubKey);
		req.setPlainText(plain);
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		NSMessageOpt res = makeRes(req, "SHCEPMakeEnvelope");
		// The response's crypto text is turned into a String with the platform default charset, so
		// the envelope is returned as text rather than Base64.
		return new String(res.getCryptoText());
	}


	/**
	 * 解密数字信封，这个接口预留给SHCEP使用
	 * @param envelope 数字信封
	 * @param label 证书别名
	 * @param priKey 私钥
	 * @param alg 对称加密算法
	 * @param iv 初始向量
	 * @return 明文
	 * @throws NetSignAgentException
	 */
	public String SHCEPDecryptEnvelope(String envelope, String label, PrivateKey priKey, String alg, byte[] iv) throws NetSignAgentException {
		logString("SHCEPDecryptEnvelope{envelope:" + envelope + "}");
		paramEmpty(envelope, "envelope");
		NSMessage req = NetSignAgentUtil.createMessage("SHCPEDecryptEnvelopeProcessor");
		// The envelope string is converted with the platform default charset, the reverse of the
		// conversion in SHCEPMakeEnvelope.
		req.setCryptoText(envelope.getBytes());
		req.setEncCertDN(label);
		req.setSymmetricalAlg(alg);
		req.setKeyHash(iv);
		// The private key's encoding is sent only when a key is supplied; otherwise the label
		// alone selects the key.
		if (priKey != null) {
			req.setEncKey(priKey.getEncoded());
		}
		NSMessageOpt res = makeRes(req, "SHCEPDecryptEnvelope");
		// Plaintext is returned Base64-encoded.
		return Base64.encode(res.getPlainText());
	}

	/**
	 * 使用数字证书生成数字信封
	 * @param plainText 明文
	 * @param encCert 加密证书
	 * @param keyId 密钥ID
	 * @param symmMode 对称加密算法
	 * @param extendParam 扩展参数
	 * @return 密文
	 * @throws NetSignAgentException
	 */
	public String makeParamEnvelope(byte[] plainText, X509Certificate encCert, String keyId, String symmMode, Map extendParam) throws NetSignAgentException {
		// keyId is sent in the EncCertDN field, and the certificate object is converted as in the
		// other builders, with the raw certificate as fallback.
		NSMessage req = NetSignAgentUtil.createMessage("MakeParamEnvelopeProcessor");
		req.setPlainText(plainText);
		req.setEncCertDN(keyId);
		req.setSymmetricalAlg(symmMode);
		req.setTransCert(true);
		try {
			req.setCert(NetSignAgentUtil.transcertificate(encCert));
		}catch (NetSignAgentException e) {
			req.setCert(encCert);
		}
		// A non-empty map becomes a JSON object of string values in the bankName field, e.g. {k=v}
		// gives an object mapping k to "v". Keys and values must be Strings or the casts throw
		// ClassCastException.
		if (extendParam != null && extendParam.size() > 0) {
			JsonObject jsonObject = new JsonObject();
			Iterator it = extendParam.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry item = (Map.Entry)it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String)item.getValue());
				jsonObject.put((String)item.getKey(), jsonString);
			}
			req.setBankName(jsonObject.toJson());
		}
		NSMessage res = makeRes(req, "makeParamEnvelope");
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * 使用数字证书解开数字信封
	 * @param cryptoText 密文
	 * @param symmMode 对称加密算法
	 * @param extendParam 扩展参数
	 * @return Object[]，明文和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptParamEnvelope(byte[] cryptoText, String symmMode, Map extendParam) throws NetSignAgentException {
		// The extension parameters are converted to JSON exactly as in makeParamEnvelope, so both
		// sides receive the same structure.
		NSMessage req = NetSignAgentUtil.createMessage("DecryptParamEnvelopeProcessor");
		req.setCryptoText(cryptoText);
		req.setSymmetricalAlg(symmMode);
		if (extendParam != null && extendParam.size() > 0) {
			JsonObject jsonObject = new JsonObject();
			Iterator it = extendParam.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry item = (Map.Entry)it.next();
				JsonValueString jsonString = new JsonValueString();
				jsonString.setValue((String)item.getValue());
				jsonObject.put((String)item.getKey(), jsonString);
			}
			req.setBankName(jsonObject.toJson());
		}
		NSMessageOpt res = makeRes(req, "decryptParamEnvelope");
		GenericCertificate genCert = new GenericCertificate();
		genCert.setSubject(res.getEncSubject());
		genCert.setSer_number(res.getEncSerNumber());
		genCert.setIssuer_subject(res.getEncIssuerSubject());
		genCert.setStart_time(res.getEncStartTime());
		genCert.setEnd_time(res.getEncEndtime());
		// Result layout is plaintext as Base64, then the decryption certificate summary.
		return new Object[] {Base64.encode(res.getPlainText()), genCert};
	}

	/**
	 * 使用数字证书解开数字信封
	 * @param cryptoText base64编码的密文
	 * @param symmMode 对称加密算法
	 * @param extendParam 扩展参数
	 * @return Object[]，明文和解密证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptParamEnvelope(String cryptoText, String symmMode, Map extendParam) throws NetSignAgentException {
		byte[] cryptoBase64Text = null;
		// Empty or null text is passed on as a null byte array instead of being decoded.
		if (DataUtils.isNotEmpty(cryptoText)) {
			cryptoBase64Text = Base64.decode(cryptoText);
		}
		return decryptParamEnvelope(cryptoBase64Text, symmMode, extendParam);
	}

	protected static void freeObjects(AbstractMessage req, AbstractMessage resp) {
		req = null;
		resp = null;
	}
	/**
	 * 使用自带密钥生成带签名的MS数字信封.
	 * 返回base64编码的字符串
	 * @param plain 原文
	 * @param kek 签名私钥
	 * @param signCert 签名证书
	 * @param alg 非对称算法
	 * @param algHash 摘要算法
	 * @param encCertId 接收方证书ID
	 * @param encCert 加密证书
	 * @param algSymm 对称加密算法
	 * @param userId 用户ID
	 * @param iv 时间戳
	 * @return 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeSignedAndEnveloped(byte[] plain, byte[] kek, byte[] signCert,
			String alg, String algHash, String encCertId,byte[] encCert, String algSymm, byte[] userId, byte[] iv) throws NetSignAgentException {
		// Plaintext and the asymmetric algorithm are required. Null symmetric and digest algorithm
		// names are sent as empty strings.
		paramEmpty(plain, "plain");
		paramEmpty(alg, "alg");
		if (algSymm == null) {
			algSymm = "";
		}
		if (algHash == null) {
			algHash = "";
		}
		// Field mapping for this processor: private key in encKey, signing certificate in
		// hashValue, recipient certificate in keyHash, userId in cryptoText and IV in TSAText.
		NSMessage req = NetSignAgentUtil.createMessage("ICBCMakeSignedAndEnvelopedDataProcessor");
		req.setPlainText(plain);
		req.setEncKey(kek);
		req.setHashValue(signCert);
		req.setKeyHash(encCert);
		req.setEncCertDN(encCertId);
		req.setDigestAlg(algHash);
		req.setSymmetricalAlg(algSymm);
		req.setAsymmetricalAlg(alg);
		req.setCryptoText(userId);
		req.setTSAText(iv);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "makeSignedAndEnveloped");
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * 签名加密数字信封接口.
	 * @param plain 原文
	 * @param signCertId 签名证书ID
	 * @param algHash 签名摘要算法
	 * @param encCertId 加密证书ID
	 * @param algSymm 对称加密算法
	 * @param authCode 签名证书密文，或者本地签名密钥
	 * @param userId 用户ID
	 * @param iv 时间戳
	 * @return 返回base64编码的字符串
	 * @throws NetSignAgentException
	 */
	public String makeSignedAndEnveloped(byte[] plain, String signCertId, String algHash, String encCertId, String algSymm,String authCode, byte[] userId, byte[] iv) throws NetSignAgentException {
		// Server-held keys: the signer is named by signCertId and the recipient by encCertId.
		// authCode goes in notice and userId in keyHash.
		logString("makeSignedAndEnveloped{signCertId:" + signCertId + "}");
		paramEmpty(plain, "plain");
		if (algSymm == null) {
			algSymm = "";
		}
		if (algHash == null) {
			algHash = "";
		}
		NSMessage req = NetSignAgentUtil.createMessage("MakeSignedAndEnvelopedDataProcessor");
		req.setPlainText(plain);
		req.setSignCertDN(signCertId);
		req.setDigestAlg(algHash);
		req.setEncCertDN(encCertId);
		req.setSymmetricalAlg(algSymm);
		req.setNotice(authCode);
		req.setKeyHash(userId);
		req.setTSAText(iv);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "makeSignedAndEnveloped");
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * 解密签名加密数字信封
	 * @param crypto 加密数据
	 * @param authCode 加密证书密文，或者本地签名密钥
	 * @param userId 用户ID
	 * @return Object[]，明文，加密证书，签名证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptSignedAndEnveloped(String crypto, String authCode, byte[] userId) throws NetSignAgentException {
		// crypto must be non-empty Base64. authCode is carried in bankName and userId in keyHash.
		logString("decryptSignedAndEnveloped{crypto:" + crypto + "}");
		paramEmpty(crypto, "crypto");
		NSMessage req = NetSignAgentUtil.createMessage("DecryptSignedAndEnvelopedDataProcessor");
		req.setCryptoText(Base64.decode(crypto));
		req.setBankName(authCode);
		req.setKeyHash(userId);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptSignedAndEnveloped");
		try {
			// The response reuses fields: cryptoText holds the encryption certificate and keyHash
			// the signing certificate. Parse failures become -1090 with a "Parse Error:" prefix.
			String plain = Base64.encode(res.getPlainText());
			X509Certificate encCert = NetSignAgentUtil.generateCertificate(res.getCryptoText());
			GenericCertificate genericCertificate = new GenericCertificate(encCert);
			X509Certificate signCert = NetSignAgentUtil.generateCertificate(res.getKeyHash());
			GenericCertificate genericCertificate2 = new GenericCertificate(signCert);
			return new Object[] {plain, genericCertificate, genericCertificate2};
		} catch (Exception e) {
			throw new NetSignAgentException(-1090, "Parse Error:" + e.getMessage());
		}
	}

	/**
	 * 使用自带密钥解密签名加密数字信封
	 * @param crypto 数字信封
	 * @param kekPri 密钥
	 * @param cert 证书
	 * @param asymmkeyAlg 算法
	 * @param userId 用户ID
	 * @return Object[]，明文，加密证书，签名证书
	 * @throws NetSignAgentException
	 */
	public Object[] decryptKekSignedAndEnveloped(String crypto, byte[] kekPri, byte[] cert, String asymmkeyAlg, byte[] userId) throws NetSignAgentException {
		// Self-keyed variant: crypto, private key and certificate are all required, and the key
		// goes in encKey with the certificate in hashValue.
		logString("decryptSignedAndEnveloped{crypto:" + crypto + "}");
		paramEmpty(crypto, "crypto");
		paramEmpty(kekPri, "kekPri");
		paramEmpty(cert, "cert");
		NSMessage req = NetSignAgentUtil.createMessage("ICBCDecSignedAndEnvelopedDataProcessor");
		req.setCryptoText(Base64.decode(crypto));
		req.setAsymmetricalAlg(asymmkeyAlg);
		req.setKeyHash(userId);
		req.setEncKey(kekPri);
		req.setHashValue(cert);
		NSMessageOpt res = (NSMessageOpt) makeRes(req, "decryptKekSignedAndEnveloped");
		try {
			String plain = Base64.encode(res.getPlainText());
			// Same result layout and certificate field reuse as decryptSignedAndEnveloped: Base64
			// plaintext, then encryption and signing certificates.
			X509Certificate encCert = NetSignAgentUtil.generateCertificate(res.getCryptoText());
			GenericCertificate genericCertificate = new GenericCertificate(encCert);
			X509Certificate signCert = NetSignAgentUtil.generateCertificate(res.getKeyHash());
			GenericCertificate genericCertificate2 = new GenericCertificate(signCert);
			return new Object[] {plain, genericCertificate, genericCertificate2};
		} catch (Exception e) {
			throw new NetSignAgentException(-1090, "Parse Error:" + e.getMessage());
		}
	}



}
