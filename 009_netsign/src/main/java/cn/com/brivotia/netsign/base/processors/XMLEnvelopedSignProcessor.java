package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.processors.util.XMLSignatureUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.exceptions.ParseXMLException;
import cn.com.brivotia.netsign.exceptions.XMLReferenceException;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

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
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" XMLEnvelopedSign failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] xml = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		if (sk == null || sk.getPrivateKey() == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN));
			return reply(nsreq, request, res, failedMsg);
		}
		int code = ErrorInfoRes.GENERATE_XML_FAILED;
		try {
			if (xml == null)
				throw new ParseXMLException("no XML document");
			Object[] signed = XMLSignatureUtil.generateXmlEnvelopedSignature(xml, sk, request.getXmlReferenceURI(), request, false);
			if (ExtendedConfig.isReturnSignResult())
				res.setCryptoText((byte[]) signed[0]);
			res.setXmlSigID((String) signed[1]);
		} catch (Exception e) {
			if (e instanceof ParseXMLException)
				code = ErrorInfoRes.PARSE_XML_FAILED;
			else if (e instanceof XMLReferenceException)
				code = ErrorInfoRes.XML_REFERENCE_FAILED;
			res.setResult(code);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(code) + ": " + e.getMessage());
		}
		return reply(nsreq, request, res, failedMsg);
	}

	private Response reply(NetSignRequest nsreq, NSMessage request, NSMessage res, String failedMsg) {
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(failedMsg).append(res.getResult()).toString(),
					this.channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
					.append(request.getAddress()).append(" XMLEnvelopedSign success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
