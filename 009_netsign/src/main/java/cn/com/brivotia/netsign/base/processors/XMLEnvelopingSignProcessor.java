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
 * Signs an XML document with an enveloping XML signature: the document goes into an Object of a
 * new Signature document, signed with the key store of the request's signer DN.
 */
public class XMLEnvelopingSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLEnvelopingSignProcessor() {
	}

	public XMLEnvelopingSignProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		ProcessUtil.xmlSign(this.channel, request, res, (xml, sk) ->
				XMLSignatureUtil.generateXmlEnvelopingSignature(xml, sk, request.getXmlReferenceURI(), request));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLEnvelopingSign");
	}
}
