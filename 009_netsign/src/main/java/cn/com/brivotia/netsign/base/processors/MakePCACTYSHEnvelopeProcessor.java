package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a PCAC envelope: a new symmetric key of the request's algorithm encrypted for the recipient
 * certificate, and each block of the plain text (lengths in the bank name) encrypted under the key;
 * the reply is [envelope, cipher blocks...].
 */
public class MakePCACTYSHEnvelopeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakePCACTYSHEnvelopeProcessor() {
	}

	public MakePCACTYSHEnvelopeProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		ProcessUtil.makeBlockEnvelope(this.channel, request, res, false);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "MakePCACTYSHEnvelope");
	}
}
