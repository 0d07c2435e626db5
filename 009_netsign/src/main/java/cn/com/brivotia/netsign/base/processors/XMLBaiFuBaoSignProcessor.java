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
 * XML signing processor named BaiFuBao: a detached XML signature over the element the request's
 * reference names, added to the document, with the key store of the request's signer DN.
 */
public class XMLBaiFuBaoSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLBaiFuBaoSignProcessor() {
	}

	public XMLBaiFuBaoSignProcessor(ServerChannel channel) {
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
				XMLSignatureUtil.generateBaiFuBaoSignature(xml, sk, null, false, request.getXmlReferenceURI(), request));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLBaiFuBaoSign");
	}
}
