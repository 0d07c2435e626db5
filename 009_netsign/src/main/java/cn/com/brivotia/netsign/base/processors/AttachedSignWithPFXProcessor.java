package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a attached PKCS#7 signature with the client's own key: the PFX travels in the hash value and
 * its password in the TSA text.
 */
public class AttachedSignWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public AttachedSignWithPFXProcessor() {
	}

	public AttachedSignWithPFXProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		return ProcessUtil.signWithPFX(this.channel, (NetSignRequest) req, false, "AttachedSignWithPFX");
	}
}
