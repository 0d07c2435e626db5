/*
 * Signs a request's plain text for the bound channel under the "PBC Shanghai local clearing" label
 * passed to ProcessUtil. setChannel must be called before process. process unpacks the plain text
 * and resolves a signing key store from the request's certificate DN. It then signs and stops at
 * the first stage that leaves a negative result code in the response message, logging that code
 * before returning.
 */
package cn.com.brivotia.netsign.base.processors;

import unnamed.Request;
import unnamed.Response;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;
import cn.com.brivotia.netsign.resources.rawcert.PBCRAWCertResourceList;
import cn.com.brivotia.netsign.resources.rawcert.RAWCertResource;

public class PBCSHLCDetachedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	/**
	 * Written by every request that takes the resource-list fallback, so it holds the list from
	 * the latest such lookup; process reads it only within that same call.
	 */
	private PBCRAWCertResourceList certList;

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		// Prefix for failure access-log lines: channel id 3 and address A give "3 A
		// PBCSHLCDetachedSign failed:", and the negative result code is appended to it.
		String failedMsg = new StringBuffer(String.valueOf(this.channel
				.getId()))
				.append(" ").append(request.getAddress())
				.append(" PBCSHLCDetachedSign failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = request.getPlainText();
		// Depending on the channel's crypto-communication flag, disassemble may decrypt the
		// payload; failure shows up as a negative result on res, which is checked next.
		plainText = ProcessUtil.disassemble(plainText, this.channel
				.isCryptoCommunicate(), this.channel.getCryptoUtil(), request,
				res);
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(),request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(failedMsg)).append(res.getResult()).toString(), this.channel.getLogLevel(), nsreq, res);
			return NetSignResponse.createNetSignResponse(res, nsreq);
		}
		ServerKeyStore sk = null;
		String certDN = request.getSignCertDN();
		sk = this.channel.getSignKeyStore(certDN);

		// Fallback for when the DN names no key store directly: the DN is matched against raw
		// certificates in the resource named by the request, and that certificate's own DN is
		// tried. A null or empty DN skips this and leaves sk null.
		if (sk == null && certDN != null && !certDN.equals("")) {
			this.certList = ((PBCRAWCertResourceList) ProcessUtil
					.getResourceList(this.channel, request.getResourceName()));
			RAWCertResource cert = ProcessUtil.getPBCRAWCert(certDN,
					this.certList);
			if ((cert != null) && (cert.getCertDN() != null)) {
				sk = this.channel.getSignKeyStore(cert.getCertDN());
			}
		}

		// sk may still be null here; it is passed on as is, and any signing failure is read from
		// res just below.
		byte[] signedMsg = ProcessUtil
				.generateSignMsg(plainText, sk, ProcessUtil
						.getDigestAlgoritim(request, this.channel, sk), true,
						res, this.channel.isUsedHardware(), ExtendedConfig
								.getSignProvider(), "PBC Shanghai local clearing");

		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel
					.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(failedMsg)).append(res.getResult()).toString(), this.channel.getLogLevel(), nsreq, res);
			return NetSignResponse.createNetSignResponse(res, nsreq);
		}

		// The signature is copied into the response only when the config asks for it; otherwise
		// the response carries just the result.
		if (ExtendedConfig.isReturnSignResult()) {
			res.setCryptoText(signedMsg);
		}
		ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(
				String.valueOf(this.channel.getId())).append(" ").append(
				request.getAddress()).append(" PBCSHLCDetachedSign success")
				.toString(), this.channel.getLogLevel(), nsreq, res);
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
