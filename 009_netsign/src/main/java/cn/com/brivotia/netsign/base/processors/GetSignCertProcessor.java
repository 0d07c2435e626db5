package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import unnamed.Request;
import unnamed.Response;

/**
 * Returns the channel's sign certificate named by the request's signer DN (the channel default
 * when none is given).
 */
public class GetSignCertProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public GetSignCertProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" GetSignCert failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		if (sk == null || sk.getCert() == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_SIGN_CERT_BY_DN));
			return reply(nsreq, request, res, failedMsg);
		}
		res.setTransCert(true);
		res.setCert(sk.getCert());
		return reply(nsreq, request, res, failedMsg);
	}

	private Response reply(NetSignRequest nsreq, NSMessage request, NSMessage res, String failedMsg) {
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(failedMsg).append(res.getResult()).toString(),
					this.channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
					.append(request.getAddress()).append(" GetSignCert success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
