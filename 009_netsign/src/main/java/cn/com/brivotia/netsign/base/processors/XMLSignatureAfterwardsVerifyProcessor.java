package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.processors.util.XMLSignatureUtil;
import cn.com.brivotia.netsign.base.util.NotSignatrueXMLException;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import org.xml.sax.SAXException;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies every XML signature of a document "afterwards" (core validation and the signer
 * certificate against the channel's trust list); one XMLVerifyResult per signature is returned.
 */
public class XMLSignatureAfterwardsVerifyProcessor implements NetSignProcessor {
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
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" XMLSignatureAfterwardsVerify failed:").toString();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] xml = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		try {
			res.setXmlVerifyResults(XMLSignatureUtil.XMLSignatureVerify(xml, this.channel, null, request, null, false, false));
		} catch (NotSignatrueXMLException e) {
			res.setResult(ErrorInfoRes.NOT_SIGNATURE_FILE_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NOT_SIGNATURE_FILE_FAILED));
		} catch (SAXException e) {
			res.setResult(ErrorInfoRes.PARSE_XML_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.PARSE_XML_FAILED) + ": " + e.getMessage());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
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
					.append(request.getAddress()).append(" XMLSignatureAfterwardsVerify success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
