package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a detached PKCS#7 signature "afterwards": the signature over the plain text and the
 * signer's chain to the trust list, with no revocation check.
 */
public class DetachedAfterwardsVerifyProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DetachedAfterwardsVerifyProcessor() {
	}

	public DetachedAfterwardsVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.verifyDetached(this.channel, request, res, true);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DetachedAfterwardsVerify");
	}
}
