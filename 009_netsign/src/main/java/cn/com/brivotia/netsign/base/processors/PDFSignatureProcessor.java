package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.PDFUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import unnamed.Request;
import unnamed.Response;

/**
 * Signs a PDF (plain text; owner password in the PDF password) with a visible signature at each
 * requested rectangle: images of the request are added first, the stamp image comes from the
 * request, the named stamp or the channel's PDF sign config.
 */
public class PDFSignatureProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public PDFSignatureProcessor() {
	}

	public PDFSignatureProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" PDFSignature failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] pdf = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		try {
			pdf = PDFUtil.addImage2PDF(request, request.getPdfpasswd(), pdf);
		} catch (Exception e) {
			res.setResult(ErrorInfoRes.ADD_IMAGE_TO_PDF_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ADD_IMAGE_TO_PDF_FAILED) + ": " + e.getMessage());
			return reply(nsreq, request, res, failedMsg);
		}
		return PDFUtil.addSign2PDF(request, res, nsreq, failedMsg, request.getPdfpasswd(), pdf, this.channel, false);
	}

	private Response reply(NetSignRequest nsreq, NSMessage request, NSMessage res, String failedMsg) {
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(failedMsg).append(res.getResult()).toString(),
					this.channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
					.append(request.getAddress()).append(" PDFSignature success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
