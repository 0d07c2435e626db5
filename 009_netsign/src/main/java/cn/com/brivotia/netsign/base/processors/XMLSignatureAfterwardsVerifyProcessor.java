/*
 * Answers an XML signature verify request: process casts the request to NetSignRequest, builds an
 * NSMessageOpt reply, and lets ProcessUtil.xmlVerify run XMLSignatureUtil.XMLSignatureVerify on
 * the document with this processor's channel. The call is the same as in
 * XMLSignatureVerifyProcessor; only the operation name handed to ProcessUtil.reply differs.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.processors.util.XMLSignatureUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies every XML signature of a document "afterwards" (core validation and the signer
 * certificate against the channel's trust list); one XMLVerifyResult per signature is returned.
 */
public class XMLSignatureAfterwardsVerifyProcessor implements NetSignProcessor {
	/**
	 * Set by the constructor or setChannel before process runs; the verify step and the reply both
	 * read it.
	 */
	private ServerChannel channel;

	public XMLSignatureAfterwardsVerifyProcessor() {
	}

	public XMLSignatureAfterwardsVerifyProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		ProcessUtil.xmlVerify(this.channel, request, res, xml ->
				XMLSignatureUtil.XMLSignatureVerify(xml, this.channel, null, request, null, false, false));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLSignatureAfterwardsVerify");
	}
}
