package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Checks the chain of a certificate (the request's, or the one of its signer DN) to the channel's
 * trust list and its validity, with no revocation check.
 */
public class VerifyCertChainProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public VerifyCertChainProcessor() {
	}

	public VerifyCertChainProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.checkSignerCert(this.channel, request, res, cert -> new NetSignImpl().afterwardsVerifyCert(cert, null, this.channel.getTrustConfigs()));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "VerifyCertChain");
	}
}
