package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.util.DataUtils;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetSignAgent {


	/**
	 * 对XML文档进行标准Signature签名。
	 *
	 * @param xml
	 *            待签名的xml文档。
	 * @param needCanonial
	 *            是否需要规范化化
	 * @param signCertSubject
	 *            签名证书DN,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLEnvelopedSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		// Canonicalization runs on the client before zipping and encrypting, because both of those
		// later steps change the bytes that would be canonicalized.
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopedSignProcessor");
		// The flag is still sent to the server even though the document was already canonicalized
		// here.
		req.setNeedCanonial(needCanonial);
		// Zipping must come before encrypting; the reverse order would compress ciphertext, and
		// the server undoes the steps in reverse order.
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		// Clearing the local reference does not free the caller's array; it only drops this
		// method's own reference to the processed copy.
		xml = null;
		return result;
	}


	/**
	 * 对XML文档进行标准Signature签名,可指定摘要算法和规范化类型。
	 *
	 * @param xml
	 *            待签名的xml文档。
	 * @param needCanonial
	 *            是否需要规范化化
	 * @param signCertSubject
	 *            签名证书DN,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLEnvelopedSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String digestAlg, String canonicalType)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopedSignProcessor");
		req.setNeedCanonial(needCanonial);
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (!DataUtils.isEmpty(signCertSubject)) {
			req.setSignCertDN(signCertSubject);
		}
		if (!DataUtils.isEmpty(sigID)) {
			req.setXmlSigID(sigID);
		}
		req.setDigestAlg(digestAlg);
		// There is no canonicalType field, so it travels in the bankID field and the server has to
		// read it from there.
		req.setBankID(canonicalType);//bankID字段携带canonicalType
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}
	
	
	
	/**
	 * 对XML文档进行enveloping格式Signature签名。
	 *
	 * @param xml
	 * @param needCanonial
	 * @param signCertSubject
	 * @param sigID
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult XMLEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopingSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (!DataUtils.isEmpty(signCertSubject)) {
			req.setSignCertDN(signCertSubject);
		}
		if (!DataUtils.isEmpty(sigID)) {
			req.setXmlSigID(sigID);
		}
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}


	/**
	 * 对XML文档进行enveloping格式Signature签名,可指定摘要算法和规范化类型。
	 * @param xml
	 * @param needCanonial
	 * @param signCertSubject
	 * @param sigID
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static NetSignResult XMLEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject, String sigID, String digestAlg,  String canonicalType)
			throws NetSignAgentException, ServerProcessException {
		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XMLEnvelopingSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		req.setDigestAlg(digestAlg);
		// As in the enveloped variant, canonicalType travels in the bankID field.
		req.setBankID(canonicalType);//bankID字段携带canonicalType
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;
	}
	
	/**
	 * 对含有Signature的xml文档进行服务器端验证.
	 *
	 * @param xml
	 *            待验证的xml文档.
	 * @param needCanonical
	 *            是否需要规范化,是则true,否则为false.
	 * @param needCert
	 *            是否需要返回签名证书,需要则为true.
	 * @return 验证结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static ArrayList XMLSignatureAfterwardsVerify(byte[] xml, boolean needCanonical, boolean needCert)
			throws NetSignAgentException, ServerProcessException {

		if (needCanonical) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("XMLSignatureAfterwardsVerifyProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setTransCert(needCert);
		req.setNeedCanonial(needCanonical);
		NSMessageOpt resp = NetSignAgent.sendMsgAndCheck(req);
		ArrayList result = NetSignAgentUtil.xmlVerifyResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对含有Signature的xml文档进行服务器端验证.
	 *
	 * @param xml
	 * @param needCanonical
	 * @param needCert
	 * @return
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static ArrayList XMLSignatureVerify(byte[] xml, boolean needCanonical, boolean needCert)
			throws NetSignAgentException, ServerProcessException {

		if (needCanonical) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("XMLSignatureVerifyProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setTransCert(needCert);
		req.setNeedCanonial(needCanonical);
		NSMessageOpt resp = NetSignAgent.sendMsgAndCheck(req);
		ArrayList result = NetSignAgentUtil.xmlVerifyResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对提供的xml document进行标准Signature签名，可以指定要处理的节点ID和签名证书dn。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param tbsID
	 *            要处理的节点的ID
	 * @param signCertSubject
	 *            签名证书Subject,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLTenPaySign(byte[] xml, String tbsID, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("XMLTenPaySignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		req.setXmlReferenceURI(tbsID);
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);

		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对提供的xml document进行标准Signature签名，可以指定要处理的节点ID和签名证书dn。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param tbsID
	 *            要处理的节点的ID
	 * @param signCertSubject
	 *            签名证书Subject,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLBaiFuBaoSign(byte[] xml, String tbsID, String signCertSubject, String sigID)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("XMLBaiFuBaoSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		req.setXmlReferenceURI(tbsID);
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);

		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对xml提供的报文进行签名。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param signCertSubject
	 *            签名证书Subject,为null或空时不设置
	 * @param sigID
	 *            生成的Signature节点的ID,如果不需要ID,传null.
	 * @param keyName
	 *            签名公钥key_name。
	 * @param hasPubCert
	 *            报文是否带公钥,带公钥传true,不带传false.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult XMLChinaPortSign(byte[] xml, String signCertSubject, String sigID, String keyName, boolean hasPubCert)
			throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("XMLChinaPortSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		if (signCertSubject != null && !signCertSubject.equals("")) {
			req.setSignCertDN(signCertSubject);
		}
		if (sigID != null && !sigID.equals("")) {
			req.setXmlSigID(sigID);
		}
		// An empty reference URI marks the whole document as the signed reference.
		req.setXmlReferenceURI("");
		// keyName travels in the bankName field.
		req.setBankName(keyName);
		// The public-certificate flag is sent as "1" or "0" in the encCertDN field.
		req.setEncCertDN(hasPubCert ? "1" : "0");
		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);

		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);
		freeObjects(req, resp);
		xml = null;
		return result;

	}

	/**
	 * 对xml提供的报文进行enveloping格式签名。
	 *
	 * @param xml
	 *            待签名的xml文档
	 * @param signCertSubject
	 *            签名证书Subject
	 * @param sigID
	 *            生成的Signature节点的ID
	 * @param refId
	 *            引用标识
	 * @param keyName
	 *            签名公钥key_name
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private static NetSignResult xmlChinaPortEnvelopingSign(byte[] xml, boolean needCanonial, String signCertSubject,
			String sigID, String refId, String keyName) throws NetSignAgentException, ServerProcessException {

		if (needCanonial) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}

		NSMessage req = NetSignAgentUtil.createMessage("XmlChinaPortEnvelopingSignProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		// Unlike the public overloads, these values are always set, including null or empty ones.
		req.setSignCertDN(signCertSubject);
		req.setXmlSigID(sigID);
		// refId travels in bankName and keyName in symmetricalAlg.
		req.setBankName(refId);
		req.setSymmetricalAlg(keyName);

		NSMessage resp = NetSignAgent.sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.xmlSignatureResult(resp);

		freeObjects(req, resp);
		return result;

	}

	public static NetSignResult XMLChinaPortEnvelopingSign(byte[] xml, boolean needCanonial, String keyName,
			String signCertSubject, String sigID) throws NetSignAgentException, ServerProcessException {

		// At least one of keyName or signCertSubject must be non-empty; when keyName is empty,
		// signCertSubject is used in its place below.
		if (DataUtils.isEmpty(keyName) && DataUtils.isEmpty(signCertSubject)) {
			throw new NetSignAgentException("Must offer keyName or signCertSubject");
		}

		if (DataUtils.isEmpty(xml)) {
			throw new NetSignAgentException(-1026, "Param xml is null.");
		}

		if (DataUtils.isEmpty(keyName)) {
			keyName = signCertSubject;
		}

		// The reference identifier is fixed to "dat".
		String refId = "dat";
		NetSignResult result = xmlChinaPortEnvelopingSign(xml, needCanonial, signCertSubject, sigID, refId, keyName);
		byte[] signed = result.getByteArrayResult("Base64_Signed_Text");

		// Only the signed text and signature ID are passed back; other entries in the server
		// result are dropped.
		Map map = new HashMap(4, 1F);
		map.put("Base64_Signed_Text", signed);
		map.put("Signature_Id", result.getResult("Signature_Id"));

		return new NetSignResult(map);
	}

	/**
	 * xml signature verify
	 *
	 * @param xml
	 * @param needCanonical
	 * @param cert
	 * @return 验证结果
	 * @throws NetSignAgentException
	 * @throws ServerProcessException
	 */
	public static ArrayList xmlSignatureVerify(byte[] xml, boolean needCanonical, X509Certificate cert)
			throws NetSignAgentException, ServerProcessException {
		// Null and empty documents are rejected before canonicalization, which would otherwise
		// fail with code -1029 instead of -1026.
		if (xml == null || xml.length == 0) {
			throw new NetSignAgentException(-1026, "Param xml is null.");
		}
		if (needCanonical) {
			try {
				xml = NetSignAgentUtil.xmlCanonical(xml);
			} catch (Exception e) {
				e.printStackTrace();
				throw new NetSignAgentException(-1029, e.toString());
			}
		}
		NSMessage req = NetSignAgentUtil.createMessage("XmlSignVerifyProcessor");
		xml = NetSignAgentUtil.checkAndZip(xml, req);
		xml = NetSignAgentUtil.checkAndEncrypt(xml, req);
		req.setPlainText(xml);
		req.setCert(cert);
		req.setNeedCanonial(needCanonical);
		NSMessageOpt resp = NetSignAgent.sendMsgAndCheck(req);
		ArrayList result = NetSignAgentUtil.xmlVerifyResult(resp);
		freeObjects(req, resp);
		return result;
	}

	/**
	 * 用hash摘要值进行签名,不带原文(detached).
	 *
	 * @param digest
	 *            摘要值Hash对象
	 * @param digestAlg
	 *            摘要算法
	 * @param certInfo
	 *            签名证书信息，封装了必要的签名所需要的证书信息。
	 * @param useTimeStamp
	 *            是否要求服务器进行时间戳处理。
	 * @return
	 * @exception ServerProcessException
	 * @exception NetSignAgentException
	 */
	public static NetSignResult detachedSignHash(byte[] digest, String digestAlg, CSRParameters certInfo,
			boolean useTimeStamp) throws ServerProcessException, NetSignAgentException {
		// The CSR is checked first, so a null certInfo is reported even if the other arguments are
		// also missing.
		if (certInfo == null) {
			throw new NetSignAgentException(-1026, "Param csr is null.");
		}
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		}
		if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digest);
		req.setDigestAlg(digestAlg);
		req.setCSRParameters(certInfo);
		req.setUsedTSA(useTimeStamp);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}	
	

	/**
	 * 用hash摘要值进行签名,不带原文(detached).
	 *
	 * @param digest
	 *            摘要值Hash对象
	 * @param digestAlg
	 *            摘要算法
	 * @param certId
	 *            签名证书DN
	 * @param useTimeStamp
	 *            是否要求服务器进行时间戳处理。
	 * @return
	 * @exception ServerProcessException
	 * @exception NetSignAgentException
	 */
	public static NetSignResult detachedSignHash(byte[] digest, String digestAlg,  String certId, boolean useTimeStamp) throws ServerProcessException, NetSignAgentException {
		// This overload does no argument checks, so null or empty values go straight to the
		// server.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digest);
		req.setDigestAlg(digestAlg);
		req.setSignCertDN(certId);
		req.setUsedTSA(useTimeStamp);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}


	/**
	 * 用hash对已签名的原文进行验证.
	 *
	 * @param digest
	 *            摘要数据Hash对象
	 * @param digestAlg
	 *            摘要算法
	 * @param signedText
	 *            base64编码的签名串.
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult detachedAfterwardsVerifyHash(byte[] digest, String signedText, String digestAlg)
			throws ServerProcessException, NetSignAgentException {
		if (digest == null || digest.length == 0) {
			throw new NetSignAgentException(-1026, "Param digest is null.");
		}
		if (digestAlg == null || digestAlg.length() == 0) {
			throw new NetSignAgentException(-1026, "Param digestAlg is null.");
		}
		if (signedText == null || signedText.length() == 0) {
			throw new NetSignAgentException(-1026, "Param signedText is null.");
		}

		NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyHashProcessor");
		req.setPlainText(digest);
		// The Base64 signature is decoded before sending, so the server receives raw DER bytes; a
		// decode error is not turned into a NetSignAgentException here.
		req.setCryptoText(Base64.decode(signedText));
		req.setDigestAlg(digestAlg);

		NSMessageOpt res = sendMsgAndCheck(req);
		// setTransCert is applied to the response after the call, so detachedVerifyResult treats
		// the signer certificate as requested; the request itself sends no such flag.
		res.setTransCert(true);
		NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 用提供的csr对输入流进行签名，完成后返回结果。
	 *
	 * @param plainText
	 *            被签名的输入流。
	 * @param digestAlg
	 *            digest算法
	 * @param csr
	 *            csr对象
	 * @param needTimeStamp
	 *            是否需要时间戳
	 * @return 签名结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	private static NetSignResult detachedSignature(InputStream plainText, String digestAlg, CSRParameters csr, boolean needTimeStamp)
			throws NetSignAgentException, ServerProcessException {
		if (csr == null) {
			throw new NetSignAgentException(-1026, "Param csr is null.");
		}
		if (plainText == null) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		}

		// With a CSR the certificate lookup is done first, and the server may pick the digest
		// algorithm, so digestAlg is replaced by the one returned.
		NSMessageOpt resp = getSignCert(csr, digestAlg, null, true);
		digestAlg = resp.getDigestAlg();
		resp.getCert();
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		req.setUsedTSA(needTimeStamp);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 用提供已签名的输入流和签名串进行验签，完成后返回验签结果。
	 *
	 * @param plainText
	 *            已被签名的输入流。
	 * @param signedText
	 *            base64编码的签名串
	 * @return 验签结果
	 * @exception ServerProcessException
	 * @exception NetSignAgentException
	 */
	public static NetSignResult detachedAfterwardsVerify(InputStream plainText, String signedText)
			throws ServerProcessException, NetSignAgentException {
		if (plainText == null) {
			throw new NetSignAgentException(-1026, "Param plainText is null.");
		}
		if (signedText == null || signedText.length() == 0) {
			throw new NetSignAgentException(-1026, "Param signedText is null.");
		}
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			cryptoBytes = Base64.decode(signedText);
			// The detached signature is parsed locally, so the digest algorithm and signer
			// certificate come from the signature itself rather than from the caller.
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,"INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			// An OID missing from digestOIDName leaves digestAlg null; nothing here rejects that
			// before the server call.
			digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
		}
		catch (Exception e) {
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
		}
		// Only a certificate is passed and the flag is false, so the returned options come from
		// the certificate parsed out of the signature.
		NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
		// The stream is hashed on the client and only the digest goes to the server, so a large
		// input is never sent whole.
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(cryptoBytes);
		req.setTransCert(true);
		req.setDigestAlg(digestAlg);
		
		NSMessageOpt res = sendMsgAndCheck(req);
		// The certificate parsed locally from the signature is attached to the response, so the
		// result carries it even though the server is not asked to return one.
		res.setTransCert(true);
		res.setCert(cert);
		NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 对输入流进行验证。
	 *
	 * @param plaintext
	 *            待验证明文的输入流
	 * @param signedText
	 *            验签使用，base64编码的签名串。
	 * @param needCert
	 *            结果中是否需要返回证书,需要则为true
	 * @return 服务器验签结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult detachedVerify(InputStream plaintext, String signedText, boolean needCert)
			throws NetSignAgentException, ServerProcessException {
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] cryptoBytes = null;
		try {
			// There is no null or empty check on signedText here, so a null value fails in
			// decoding and comes back as code -1026.
			cryptoBytes = Base64.decode(signedText);
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(cryptoBytes,"INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" + e.toString());
		}
		NSMessageOpt resp = getSignCert((String) null, digestAlg, cert, false);
		byte[] digestValue = computeStreamDigest(resp, plaintext);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(cryptoBytes);
		req.setTransCert(false);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsgAndCheck(req);
		// The certificate is only attached to the result when the caller asks for it; the request
		// above always sets transCert to false.
		if (needCert) {
			res.setTransCert(true);
			res.setCert(cert);
		}
		NetSignResult result = NetSignAgentUtil.detachedVerifyResult(res);
		freeObjects(req, res);
		return result;
	}

	/**
	 * 用提供的输入流指定证书DN进行签名,完成后返回签名结果。
	 *
	 * @param plainText
	 *            被签名的输入流。
	 * @param signSubject
	 *            签名证书Subject
	 * @param digestAlg
	 *            摘要算法
	 * @return 签名结果
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult detachedSignature(InputStream plainText, String signSubject, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		NSMessageOpt resp = getSignCert(signSubject, digestAlg, null, false);
		// The algorithm actually used for hashing comes from the certificate lookup, and it must
		// match what the server is told, otherwise the digest and algorithm disagree.
		digestAlg = resp.getDigestAlg();
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setSignCertDN(signSubject);
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsgAndCheck(req);
		// This method returns without calling freeObjects, unlike the other signing methods.
		return NetSignAgentUtil.signatureResult(res);
	}

	/**
	 * 用RAW算法对原文进行签名
	 *
	 * @param plainText
	 *            原文流
	 * @param signSubject
	 *            证书DN
	 * @param digestAlg
	 *            摘要算法
	 * @return
	 * @exception NetSignAgentException
	 * @exception ServerProcessException
	 */
	public static NetSignResult rawSignature(InputStream plainText, String signSubject, String digestAlg)
			throws NetSignAgentException, ServerProcessException {
		NSMessageOpt resp = getSignCert(signSubject, digestAlg, null, false);
		// The digest algorithm is taken from the lookup response, so the hash and the declared
		// algorithm stay consistent.
		digestAlg = resp.getDigestAlg();
		byte[] digestValue = computeStreamDigest(resp, plainText);
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digestValue);
		req.setDigestAlg(digestAlg);
		req.setSignCertDN(signSubject);
		NSMessage res = sendMsgAndCheck(req);
		NetSignResult result = NetSignAgentUtil.signatureResult(res);
		freeObjects(req, res);
		return result;
	}
}
