/*
 * Signs the unwrapped plain text with a key the client sends in its own PKCS#12 file, not with a
 * server key store. The PFX is parsed first, then the raw signature is made with its private key.
 * A timestamp token is added over the plain text, and the signature and, if requested, the PFX
 * certificate are returned.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.crypto.util.PKCS12File;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import java.security.cert.X509Certificate;

import unnamed.Request;
import unnamed.Response;

/**
 * A bare PKCS#1 (RSA) or SM2 signature over the plain text with the client's own key: the PFX
 * travels in the hash value and its password in the TSA text.
 */
public class RAWSignWithPFXProcessor implements NetSignProcessor {
	private ServerChannel channel;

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
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignWithPFX");
		PKCS12File pfx;
		try {
			// A malformed PFX or wrong password throws here, and the mapped error is replied at
			// once.
			pfx = PKCS12File.parsePFX(request.getHashValue(), request.getTSAText());
		} catch (Exception e) {
			ProcessUtil.throwDetailException(e, res);
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignWithPFX");
		}
		// The digest algorithm is resolved from the request's digest name, the channel and the PFX
		// key; signing errors land in res and are tested after the timestamp step.
		byte[] signedMsg = ProcessUtil.generateRawSignMsg(plainText, pfx.getPrik(),
				ProcessUtil.getDigestAlgorithm(request.getDigestAlg(), this.channel, pfx.getPrik()), res);
		ProcessUtil.addTSAToken(this.channel, request, plainText, res);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignWithPFX");
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		if (request.isTransCert()) {
			res.setTransCert(true);
			// The PFX certificate is cast to X509Certificate, so a PFX holding another certificate
			// type fails here.
			res.setCert((X509Certificate) pfx.getCert());
		}
		return ProcessUtil.reply(this.channel, nsreq, request, res, "RAWSignWithPFX");
	}
}
