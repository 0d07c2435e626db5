package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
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
 * Makes a PKCS#7 enveloped data of the plain text for the recipient certificate (the request's, or
 * the channel's envelope certificate with the request's encryption DN).
 */
public class MakeEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakeEnvelopedMSGProcessor() {
	}

	public MakeEnvelopedMSGProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" MakeEnvelopedMSG failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		NetSignX509Certificate enccert = getEncCert(request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		byte[] enveloped = composeEnvelopedMsg(plainText, enccert, ProcessUtil.getSymmetricalAlgorithm(request, this.channel), res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		res.setCryptoText(enveloped);
		return reply(nsreq, request, res, failedMsg);
	}

	private Response reply(NetSignRequest nsreq, NSMessage request, NSMessage res, String failedMsg) {
		if (res.getResult() < 0) {
			ProcessUtil.log(this.channel.getDebugLogger(), this.channel.getId(), request, res);
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(failedMsg).append(res.getResult()).toString(),
					this.channel.getLogLevel(), nsreq, res);
		} else {
			ProcessUtil.accessLog(this.channel.getAccessLogger(), new StringBuffer(String.valueOf(this.channel.getId())).append(" ")
					.append(request.getAddress()).append(" MakeEnvelopedMSG success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * The recipient: the certificate carried in the request, else the channel's envelope
	 * certificate with the request's encryption DN (the channel default when none is given).
	 */
	private NetSignX509Certificate getEncCert(NSMessage message, AbstractMessage request) {
		if (message.getCert() != null)
			return NetSignX509Certificate.getInstance(message.getCert());
		NetSignX509Certificate cert = this.channel.getEnvelopeCert(message.getEncCertDN());
		if (cert == null) {
			request.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
			request.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN) + ": " + message.getEncCertDN());
		}
		return cert;
	}

	/**
	 * Builds the envelope from the content, the encryption certificate and its algorithm name.
	 */
	private byte[] composeEnvelopedMsg(byte[] content, NetSignX509Certificate enccert, String enccertalg,
			AbstractMessage request) {
		try {
			return new NetSignImpl().composeSingleEnvelopedMsg(content, enccert.getCert(), enccertalg,
					ExtendedConfig.getEncryptProvider(), enccert.getPublicKey());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, request);
			return null;
		}
	}
}
