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
 * XML signing processor named ChinaPort: an enveloped XML signature over the whole document with the
 * key store of the request's signer DN; the bank name field carries the KeyName, the encryption DN
 * field "1" when the KeyInfo also carries the signer's certificate.
 */
public class XMLChinaPortSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLChinaPortSignProcessor() {
	}

	public XMLChinaPortSignProcessor(ServerChannel channel) {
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
				XMLSignatureUtil.generateChinaPortSignature(xml, sk, request.getBankName(), null, false, null, false,
				"1".equals(request.getEncCertDN()), request));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLChinaPortSign");
	}
}
