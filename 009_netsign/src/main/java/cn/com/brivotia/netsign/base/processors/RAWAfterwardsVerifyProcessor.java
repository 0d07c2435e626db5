/*
 * Runs the shared raw-signature check in ProcessUtil.verifyRawSignature with the flags false and
 * true, then replies with whatever result that check wrote into res.
 */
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
 * Verifies a bare signature "afterwards": the signature over the plain text and the certificate's
 * chain to the trust list, with no revocation check.
 */
public class RAWAfterwardsVerifyProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public RAWAfterwardsVerifyProcessor() {
	}

	public RAWAfterwardsVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// The other raw verify processors pass false as the last flag; failures are not tested
		// here, because the reply carries res either way.
		ProcessUtil.verifyRawSignature(this.channel, request, false, true, res);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWAfterwardsVerify");
	}
}
