/*
 * Verifies an XML document's signatures against a certificate supplied in the request rather than
 * the one carried in each signature. process builds an NSMessageOpt reply, rejects requests
 * without a certificate, and otherwise lets ProcessUtil.xmlVerify call XMLSignatureUtil.xmlVerify
 * with the channel and that certificate.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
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
 * Verifies every XML signature of a document with the certificate of the request (in place of the
 * KeyInfo's), and that certificate against the channel's trust list.
 */
public class XMLVerifyByCertProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public XMLVerifyByCertProcessor() {
	}

	public XMLVerifyByCertProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		// A missing certificate ends the request here with NULL_CERTIFICATE_ERROR and its message,
		// so the XML is never handed to the verifier; the reply still goes out under the same
		// operation name.
		if (request.getCert() == null) {
			res.setResult(ErrorInfoRes.NULL_CERTIFICATE_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NULL_CERTIFICATE_ERROR));
			return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLVerifyByCert");
		}
		// The certificate is read again inside the lambda; it was checked non-null just above.
		ProcessUtil.xmlVerify(this.channel, request, res, xml ->
				XMLSignatureUtil.xmlVerify(xml, this.channel, request.getCert()));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "XMLVerifyByCert");
	}
}
