/*
 * Adds images to a PDF for one request. ProcessUtil.disassemble first unpacks the PDF bytes from
 * the plain text, using the channel's crypto settings. PDFUtil.addImage2PDF then works on those
 * bytes with the request's PDF password and writes the new PDF into the response's crypto text.
 * Every exit goes through ProcessUtil.reply with the same channel, so the channel must be set by
 * the constructor or setChannel before process runs.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.PDFUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Adds the request's images to a PDF (plain text; owner password in the PDF password) at their
 * positions; the new PDF is returned in the crypto text.
 */
public class AddImage2PDFProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public AddImage2PDFProcessor() {
	}

	public AddImage2PDFProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		// disassemble is handed res so that, when unpacking fails, it can record a negative result
		// there instead of throwing.
		byte[] pdf = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		// A negative result means no usable PDF bytes, so the reply is sent without touching
		// PDFUtil.
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AddImage2PDF");
		try {
			res.setCryptoText(PDFUtil.addImage2PDF(request, request.getPdfpasswd(), pdf));
		} catch (Exception e) {
			res.setResult(ErrorInfoRes.ADD_IMAGE_TO_PDF_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.ADD_IMAGE_TO_PDF_FAILED) + ": " + e.getMessage());
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "AddImage2PDF");
	}
}
