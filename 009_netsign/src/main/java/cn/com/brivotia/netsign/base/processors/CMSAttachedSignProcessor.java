/*
 * Delegates to ProcessUtil.sign with the first flag false and the second flag true. The plain
 * attached signer passes false for both, so the second flag is what selects the CMS form.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a CMS signed data (with signed attributes) that carries the plain text.
 */
public class CMSAttachedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public CMSAttachedSignProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		return ProcessUtil.sign(this.channel, (NetSignRequest) req, false, true, "CMSAttachedSign");
	}
}
