/*
 * Verifies an attached PKCS#7 request. The crypto text is unwrapped for the channel, then checked
 * through verifyP7 with the channel's trust configs, its validity setting and a trailing true
 * flag. On success the content is returned as plain text. A timestamp token check on the same
 * content follows, and every step writes into one shared NSMessageOpt before ProcessUtil.reply
 * builds the response.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a PKCS#7 signed data that carries its content, and the signer against the channel's
 * trust list (with CRL when the trust field has one); the content is returned in the plain text.
 */
public class AttachedVerifyProcessor implements NetSignProcessor {
	/**
	 * Needed by process on every call; the no-arg constructor leaves it null until setChannel is
	 * called.
	 */
	private ServerChannel channel;

	public AttachedVerifyProcessor() {
	}

	public AttachedVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] cryptoText = ProcessUtil.disassemble(request.getCryptoText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedVerify");
		// Unlike the afterwards variant, this call also passes the channel's isCheckValidity flag
		// and a trailing true.
		NetSignImpl impl = ProcessUtil.verifyP7(request, res, i -> i.VerifySingleSignedMsg(cryptoText, null, this.channel.getTrustConfigs(),
				request.getDigestAlg(), ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true));
		if (res.getResult() >= 0)
			res.setPlainText(ProcessUtil.assemble(impl.getContentData(), this.channel.getCryptoUtil(), request, res));
		// Runs whatever the verify result was, reading the content from the same impl.
		ProcessUtil.verifyTSAToken(this.channel, request, impl.getContentData(), res);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedVerify");
	}
}
