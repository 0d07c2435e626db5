/*
 * Signs and then envelopes. process unpacks the plain text and resolves the recipient certificate.
 * It signs with the key store chosen by the request's signer DN, envelopes the signed bytes, and
 * stores the zipped result as crypto text. Each helper reports through res, and process checks the
 * result between steps, replying as soon as it turns negative.
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NetSignX509Certificate;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Signs the plain text (attached PKCS#7, with the key store of the request's signer DN) and puts
 * the signed data into a PKCS#7 envelope for the recipient certificate.
 */
public class MakeMSEnvelopedMSGProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public MakeMSEnvelopedMSGProcessor() {
	}

	public MakeMSEnvelopedMSGProcessor(ServerChannel channel) {
		this.channel = channel;
	}

	public void setChannel(ServerChannel channel) {
		this.channel = channel;
	}

	public Response process(Request req) {
		NetSignRequest nsreq = (NetSignRequest) req;
		NSMessage request = nsreq.getNSMessage();
		NSMessage res = ProcessUtil.createNSMessage(request);
		byte[] plainText = ProcessUtil.disassemble(request.getPlainText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		// A negative result from unpacking skips the certificate lookup. A null certificate
		// returns before any signing, so the key store is never fetched.
		NetSignX509Certificate enccert = res.getResult() < 0 ? null : ProcessUtil.getEncCert(this.channel, request, res);
		if (enccert == null)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "MakeMSEnvelopedMSG");
		// The digest algorithm is picked from the request, the channel and this key store. The
		// hardware flag and the extended config's sign provider are passed on, so signing follows
		// the channel's setup.
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		byte[] signed = ProcessUtil.generateSignMsg(plainText, sk, ProcessUtil.getDigestAlgoritim(request, this.channel, sk), false,
				res, this.channel.isUsedHardware(), ExtendedConfig.getSignProvider(), null);
		// Stops before enveloping when signing failed, so a failed signature is never wrapped.
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "MakeMSEnvelopedMSG");
		// The envelope wraps the signed bytes, not the plain text.
		byte[] enveloped = ProcessUtil.composeEnvelopedMsg(signed, enccert, ProcessUtil.getSymmetricalAlgorithm(request, this.channel), res);
		if (res.getResult() >= 0)
			res.setCryptoText(ProcessUtil.assembleOnlyZip(enveloped, request, res));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "MakeMSEnvelopedMSG");
	}
}
