/*
 * Handles one envelope-opening request in a fixed order. ProcessUtil.disassemble unpacks the
 * crypto text according to the channel's crypto-communication setting, decryptEnvelope opens it,
 * and assemble repacks the plain text. The NSMessageOpt built from the request carries the status
 * through every step, and a negative result stops further work. Every path ends in
 * ProcessUtil.reply under the name "DecryptoEnvelopedMSG".
 */
package cn.com.brivotia.netsign.base.processors;

import cn.com.brivotia.netsign.base.NSMessage;
import cn.com.brivotia.netsign.base.NSMessageOpt;
import cn.com.brivotia.netsign.base.channels.ServerChannel;
import cn.com.brivotia.netsign.base.processors.util.ProcessUtil;
import cn.com.brivotia.netsign.base.util.NetSignImpl;
import cn.com.brivotia.netsign.isfwimpl.NetSignProcessor;
import cn.com.brivotia.netsign.isfwimpl.NetSignRequest;

import unnamed.Request;
import unnamed.Response;

/**
 * Opens a PKCS#7 enveloped data (crypto text) with the channel's envelope certificate named by
 * the request's encryption DN (the channel default when none is given).
 */
public class DecryptoEnvelopedMSGProcessor implements NetSignProcessor {
	/**
	 * Must be set, by the constructor or setChannel, before process runs, because process
	 * dereferences it at once.
	 */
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
		NSMessageOpt res = ProcessUtil.createNSMessageOpt(request);
		byte[] cryptoText = ProcessUtil.disassemble(request.getCryptoText(), this.channel.isCryptoCommunicate(),
				this.channel.getCryptoUtil(), request, res);
		// When unpacking has failed, the reply goes back without any decryption attempt.
		if (res.getResult() < 0)
			return ProcessUtil.reply(this.channel, nsreq, request, res, "DecryptoEnvelopedMSG");
		NetSignImpl impl = new NetSignImpl();
		byte[] plainText = ProcessUtil.decryptEnvelope(this.channel, request, cryptoText, res, impl);

		// Plain text is attached only when decryption left a non-negative result, and it is packed
		// with the same channel crypto util that unpacked the input.
		if (res.getResult() >= 0)
			res.setPlainText(ProcessUtil.assemble(plainText, this.channel.getCryptoUtil(), request, res));
		return ProcessUtil.reply(this.channel, nsreq, request, res, "DecryptoEnvelopedMSG");
	}
}
