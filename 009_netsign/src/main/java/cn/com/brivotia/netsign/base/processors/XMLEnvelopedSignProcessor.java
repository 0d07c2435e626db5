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
 * Signs an XML document with an enveloped XML signature (the whole document, or the element the
 * request's reference names) with the key store of the request's signer DN; the signed document is
 * returned in the crypto text and the signature Id in the XML signature Id.
 */
public class XMLEnvelopedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLEnvelopedSignProcessor() {
	}

	public XMLEnvelopedSignProcessor(ServerChannel channel) {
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
				XMLSignatureUtil.generateXmlEnvelopedSignature(xml, sk, request.getXmlReferenceURI(), request, false));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLEnvelopedSign");
	}
}
