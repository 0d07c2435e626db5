/*
 * Client-side signing and verification calls: each one builds an NSMessage that names a server
 * processor, fills in the plain text, signature bytes, signer selector, digest algorithm and
 * password as needed, and sends it with the inherited sendMsg. Each public method checks its final
 * reply the same way. A null reply becomes error -1004, and a result other than 1 becomes an
 * exception carrying the server's own code and message. Only after that is the crypto text, plain
 * text or certificate read from the reply. Methods that return bytes have String twins that
 * Base64-encode the same bytes, and bad arguments raise -1026 before anything is sent. The
 * InputStream methods first fetch signing-certificate details with a private getSignCert, hash the
 * stream locally through localDigest, and then send only the digest.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.GenericCertificate;
import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.CSRParameters;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.der.util.P7SignedData;
import cn.com.brivotia.netsign.der.util.P7SignedDataParser;
import cn.com.brivotia.netsign.der.util.PKCS7SignedData;
import cn.com.brivotia.netsign.der.util.PKCS7SignedDataParser;
import cn.com.brivotia.netsign.logger.ConsoleLogger;
import cn.com.brivotia.netsign.util.DataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

/**
 * Declares no fields of its own, so separate calls share nothing here beyond what AgentBasic
 * holds; each method builds and sends its own request.
 */
public class SignAgentImpl extends AgentBasic {

	/**
	 * Passes cm straight to AgentBasic; no other setup happens in this class.
	 */
	public SignAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * Signs origBytes on the server through RAWSignProcessor, with the key chosen by dn, and
	 * returns the reply's crypto text as raw bytes. Only origBytes is checked. A null dn,
	 * digestAlg or pwd is written into the request as null, and how that is handled is up to the
	 * server. For example, a reply with result 1 yields its crypto text, while a reply with result
	 * -5 is rethrown as NetSignAgentException(-5, errMsg).
	 */
	public byte[] p1Sign(byte[] origBytes, String dn, String digestAlg, byte[] pwd) throws
			NetSignAgentException {

		// Concatenating a byte[] prints its type and identity hash, not its contents, so the data
		// being signed does not appear in the log.
		logString("rawSign{origBytes:" + origBytes + ";dn:" + dn + "}");
		if (origBytes == null) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);
		req.setDigestAlg(digestAlg);

		// A null reply is treated as a failed exchange and mapped to -1004. This keeps it apart
		// from server-side failures, which keep the server's own code.
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("rawSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawSign{returnCode:" + returnCode + "}");
		// Only result 1 counts as success; any other value, including 0, is rethrown with the
		// server's code and message.
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] signed = res.getCryptoText();
		return signed;
	}

	/**
	 * Leaves the digest algorithm null in the request and Base64-encodes the signature bytes
	 * returned by p1Sign.
	 */
	public String rawSign(byte[] origBytes, String dn, byte[] pwd) throws NetSignAgentException {
		return Base64.encode(p1Sign(origBytes, dn, null, pwd));
	}

	/**
	 * Same as the three-argument form, but the caller's digestAlg is passed through to p1Sign
	 * unchanged.
	 */
	public String rawSign(byte[] origBytes, String dn, String digestAlg,
						  byte[] pwd) throws NetSignAgentException {
		return Base64.encode(p1Sign(origBytes, dn, digestAlg, pwd));
	}

	/**
	 * The caller supplies an already computed digest, which travels in the plain-text field to
	 * RAWSignHashProcessor. Apart from the processor name and the Base64 result, the exchange
	 * matches p1Sign, including the rule that a null digest is rejected with -1026.
	 */
	public String rawSignHash(byte[] digest, String dn, String digestAlg, byte[] pwd) throws NetSignAgentException {
		logString("rawSignHash{origBytes:" + digest + ";dn:" + dn + "}");
		if (digest == null) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("rawSignHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawSignHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] signed = res.getCryptoText();
		return Base64.encode(signed);
	}
	/**
	 * Requests a detached signature over a caller-computed digest from DetachedSignHashProcessor,
	 * selecting the key by dn, and returns the signature Base64-encoded. dn, digestAlg and pwd are
	 * not checked here.
	 */
	public String detachedSignHash(byte[] digest, String dn, String digestAlg, byte[] pwd) throws NetSignAgentException {
		logString("detachedSignHash{origBytes:" + digest + ";dn:" + dn + "}");
		if (digest == null) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("rawSignHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawSignHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] signed = res.getCryptoText();
		return Base64.encode(signed);
	}

	/**
	 * Same processor as the dn overload, but the key is selected by CSRParameters instead of a DN,
	 * and useTSA is forwarded with the request. Both digest and csr are required; digestAlg and
	 * pwd may be null.
	 */
	public String detachedSignHash(byte[] digest, String digestAlg, CSRParameters csr, boolean useTSA, byte[] pwd) throws NetSignAgentException {
		logString("detachedSignHash{origBytes:" + digest + ";digestAlg:" + digestAlg + "}");

		if ((digest == null) || (csr == null)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setPlainText(digest);
		req.setCSRParameters(csr);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);
		req.setUsedTSA(useTSA);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSignHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSignHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] signed = res.getCryptoText();
		return Base64.encode(signed);
	}

	/**
	 * Returns true on success and never returns false: a failed check arrives as a non-1 result
	 * and is thrown. The signature text is Base64-decoded before sending, while origBytes goes as
	 * is.
	 */
	public boolean rawVerify(byte[] origBytes, String signedStr, String dn) throws NetSignAgentException {
		logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
		// The plain text may be empty but not null, whereas the signature text and dn must pass
		// isEmpty.
		if ((origBytes == null) || isEmpty(signedStr) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026,
					"param invalid:plain or crypto to verify must not empty");
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Same exchange as the String overload, but the signature bytes are sent without any decoding.
	 */
	public boolean rawVerify(byte[] origBytes, byte[] signed, String dn) throws NetSignAgentException {
		logString("rawVerify{origBytes:" + origBytes + ";dn:" + dn + "}");
		if ((origBytes == null) || isEmpty(signed) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026,
					"param invalid:plain or crypto to verify must not empty");
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(signed);
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Same as the three-argument String form, with digestAlg added to the request; a null
	 * digestAlg is sent as null.
	 */
	public boolean rawVerify(byte[] origBytes, String signedStr, String dn, String digestAlg) throws NetSignAgentException {
		logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
		if ((origBytes == null) || isEmpty(signedStr) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to verify must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("PBCRAWVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Verifies against a public key the server knows by pubkeyId, which travels in the bank-ID
	 * field, using NSSRAWVerifyProcessor instead of the DN-based processor. The signature text is
	 * turned into bytes by NetSignAgentUtil.decode rather than Base64.decode.
	 */
	public boolean rawVerifyByPubkey(byte[] origBytes, String signedStr, String algHash, String pubkeyId) throws NetSignAgentException {
		logString("rawVerifyByPubkey{origBytes:" + origBytes + ";signedStr:" + signedStr + ";pubkeyid:" + pubkeyId + "}");
		if ((origBytes == null) || isEmpty(signedStr) || isEmpty(pubkeyId)) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to verify must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(signedStr);
		req.setCryptoText(signedBytes);
		req.setPlainText(origBytes);
		req.setBankID(pubkeyId);
		req.setDigestAlg(algHash);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerifyByPubkey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerifyByPubkey{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Same as the pubkeyId overload, but the PublicKey object itself is put into the request, and
	 * the inherited isEmpty check is applied to it.
	 */
	public boolean rawVerifyByPubkey(byte[] origBytes, String signedStr, String algHash, PublicKey pubkey) throws NetSignAgentException {
		logString("rawVerifyByPubkey{origBytes:" + origBytes + ";signedStr:" + signedStr + "}");
		if ((origBytes == null) || isEmpty(signedStr) || isEmpty(pubkey)) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to verify must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("NSSRAWVerifyProcessor");
		byte[] signedBytes = NetSignAgentUtil.decode(signedStr);
		req.setCryptoText(signedBytes);
		req.setPlainText(origBytes);
		req.setPublicKey(pubkey);
		req.setDigestAlg(algHash);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerifyByPubkey{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerifyByPubkey{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Takes the same inputs as the four-argument rawVerify but sends them to
	 * VerifyRawSignedValueProcessor; success is still the only way to get true.
	 */
	public boolean rawVerifySimple(byte[] origBytes, String signedStr, String dn, String digestAlg) throws NetSignAgentException {
		logString("rawVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + ";dn:" + dn + "}");
		if ((origBytes == null) || isEmpty(signedStr) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026,
					"param invalid:plain or crypto to verify must not empty");
		}
		NSMessage req = NetSignAgentUtil.createMessage("VerifyRawSignedValueProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerifySimple{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerifySimple{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Needs a digest, a signature and at least one signer selector. A null dn is accepted when
	 * cert is given, and the reverse also holds, but both missing gives -1026. Both selectors are
	 * sent when present.
	 */
	public boolean rawAfterwardsVerifyHash(byte[] digest, String signedText, String dn, X509Certificate cert, String digestAlg, byte[] pwd) throws NetSignAgentException {
		logString("rawAfterwardsVerifyHash{origBytes:" + digest + ";signedText:" + signedText + "}");
		if ((digest == null) || isEmpty(signedText)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		if (isEmpty(dn) && (cert == null)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWAfterwardsVerifyHashProcessor");
		// Trimmed and upper-cased before sending, so " sha256 " goes out as "SHA256"; null stays
		// null, so trim is never called on it.
		req.setDigestAlg((digestAlg == null) ? null : digestAlg.trim().toUpperCase());
		req.setPlainText(digest);
		req.setCryptoText(Base64.decode(signedText));
		req.setCert(cert);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawAfterwardsVerifyHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawAfterwardsVerifyHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * DN-based verification of a caller-computed digest through RAWVerifyHashProcessor; the
	 * signature text is Base64-decoded and dn must not be empty.
	 */
	public boolean rawVerifyHash(byte[] digest, String signedStr, String dn, String digestAlg) throws NetSignAgentException {
		logString("rawVerifyHash{origBytes:" + digest + ";signedStr:" + signedStr + ";dn:" + dn + "}");
		if ((digest == null) || isEmpty(signedStr) || isEmpty(dn)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyHashProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(digest);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerifyHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerifyHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Puts every way of naming the signer into one request (label as DN, pubKey and cert) and
	 * leaves the server to use whichever applies. Emptiness is checked with DataUtils.isEmpty, and
	 * signed is checked before plain, so a call with both empty reports the signed error.
	 */
	public boolean rawVerify(byte[] plain, byte[] signed, String label, PublicKey pubKey, X509Certificate cert, String digestAlg, int id_type, byte[] userId) throws NetSignAgentException {
		if (DataUtils.isEmpty(signed))
			throw new NetSignAgentException(-1026, "Parameter error: signed is null.");
		if (DataUtils.isEmpty(plain))
			throw new NetSignAgentException(-1026, "Parameter error: plain is null. ");

		NSMessage req = NetSignAgentUtil.createMessage("RawSignVerifyProcessor");
		req.setCryptoText(signed);
		req.setPlainText(plain);
		req.setSignCertDN(label);
		// id_type is sent as its decimal string, so 2 becomes "2"; userId rides in the key-hash
		// field.
		req.setSignCertType(id_type + "");
		req.setKeyHash(userId);
		req.setPublicKey(pubKey);
		req.setCert(cert);
		req.setDigestAlg(digestAlg);
		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Produces detached signature bytes over origBytes through DetachedSignProcessor, selecting
	 * the key by dn. detachedSign wraps this call and adds Base64.
	 */
	public byte[] p7DetachedSign(byte[] origBytes, String dn, String digestAlg, byte[] pwd) throws NetSignAgentException {
		logString("detachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
		if (origBytes == null) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to sign must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSign{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] parseText = res.getCryptoText();
		return parseText;
	}

	public String detachedSign(byte[] origBytes, String dn, String digestAlg, byte[] pwd) throws NetSignAgentException {
		return Base64.encode(p7DetachedSign(origBytes, dn, digestAlg, pwd));
	}

	/**
	 * The signer certificate is read from the reply and wrapped in GenericCertificate.
	 * setTransCert(true) is set on every request in this class whose reply certificate is read.
	 */
	public GenericCertificate detachedVerify(byte[] origBytes, byte[] signed) throws NetSignAgentException {
		logString("detachedVerify{origBytes:" + origBytes + ";signedStr:" + signed + "}");
		if ((origBytes == null) || isEmpty(signed)) {
			throw new NetSignAgentException(-1026, "param invalid:plain or crypto empty");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(signed);
		req.setPlainText(origBytes);
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		X509Certificate cert = res.getCert();
		return new GenericCertificate(cert);

	}

	/**
	 * Same as the byte[] overload, except that the signature arrives as Base64 text and is decoded
	 * before sending.
	 */
	public GenericCertificate detachedVerify(byte[] origBytes, String signedStr) throws NetSignAgentException {
		logString("dettachedVerify{origBytes:" + origBytes + ";signedStr:" + signedStr + "}");
		if ((origBytes == null) || isEmpty(signedStr)) {
			throw new NetSignAgentException(-1026, "param invalid:plain or crypto empty");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("dettachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("dettachedVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		X509Certificate cert = res.getCert();
		return new GenericCertificate(cert);
	}

	/**
	 * Performs no argument checks, so a null origBytes is sent as is. certStr is Base64-decoded
	 * and placed in the signature slot of VerifyDetachedSignedValueProcessor.
	 */
	public GenericCertificate detachedVerifySimple(byte[] origBytes, String certStr) throws NetSignAgentException {
		logString("uploadCert{origBytes:" + origBytes + ";certStr:" + certStr + "}");

		NSMessage req = NetSignAgentUtil.createMessage("VerifyDetachedSignedValueProcessor");
		req.setPlainText(origBytes);
		req.setCryptoText(Base64.decode(certStr));
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("dettachedVerifySimple{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("dettachedVerifySimple{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return new GenericCertificate(res.getCert());
	}

	/**
	 * Verifies a detached signature over streamed content without sending the content. The
	 * signature is parsed locally to learn its digest algorithm and signer certificate, and a
	 * certificate lookup supplies what localDigest needs to hash the stream. The server then
	 * checks the signature against that digest. A parse failure becomes -1026 with the exception
	 * text appended.
	 */
	public GenericCertificate detachedAfterwardsVerify(InputStream plainText, String signedText, byte[] pwd) throws NetSignAgentException {
		logString("detachedAfterwardsVerify{signedText:" + signedText + "}");
		if ((plainText == null) || isEmpty(signedText)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		String digestAlg = null;
		X509Certificate cert = null;
		byte[] parseText = null;
		try {
			parseText = Base64.decode(signedText);
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(parseText, "INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			// digestOIDName maps an algorithm OID to its name. An OID that is not in the map
			// leaves digestAlg null, and that null is then carried into both the lookup and the
			// verify request.
			digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
		} catch (Exception e) {
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" +
					e.toString());
		}
		// The lookup must come before hashing, because localDigest takes this reply together with
		// the stream.
		NSMessageOpt signCert = getSignCert(digestAlg, cert, null, (CSRParameters) null);
		if (signCert == null) {
			logString("detachedAfterwardsVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		byte[] digestValue = localDigest(signCert, plainText);

		// The bytes decoded during parsing are reused as the signature, so the text is decoded
		// only once.
		NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(parseText);
		req.setTransCert(true);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedAfterwardsVerifyHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedAfterwardsVerifyHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// Returns the certificate from the verify reply, replacing the one parsed out of the
		// signature.
		cert = res.getCert();
		return new GenericCertificate(cert);
	}

	/**
	 * Server-side verification of a caller-computed digest against detached signature bytes, with
	 * no argument checks. The streaming attachedVerify relies on this method for its final check.
	 */
	public GenericCertificate detachedVerifyHash(byte[] signed, byte[] digestValue, String digestAlg, byte[] pwd) throws NetSignAgentException {

		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(signed);
		req.setTransCert(true);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedAfterwardsVerifyHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedAfterwardsVerifyHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		X509Certificate cert = res.getCert();
		return new GenericCertificate(cert);
	}

	/**
	 * Same flow as detachedAfterwardsVerify, but the signature is given as raw bytes and the final
	 * check goes to DetachedVerifyHashProcessor.
	 */
	public GenericCertificate detachedVerify(byte[] signed, InputStream plain, byte[] pwd) throws NetSignAgentException {
		logString("detachedVerify");
		if ((plain == null) || isEmpty(signed)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		String digestAlg;
		X509Certificate cert;
		try {
			// Parsed with the same "INFOSEC" parser; any parse exception becomes -1026 with the
			// exception text appended.
			PKCS7SignedData p7 = PKCS7SignedDataParser.parse(signed, "INFOSEC");
			String digestAlgOID = p7.getDigestAlgOid();
			digestAlg = (String) NetSignAgentUtil.digestOIDName.get(digestAlgOID);
			cert = p7.getSignCert();
		} catch (Exception e) {
			throw new NetSignAgentException(-1026, "Decode signedtext failed:" +
					e.toString());
		}
		NSMessageOpt signCert = getSignCert(digestAlg, cert, null, (CSRParameters) null);
		if (signCert == null) {
			logString("detachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		byte[] digestValue = localDigest(signCert, plain);

		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyHashProcessor");
		req.setPlainText(digestValue);
		req.setCryptoText(signed);
		req.setTransCert(true);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedAfterwardsVerifyHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedAfterwardsVerifyHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		cert = res.getCert();
		return new GenericCertificate(cert);
	}

	/**
	 * The digest, signature text and digestAlg are all required. digestAlg is upper-cased and then
	 * trimmed, so "sm3 " becomes "SM3"; the order of the two steps does not change the result.
	 */
	public GenericCertificate detachedAfterwardsVerifyHash(byte[] digest, String signedText, String digestAlg, byte[] pwd) throws NetSignAgentException {
		logString("detachedSignature{digest:" + digest + "}");
		if ((digest == null) || isEmpty(signedText) || isEmpty(digestAlg)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedAfterwardsVerifyHashProcessor");
		req.setPlainText(digest);
		req.setCryptoText(Base64.decode(signedText));
		req.setDigestAlg(digestAlg.toUpperCase().trim());
		req.setTransCert(true);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedAfterwardsVerifyHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedAfterwardsVerifyHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		X509Certificate cert = res.getCert();
		return new GenericCertificate(cert);
	}

	/**
	 * The processor name is standard followed by "DetachedSignProcessor"; for example, "ABC"
	 * yields "ABCDetachedSignProcessor", and a null standard yields "nullDetachedSignProcessor".
	 * No digest algorithm is sent.
	 */
	public String unstandardDettachedSign(byte[] origBytes, String dn, String standard, byte[] pwd) throws NetSignAgentException {
		logString("unstandardDettachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
		if (origBytes == null) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to sign must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage(standard + "DetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setApiPasswd(pwd);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("unstandardDettachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("unstandardDettachedSign{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * Verification counterpart of unstandardDettachedSign: the processor name is standard plus
	 * "DetachedVerifyProcessor", and the signer certificate comes back in the reply.
	 */
	public GenericCertificate unstandardDettachedVerify(byte[] origBytes, String signedStr, String standard) throws NetSignAgentException {
		logString("unstandardDettachedVerify{origBytes:" + origBytes + ";certStr:" + signedStr + "}");
		if ((origBytes == null) || isEmpty(signedStr)) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to verify must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage(standard + "DetachedVerifyProcessor");
		req.setCryptoText(Base64.decode(signedStr));
		req.setPlainText(origBytes);
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("unstandardDettachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("unstandardDettachedVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		X509Certificate cert = res.getCert();
		return new GenericCertificate(cert);

	}

	/**
	 * Performs no argument checks. The key is chosen by csr, and useTSA is forwarded with the
	 * request. TransCert is set, but only the crypto text is returned.
	 */
	public String rawSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		req.setPlainText(plainText);
		req.setUsedTSA(useTSA);
		req.setTransCert(true);
		req.setDigestAlg(digestAlg);
		req.setCSRParameters(csr);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("rawSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawSignature{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * Returns two Base64 strings: index 0 is the signature and index 1 is the DER encoding of the
	 * certificate from the reply. A certificate that cannot be encoded is reported as -1004.
	 */
	public String[] rawSignHash(byte[] digest, String digestAlg, boolean useTSA, CSRParameters csr, byte[] pwd) throws NetSignAgentException {
		if ((digest == null) || (isEmpty(digestAlg)) || (csr == null)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignHashProcessor");
		req.setPlainText(digest);
		req.setDigestAlg(digestAlg);
		req.setTransCert(true);
		req.setCSRParameters(csr);
		req.setUsedTSA(useTSA);
		req.setApiPasswd(pwd);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("rawSignHash{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawSignHash{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		try {
			return new String[]{Base64.encode(res.getCryptoText()), Base64.encode(res.getCert().getEncoded())};
		} catch (CertificateEncodingException e) {
			throw new NetSignAgentException(-1004, "get cert error");
		}
	}

	/**
	 * Signs in-memory plain text through DetachedSignProcessor with the key chosen by csr. There
	 * are no checks, so null inputs go to the server as they are.
	 */
	public String detachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		req.setPlainText(plainText);
		req.setUsedTSA(useTSA);
		req.setCSRParameters(csr);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSignature{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * Streaming counterpart of the byte[] detachedSignature: only the digest of plainText is sent,
	 * and the same csr both selects the certificate for hashing and selects the signing key.
	 */
	public String detachedSignature(InputStream plainText, String digestAlg, boolean useTSA, CSRParameters csr, byte[] pwd) throws NetSignAgentException {
		logString("detachedSignature");
		if ((plainText == null) || (csr == null)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		// The same normalised algorithm is used for the lookup and for the sign request, so the
		// two cannot disagree because of case or spaces.
		digestAlg = (digestAlg == null) ? null : digestAlg.trim().toUpperCase();

		NSMessageOpt resp = getSignCert(digestAlg, null, null, csr);
		if (resp == null) {
			logString("detachedSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		// A failed lookup stops here, before the stream is read.
		if (resp.getResult() != 1) {
			throw new NetSignAgentException(resp.getResult(), resp.getErrMsg());
		}
		resp.getCert();

		// Consumes plainText; the caller cannot read it again afterwards unless the stream
		// supports that.
		byte[] digestValue = localDigest(resp, plainText);

		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setApiPasswd(pwd);
		req.setUsedTSA(useTSA);
		req.setPlainText(digestValue);
		req.setCSRParameters(csr);
		req.setDigestAlg(digestAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSignature{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] signed = res.getCryptoText();
		return Base64.encode(signed);
	}

	/**
	 * Streaming detached signature with the key chosen by certId. certId is required and is sent
	 * as the DN in both the lookup and the sign request. Returns raw signature bytes, and
	 * detachedSignature(InputStream, ..., String, ...) Base64-encodes them.
	 */
	public byte[] detachedSign(InputStream plainText, String digestAlg, boolean useTSA, String certId, byte[] pwd) throws NetSignAgentException {
		logString("detachedSignature");
		if ((plainText == null) || isEmpty(certId)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		digestAlg = (digestAlg == null) ? null : digestAlg.trim().toUpperCase();

		NSMessageOpt resp = getSignCert(digestAlg, null, certId, null);
		if (resp == null) {
			logString("detachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		if (resp.getResult() != 1) {
			throw new NetSignAgentException(resp.getResult(), resp.getErrMsg());
		}

		byte[] digestValue = localDigest(resp, plainText);

		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignHashProcessor");
		req.setApiPasswd(pwd);
		req.setUsedTSA(useTSA);
		req.setPlainText(digestValue);
		req.setSignCertDN(certId);
		req.setDigestAlg(digestAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSignature{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		byte[] signed = res.getCryptoText();
		return signed;
	}

	/**
	 * Same request as p7DetachedSign, with isContainPBC added as the string "true" or "false" in
	 * the bank-ID field; the result is Base64-encoded.
	 */
	public String detachedSign(byte[] origBytes, String dn, String digestAlg, byte[] pwd,
							   boolean isContainPBC) throws NetSignAgentException {
		logString("detachedSign{origBytes:" + origBytes + ";dn:" + dn + "}");
		if (origBytes == null) {
			throw new NetSignAgentException(-1026,
					"param invalid:data to sign must not null");
		}
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		req.setApiPasswd(pwd);
		req.setBankID(Boolean.toString(isContainPBC));
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSign{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());


	}

	/**
	 * Base64 wrapper over the streaming detachedSign.
	 */
	public String detachedSignature(InputStream plainText, String digestAlg, boolean useTSA, String certId, byte[] pwd) throws NetSignAgentException {

		return Base64.encode(detachedSign(plainText, digestAlg, useTSA, certId, pwd));

	}

	/**
	 * Attached signature through AttachedSignProcessor with the key chosen by csr. There are no
	 * argument checks, and the result is Base64-encoded.
	 */
	public String attachedSignature(byte[] plainText, String digestAlg, boolean useTSA, CSRParameters csr) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		req.setPlainText(plainText);
		req.setUsedTSA(useTSA);
		req.setDigestAlg(digestAlg);
		req.setCSRParameters(csr);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("attachedSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("attachedSignature{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * Attached signature with the key chosen by certId. Only plainText is checked, and the raw
	 * crypto text from the reply is returned.
	 */
	public byte[] attachedSign(byte[] plainText, String digestAlg, boolean useTSA, String certId) throws NetSignAgentException {
		if (isEmpty(plainText)) {
			throw new NetSignAgentException(-1026, "param plainText invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		req.setPlainText(plainText);
		req.setDigestAlg(digestAlg);
		req.setSignCertDN(certId);
		req.setUsedTSA(useTSA);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("attachedSignature{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("attachedSignature{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return res.getCryptoText();
	}

	public String attachedSignature(byte[] plainText, String digestAlg,
									boolean useTSA, String certId) throws NetSignAgentException {
		return Base64.encode(attachedSign(plainText, digestAlg, useTSA, certId));
	}

	/**
	 * Decodes the text and delegates to the byte[] form, so empty text is rejected before any
	 * decoding.
	 */
	public byte[][] attachedVerify(String signedStr) throws NetSignAgentException {
		if (isEmpty(signedStr)) {
			throw new NetSignAgentException(-1026, "param signedStr invalid");
		}
		return attachedVerify(Base64.decode(signedStr));
	}

	/**
	 * Returns a two-element array: index 0 is the content taken from the attached signature, and
	 * index 1 is the signer certificate's DER encoding.
	 */
	public byte[][] attachedVerify(byte[] signed) throws NetSignAgentException {
		if (isEmpty(signed)) {
			throw new NetSignAgentException(-1026, "param signedStr invalid");
		}

		byte[] signedBytes = signed;
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		req.setCryptoText(signedBytes);
		req.setTransCert(true);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("attachedVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("attachedVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		// If encoding fails, the exception is only printed, and index 1 stays an empty array even
		// though verification succeeded.
		byte[] cert = new byte[]{};
		try {
			cert = res.getCert().getEncoded();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		byte[] plainText = res.getPlainText();
		return new byte[][]{plainText, cert};
	}

	/**
	 * Signs through BOBSceneCertSignProcessor and sends both dn and csr; only origBytes is
	 * checked, and the result is Base64-encoded.
	 */
	public String signWithSceneCert(byte[] origBytes, String dn, CSRParameters csr) throws NetSignAgentException {
		logString("signWithSceneCert");
		if (isEmpty(origBytes)) {
			throw new NetSignAgentException(-1026, "param invalid");
		}
		NSMessage req = NetSignAgentUtil.createMessage("BOBSceneCertSignProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setCSRParameters(csr);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("signWithSceneCert{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("signWithSceneCert{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());
	}

	public String detachedSignWithEncCert(byte[] origBytes, String dn, String digestAlg) throws NetSignAgentException {
		logString("DetachedSignWithEncCert{origBytes:" + origBytes + ";dn:" + dn + ";digestAlg:" + digestAlg + "}");
		// existEmpty rejects the call when either dn or digestAlg is empty, so both are mandatory
		// here, unlike in detachedSign.
		if ((origBytes == null) || existEmpty(new String[]{dn, digestAlg})) {
			throw new NetSignAgentException(-1026, "param invalid");
		}

		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignWithEncCertProcessor");
		req.setPlainText(origBytes);
		req.setSignCertDN(dn);
		req.setDigestAlg(digestAlg);
		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("detachedSignWithEncCert{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("detachedSignWithEncCert{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return Base64.encode(res.getCryptoText());
	}

	/**
	 * Looks up certificate details through GetCertProcessor and returns the reply unchecked;
	 * callers must test it for null and check its result. The streaming attachedSign calls it with
	 * an empty digestAlg and a null cert, so only certId selects the key.
	 */
	private NSMessageOpt getSignCert(String digestAlg, X509Certificate cert, String dn) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("GetCertProcessor");
		req.setSignCertDN(dn);
		req.setCert(cert);
		req.setDigestAlg(digestAlg);
		req.setTransCert(true);
		return sendMsg(req);
	}

	/**
	 * Looks up certificate details through GetSignCertProcessor, selecting by dn, cert or
	 * CSRParameters. The reply is returned unchecked, and each caller decides how to handle null
	 * or a failed result.
	 */
	private NSMessageOpt getSignCert(String digestAlg, X509Certificate cert, String dn, CSRParameters csrParameters) throws NetSignAgentException {
		NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
		req.setSignCertDN(dn);
		req.setCert(cert);
		req.setCSRParameters(csrParameters);
		req.setDigestAlg(digestAlg);
		req.setTransCert(true);
		return sendMsg(req);
	}

	// An RSA certificate with a known digest needs no server lookup
	private NSMessageOpt getSignCert(String subject, String digestAlg, X509Certificate cert, boolean needCert) throws NetSignAgentException, ServerProcessException {
		// A request is sent if the certificate is missing, its key is not RSA, or no digest
		// algorithm is known; needCert is passed through as the TransCert flag.
		if ((cert == null) || !(cert.getPublicKey() instanceof RSAPublicKey) || (digestAlg == null)) {
			NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
			req.setSignCertDN(subject);
			req.setCert(cert);
			req.setDigestAlg(digestAlg);
			req.setTransCert(needCert);
			return sendMsg(req);
		}
		// The locally built reply has only the digest algorithm and the certificate set; nothing
		// here sets its result or message.
		NSMessageOpt resp = new NSMessageOpt();
		resp.setDigestAlg(digestAlg);
		resp.setCert(cert);
		return resp;
	}

	/**
	 * Hashes the stream with BasicNetSignAgent.computeStreamDigest, passing the certificate lookup
	 * reply along with it. An empty digest is turned into null, while a null digest passes through
	 * unchanged. Any NetSignAgentException is logged and rethrown as -1023 with the original
	 * message, so callers see one code for every hashing failure.
	 */
	private byte[] localDigest(NSMessageOpt signCert, InputStream plainText) throws NetSignAgentException {
		try {
			byte[] digestValue = BasicNetSignAgent.computeStreamDigest(signCert, plainText);
			if (digestValue != null && digestValue.length == 0) {
				return null;
			}
			return digestValue;

		} catch (NetSignAgentException e) {
			logException(e);
			String errMsg = e.getMessage();
			int returnCode = -1023;

			throw new NetSignAgentException(returnCode, errMsg);
		}
	}

	/**
	 * Requires plain text, signature text and a certificate, checked in that order. tsaText is
	 * handed to NetSignAgentUtil.checkAndSetTSA, which decides what timestamp data goes into the
	 * request.
	 */
	public boolean rawVerify(byte[] plainText, String signedText, String digestAlg, String tsaText, X509Certificate cert) throws NetSignAgentException {
		if (DataUtils.isEmpty(plainText)) {
			throw new NetSignAgentException(-1026, "Parameter error: plain is null. ");
		}
		if (DataUtils.isEmpty(signedText)) {
			throw new NetSignAgentException(-1026, "Parameter error: signed is null.");
		}
		if (DataUtils.isEmpty(cert)) {
			throw new NetSignAgentException(-1026, "Parameter error: cert is null.");
		}

		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		req.setPlainText(plainText);
		// The signature text is Base64-decoded here; the plain text is sent as is.
		req.setCryptoText(Base64.decode(signedText));
		req.setDigestAlg(digestAlg);
		NetSignAgentUtil.checkAndSetTSA(tsaText, req);
		req.setCert(cert);

		NSMessageOpt res = sendMsg(req);
		if (res == null) {
			logString("rawVerify{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("rawVerify{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return true;
	}

	/**
	 * Builds an attached signature for streamed content while sending only its digest and size.
	 * The output is assembled from the reply's plain-text bytes, then the content copied from the
	 * stream, then the reply's crypto-text bytes. The key is chosen by certId, and pwd goes with
	 * the sign request only.
	 */
	public void attachedSign(InputStream plain, String plainPath,
							 OutputStream outCrypto, String certId, byte[] pwd) throws NetSignAgentException {
		// The empty digest algorithm and null cert leave the choice to certId; the digest
		// algorithm in the reply is reused for the sign request below.
		NSMessageOpt resp = getSignCert("", null, certId);
		if (resp == null) {
			logString("attachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		if (resp.getResult() != 1) {
			throw new NetSignAgentException(resp.getResult(), resp.getErrMsg());
		}
		// Hashing reads the stream to its end, which is why it is reopened or rewound below before
		// its bytes are copied out.
		byte[] digest = localDigest(resp, plain);

		// Logs the digest itself, not the content.
		ConsoleLogger.logBinary("digest", digest);

		try {
			// A ByteArrayInputStream can still be read after close, so it is rewound and reused; any
			// other stream is reopened from plainPath, which must then name the same content.
			plain.close();
			if (!(plain instanceof ByteArrayInputStream)) {
				plain = new FileInputStream(plainPath);
			} else {
				plain.reset();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1050, "Can not recognized file plain");
		}
		try {
		NSMessage req = NetSignAgentUtil.createMessage("EmptyAttachedSignProcessor");
		req.setPlainText(digest);
		req.setSignCertDN(certId);
		req.setDigestAlg(resp.getDigestAlg());
		req.setApiPasswd(pwd);
		int fileSize;
		try {
			// Taken after reopening or rewinding, so it stands for the whole content. It is sent
			// as a decimal string in the key-hash field; for example, 2048 bytes becomes the four
			// bytes "2048".
			fileSize = plain.available();
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1038, "can not access file size");
		}
		req.setKeyHash((fileSize + "").getBytes());
		NSMessageOpt res = sendMsg(req);

		if (res == null) {
			logString("attachedSign{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}
		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("attachedSign{returnCode:" + returnCode + "}");
		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		try {
			// The reply's plain-text bytes are written first, then the content in 1024-byte
			// blocks, and finally the crypto-text bytes; each write is flushed. Any write failure
			// becomes -1037, and outCrypto is left open for the caller.
			outCrypto.write(res.getPlainText());
			outCrypto.flush();

			byte[] buf = new byte[1024];
			int read;
			while ((read = plain.read(buf)) != -1) {
				outCrypto.write(buf, 0, read);
				outCrypto.flush();
			}
			outCrypto.write(res.getCryptoText());
			outCrypto.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetSignAgentException(-1037, "write response failed");

		}
		} finally {
			// Closes whichever stream is current, including one opened from plainPath; a failure
			// to close is ignored.
			try {
				plain.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Verifies an attached signature without sending its content. The signature is split into
	 * content, which is written to outPlain, and a detached signature. The content is read back,
	 * hashed locally, and the digest is checked on the server through detachedVerifyHash. If
	 * outPlain is not a ByteArrayOutputStream, plainPath must name the file that outPlain wrote
	 * to.
	 */
	public GenericCertificate attachedVerify(InputStream inCrypto, OutputStream outPlain, String plainPath, byte[] pwd) throws NetSignAgentException {

		InputStream is;
		P7SignedData p7;
		try {
			// Closing outPlain completes any file behind it before it is reread. Closing a
			// ByteArrayOutputStream has no effect, so toByteArray still returns everything
			// written.
			p7 = P7SignedDataParser.attached2Detached(inCrypto, outPlain, false);
			outPlain.close();
			if (outPlain instanceof ByteArrayOutputStream) {
				ByteArrayOutputStream bos = (ByteArrayOutputStream) outPlain;
				is = new ByteArrayInputStream(bos.toByteArray());
			} else {
				is = new FileInputStream(plainPath);
			}
		} catch (Exception e) {
			// Any failure while splitting or reopening, including a missing plainPath file,
			// becomes -1050.
			e.printStackTrace();
			throw new NetSignAgentException(-1050, "Can not recognized file format");
		}
		try {

			// The digest algorithm and certificate come from the parsed signature; a null reply
			// becomes -1004, and the reply then drives localDigest.
			NSMessageOpt certRes = getSignCert(p7.getDigestAlg(), (X509Certificate) p7.getCert(), null, (CSRParameters) null);
			if (certRes == null) {
				logString("attachedVerify{connect to server failed}");
				throw new NetSignAgentException(-1004, "receive response failed");
			}
			byte[] digest = localDigest(certRes, is);

			ConsoleLogger.logBinary("digest", digest);

			// The detached form is what detachedVerifyHash sends to the server together with the
			// local digest and pwd; the certificate it returns is the result.
			byte[] detached = p7.getP7();

			GenericCertificate gCert = detachedVerifyHash(detached, digest, p7.getDigestAlg(), pwd);
			return gCert;
		} finally {

			// The reopened content stream is always closed here; a failure to close is ignored,
			// and outPlain was already closed above.
			try {
				is.close();
			} catch (IOException e) {
			}
		}

	}
}
