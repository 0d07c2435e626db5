/*
 * Produces a raw signature over the unwrapped plain text with ProcessUtil.generateRawSignMsg, then
 * adds a timestamp token over the same plain text. Errors from unwrapping, signing and stamping
 * are all recorded in res. The signature is wrapped again with ProcessUtil.assemble before it is
 * returned.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * bare PKCS#1 (RSA) or SM2 signature over the plain text with the key store named by the request's
 * signer DN; the signer certificate is returned when the request asks for it.
 */
public class RAWSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public RAWSignProcessor() {
	}

	public RAWSignProcessor(ServerChannel channel) {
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
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSign");
		// Signing errors are written into res rather than thrown; nothing is checked before the
		// timestamp step, so the check after it covers both.
		byte[] signedMsg = ProcessUtil.generateRawSignMsg(this.channel, request, plainText, res);
		ProcessUtil.addTSAToken(this.channel, request, plainText, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSign");
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(ProcessUtil.assemble(signedMsg, this.channel.getCryptoUtil(), request, res));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSign");
	}
}
