package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Opens a PCAC envelope (crypto text) with the channel's envelope certificate and decrypts the cipher
 * blocks (hash value, lengths in the bank name) under its key with the request's algorithm; the
 * reply is the plain blocks.
 */
public class DecryptPCACTYSHEnvelopeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DecryptPCACTYSHEnvelopeProcessor() {
	}

	public DecryptPCACTYSHEnvelopeProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		ProcessUtil.openBlockEnvelope(this.channel, request, res, false);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DecryptPCACTYSHEnvelope");
	}
}
