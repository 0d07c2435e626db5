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
 * Verifies a bare PKCS#1 (RSA) or SM2 signature (CPIC) over the plain text with the public key or
 * certificate of the request (or the certificate of its signer DN), and the certificate against
 * the channel's trust list.
 */
public class CPICRAWVerifyProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public CPICRAWVerifyProcessor() {
	}

	public CPICRAWVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.verifyRawSignature(this.channel, request, false, false, res);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "CPICRAWVerify");
	}
}
