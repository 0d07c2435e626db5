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
 * Signs the elements of an XML document that the request's reference names (the agents join several
 * ids with ",") with a detached XML signature added to the document, with the key store of the
 * request's signer DN.
 */
public class XMLDatechedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLDatechedSignProcessor() {
	}

	public XMLDatechedSignProcessor(ServerChannel channel) {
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
				XMLSignatureUtil.generateXmlDetatchedSignature(xml, sk, request.getXmlReferenceURI() == null ? new String[1]
				: request.getXmlReferenceURI().split(","), null, request, false));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLDatechedSign");
	}
}
