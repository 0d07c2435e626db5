package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a detached PKCS#7 signature with the client's own key: the PFX travels in the crypto text and
 * its password in the TSA text.
 */
public class DetachedSignWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DetachedSignWithPFXProcessor() {
	}

	public DetachedSignWithPFXProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" DetachedSignWithPFX failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		if (request.getCryptoText() == null || request.getTSAText() == null) {
			res.setResult(ErrorInfoRes.INVALID_PARAM_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_PARAM_ERROR));
			return reply(nsreq, request, res, failedMsg);
		}
		PKCS12File pfx;
		try {
			pfx = PKCS12File.parsePFX(request.getCryptoText(), request.getTSAText());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
			return reply(nsreq, request, res, failedMsg);
		}
		String digestAlg = ProcessUtil.getDigestAlgorithm(request.getDigestAlg(), this.channel, pfx.getPrik());
		byte[] signedMsg = ProcessUtil.generateSignMsgWithPFX(plainText, pfx, digestAlg, true, res, false,
				ExtendedConfig.getSignProvider(), null, this.channel);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		return reply(nsreq, request, res, failedMsg);
	}

	private Response reply(NetSignRequest nsreq, NSMessage request, NSMessage res, String failedMsg) {
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(failedMsg).append(res.getResult()).toString(),
					this.channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
					.append(request.getAddress()).append(" DetachedSignWithPFX success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
