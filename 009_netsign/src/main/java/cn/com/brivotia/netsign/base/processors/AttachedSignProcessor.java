package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.ServerKeyStore;
import cn.com.brivotia.netsign.frame.config.ExtendedConfig;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Makes a PKCS#7 signed data that carries the plain text, with the key store named by the
 * request's signer DN (the channel default when none is given).
 */
public class AttachedSignProcessor implements NetSignProcessor {
	private ServerChannel channel;

	public AttachedSignProcessor() {
	}

	public AttachedSignProcessor(ServerChannel channel) {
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
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSign");
		ServerKeyStore sk = this.channel.getSignKeyStore(request.getSignCertDN());
		String digestAlg = ProcessUtil.getDigestAlgoritim(request, this.channel, sk);
		byte[] signedMsg = ProcessUtil.generateSignMsg(plainText, sk, digestAlg, false, res, this.channel.isUsedHardware(),
				ExtendedConfig.getSignProvider(), null);
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSign");
		// The signature is put into the response only when configuration asks for it.
		if (ExtendedConfig.isReturnSignResult())
			res.setCryptoText(signedMsg);
		return ProcessUtil.reply(this.channel, nsreq, request, res, "AttachedSign");
	}
}
