/*
 * Handles an Alipay XML signing request by handing the shared signing flow to ProcessUtil.xmlSign
 * and supplying only the signature step. The outcome lands in an NSMessage that ProcessUtil.reply
 * returns tagged XMLAlipaySign.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.processors.util.XMLSignatureUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * XML signing processor for Alipay: the agent sends only the document and the signer DN, so the
 * whole document is signed (XMLSignatureUtil.generateAlipaySignature).
 */
public class XMLAlipaySignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLAlipaySignProcessor() {
	}

	public XMLAlipaySignProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	@Override
	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}
	
	public Response process(Request req)  {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		// The signing result is held in a plain NSMessage, not the NSMessageOpt that the verify
		// processors use.
		NSMessage res = ProcessUtil.createNSMessage(request);
		// xmlSign supplies the xml and sk arguments; the lambda passes null as the third argument
		// and the original request as the last.
		ProcessUtil.xmlSign(this.channel, request, res, (xml, sk) ->
				XMLSignatureUtil.generateAlipaySignature(xml, sk, null, request));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLAlipaySign");
	}
	
}
