package cn.com.brivotia.netsign.base.processors;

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
 * Verifies a detached PKCS#7 signature (crypto text) over the plain text, and the signer against
 * the channel's trust list.
 */
public class VerifyDetachedSignedValueProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public VerifyDetachedSignedValueProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" VerifyDetachedSignedValue failed:").toString();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] cryptoText = request.getCryptoText();
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		NetSignImpl impl = new NetSignImpl();
		try {
			impl.VerifySingleSignedMsg(cryptoText, plainText, this.channel.getTrustConfigs(), request.getDigestAlg(),
					ExtendedConfig.getVerifyProvider(), this.channel.isCheckValidity(), true);
		} catch (Exception ex) {
			ProcessUtil.throwDetailException(ex, res);
		}
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);

		// Signer details are returned only when configuration enables it, and the certificate
		// itself only when the request also asks for it.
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
					.append(request.getAddress()).append(" VerifyDetachedSignedValue success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
