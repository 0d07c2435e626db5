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
 * Verifies a bare PKCS#1 (RSA) signature (crypto text) of a digest the client computed (plain
 * text) with the public key or certificate of the request.
 */
public class RAWVerifyHashProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public RAWVerifyHashProcessor() {
	}

	public RAWVerifyHashProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.verifyRawSignature(this.channel, request, true, false, res);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWVerifyHash");
	}
}
