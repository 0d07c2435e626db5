/*
 * Computes message digests, either on the NetSign server or locally. digest sends plain text and
 * an algorithm to the server's digest processor and returns the crypto-text field, and
 * messageDigest Base64-encodes that result. largeMessageDigest first gets a descriptor from
 * getSignCert, which asks the server only for SM3, then passes it and the stream to
 * BasicNetSignAgent.computeStreamDigest. The SM3 helpers and localDigest run in-process through
 * SM3 and OSCCAMessageDigest and can mix a user ID and public-key coordinates into the hash. Bad
 * parameters map to -1026, a missing reply to -1004 and digest failures to -1023.
 */
package cn.com.brivotia.netsign.agent.impl;

import cn.com.brivotia.netsign.agent.NetSignAgentUtil;
import cn.com.brivotia.netsign.agent.basic.BasicNetSignAgent;
import cn.com.brivotia.netsign.agent.exception.NetSignAgentException;
import cn.com.brivotia.netsign.agent.impl.base.AgentBasic;
import cn.com.brivotia.netsign.agent.newcommunitor.CommunitorManager;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.crypto.util.Base64;
import cn.com.brivotia.netsign.crypto.util.SM3;
import cn.com.brivotia.oscca.OSCCAMessageDigest;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class DigestAgentImpl extends AgentBasic {

	public DigestAgentImpl(CommunitorManager cm) {
		super(cm);
	}

	/**
	 * Any exception from digest reaches the caller unchanged.
	 */
	public String messageDigest(byte[] plainText, String digestAlg) throws NetSignAgentException {
		return Base64.encode(digest(plainText, digestAlg));
	}

	public byte[] digest(byte[] plainText, String digestAlg) throws NetSignAgentException {

		// Only null is rejected here; empty arrays and unknown algorithm names go to the server.
		if (null == plainText || null == digestAlg)
			throw new NetSignAgentException(-1026, "param invalid");

		NSMessage req = NetSignAgentUtil.createMessage("MessageDigestProcessor");
		req.setPlainText(plainText);
		req.setDigestAlg(digestAlg);

		NSMessage res = sendMsg(req);
		if (res == null) {
			logString("messageDigest{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("messageDigest{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		return res.getCryptoText();
	}

	public byte[] largeMessageDigest(InputStream plainText, String certDn, String digestAlg) throws NetSignAgentException {

		// No check certificate is passed, so certDn matters only on the SM3 path, where the server
		// looks up the signer.
		NSMessageOpt res = getSignCert(certDn, digestAlg, null, false);

		if (res == null) {
			logString("largeMessageDigest{connect to server failed}");
			throw new NetSignAgentException(-1004, "receive response failed");
		}

		int returnCode = res.getResult();
		String errMsg = res.getErrMsg();
		logString("largeMessageDigest{returnCode:" + returnCode + "}");

		if (returnCode != 1) {
			throw new NetSignAgentException(returnCode, errMsg);
		}

		byte[] md = null;
		try {
			md = BasicNetSignAgent.computeStreamDigest(res, plainText);

			// An empty digest is turned into null, so callers test for a single failure case.
			if (md != null && md.length == 0)
				md = null;
		} catch (NetSignAgentException e) {
			logException(e);
			errMsg = e.getMessage();
			returnCode = -1023;
			throw new NetSignAgentException(returnCode, errMsg);
		}
		return md;
	}

	/**
	 * Hashes entirely in-process with plain SM3 and no server call; empty input gives -1026 and an
	 * empty result gives -1023.
	 */
	public byte[] SM3Digest(byte[] message) throws NetSignAgentException {
		if (isEmpty(message))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] digest = SM3.SM3Digest(message);
		if (isEmpty(digest))
			throw new NetSignAgentException(-1023, "SM3Digest failed");

		logString("SM3Digest success");
		return digest;
	}

	/**
	 * Uses NetSignAgentUtil.DEFAULT_PUID as the user ID.
	 */
	public byte[] SM3DigestWithId(byte[] message, byte[] x, byte[] y) throws NetSignAgentException {

		return SM3DigestWithId(message, NetSignAgentUtil.DEFAULT_PUID, x, y);
	}

	/**
	 * extractXY returns the public-key coordinates as two rows, x first and y second, which are
	 * then hashed with the default user ID.
	 */
	public byte[] SM3DigestWithId(byte[] message, X509Certificate cert) throws NetSignAgentException {

		if (isEmpty(cert))
			throw new NetSignAgentException(-1026, "param invalid");

		PublicKey pk = cert.getPublicKey();
		byte[][] t = OSCCAMessageDigest.extractXY(pk);

		byte[] x = t[0];
		byte[] y = t[1];

		return SM3DigestWithId(message, NetSignAgentUtil.DEFAULT_PUID, x, y);
	}

	public byte[] SM3DigestWithId(byte[] message, byte[] puid, byte[] x, byte[] y) throws NetSignAgentException {

		// puid is not checked here; only the message and both coordinates must be non-empty.
		if (isEmpty(message) || isEmpty(x) || isEmpty(y))
			throw new NetSignAgentException(-1026, "param invalid");

		byte[] digest = OSCCAMessageDigest.SM3Digest(puid, x, y, message);

		if (isEmpty(digest)) {
			logString("SM3DigestWithId failed");
			throw new NetSignAgentException(-1023, "SM3DigestWithId failed");
		}

		logString("SM3Digest success");

		return digest;
	}

	/**
	 * There are three cases. An RSA checkCert with an algorithm gives a local descriptor holding
	 * that certificate. "SM3" goes to the server. Anything else gives a local descriptor holding
	 * only the algorithm, which may be null. For example, "SHA256" without a certificate takes the
	 * last branch and makes no network call.
	 */
	public NSMessageOpt getSignCert(String certDN, String algorithm, X509Certificate checkCert, boolean isGetCert) throws NetSignAgentException {
		if (checkCert != null && (checkCert.getPublicKey() instanceof RSAPublicKey) && algorithm != null) {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(algorithm);
			resp.setCert(checkCert);
			return resp;
		} else if ("SM3".equals(algorithm)) {
			// SM3 needs the signer's public key, which only the server has
			NSMessage req = NetSignAgentUtil.createMessage("GetSignCertProcessor");
			req.setSignCertDN(certDN);
			req.setCert(checkCert);
			req.setDigestAlg(algorithm);
			req.setTransCert(isGetCert);
			return sendMsg(req);
		} else {
			NSMessageOpt resp = new NSMessageOpt();
			resp.setDigestAlg(algorithm);
			return resp;
		}
	}

	/**
	 * Exceptions on the SM3 path are not wrapped. Other algorithms go to SHADigest with the same
	 * user ID and coordinates, and any exception there becomes -1023.
	 */
	public byte[] localDigest(byte[] plainText, String algorithm, byte[] puid, byte[] x, byte[] y) throws NetSignAgentException {
		byte[] md = null;
		if ("SM3".equals(algorithm)) {
			md = OSCCAMessageDigest.SM3Digest(puid, x, y, plainText);
		} else {
			try {
				md = OSCCAMessageDigest.SHADigest(algorithm, puid, x, y, plainText);
			} catch (Exception e) {
				throw new NetSignAgentException(-1023, e.getMessage());
			}
		}
		return md;
	}

	/**
	 * Computes Z from the algorithm, user ID and coordinates first. A null Z means the stream is
	 * hashed alone; otherwise Z is passed to the digest together with the stream. Every exception
	 * here becomes -1023.
	 */
	public byte[] localDigest(InputStream plainText, String algorithm, byte[] puid, byte[] x, byte[] y) throws NetSignAgentException {
		byte[] md = null;
		try {
			byte[] z = OSCCAMessageDigest.computeZ(algorithm, puid, x, y);
			if (z == null) {
				if ("SM3".equals(algorithm)) {
					md = OSCCAMessageDigest.SM3Digest(plainText);
				} else {
					md = OSCCAMessageDigest.SHADigest(plainText, algorithm);
				}
			} else {
				if ("SM3".equals(algorithm)) {
					md = OSCCAMessageDigest.SM3Digest(z, plainText);
				} else {
					md = OSCCAMessageDigest.SHADigest(z, plainText, algorithm);
				}
			}
		} catch (Exception e) {
			throw new NetSignAgentException(-1023, e.getMessage());
		}

		return md;
	}

}
