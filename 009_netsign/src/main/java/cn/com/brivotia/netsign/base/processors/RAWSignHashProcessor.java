/*
 * Signs a digest the client has already computed, without hashing it again. The key store is
 * looked up by signer DN, the hash is signed by NetSignImpl.RSASignHash, and a timestamp token is
 * added over the same hash. The signature and, if asked for, the certificate go into the reply.
 * Each failure stops the flow and replies with the error written into res.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * A bare PKCS#1 signature (RSA) of a digest the client computed (plain text), with the key store
 * named by the request's signer DN.
 */
public class RAWSignHashProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public RAWSignHashProcessor() {
	}

	public RAWSignHashProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] hash = request.getPlainText();
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		// A store that exists but holds no private key is reported the same way as a DN with no
		// store.
		if (sk == null || sk.getPrivateKey() == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN));
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignHash");
		}
		byte[] signedMsg = null;
		try {
			// The digest algorithm comes from the request, the channel and the store, so the bytes
			// supplied must be a digest of that algorithm.
			signedMsg = NetSignImpl.RSASignHash(hash, sk.getPrivateKey(), ProcessUtil.getDigestAlgoritim(request, this.channel, sk),
					ExtendedConfig.getSignProvider());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignHash");
		}
		// Stamps the hash bytes, not the signature; a failure there sets a negative result, caught
		// by the next check.
		ProcessUtil.addTSAToken(this.channel, request, hash, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignHash");
		// When this setting is off the reply succeeds but carries no crypto text.
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		if (request.isTransCert()) {
			res.setTransCert(true);
			res.setCert(sk.getCert());
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignHash");
	}
}
