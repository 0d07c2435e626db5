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
 * Verifies a bare signature (crypto text) over the plain text with the certificate of the
 * request's signer DN (partner list or channel key), and that certificate against the trust list.
 */
public class VerifyRawSignedValueProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public VerifyRawSignedValueProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.verifyRawSignature(this.channel, request, false, false, res);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "VerifyRawSignedValue");
	}
}
