/*
 * Verifies a signature carried in the request's crypto text against its plain text, using the "PBC
 * Shanghai local clearing" format, the channel's trust configuration and a verify provider from
 * ExtendedConfig. setChannel must run first, since it also captures that provider. process unpacks
 * the plain text, passes both byte arrays to verifySignedMsg, and returns at the first stage that
 * leaves a negative result on the response. On success it can add the digest algorithm and signer
 * certificate details.
 */
package cn.com.brivotia.netsign.base.processors;

import unnamed.Request;
import unnamed.Response;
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

public class PBCSHLCDetachedVerifyProcessor implements NetSignProcessor  {
	private ServerChannel channel;

	/**
	 * Captured once in setChannel and not re-read for each request.
	 */
	private String provider;

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
		this.provider = ExtendedConfig.getVerifyProvider();
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel
				.getId()))
				.append(" ").append(request.getAddress())
				.append(" PBCSHLCDetachedVerify failed:").toString();
		// An NSMessageOpt is used here, unlike the plain NSMessage used for signing, because
		// success can add the digest algorithm and signer certificate fields.
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);

		// Only the plain text goes through disassemble; the signature bytes reach verification as
		// received.
		byte[] cryptoText = request.getCryptoText();
		byte[] plainText = request.getPlainText();
		plainText = ProcessUtil.disassemble(plainText, this.channel
				.isCryptoCommunicate(), this.channel.getCryptoUtil(), request,
				res);

		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(
					String.valueOf(failedMsg)).append(res.getResult())
					.toString(), this.channel.getLogLevel(), nsreq, res);

			return NetSignResponse.createNetSignResponse(res, nsreq);
		}
		// The request's digest algorithm feeds verification; on success the algorithm the verifier
		// reports is what goes back.
		String digestAlg = request.getDigestAlg();

		// Errors from verification are recorded on res, so the result is checked before impl is
		// read.
		NetSignImpl impl = verifySignedMsg(cryptoText, plainText, res, digestAlg);

		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(
					String.valueOf(failedMsg)).append(res.getResult())
					.toString(), this.channel.getLogLevel(), nsreq, res);
			return NetSignResponse.createNetSignResponse(res, nsreq);
		}

		if (ExtendedConfig.isReturnVerifyResult()) {
			res.setDigestAlg(impl.getDigestAlg());
			ProcessUtil.addSignCertInfo(impl.getSignCertInfo(), res);

			// Whether the certificate itself is added depends on the request's trans-cert flag,
			// which ProcessUtil decides.
			ProcessUtil.addSignCert(request.isTransCert(), impl.getSignCert(),
					res);
		}

		ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(
				String.valueOf(this.channel.getId())).append(" ").append(
				request.getAddress()).append(" PBCSHLCDetachedVerify success")
				.toString(), this.channel.getLogLevel(), nsreq, res);

		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * Runs single-signer verification with the channel's validity-check and certificate-check
	 * switches. Any exception is handed to ProcessUtil.throwDetailException together with res, and
	 * process checks the result on res before reading anything from impl.
	 */
	private NetSignImpl verifySignedMsg(byte[] cryptoText, byte[] plainText,
			AbstractMessage res, String digestAlg) {
		NetSignImpl impl = new NetSignImpl();
		impl.setP7Standard("PBC Shanghai local clearing");
		try {
			impl.VerifySingleSignedMsg(cryptoText, plainText, this.channel
					.getTrustConfigs(), digestAlg, this.provider,
					this.channel.isCheckValidity(), this.channel.getService()
							.isVerifyCert());
		} catch (Exception ex) {
			ProcessUtil.throwDetailException(ex, res);
		}
		return impl;
	}
}
