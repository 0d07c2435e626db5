/*
 * Signs a client-supplied digest and produces a detached signature. The plain text is unpacked
 * with the channel's crypto util, and a key store is chosen by the request's signer DN. The digest
 * algorithm is resolved from the request, the channel and that key store, and then
 * generateSignHash signs with the configured sign provider. A TSA token is added over the same
 * bytes. The shared NSMessageOpt result is checked only after both steps, and the response is
 * always built by ProcessUtil.reply.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a detached PKCS#7 signature from a digest the client computed: the plain text is the
 * digest, and goes into the signed attributes as it is.
 */
public class DetachedSignHashProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DetachedSignHashProcessor() {
	}

	public DetachedSignHashProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DetachedSignHash");
		// The DN may be absent; the channel then decides which key store serves the request.
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		String digestAlg = ProcessUtil.getDigestAlgoritim(request, this.channel, sk);
		byte[] signedMsg = ProcessUtil.generateSignHash(plainText, sk, digestAlg, true, res, true,
				ExtendedConfig.getSignProvider(), null, this.channel);
		// Runs even if signing set a negative result, so the single check below catches a failure
		// from either step.
		ProcessUtil.addTSAToken(this.channel, request, plainText, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DetachedSignHash");
		// The signature is put into the response only when configuration asks for it.
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DetachedSignHash");
	}
}
