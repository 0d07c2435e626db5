/*
 * Answers a heartbeat by building a reply message from the request and passing it straight to the
 * shared reply helper, with no other work in between.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Answers a heartbeat request with an empty success reply.
 */
public class HeartbeatProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public HeartbeatProcessor() {
	}

	public HeartbeatProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		// The channel given by the constructor or the setter is passed to reply, so it should be
		// set before process is called.
		return ProcessUtil.reply(this.channel, nsreq, request, res, "Heartbeat");
	}
}
