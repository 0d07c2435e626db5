package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a detached PKCS#7 signature over the plain text, with the key store named by the
 * request's signer DN (the channel default when none is given).
 */
public class DetachedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DetachedSignProcessor() {
	}

	public DetachedSignProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		return ProcessUtil.sign(this.channel, (NetSignRequest) req, true, false, "DetachedSign");
	}
}
