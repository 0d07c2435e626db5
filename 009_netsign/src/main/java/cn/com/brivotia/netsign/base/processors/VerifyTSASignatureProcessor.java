package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import unnamed.Request;
import unnamed.Response;

/**
 * Verifies a time-stamp token (crypto text) over the plain text: the message imprint, the token's
 * signature and the time-stamp authority's certificate against the channel's trust list; the
 * time-stamp time is returned.
 */
public class VerifyTSASignatureProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public VerifyTSASignatureProcessor() {
	}

	public VerifyTSASignatureProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" VerifyTSASignature failed:").toString();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		NetSignImpl impl = verifyTSASignedMsg(request.getCryptoText(), res, plainText);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		res.setTSAGenerateTime(impl.getTSAGenTime());
		if (ExtendedConfig.isReturnVerifyResult()) {
			res.setDigestAlg(impl.getDigestAlg());
			ProcessUtil.addSignCertInfo(impl.getSignCertInfo(), res);
			ProcessUtil.addSignCert(request.isTransCert(), impl.getSignCert(), res);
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
					.append(request.getAddress()).append(" VerifyTSASignature success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * Any exception is mapped onto res; the caller reads the result.
	 */
	private NetSignImpl verifyTSASignedMsg(byte[] detachedSignedData, AbstractMessage res, byte[] remains) {
		NetSignImpl impl = new NetSignImpl();
		try {
			impl.VerifyTSASingleSignedMsg(detachedSignedData, remains, this.channel.getTrustConfigs(),
					ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true);
		} catch (Exception ex) {
			ProcessUtil.throwDetailException(ex, res);
		}
		return impl;
	}
}
