package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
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
 * Opens a PKCS#7 enveloped data (crypto text) with the channel's envelope certificate named by
 * the request's encryption DN (the channel default when none is given).
 */
public class DecryptoEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public DecryptoEnvelopedMSGProcessor() {
	}

	public DecryptoEnvelopedMSGProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" DecryptoEnvelopedMSG failed:").toString();
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] cryptoText = ProcessUtil.disassemble(request.getCryptoText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		NetSignX509Certificate enccert = this.channel.getEnvelopeCert(request.getEncCertDN());
		if (enccert == null || enccert.getPrivateKey() == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN) + ": " + request.getEncCertDN());
			return reply(nsreq, request, res, failedMsg);
		}
		NetSignImpl impl = new NetSignImpl();
		byte[] plainText = null;
		try {
			plainText = impl.decomposeSingleEnvelopedMsg(cryptoText, enccert.getCert(), enccert.getPrivateKey(),
					ExtendedConfig.getEncryptProvider());

		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
		}
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		res.setPlainText(plainText);
		res.setSymmetricalAlg(impl.getEncAlg());
		String[] encInfo = impl.getEncCertInfo();
		if (encInfo != null) {
			res.setEncSubject(encInfo[0]);
			res.setEncSerNumber(encInfo[1]);
			res.setEncIssuerSubject(encInfo[2]);
			res.setEncStartTime(encInfo[3]);
			res.setEncEndTime(encInfo[4]);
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
					.append(request.getAddress()).append(" DecryptoEnvelopedMSG success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}
}
