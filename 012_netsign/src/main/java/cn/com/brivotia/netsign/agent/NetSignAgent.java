/*
 * Static entry point for a client that sends signing, verification, envelope and
 * envelope-decryption requests to a remote server. Every request method follows the same path:
 * NetSignAgentUtil.createMessage builds an NSMessage tagged with a processor name, the payload
 * passes through NetSignAgentUtil helpers that also receive the request, the fields are set, and
 * APIToServer.getInstance().sendAndRecv returns the reply. A matching NetSignAgentUtil result
 * method then turns that reply into a NetSignResult. Configuration and connection setup are done
 * by initialize, which hands off to NetSignAgentRes. A debug PrintWriter is kept in static state
 * shared by every caller.
 */
package cn.com.brivotia.netsign.agent;

import cn.com.brivotia.jce.provider.InfosecProvider;
import cn.com.brivotia.netsign.agent.communication.APIToServer;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.exception.ServerProcessException;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;

import java.io.PrintWriter;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;

public class NetSignAgent {

	/**
	 * Fixed text returned as is by getVersion and read nowhere else in this class.
	 */
	private static final String version = "NetSignAgent V2.0.20.4 Build:200604211454";

	static {
		// Runs once, when the class is loaded, before any static method here can execute, so the
		// provider is already registered when initialize reaches NetSignAgentRes.
		Security.addProvider(new InfosecProvider());
	}

	/**
	 * One writer shared by every thread and caller, with no synchronization; null means no debug
	 * writer has been set.
	 */
	private static PrintWriter _writer = null;

	public static String getVersion() {
		return version;
	}

	/**
	 * Loads configuration and opens the server connections once. NetSignAgentRes guards this with
	 * a flag, so repeated calls do nothing after one succeeds.
	 */
	public static void initialize() throws NetSignAgentException {
		NetSignAgentRes.initialize();
	}

	public static void setDebugWriter(PrintWriter writer) {
		_writer = writer;
	}

	public static PrintWriter getDebugWriter() {
		return _writer;
	}
	/**
	 * Closes the current writer, if there is one, before dropping it. Calling this while no writer
	 * is set just leaves the field null.
	 */
	public static void clearDebugWriter(){
		if(_writer!=null){
			_writer.close();
		}
		_writer=null;
	}

	public static NetSignResult attachedSignature(byte[] plainText, String signCertDN, String digestAlg, boolean isTimeStamp) throws NetSignAgentException, ServerProcessException {
		// The processor name is the only thing that separates this request from a detached
		// signature; the fields set afterwards are the same.
		NSMessage req = NetSignAgentUtil.createMessage("AttachedSignProcessor");
		// checkAndZip runs first and its output feeds checkAndEncrypt. Swapping the two calls
		// would hand different bytes to each helper.
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setUsedTSA(isTimeStamp);
		req.setSignCertDN(signCertDN);
		req.setDigestAlg(digestAlg);

		// A blocking round trip through the APIToServer singleton. The cast assumes the reply is
		// an NSMessage; any other type throws ClassCastException.
		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.signatureResult(res);
	}

	public static NetSignResult detachedSignature(byte[] plainText, String signCertDN, String digestAlg, boolean isTimeStamp) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DetachedSignProcessor");
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setUsedTSA(isTimeStamp);
		req.setSignCertDN(signCertDN);
		req.setDigestAlg(digestAlg);

		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.signatureResult(res);
	}

	/**
	 * Same as the other signature methods, except that no digest algorithm is placed on the
	 * request.
	 */
	public static NetSignResult rawSignature(byte[] plainText, String signCertDN, boolean isTimeStamp) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWSignProcessor");
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setUsedTSA(isTimeStamp);
		req.setSignCertDN(signCertDN);

		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.signatureResult(res);
	}

	public static NetSignResult attachedVerify(String base64SignatureData, String tsa, boolean verifyCertSign) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("AttachedVerifyProcessor");
		// The signature arrives as base64 and is decoded first. It then goes through checkOrZip,
		// which is a different helper from the checkAndZip used by the other methods, before
		// checkAndEncrypt.
		byte[] signatureData = NetSignAgentUtil.decode(base64SignatureData);
		signatureData = NetSignAgentUtil.checkOrZip(signatureData, req);
		signatureData = NetSignAgentUtil.checkAndEncrypt(signatureData, req);

		req.setCryptoText(signatureData);
		NetSignAgentUtil.checkAndSetTSA(tsa, req);
		req.setTransCert(verifyCertSign);

		// Verification replies are cast to NSMessageOpt rather than NSMessage.
		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.attachedVerifyResult(res);
	}

	public static NetSignResult detachedVerify(byte[] plainText, String base64SignatureData, String tsa, boolean verifyCertSign) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DetachedVerifyProcessor");
		byte[] signatureData = NetSignAgentUtil.decode(base64SignatureData);
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		// Only the plain text goes through the zip and encrypt helpers here; the decoded signature
		// is placed on the request exactly as decoded.
		req.setCryptoText(signatureData);
		req.setPlainText(plainText);
		NetSignAgentUtil.checkAndSetTSA(tsa, req);
		req.setTransCert(verifyCertSign);

		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.detachedVerifyResult(res);
	}

	//byte[] signature
	public static NetSignResult rawVerify(byte[] plainText, byte[] byte_sigdata, String tsa, X509Certificate cert) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		// The raw signature bytes are sent exactly as the caller passed them, with no decoding or
		// zip/encrypt step.
		req.setCryptoText(byte_sigdata);
		req.setPlainText(plainText);
		NetSignAgentUtil.checkAndSetTSA(tsa, req);
		// The verifying certificate is converted by transcertificate and sent with the request.
		// The PublicKey overloads use transpublickey instead.
		req.setCert(NetSignAgentUtil.transcertificate(cert));

		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.rawVerifyResult(res);
	}

	// base64SignatureData
	public static NetSignResult rawVerify(byte[] plainText, String base64SignatureData, String tsa, X509Certificate cert) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		byte[] signatureData = NetSignAgentUtil.decode(base64SignatureData);
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setCryptoText(signatureData);
		req.setPlainText(plainText);
		NetSignAgentUtil.checkAndSetTSA(tsa, req);
		req.setCert(NetSignAgentUtil.transcertificate(cert));
		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.rawVerifyResult(res);
	}

	// byte_sigdata
	public static NetSignResult rawVerify(byte[] plainText, byte[] byte_sigdata, String tsa, PublicKey pubkey) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setCryptoText(byte_sigdata);
		req.setPlainText(plainText);
		NetSignAgentUtil.checkAndSetTSA(tsa, req);
		req.setPublicKey(NetSignAgentUtil.transpublickey(pubkey));
		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.rawVerifyResult(res);
	}

	// base64SignatureData
	public static NetSignResult rawVerify(byte[] plainText, String base64SignatureData, String tsa, PublicKey pubkey) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("RAWVerifyProcessor");
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);
		// In this overload the signature is decoded after the plain text has been processed,
		// whereas the other base64 overload decodes it first.
		byte[] signatureData = NetSignAgentUtil.decode(base64SignatureData);

		req.setCryptoText(signatureData);
		req.setPlainText(plainText);
		NetSignAgentUtil.checkAndSetTSA(tsa, req);
		req.setPublicKey(NetSignAgentUtil.transpublickey(pubkey));

		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.rawVerifyResult(res);
	}

	/**
	 * The recipient's certificate is sent inline with the transfer flag set. The overload below
	 * names the recipient by certificate DN instead.
	 */
	public static NetSignResult makeEnvelope(X509Certificate destCert, String algName, byte[] plainText) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");
		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setTransCert(true);
		req.setCert(NetSignAgentUtil.transcertificate(destCert));
		req.setSymmetricalAlg(algName);

		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.envelopeResult(res);
	}

	/**
	 * The recipient is named only by encCertDN, and no certificate is attached to the request.
	 */
	public static NetSignResult makeEnvelope(byte[] plainText, String destCertDN, String algName) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("MakeEnvelopedMSGProcessor");

		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setEncCertDN(destCertDN);
		req.setSymmetricalAlg(algName);

		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.envelopeResult(res);
	}

	/**
	 * sdcn is used as the signing certificate DN. Besides the symmetric algorithm, this request
	 * also carries a digest algorithm, which the plain envelope requests do not.
	 */
	public static NetSignResult makeMSEnvelope(String sdcn, X509Certificate destCert, String hashAlgName, String encAlgName, byte[] plainText) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");

		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setTransCert(true);
		req.setCert(NetSignAgentUtil.transcertificate(destCert));
		req.setSignCertDN(sdcn);
		req.setSymmetricalAlg(encAlgName);
		req.setDigestAlg(hashAlgName);

		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.envelopeResult(res);
	}

	public static NetSignResult makeMSEnvelope(byte[] plainText, String sdcn, String destCertDN, String hashAlgName, String encAlgName) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("MakeMSEnvelopedMSGProcessor");

		plainText = NetSignAgentUtil.checkAndZip(plainText, req);
		plainText = NetSignAgentUtil.checkAndEncrypt(plainText, req);

		req.setPlainText(plainText);
		req.setEncCertDN(destCertDN);
		req.setSignCertDN(sdcn);
		req.setSymmetricalAlg(encAlgName);
		req.setDigestAlg(hashAlgName);

		NSMessage res = (NSMessage) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.envelopeResult(res);
	}

	/**
	 * The decoded ciphertext goes through checkAndZip only, and the recipient key is chosen by
	 * destCertDN.
	 */
	public static NetSignResult decryptEnvelope(String base64CryptoText, String destCertDN) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoEnvelopedMSGProcessor");
		byte[] cryptoText = NetSignAgentUtil.decode(base64CryptoText);
		cryptoText = NetSignAgentUtil.checkAndZip(cryptoText, req);

		req.setCryptoText(cryptoText);
		req.setEncCertDN(destCertDN);

		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.decryptEnvelopeResult(res);
	}

	/**
	 * Differs from decryptEnvelope only in the processor name; both build their result with
	 * decryptEnvelopeResult.
	 */
	public static NetSignResult decryptMSEnvelope(String base64CryptoText, String destCertDN) throws NetSignAgentException, ServerProcessException {
		NSMessage req = NetSignAgentUtil.createMessage("DecryptoMSEnvelopedMSGProcessor");
		byte[] cryptoText = NetSignAgentUtil.decode(base64CryptoText);
		cryptoText = NetSignAgentUtil.checkAndZip(cryptoText, req);

		req.setCryptoText(cryptoText);
		req.setEncCertDN(destCertDN);

		NSMessageOpt res = (NSMessageOpt) APIToServer.getInstance().sendAndRecv(req);

		return NetSignAgentUtil.decryptEnvelopeResult(res);
	}

}
