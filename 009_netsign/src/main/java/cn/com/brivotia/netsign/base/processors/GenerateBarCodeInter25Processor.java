package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.BarCodeUtil;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.exceptions.GenerateBarCodeFailedException;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import unnamed.Request;
import unnamed.Response;

/**
 * Draws the plain text (digits) as an Interleaved 2 of 5 barcode image (PNG, JPEG or GIF as the
 * request's barcode parameters say), returned in the barcode symbology.
 */
public class GenerateBarCodeInter25Processor implements NetSignProcessor {
	private ServerChannel channel;

	public GenerateBarCodeInter25Processor() {
	}

	public GenerateBarCodeInter25Processor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" GenerateBarCodeInter25 failed:").toString();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		if (request.getPlainText() == null) {
			res.setResult(ErrorInfoRes.NULL_MSG_CONTENT_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.NULL_MSG_CONTENT_ERROR));
			return reply(nsreq, request, res, failedMsg);
		}
		try {
			res.setBcSymbology(BarCodeUtil.genBarcdeInter25(request.getBarCodeParameters(), new String(request.getPlainText()),
					request.isBcAddCheckSUM(), request.getBcWideFactor()));
		} catch (GenerateBarCodeFailedException e) {
			res.setResult(ErrorInfoRes.GENERATE_BARCODE_FAILED);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.GENERATE_BARCODE_FAILED) + ": " + e.getMessage());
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
					.append(request.getAddress()).append(" GenerateBarCodeInter25 success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
