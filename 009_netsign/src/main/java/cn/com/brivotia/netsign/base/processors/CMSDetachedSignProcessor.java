/*
 * Delegates to ProcessUtil.sign with both flags true. Compared with the attached CMS signer, only
 * the first flag differs, so that flag is what selects the detached form.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a detached CMS signature (with signed attributes) over the plain text.
 */
public class CMSDetachedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public CMSDetachedSignProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		return ProcessUtil.sign(this.channel, (NetSignRequest) req, true, true, "CMSDetachedSign");
	}
}
