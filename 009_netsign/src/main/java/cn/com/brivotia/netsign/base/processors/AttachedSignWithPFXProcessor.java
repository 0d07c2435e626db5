package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a attached PKCS#7 signature with the client's own key: the PFX travels in the crypto text and
 * its password in the TSA text.
 */
public class AttachedSignWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public AttachedSignWithPFXProcessor() {
	}

	public AttachedSignWithPFXProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSignWithPFX");
		if (request.getCryptoText() == null || request.getTSAText() == null) {
			res.setResult(ErrorInfoRes.INVALID_PARAM_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.INVALID_PARAM_ERROR));
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSignWithPFX");
		}
		PKCS12File pfx;
		try {
			pfx = PKCS12File.parsePFX(request.getCryptoText(), request.getTSAText());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSignWithPFX");
		}
		String digestAlg = ProcessUtil.getDigestAlgorithm(request.getDigestAlg(), this.channel, pfx.getPrik());
		byte[] signedMsg = ProcessUtil.generateSignMsgWithPFX(plainText, pfx, digestAlg, false, res, false,
				ExtendedConfig.getSignProvider(), null, this.channel);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSignWithPFX");
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSignWithPFX");
	}
}
