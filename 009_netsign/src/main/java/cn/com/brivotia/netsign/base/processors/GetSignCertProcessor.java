/*
 * Looks up a signing key store on the channel by the request's signer DN. It returns that store's
 * certificate together with the digest algorithm that ProcessUtil.getDigestAlgoritim derives from
 * the request, the channel and the store. The channel is set only by setChannel and must be set
 * before process runs.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Returns the channel's sign certificate named by the request's signer DN (the channel default
 * when none is given) and the digest algorithm a sign with it takes.
 */
public class GetSignCertProcessor implements NetSignProcessor {
	/**
	 * Assigned only through setChannel; the no-argument constructor leaves it null.
	 */
	private ServerChannel channel;

	public GetSignCertProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		// A missing key store and a store without a certificate both give the same
		// cannot-find-sign-cert error.
		if (sk == null || sk.getCert() == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN));
			return ProcessUtil.reply(this.channel, nsreq, request, res, "GetSignCert");
		}
		// The transfer flag is set alongside the certificate, as in DownloadRAWCert, so the
		// certificate is marked to go back with the reply.
		res.setTransCert(true);
		res.setCert(sk.getCert());
		res.setDigestAlg(ProcessUtil.getDigestAlgoritim(request, this.channel, sk));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "GetSignCert");
	}
}
