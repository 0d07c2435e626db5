package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.ErrorInfoRes;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPKey;
import cn.com.brivotia.netsign.base.pbc.bjcp.BJCPManager;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.frame.config.ConfigManager;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;
import cn.com.brivotia.netsign.pbc.bjcp.BJCPKeyConfig;

import unnamed.Request;
import unnamed.Response;

/**
 * Opens a PKCS#7 envelope (crypto text) with the channel's envelope certificate and wraps its
 * content again for the recipient certificate (the request's, or the channel's envelope certificate
 * with the request's encryption DN).
 */
public class BJCPRewarpEnvelopeProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public BJCPRewarpEnvelopeProcessor() {
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" BJCPRewarpEnvelope failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		try {
			NetSignX509Certificate enc = getEncCert(request, res);
			byte[] content = enc == null ? null : openEnvelope(request.getCryptoText(), res);
			if (content != null)
				res.setCryptoText(composeEnvelopedMsg(content, enc, ProcessUtil.getSymmetricalAlgorithm(request, this.channel), res));
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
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
					.append(request.getAddress()).append(" BJCPRewarpEnvelope success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * The working key of the BJCP key chain, or null (error set on res) when none is loaded.
	 */
	private byte[] getWorkingKey(AbstractMessage res) {
		BJCPKey key = BJCPManager.getKey();
		if (key == null || key.getWorkingKey() == null) {
			res.setResult(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CRYPTO_EXCEPTION_ERROR) + ": no BJCP working key");
			return null;
		}
		return key.getWorkingKey();
	}

	/**
	 * The request's symmetric algorithm, else the configured master key algorithm (which also
	 * encrypts under the working key).
	 */
	private String getAlg(NSMessage request) {
		if (request.getSymmetricalAlg() != null && request.getSymmetricalAlg().length() > 0)
			return request.getSymmetricalAlg();
		BJCPKeyConfig config = ConfigManager.getBJCPKeyConfig();
		return config == null ? "SM4" : config.getMasterKeyAlg();
	}
	/**
	 * The recipient: the certificate of the request, else the channel's envelope certificate with the
	 * request's encryption DN.
	 */
	private NetSignX509Certificate getEncCert(NSMessage msg, AbstractMessage req) {
		if (msg.getCert() != null)
			return NetSignX509Certificate.getInstance(msg.getCert());
		NetSignX509Certificate cert = this.channel.getEnvelopeCert(msg.getEncCertDN());
		if (cert == null) {
			req.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
			req.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN) + ": " + msg.getEncCertDN());
		}
		return cert;
	}

	private byte[] composeEnvelopedMsg(byte[] envelopedMsg, NetSignX509Certificate enc, String alg, AbstractMessage res)
			throws Exception {
		return new NetSignImpl().composeSingleEnvelopedMsg(envelopedMsg, enc.getCert(), alg, ExtendedConfig.getEncryptProvider(),
				enc.getPublicKey());
	}
	/**
	 * Opens a PKCS#7 envelope with the channel's default envelope certificate.
	 */
	private byte[] openEnvelope(byte[] envelope, AbstractMessage res) throws Exception {
		NetSignX509Certificate own = this.channel.getEnvelopeCert(null);
		if (own == null || own.getPrivateKey() == null) {
			res.setResult(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN);
			res.setErrMsg(ErrorInfoRes.getErrorInfo(ErrorInfoRes.CANNOT_FOUND_ENC_CERT_BY_DN));
			return null;
		}
		return new NetSignImpl().decomposeSingleEnvelopedMsg(envelope, own.getCert(), own.getPrivateKey(), ExtendedConfig.getEncryptProvider());
	}
}
