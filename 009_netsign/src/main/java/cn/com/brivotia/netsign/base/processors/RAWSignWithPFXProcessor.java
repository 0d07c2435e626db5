package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.AbstractMessage;
import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;
import cn.com.brivotia.netsign.isfwimpl.NetSignResponse;

import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import unnamed.Request;
import unnamed.Response;

/**
 * A bare PKCS#1 (RSA) or SM2 signature over the plain text with the client's own key: the PFX
 * travels in the crypto text and its password in the TSA text.
 */
public class RAWSignWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;
	private static final Provider BC = new BouncyCastleProvider();

	public RAWSignWithPFXProcessor() {
	}

	public RAWSignWithPFXProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		String failedMsg = new StringBuffer(String.valueOf(this.channel.getId())).append(" ").append(request.getAddress())
				.append(" RAWSignWithPFX failed:").toString();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		PKCS12File pfx;
		try {
			pfx = PKCS12File.parsePFX(request.getCryptoText(), request.getTSAText());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
			return reply(nsreq, request, res, failedMsg);
		}
		byte[] signedMsg = generateSignMsg(plainText, pfx.getPrik(),
				ProcessUtil.getDigestAlgorithm(request.getDigestAlg(), this.channel, pfx.getPrik()), res);
		if (res.getResult() < 0)
			return reply(nsreq, request, res, failedMsg);
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		if (request.isTransCert()) {
			res.setTransCert(true);
			res.setCert((X509Certificate) pfx.getCert());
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
					.append(request.getAddress()).append(" RAWSignWithPFX success").toString(), this.channel.getLogLevel(), nsreq, res);
		}
		return NetSignResponse.createNetSignResponse(res, nsreq);
	}

	/**
	 * A bare PKCS#1 (RSA) or SM2 signature over the content, with the digest named by digestAlg.
	 */
	private static byte[] generateSignMsg(byte[] content, PrivateKey priKey, String digestAlg, AbstractMessage res) {
		try {
			if (content == null)
				throw new InvalidParameterException("plainText is null for sign");
			Signature s;
			if ("RSA".equalsIgnoreCase(priKey.getAlgorithm())) {
				s = Signature.getInstance(digestAlg.toUpperCase().replace("-", "") + "withRSA", BC);
				s.initSign(priKey);
			} else {
				s = Signature.getInstance("SM3withSM2", BC);
				s.initSign(KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(priKey.getEncoded())));
			}
			s.update(content);
			return s.sign();
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
			return null;
		}
	}
}
