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
 * XML verification processor for Alipay: verifies every XML signature of a document with the
 * certificate of the request, and that certificate against the channel's trust list.
 */
public class XMLAlipayVerifyProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLAlipayVerifyProcessor() {
	}

	public XMLAlipayVerifyProcessor(ServerChannel channel) {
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
				XMLSignatureUtil.alipayVerify(xml, this.channel, request.getCert()));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLAlipayVerify");
	}
}
