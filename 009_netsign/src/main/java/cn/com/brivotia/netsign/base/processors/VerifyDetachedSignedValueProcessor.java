/*
 * Turns a NetSignRequest into an NSMessageOpt, lets ProcessUtil.verifyDetached do the check and
 * record its outcome in that response, then returns the response through ProcessUtil.reply tagged
 * VerifyDetachedSignedValue.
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
 * Verifies a detached PKCS#7 signature (crypto text) over the plain text, and the signer against
 * the channel's trust list.
 */
public class VerifyDetachedSignedValueProcessor implements NetSignProcessor {
	/**
	 * Only setChannel supplies this, since the sole constructor takes no channel; process passes
	 * it to both verifyDetached and reply.
	 */
	private ServerChannel channel;

	public VerifyDetachedSignedValueProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.verifyDetached(this.channel, request, res, false);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "VerifyDetachedSignedValue");
	}
}
