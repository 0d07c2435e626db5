/*
 * Verifies a detached signature against a digest. Unlike the other processors here, it passes the
 * request's crypto text and plain text on as received, without unpacking. ProcessUtil.verifyP7
 * runs VerifySingleSignedHash with the channel's trust configs, the request digest algorithm, the
 * configured provider and the channel's check-validity flag. The outcome travels only in the
 * NSMessageOpt result, which ProcessUtil.reply sends back.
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
 * Verifies a detached PKCS#7 signature (crypto text) against a digest the client computed (plain
 * text): the digest must be the signed messageDigest attribute.
 */
public class DetachedVerifyHashProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DetachedVerifyHashProcessor() {
	}

	public DetachedVerifyHashProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] cryptoText = request.getCryptoText();
		byte[] plainText = request.getPlainText();
		// Nothing has touched the result since createNSMessageOpt, so this check reflects only the
		// status that creation set.
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DetachedVerifyHash");
		// The value verifyP7 returns is not used; success or failure reaches the client only
		// through res.
		ProcessUtil.verifyP7(request, res, i -> i.VerifySingleSignedHash(cryptoText, plainText, this.channel.getTrustConfigs(),
				request.getDigestAlg(), ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DetachedVerifyHash");
	}
}
